/*
 * Same back-press query, for the units page; implementations keep any state they need.
 */
package com.raldadex.javoh.best_calc.utils;

/**
 * Asked on a back press while the units page is shown; false means the page used the press.
 */
public interface UnitsBackHandler {

    boolean canHandleBack();
}
