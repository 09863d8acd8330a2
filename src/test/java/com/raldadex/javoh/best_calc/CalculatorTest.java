/*
 * Robolectric tests that drive the calculator fragment of the home activity by clicking its
 * buttons and reading back two TextViews: editText as the display and textView as the preview.
 * open writes the REFRESH preference, starts home through TestScreens and finds the
 * CalculatorFragment's view, so every test must call it before press, text or check use root. A
 * long click on button_nazad empties the display between cases. pull feeds a synthetic down, move
 * and up gesture straight to swipeRefreshLayout.
 */
package com.raldadex.javoh.best_calc;

import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raldadex.javoh.best_calc.activityes.HomeActivty;
import com.raldadex.javoh.best_calc.adapter.HistoryDatabase;
import com.raldadex.javoh.best_calc.fragments.CalculatorFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;

/** The calculator page: keys, preview, '=', functions, rad/deg, %, brackets, backspace, errors, pull-down. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalculatorTest {

    /**
     * Both fields are set by open and stay null until it runs; a second open replaces them.
     */
    private HomeActivty home;
    private View root;

    /** Keys build "12+3×4" with its preview, '=' shows 24, an operator continues from the result, "π+0" shows π's digits, and ',' works again after '='. */
    @Test
    public void keysPreviewAndEquals() throws Exception {
        open(false);
        press(R.id.button_1, R.id.button_2, R.id.button_plus, R.id.button_3, R.id.button_mult, R.id.button_4);
        // × binds before +, so the preview is 12 + 3×4 = 12 + 12 = 24.
        check("12+3×4", "24");
        TestScreens.screenshot(home, "calculator");
        press(R.id.button_ravno);
        // button_ravno moves the result into the display and empties the preview.
        check("24", "");
        press(R.id.button_division, R.id.button_9);
        // An operator pressed after a result continues from it: 24 ÷ 9 = 2.666…, which the preview
        // shows rounded to nine decimals.
        check("24÷9", "2.666666667");
        press(R.id.button_ravno);
        check("2.666666667", "");
        // The long click clears the whole display so the next case starts empty.
        root.findViewById(R.id.button_nazad).performLongClick();
        press(R.id.buttonPi, R.id.button_plus, R.id.button_0);
        // The preview shows π to nine decimals, 3.141592654.
        check("π+0", "3.141592654");
        press(R.id.button_ravno);
        check("3.141592654", "");
        press(R.id.button_1, R.id.button_zapetaya, R.id.button_5, R.id.button_ravno, R.id.button_plus, R.id.button_1, R.id.button_zapetaya, R.id.button_5);
        // The operand carried over from button_ravno shows a dot, while the typed one keeps its
        // comma; the preview still reads both, 1.5 + 1.5 = 3.
        check("1.5+1,5", "3");
        press(R.id.button_ravno, R.id.button_2, R.id.button_zapetaya, R.id.button_5);
        // A digit typed right after button_ravno replaces the result 3 instead of appending, and a
        // comma is accepted again in the new number.
        check("2,5", "2.5");
    }

    /** DECIM on rounds the preview and the result to two decimals. */
    @Test
    public void decimSettingTwoDecimals() {
        // commit writes synchronously, so DECIM is in place before the screen starts.
        TestScreens.prefs().edit().putBoolean("DECIM", true).commit();
        open(false);
        press(R.id.button_2, R.id.button_division, R.id.button_3);
        // 2 ÷ 3 = 0.666…, which rounds to 0.67 with DECIM on.
        check("2÷3", "0.67");
        press(R.id.button_ravno);
        check("0.67", "");
    }

    /** Each function key evaluates its own function; RAD/DEG switches the angle unit and relabels. */
    @Test
    public void functionsAndAngleUnit() {
        open(false);
        // keys and shown are parallel: row i of keys must produce display shown[i][0] and preview
        // shown[i][1], so both need the same length and order.
        int[][] keys = {
                {R.id.buttonSin, R.id.button_3, R.id.button_0}, {R.id.buttonCos, R.id.button_0},
                {R.id.buttonTan, R.id.button_4, R.id.button_5}, {R.id.buttonLog, R.id.button_1, R.id.button_0, R.id.button_0},
                {R.id.buttonLn, R.id.button_1, R.id.button_0}, {R.id.buttonSqrt, R.id.button_9},
                {R.id.buttonSqrt3, R.id.button_8}, {R.id.buttonFac, R.id.button_5},
                {R.id.buttonAsin, R.id.button_1}, {R.id.buttonAcos, R.id.button_1}, {R.id.buttonAtan, R.id.button_1},
                {R.id.buttonAbs, R.id.button_minus, R.id.button_5}, {R.id.buttonEx, R.id.button_1},
                {R.id.buttonExp2, R.id.button_2}, {R.id.button_5, R.id.buttonXpow2, R.id.buttonInverse},
                {R.id.button_2, R.id.buttonXpow3}, {R.id.button_2, R.id.button_pow, R.id.button_5}};
        // Trig previews are in radians here, e.g. sin of 30 radians is -0.988031624. buttonAsin,
        // buttonAcos and buttonAtan display sinh, cosh and tanh. "5^(2)^(-1)" gives 0.04 because
        // powers group from the left: (5²)⁻¹ = 1/25.
        String[][] shown = {
                {"sin(30", "-0.988031624"}, {"cos(0", "1"}, {"tan(45", "1.619775191"}, {"log(100", "2"},
                {"ln(10", "2.302585093"}, {"√(9", "3"}, {"3√(8", "2"}, {"!(5", "120"},
                {"sinh(1", "1.175201194"}, {"cosh(1", "1.543080635"}, {"tanh(1", "0.761594156"},
                {"abs(−5", "5"}, {"exp(1", "2.718281828"}, {"e^2", "7.389056053"},
                {"5^(2)^(-1)", "0.04"}, {"2^(3)", "8"}, {"2^(5", "32"}};
        for (int i = 0; i < keys.length; i++) {
            // Every case starts from an empty display.
            root.findViewById(R.id.button_nazad).performLongClick();
            press(keys[i]);
            check(shown[i][0], shown[i][1]);
        }
        root.findViewById(R.id.button_nazad).performLongClick();
        // button_Rad_Deg pressed after the input re-evaluates the preview in degrees: sin 30° =
        // 0.5, and the label shows the mode now in force.
        press(R.id.buttonSin, R.id.button_3, R.id.button_0, R.id.button_Rad_Deg);
        assertEquals("DEG", text(R.id.button_Rad_Deg));
        check("sin(30", "0.5");
        press(R.id.button_Rad_Deg);
        assertEquals("RAD", text(R.id.button_Rad_Deg));
        // A second press returns to radians and to the radian value.
        check("sin(30", "-0.988031624");
    }

    /** Backspace removes whole tokens; '%' divides by 100 and blocks a second '%' and digits; brackets close and open "×("; a deleted or cleared ',' may be typed again. */
    @Test
    public void backspacePercentAndBrackets() {
        open(false);
        // button_nazad after buttonSin removes "sin(" as a whole, leaving "2×", so 3 completes 2×3
        // = 6.
        press(R.id.button_2, R.id.button_mult, R.id.buttonSin, R.id.button_nazad, R.id.button_3);
        check("2×3", "6");
        // buttonExp's token is removed whole too, and 2×3+4 = 10.
        press(R.id.button_plus, R.id.buttonExp, R.id.button_nazad, R.id.button_4);
        check("2×3+4", "10");
        press(R.id.button_prosent, R.id.button_prosent, R.id.button_1);
        // The second % and the digit 1 are both ignored. % turns 4 into 0.04, so 6 + 0.04 = 6.04.
        check("2×3+4%", "6.04");
        press(R.id.button_nazad, R.id.button_5);
        // Backspace removes the %, so 5 extends the number to 45, and 6 + 45 = 51.
        check("2×3+45", "51");
        root.findViewById(R.id.button_nazad).performLongClick();
        press(R.id.button_kavichki, R.id.button_2, R.id.button_kavichki, R.id.button_5, R.id.button_kavichki, R.id.button_3);
        // button_kavichki opens "(", closes ")" after a number, and after ")" inserts "×(". The
        // digit 5 typed right after ")" is dropped. The preview evaluates 2×3 = 6 with the last
        // bracket still open.
        check("(2)×(3", "6");
        press(R.id.button_ravno);
        check("6", "");
        press(R.id.button_nazad);
        // Backspace on the one-character result empties both views.
        check("", "");
        press(R.id.button_1, R.id.button_zapetaya, R.id.button_nazad, R.id.button_zapetaya, R.id.button_5);
        // A comma removed by backspace may be typed again.
        check("1,5", "1.5");
        root.findViewById(R.id.button_nazad).performLongClick();
        press(R.id.button_2, R.id.button_zapetaya, R.id.button_5);
        // After a long-click clear, the comma is also available again.
        check("2,5", "2.5");
    }

    /** Division by zero shows the error text in the preview and after '=', as does '=' on "sin(" before any result. */
    @Test
    public void divisionByZeroShowsError() {
        open(false);
        press(R.id.button_8, R.id.button_division, R.id.button_0);
        // Division by zero already shows the error text in the preview.
        check("8÷0", "Error");
        press(R.id.button_ravno);
        // After button_ravno the display becomes "0" and the preview keeps "Error".
        check("0", "Error");
        root.findViewById(R.id.button_nazad).performLongClick();
        press(R.id.buttonSin, R.id.button_ravno);
        // button_ravno on a function with no argument and no prior result leaves "sin(" with the
        // error text.
        check("sin(", "Error");
    }

    /** Pulling the display down evaluates an expression and stores it, clears a bare number, and does nothing with REFRESH off. */
    @Test
    public void pullDownEvaluatesOrClears() {
        open(false);
        press(R.id.button_7, R.id.button_plus, R.id.button_1);
        pull();
        check("8", "");
        // A fresh HistoryDatabase reads the stored rows, and the first one returned holds the
        // expression as typed.
        assertEquals("7+1", new HistoryDatabase(RuntimeEnvironment.getApplication()).loadResults().get(0).getExpression());
        pull();
        // The same pull on a bare number clears the display instead.
        check("", "");
        // open(true) starts a new home with REFRESH false; the gesture then leaves the expression
        // and its preview untouched.
        open(true);
        press(R.id.button_7, R.id.button_plus, R.id.button_1);
        pull();
        check("7+1", "8");
    }

    /**
     * REFRESH is written as the negation of refreshOff before the activity starts. If no
     * CalculatorFragment is found, root keeps its previous value.
     */
    private void open(boolean refreshOff) {
        TestScreens.prefs().edit().putBoolean("REFRESH", !refreshOff).commit();
        home = TestScreens.startHome();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof CalculatorFragment) root = f.getView();
        }
    }

    /**
     * Clicks run in the order given, and each listener runs synchronously inside performClick.
     */
    private void press(int... ids) {
        for (int id : ids) root.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void check(String display, String preview) {
        assertEquals(display, text(R.id.editText));
        assertEquals(preview, text(R.id.textView));
    }

    /**
     * One MOVE from y 10 to y 410 is a 400-pixel drag, far past the touch slop, taken near the
     * right edge of the layout.
     */
    private void pull() {
        View layout = root.findViewById(R.id.swipeRefreshLayout);
        float x = layout.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 410, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 410, 0));
        // TestScreens.idle lets the 200 ms spring-back and posted work finish before the caller
        // checks the views.
        TestScreens.idle(500);
    }
}
