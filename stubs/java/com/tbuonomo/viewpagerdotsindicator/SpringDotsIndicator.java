/*
 * Dots are rebuilt on each page change with no spring motion, in fixed white at 8 and 12 dp, so
 * colour and size attributes from the layout have no effect.
 */
package com.tbuonomo.viewpagerdotsindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

// Stand-in for the dots-indicator library's SpringDotsIndicator: one round dot per page, the current one larger and opaque.
public class SpringDotsIndicator extends LinearLayout {
    private ViewPager pager;

    public SpringDotsIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager viewPager) {
        pager = viewPager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshDots();
            }
        });
        if (pager.getAdapter() != null) {
            pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    refreshDots();
                }
            });
        }
        refreshDots();
    }

    private void refreshDots() {
        removeAllViews();
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        float dp = getResources().getDisplayMetrics().density;
        for (int i = 0; i < count; i++) {
            boolean current = i == pager.getCurrentItem();
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(current ? 0xFFFFFFFF : 0x80FFFFFF);
            View dot = new View(getContext());
            dot.setBackground(circle);
            int size = (int) ((current ? 12 : 8) * dp);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins((int) (4 * dp), 0, (int) (4 * dp), 0);
            addView(dot, lp);
        }
    }
}
