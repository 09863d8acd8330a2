package com.raldadex.javoh.best_calc.utils;

/**
 * Single query with no arguments. Implementers decide what counts as checked.
 */
public interface Checkable {

    boolean isChecked();
}
