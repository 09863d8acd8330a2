/*
 * Lays out a single content child over its full size. A downward drag, begun while that child
 * cannot scroll further up, moves the child down by translation. Touches pass through
 * onInterceptTouchEvent and onTouchEvent into track, which updates the shared drag state and the
 * drawable's progress. dispatchDraw then paints the drawable into the gap the translation opens.
 * Releasing a long enough pull starts the drawable and calls the listener; any other release
 * springs the child back through setRefreshing(false).
 */
package com.raldadex.javoh.best_calc.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Holds one content child; pulling it down past the refresh distance and letting go calls onRefresh.
 */
public class JavohRefreshLayout extends ViewGroup {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final RefreshDrawable drawable;
    private final int touchSlop;
    private OnRefreshListener listener;
    private boolean refreshEnabled = true;
    private boolean dragging;
    private float startY;
    private int distance;
    private int indicatorTop;

    public JavohRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Movement under touchSlop pixels stays a tap or scroll of the child, not a pull.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Default refresh distance is 64 dp in pixels, e.g. 128 at density 2, until setOffsets
        // replaces it.
        distance = (int) (64 * getResources().getDisplayMetrics().density);
        drawable = new BlankRefreshDrawable(context, this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * The content must be pulled down by distance pixels; the indicator is drawn from indicatorTop.
     */
    public void setOffsets(int distance, int indicatorTop) {
        this.distance = distance;
        this.indicatorTop = indicatorTop;
    }

    public void disableRefresh() {
        refreshEnabled = false;
    }

    /**
     * true only starts the drawable and leaves the child where the drag left it; false also
     * animates the child back to 0 over 200 ms.
     */
    public void setRefreshing(boolean refreshing) {
        if (refreshing) {
            drawable.start();
        } else {
            drawable.stop();
            if (getChildCount() > 0) {
                getChildAt(0).animate().translationY(0).setDuration(200);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (getChildCount() > 0) {
            // The child is measured to exactly this layout's size, so it always fills it whatever
            // its own layout params ask.
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            // Child bounds are in local coordinates, so the parent's l and t offsets are dropped
            // and only the size is kept.
            getChildAt(0).layout(0, 0, r - l, b - t);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the indicator paints over them.
        super.dispatchDraw(canvas);
        int pulled = getChildCount() > 0 ? (int) getChildAt(0).getTranslationY() : 0;
        if (pulled > 0) {
            // The indicator's height equals the pixels pulled, e.g. a 192-pixel pull with
            // indicatorTop 0 gives bounds from 0 to 192.
            drawable.setBounds(0, indicatorTop, getWidth(), indicatorTop + pulled);
            drawable.draw(canvas);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When pulling isn't possible, the child keeps the whole gesture.
        if (!canPull()) {
            return false;
        }
        track(ev);
        // Events are watched from DOWN on, but the gesture is taken from the child only once track
        // has set dragging.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canPull()) {
            return super.onTouchEvent(ev);
        }
        track(ev);
        // Returning true even before the drag starts keeps the MOVE and UP events of this gesture
        // coming to this view.
        return true;
    }

    private boolean canPull() {
        // canScrollVertically(-1) being false means the child is at its top, the only state in
        // which a pull may begin.
        return refreshEnabled && getChildCount() > 0 && !getChildAt(0).canScrollVertically(-1);
    }

    private void track(MotionEvent ev) {
        View content = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture measures from its own DOWN point and clears any earlier drag.
                startY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                // dy counts from the DOWN point, so on the first dragging frame the child jumps by
                // a little more than touchSlop. Cancelling the animation stops a running
                // spring-back from fighting the new translation.
                if (!dragging && dy > touchSlop) {
                    dragging = true;
                    content.animate().cancel();
                }
                if (dragging) {
                    // The pull is clamped to 0 through 1.5 times distance, and progress is pull
                    // divided by distance, so progress reaches 1 at the refresh point. For
                    // example, distance 128 and dy 400 give min(400, 192) = 192 pixels and
                    // progress 1.5.
                    float pulled = Math.max(0, Math.min(dy, distance * 3 / 2f));
                    content.setTranslationY(pulled);
                    drawable.setProgressRotation(pulled / distance);
                    // invalidate makes dispatchDraw repaint the indicator at the new translation.
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only an UP after a pull of at least distance, with a listener set, refreshes.
                // CANCEL, a short pull or a missing listener all spring back instead.
                if (dragging && ev.getActionMasked() == MotionEvent.ACTION_UP
                        && content.getTranslationY() >= distance && listener != null) {
                    setRefreshing(true);
                    listener.onRefresh();
                } else if (dragging) {
                    setRefreshing(false);
                }
                dragging = false;
                break;
        }
    }
}
