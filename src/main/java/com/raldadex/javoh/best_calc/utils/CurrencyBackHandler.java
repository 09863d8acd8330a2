/*
 * Holds the same one-method back-press query as the calculator page's, for the currency page.
 */
package com.raldadex.javoh.best_calc.utils;

/**
 * Asked on a back press while the currency page is shown; false means the page used the press.
 */
public interface CurrencyBackHandler {

    boolean canHandleBack();
}
