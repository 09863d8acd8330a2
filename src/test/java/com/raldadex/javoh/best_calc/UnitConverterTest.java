/*
 * Checks each converter page of the home screen's units tab through its own views. open builds a
 * fresh home screen and reaches page INDEX, enter types on the page's keypad and reads the result
 * list, and pick switches the source unit through the check list. rows binds every result row
 * anew, so the whole list is read whatever is on screen. The typed amount stays when the unit
 * changes, so after pick the same number is read in the new unit.
 */
package com.raldadex.javoh.best_calc;

import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.raldadex.javoh.best_calc.activityes.HomeActivty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The seven unit converters of the units tab: typed amounts, their lists and the unit pick. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnitConverterTest {

    /**
     * Indexed by digit value 0 to 9, so DIGITS[c - '0'] is the key for digit c.
     */
    private static final int[] DIGITS = {R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_tree,
            R.id.btn_four, R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_egth, R.id.btn_nine};

    /**
     * Set by open and read by shot and keypadRules, so those need open to have run first in the
     * same test.
     */
    private HomeActivty home;

    @Test
    public void distance() throws Exception {
        // Worked case: 2 km gives m 2,000 and mi 1.2427423845 (2 / 1.609344). The rows list every
        // unit but the source in a fixed order, with commas grouping thousands.
        View page = open(0, "Distance", "Kilometre km");
        assertEquals("m 2,000; dm 20,000; cm 200,000; mm 2,000,000; µm 2,000,000,000; nm 2,000,000,000,000; "
                + "mi 1.2427423845; yd 2,187.22659668; ft 6,561.67979002; in 78,740.1574804; nmi 1.0799136069",
                enter(page, "2"));
        // The check list holds all units, with the current one at position 0 and the rest in
        // result order, so position 7 is the mile (km, m, dm, cm, mm, µm, nm, mi). The 2 is kept
        // and now read as miles: km 3.218688 = 2 × 1.609344.
        pick(page, 7, "Mile mi");
        assertEquals("km 3.218688; m 3,218.6880000017; dm 32,186.8800000173; cm 321,868.800000173; "
                + "mm 3,218,688.00000173; µm 3,218,688,000.00173; nm 3,218,688,000,001.73; yd 3,520.0000000093; "
                + "ft 10,559.9999999956; in 126,720.000000205; nmi 1.7379524838", rows(page));
        shot("distance");
        enterScrolled(page, "5");
    }

    @Test
    public void area() throws Exception {
        View page = open(1, "Area", "Square metre m²");
        assertEquals("km² 0.000003; ha 0.0003; a 0.03; cm² 30,000; mm² 3,000,000; mi² 0.0000011583; "
                + "ac 0.0007413161; yd² 3.5879701389; ft² 32.2917312501; in² 4,650.00930003", enter(page, "3"));
        // Position 2 is the hectare (m², km², ha); 3 ha gives m² 30,000.
        pick(page, 2, "Hectare ha");
        assertEquals("m² 30,000; km² 0.03; a 300; cm² 300,000,000; mm² 30,000,000,000; mi² 0.0115830648; "
                + "ac 7.413161444; yd² 35,879.701389; ft² 322,917.312501; in² 46,500,093.0003", rows(page));
        shot("area");
        enterScrolled(page, "5");
    }

    @Test
    public void weight() throws Exception {
        View page = open(2, "Weight", "Kilogram kg");
        assertEquals("g 2,000; mg 2,000,000; t 0.002; lb 4.4092452437; oz 70.5479238992; st 0.3149460888; "
                + "ct 10,000; ton US 0.0022046226; ton UK 0.0019684131", enter(page, "2"));
        pick(page, 4, "Pound lb");
        // 2 lb gives oz 32 and kg 0.90718474 (2 × 0.45359237).
        assertEquals("kg 0.90718474; g 907.1847399995; mg 907,184.7399994963; t 0.0009071847; oz 32; "
                + "st 0.1428571429; ct 4,535.9236999975; ton US 0.001; ton UK 0.0008928571", rows(page));
        shot("weight");
        enterScrolled(page, "5");
    }

    @Test
    public void volume() throws Exception {
        View page = open(3, "Volume", "Litre L");
        assertEquals("mL 2,000; m³ 0.002; gal US 0.5283441047; gal UK 0.4399384966; qt US 2.1133764189; "
                + "pt US 4.2267528377; pt UK 3.5195079728; fl oz US 67.6280454036; fl oz UK 70.3901594558; "
                + "ft³ 0.0706293334; in³ 122.0474881894; bbl 0.0125796215", enter(page, "2"));
        pick(page, 3, "Gallon (US) gal US");
        // 2 US gallons give in³ 462 (2 × 231) and qt US 8.
        assertEquals("L 7.570823568; mL 7,570.8235680043; m³ 0.0075708236; gal UK 1.6653483693; qt US 8; "
                + "pt US 16; pt UK 13.3227869541; fl oz US 255.9999999998; fl oz UK 266.4557390818; "
                + "ft³ 0.2673611111; in³ 462; bbl 0.0476190476", rows(page));
        shot("volume");
        enterScrolled(page, "5");
    }

    @Test
    public void temperature() throws Exception {
        View page = open(4, "Temperature", "Kelvin K");
        // The offset used is 273: 100 K gives °C -173, and °F -279.4 = -173 × 1.8 + 32.
        assertEquals("°C -173; °F -279.4", enter(page, "100"));
        pick(page, 1, "Celsius °C");
        // After the pick, 100 is read as Celsius: K 373 and °F 212.
        assertEquals("K 373; °F 212", rows(page));
        shot("temperature");
    }

    @Test
    public void fuel() throws Exception {
        View page = open(5, "Fuel", "Kilometre per litre km/L");
        // 10 km/L gives m/L 10,000 and km/gal US 37.85411784 (10 × 3.785411784).
        assertEquals("mpg US 23.5214583333; mpg UK 28.2480936332; km/gal US 37.85411784; km/gal UK 45.4609; "
                + "mi/L 6.2137119224; m/L 10,000", enter(page, "10"));
        pick(page, 1, "Mile per gallon (US) mpg US");
        // The 10 is now read as mpg US, so km/gal US is 16.09344 (10 × 1.609344).
        assertEquals("km/L 4.2514370743; mpg UK 12.0094992551; km/gal US 16.09344; km/gal UK 19.3274155691; "
                + "mi/L 2.6417205236; m/L 4,251.4370743087", rows(page));
        shot("fuel");
    }

    @Test
    public void cooking() throws Exception {
        View page = open(6, "Cooking", "Cup (US) cup");
        // 2 cups give tbsp 32 (16 per cup) and pt 1.
        assertEquals("tbsp 32; tsp 96; mL 473.176473; L 0.473176473; fl oz 16; pt 1; qt 0.5; gal 0.125",
                enter(page, "2"));
        pick(page, 1, "Tablespoon tbsp");
        // 2 tbsp give tsp 6 and fl oz 1.
        assertEquals("cup 0.125; tsp 6; mL 29.5735295625; L 0.0295735296; fl oz 1; pt 0.0625; qt 0.03125; "
                + "gal 0.0078125", rows(page));
        shot("cooking");
    }

    /** Keypad: "00", one dot an amount (also on weight, volume and temperature), delete and its reset, comma display, OK versus the down key. */
    @Test
    public void keypadRules() {
        View page = open(0, "Distance", "Kilometre km");
        TextView shown = page.findViewById(R.id.tv_edit_summ);
        View keypad = page.findViewById(R.id.includ_key);
        // The keypad display uses a comma as the decimal point, while result rows use commas to
        // group thousands: 700,5 km shows as m 700,500.
        click(page, R.id.btn_double_zero);
        assertEquals("00", shown.getText().toString());
        // After clear, two dots give 1, because the second dot in an amount is ignored.
        click(page, R.id.btn_clear, R.id.btn_dot_length, R.id.btn_dot_length);
        assertEquals("1,", shown.getText().toString());
        click(page, R.id.btn_del, R.id.btn_dot_length, R.id.btn_five);
        assertEquals("1,5", shown.getText().toString());
        // Three deletes from 1,5 empty the amount. The next digit then starts a new amount, so 7,
        // 00, dot and 5 read 700,5 rather than being appended.
        click(page, R.id.btn_del, R.id.btn_del, R.id.btn_del, R.id.btn_seven, R.id.btn_double_zero,
                R.id.btn_dot_length, R.id.btn_five);
        assertEquals("700,5", shown.getText().toString());
        click(page, R.id.btn_ok);
        assertEquals(View.GONE, keypad.getVisibility());
        assertEquals("m 700,500", rows(page).split("; ")[0]);
        click(page, R.id.tv_edit_summ);
        assertEquals(View.VISIBLE, keypad.getVisibility());
        // The down key hides the keypad and puts 1 back on the display, while the rows keep the
        // last amount that OK applied.
        click(page, R.id.btn_down);
        assertEquals(View.GONE, keypad.getVisibility());
        assertEquals("1", shown.getText().toString());
        assertEquals("m 700,500", rows(page).split("; ")[0]);
        // The 1 left by the down key is replaced by the typed 1 instead of being extended, and the
        // second dot is dropped. The display therefore reads 1,53, and OK gives m 1,530.
        click(page, R.id.btn_one, R.id.btn_dot_length, R.id.btn_five, R.id.btn_dot_length, R.id.btn_tree);
        assertEquals("1,53", shown.getText().toString());
        click(page, R.id.btn_ok);
        assertEquals("m 1,530", rows(page).split("; ")[0]);
        ViewPager pager = home.findViewById(R.id.length_view_pager);
        // Pages 2, 3 and 4 (weight, volume, temperature) must already have views. getItem has to
        // return the fragment the pager holds, since a new fragment would have no view and the
        // clicks would fail on null.
        for (int index : new int[] {2, 3, 4}) {
            View other = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
            click(other, R.id.btn_one, R.id.btn_dot_length, R.id.btn_five, R.id.btn_dot_length, R.id.btn_tree);
            assertEquals("1,53", text(other, R.id.tv_edit_summ));
        }
    }

    /** Temperature: a tapped result row becomes the source unit, and Fahrenheit converts back. */
    @Test
    public void temperatureFromResultRow() {
        View page = open(4, "Temperature", "Kelvin K");
        ListView list = page.findViewById(R.id.list_length);
        list.getAdapter().getView(0, null, list);
        // Row 1 of the Kelvin results is °F. performClick on a row bound outside the list runs
        // only the row's own click listener, not the ListView's item click, so this relies on the
        // adapter setting one.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals("Fahrenheit °F", header(page));
        // 212 is now read as Fahrenheit: °C 100 and K 373 (100 + 273).
        assertEquals("K 373; °C 100", enter(page, "212"));
    }

    /** Starts the home screen on its units tab and shows converter INDEX, checking its tab's title. */
    private View open(int index, String title, String header) {
        home = TestScreens.startHome();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        TextView tab = (TextView) ((SmartTabLayout) home.findViewById(R.id.tabs_length)).getTabAt(index);
        assertEquals(title, tab.getText().toString());
        ViewPager pager = home.findViewById(R.id.length_view_pager);
        // false jumps straight to the page without smooth scrolling; idle(500) then lets the page
        // settle before its view is read.
        pager.setCurrentItem(index, false);
        TestScreens.idle(500);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
        assertEquals(header, header(page));
        return page;
    }

    private void shot(String name) throws Exception {
        // Lets pending posts and redraws run so the capture shows the updated page.
        TestScreens.idle(500);
        TestScreens.screenshot(home, "units-" + name);
    }

    private static void click(View page, int... ids) {
        for (int id : ids) {
            // An id that is not under page gives null here and throws, which fails the test at
            // that key.
            page.findViewById(id).performClick();
        }
    }

    /**
     * Scrolls the result list to its end, enters KEYS and lets the list redraw; checks that the rows
     * it shows match those bound from row 0.
     */
    private static void enterScrolled(View page, String keys) {
        ListView list = page.findViewById(R.id.list_length);
        // Selecting the last row scrolls the list so its first visible row is past 0, which
        // assertTrue below requires. This only holds when the list has more rows than fit on
        // screen.
        list.setSelection(list.getCount() - 1);
        TestScreens.idle(100);
        click(page, R.id.btn_clear);
        // Digits only: a dot would give index -2 ('.' - '0') and throw.
        for (char c : keys.toCharArray()) click(page, DIGITS[c - '0']);
        click(page, R.id.btn_ok);
        TestScreens.idle(100);
        int first = list.getFirstVisiblePosition();
        assertTrue(first > 0);
        List<String> shown = new ArrayList<>();
        // These are the row views the list itself shows after the update, possibly recycled ones.
        // They must equal the fresh bindings from rows(page) at the same positions, starting at
        // getFirstVisiblePosition.
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(text(list.getChildAt(i), R.id.list_parm) + " " + text(list.getChildAt(i), R.id.list_summ));
        }
        assertEquals(Arrays.asList(rows(page).split("; ")).subList(first, first + shown.size()), shown);
    }

    /** Clears the keypad, types KEYS and presses OK; returns the result rows. */
    private static String enter(View page, String keys) {
        click(page, R.id.btn_clear);
        for (char c : keys.toCharArray()) {
            // Any character other than a digit or a dot gives an index outside DIGITS and throws.
            click(page, c == '.' ? R.id.btn_dot_length : DIGITS[c - '0']);
        }
        click(page, R.id.btn_ok);
        return rows(page);
    }

    /** Opens the check list from the header (the first unit checked) and picks row POSITION. */
    private static void pick(View page, int position, String header) {
        ViewFlipper flipper = page.findViewById(R.id.view_flipper_length);
        // Clicking the header flips the page to child 1, the check list; picking a row flips it
        // back to child 0.
        click(page, R.id.lin_one_parm_length);
        assertEquals(1, flipper.getDisplayedChild());
        ListView list = page.findViewById(R.id.list_check);
        ListAdapter adapter = list.getAdapter();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is bound fresh with no convert view. Only row 0, the current unit, shows
            // its check mark; the others keep its space as INVISIBLE.
            rows.add(adapter.getView(i, null, list));
            assertEquals(i == 0 ? View.VISIBLE : View.INVISIBLE, rows.get(i).findViewById(R.id.img_check).getVisibility());
        }
        // This row is not attached to the ListView, so only its own click listener can react.
        rows.get(position).performClick();
        assertEquals(0, flipper.getDisplayedChild());
        assertEquals(header, header(page));
    }

    /** The result list's rows as "unit value", in order, bound as the list binds them. */
    private static String rows(View page) {
        ListView list = page.findViewById(R.id.list_length);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convert view binds a new row for each position, so rows scrolled off screen
            // are read too.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.list_parm) + " " + text(row, R.id.list_summ));
        }
        return String.join("; ", rows);
    }

    private static String header(View page) {
        return text(page, R.id.tv_name_one_length) + " " + text(page, R.id.tv_parm_one_length);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
