/*
 * Drives the calculator page's history panel under Robolectric with native graphics, then checks
 * HistoryDatabase directly. historyPanel stores the CalculatorFragment's view in root, and press,
 * settle and row all search that view, so root must be set before any helper runs. press clicks
 * each view in turn and then settles once. row asserts the list's length before it returns a
 * child, so every row lookup also checks how many entries are shown. databaseOrderAndIds uses only
 * the database and no screen.
 */
package com.raldadex.javoh.best_calc;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldadex.javoh.best_calc.activityes.HomeActivty;
import com.raldadex.javoh.best_calc.adapter.HistoryDatabase;
import com.raldadex.javoh.best_calc.fragments.CalculatorFragment;
import com.raldadex.javoh.best_calc.utils.HistoryEntry;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The history panel of the calculator page and the database behind it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest {

    /**
     * Content view of the calculator page; historyPanel sets it and every helper reads it.
     */
    private View root;

    /** '=' stores an entry, the panel lists it, a tap loads it back, its trash deletes it, the panel's trash clears all; a last decimal number is stored whole. */
    @Test
    public void historyPanel() throws Exception {
        HomeActivty home = TestScreens.startHome();
        // Keeps the last CalculatorFragment among the attached fragments; if none is found root
        // stays null and the first press throws.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalculatorFragment) root = f.getView();
        }
        // Computes 7 × 6 and then opens the panel, so exactly one entry exists when the panel is
        // first shown.
        press(R.id.button_7, R.id.button_mult, R.id.button_6, R.id.button_ravno, R.id.histry_img);
        SlidingUpPanelLayout panel = (SlidingUpPanelLayout) root.findViewById(R.id.sliding_history);
        assertEquals(SlidingUpPanelLayout.PanelState.ANCHORED, panel.getPanelState());
        View row = row(0, 1);
        assertEquals("7×6", text(row, R.id.text_result));
        assertEquals("42", text(row, R.id.text_equal));
        assertEquals("7*6", text(row, R.id.text_math));
        // Expects two digits, a space, one non-blank word, then the time in parentheses, as in "dd
        // word (hh:mm)".
        assertTrue(text(row, R.id.text_date).matches("\\d\\d \\S+ \\(\\d\\d:\\d\\d\\)"));
        TestScreens.screenshot(home, "history");

        // Typing 5 first shows that tapping a row replaces the display instead of appending to it,
        // since the display then reads 7×6 and not 57×6.
        press(R.id.button_5);
        row.performClick();
        settle();
        assertEquals("7×6", text(root, R.id.editText));
        assertEquals(SlidingUpPanelLayout.PanelState.HIDDEN, panel.getPanelState());
        // Continuing from the loaded 7×6 with +1 gives 43, so the loaded text still evaluates;
        // this stores a second entry.
        press(R.id.button_plus, R.id.button_1, R.id.button_ravno, R.id.histry_img);
        assertEquals("43", text(root, R.id.editText));

        // Deletes position 0 of two rows; the row left is 7×6+1, so position 0 held the older
        // entry and rows are listed oldest first.
        row(0, 2).findViewById(R.id.btn_trash_list).performClick();
        settle();
        assertEquals("7×6+1", text(row(0, 1), R.id.text_result));
        // A new HistoryDatabase sees the deletion, so the trash reaches storage and not only the
        // adapter.
        assertEquals("7×6+1", new HistoryDatabase(RuntimeEnvironment.getApplication()).loadResults().get(0).getExpression());
        press(R.id.button_mult, R.id.button_2, R.id.button_ravno);
        // The third computation brings the stored count back from 1 to 2.
        assertEquals(2, new HistoryDatabase(RuntimeEnvironment.getApplication()).loadResults().size());
        press(R.id.img_trash);
        assertEquals(0, ((ListView) root.findViewById(R.id.listView)).getCount());
        assertEquals(0, new HistoryDatabase(RuntimeEnvironment.getApplication()).loadResults().size());
        // 2 × 1,5 via the comma key checks that a decimal last operand is stored whole: comma and
        // × for display, point and * in the raw form.
        press(R.id.button_2, R.id.button_mult, R.id.button_1, R.id.button_zapetaya, R.id.button_5, R.id.button_ravno);
        HistoryEntry saved = new HistoryDatabase(RuntimeEnvironment.getApplication()).loadResults().get(0);
        assertEquals("2×1,5", saved.getExpression());
        assertEquals("2*1.5", saved.getRawExpression());
    }

    /** Entries load in insertion order with their ids; after deleting one the next gets a new id. */
    @Test
    public void databaseOrderAndIds() {
        HistoryDatabase db = new HistoryDatabase(RuntimeEnvironment.getApplication());
        // The entry with id "2" is deleted just before "d" is saved, so with ids starting at 1 the
        // saves get 1, 2, 3, and "d" then gets 4 instead of reusing 2.
        for (String expression : new String[]{"a", "b", "c", "d"}) {
            if (expression.equals("d")) db.deleteResult("2");
            HistoryEntry entry = new HistoryEntry();
            entry.setExpression(expression);
            db.saveResult(entry);
        }
        List<HistoryEntry> list = db.loadResults();
        assertEquals(3, list.size());
        String[] expressions = {"a", "c", "d"};
        int[] ids = {1, 3, 4};
        for (int i = 0; i < 3; i++) {
            assertEquals(expressions[i], list.get(i).getExpression());
            assertEquals(ids[i], list.get(i).getId());
        }
    }

    /**
     * Settles only after the last click, so clicks in one call run back to back.
     */
    private void press(int... ids) {
        for (int id : ids) root.findViewById(id).performClick();
        settle();
    }

    /**
     * Runs three rounds of idle(500), each followed by drawing the whole window into a new bitmap
     * of its size. Bitmap.createBitmap rejects a zero width or height, so the window must already
     * have a size.
     */
    private void settle() {
        View top = root.getRootView();
        for (int i = 0; i < 3; i++) {
            TestScreens.idle(500);
            top.draw(new Canvas(Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888)));
        }
    }

    /**
     * getChildAt returns only a child that has been laid out, which is why callers settle first; a
     * position beyond the laid-out children gives null.
     */
    private View row(int position, int count) {
        ListView list = (ListView) root.findViewById(R.id.listView);
        assertEquals(count, list.getCount());
        return list.getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
