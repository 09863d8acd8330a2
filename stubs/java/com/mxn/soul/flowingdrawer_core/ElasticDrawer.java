/*
 * The listener gets DrawerLayout's idle, dragging and settling values rather than the library's
 * open and closed states, and openMenu and closeMenu move without animation.
 */
package com.mxn.soul.flowingdrawer_core;

import android.content.Context;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.View;

// Stand-in for the flowing-drawer library's ElasticDrawer, handing the work to DrawerLayout (menu = the child with layout_gravity start).
public class ElasticDrawer extends DrawerLayout {

    public interface OnDrawerStateChangeListener {
        void onDrawerSlide(float openRatio, int offsetPixels);

        void onDrawerStateChange(int oldState, int newState);
    }

    private int state = STATE_IDLE;

    public ElasticDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchMode(int mode) {
        setDrawerLockMode(mode == 0 ? LOCK_MODE_LOCKED_CLOSED : LOCK_MODE_UNLOCKED);
    }

    public void setOnDrawerStateChangeListener(final OnDrawerStateChangeListener listener) {
        addDrawerListener(new SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                listener.onDrawerSlide(slideOffset, (int) (slideOffset * drawerView.getWidth()));
            }

            @Override
            public void onDrawerStateChanged(int newState) {
                int old = state;
                state = newState;
                listener.onDrawerStateChange(old, newState);
            }
        });
    }

    public void openMenu() {
        openDrawer(GravityCompat.START, false);
    }

    public void closeMenu() {
        closeDrawer(GravityCompat.START, false);
    }

    public boolean isMenuVisible() {
        return isDrawerVisible(GravityCompat.START);
    }
}
