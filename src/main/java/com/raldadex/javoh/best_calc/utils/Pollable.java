package com.raldadex.javoh.best_calc.utils;

/**
 * Single query with no arguments. Implementers decide when polling is allowed.
 */
public interface Pollable {

    boolean canPoll();
}
