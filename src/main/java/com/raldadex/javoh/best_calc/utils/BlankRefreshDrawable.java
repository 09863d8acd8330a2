/*
 * A RefreshDrawable for JavohRefreshLayout that shows nothing: every override does nothing,
 * isRunning always returns false, and only the layout is passed on to the superclass constructor.
 */
package com.raldadex.javoh.best_calc.utils;

import android.content.Context;
import android.graphics.Canvas;

public class BlankRefreshDrawable extends RefreshDrawable {

	public BlankRefreshDrawable(Context context, JavohRefreshLayout layout) {
		super(layout);
	}

	@Override
	public void setProgressRotation(float progress) {
	}

	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public void start() {
	}

	@Override
	public void stop() {		
	}

	@Override
	public void draw(Canvas c) {
	}

	@Override
	public void setAlpha(int alpha) {		
	}

	@Override
	public void setColorSchemeColors(int[] colorSchemeColors) {		
	}

}
