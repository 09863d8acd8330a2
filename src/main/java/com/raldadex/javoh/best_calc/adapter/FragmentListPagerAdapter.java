package com.raldadex.javoh.best_calc.adapter;

import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.p;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages are returned in the order addFragment was called.
 */
public class FragmentListPagerAdapter extends p {
    private final List<g> fragments = new ArrayList<>();

    public FragmentListPagerAdapter(l fm) {
        super(fm);
    }

    @Override
    public g a(int position) {
        return fragments.get(position);
    }

    public void addFragment(g fragment) {
        fragments.add(fragment);
    }

    @Override
    public int b() {
        return fragments.size();
    }
}
