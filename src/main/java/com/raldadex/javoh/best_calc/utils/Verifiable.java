package com.raldadex.javoh.best_calc.utils;

/**
 * Single query with no arguments. Implementers decide what counts as verified.
 */
public interface Verifiable {

    boolean isVerified();
}
