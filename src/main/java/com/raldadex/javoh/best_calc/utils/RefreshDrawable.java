/*
 * Base for the pull indicator. Subclasses get the owning layout to redraw against, receive pull
 * progress through setProgressRotation, and implement draw, start and stop. getOpacity reports
 * TRANSLUCENT so the content underneath is still drawn, and setColorFilter ignores any filter.
 */
package com.raldadex.javoh.best_calc.utils;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Indicator drawn by a JavohRefreshLayout while the content is pulled down.
 */
public abstract class RefreshDrawable extends Drawable implements Animatable {

    protected final JavohRefreshLayout layout;

    public RefreshDrawable(JavohRefreshLayout layout) {
        this.layout = layout;
    }

    public abstract void setProgressRotation(float progress);

    public abstract void setColorSchemeColors(int[] colorSchemeColors);

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }
}
