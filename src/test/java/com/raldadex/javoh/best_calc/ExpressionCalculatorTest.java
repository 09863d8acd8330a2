/*
 * Plain JUnit tests of ExpressionCalculator with no Android runtime. Every case runs tokenize,
 * toPostfix and evaluate on a fresh instance, because hasError is state of the instance. eval
 * returns evaluate's string and fails returns hasError afterwards; the second argument of evaluate
 * is the angle mode.
 */
package com.raldadex.javoh.best_calc;

import com.raldadex.javoh.best_calc.utils.ExpressionCalculator;

import org.junit.Test;

import java.util.EmptyStackException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The evaluator's rules: tokens, postfix, precedence, unary minus, degree mode, errors. */
public class ExpressionCalculatorTest {

    /** Implicit '*' before '(' and π, closing of open brackets, postfix order and the output form, which reads back in. */
    @Test
    public void parsingAndOutputForm() {
        ExpressionCalculator c = new ExpressionCalculator();
        String[] tokens = c.tokenize("2(3+4");
        // tokenize inserts "*" before "(" and closes the open bracket at the end.
        assertArrayEquals(new String[]{"2", "*", "(", "3", "+", "4", ")"}, tokens);
        assertArrayEquals(new String[]{"2", "3", "4", "+", "*"}, c.toPostfix(tokens));
        // Results come back in Double.toString form, such as "14.0" and "1.0E10".
        assertEquals("14.0", eval("2(3+4", 1));
        assertEquals("8.0", eval("(1+3)(2", 1));
        assertEquals("6.283185307179586", eval("2π", 1));
        assertEquals("9.869604401089358", eval("ππ", 1));
        // A lone π returns "π " with a trailing space rather than its value.
        assertEquals("π ", eval("π", 1));
        assertEquals("1.0E10", eval("10^10", 1));
        // That output form reads back in: "1.0E-4+1" gives 1.0001.
        assertEquals("1.0001", eval("1.0E-4+1", 1));
        assertEquals("3.0", eval("1.5*2", 1));
    }

    /** Precedence, left association and unary minus against binary minus, also after '^' and ')' and before '('. */
    @Test
    public void precedenceAndUnaryMinus() {
        assertEquals("50.0", eval("2+3*4^2", 1));
        // Powers group from the left: (2^3)^2 = 64, not 2^9 = 512.
        assertEquals("64.0", eval("2^3^2", 1));
        assertEquals("-5.0", eval("2-3-4", 1));
        assertEquals("2.0", eval("8/2/2", 1));
        // The leading minus applies after the power: -(2^2) = -4.
        assertEquals("-4.0", eval("-2^2", 1));
        assertEquals("-6.0", eval("2*-3", 1));
        assertEquals("5.0", eval("2--3", 1));
        // A minus right after ^ is unary: 2^-3 = 1/8 = 0.125.
        assertEquals("0.125", eval("2^-3", 1));
        assertEquals("1.0", eval("(2)-1", 1));
        // The missing closing bracket is added, so -(2+3) = -5.
        assertEquals("-5.0", eval("(-(2+3)", 1));
    }

    /** Any angle mode but 1 takes trig arguments in degrees; hyperbolic arguments are no angles. */
    @Test
    public void degreeMode() {
        // "c(60" and "t(45" give values like 0.5 and 1, off in the last digit from the degree
        // conversion in double. "a(1", "b(1" and "d(1" match the hyperbolic values in both modes.
        assertEquals("0.5000000000000001", eval("c(60", 2));
        assertEquals("0.9999999999999999", eval("t(45", 2));
        assertEquals("1.1752011936438014", eval("a(1", 2));
        assertEquals("1.543080634815244", eval("b(1", 2));
        assertEquals("0.7615941559557649", eval("d(1", 2));
    }

    /** Domain errors set hasError, factorial runs in double, and malformed input throws. */
    @Test
    public void errors() {
        assertTrue(fails("@(-4)"));
        assertTrue(fails("q(-8)"));
        assertTrue(fails("!(3.5)"));
        assertTrue(fails("!(-2)"));
        // 0! is accepted without error.
        assertFalse(fails("!(0)"));
        assertEquals("7.257415615307994E306", eval("!(170)", 1));
        // 170! still fits in a double; 171! overflows to Infinity, which evaluate returns as text.
        assertEquals("Infinity", eval("!(171)", 1));
        ExpressionCalculator c = new ExpressionCalculator();
        // "π2" is refused already by tokenize, which returns null and sets hasError.
        assertNull(c.tokenize("π2"));
        assertTrue(c.hasError);
        // Malformed input throws instead of setting hasError: an unmatched ")" or a bare operator
        // throws EmptyStackException, and "1.2.3" throws NumberFormatException.
        assertThrows(EmptyStackException.class, () -> eval("2)", 1));
        assertThrows(EmptyStackException.class, () -> eval("+", 1));
        assertThrows(EmptyStackException.class, () -> eval("-", 1));
        assertThrows(NumberFormatException.class, () -> eval("1.2.3", 1));
    }

    private static String eval(String raw, int angleMode) {
        ExpressionCalculator c = new ExpressionCalculator();
        return c.evaluate(c.toPostfix(c.tokenize(raw)), angleMode);
    }

    private static boolean fails(String raw) {
        ExpressionCalculator c = new ExpressionCalculator();
        c.evaluate(c.toPostfix(c.tokenize(raw)), 1);
        return c.hasError;
    }
}
