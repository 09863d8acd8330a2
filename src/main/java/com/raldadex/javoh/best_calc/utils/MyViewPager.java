/*
 * A ViewPager that, when inflated, installs a depth transformer drawing pages in reverse order and
 * turns off the overscroll effect.
 */
package com.raldadex.javoh.best_calc.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        configureViewPager();
    }

    private void configureViewPager() {
        setPageTransformer(true, new com.ToxicBakery.viewpager.transforms.DepthPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }
}
