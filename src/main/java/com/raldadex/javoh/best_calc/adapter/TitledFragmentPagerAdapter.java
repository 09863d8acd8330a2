package com.raldadex.javoh.best_calc.adapter;

import android.support.v4.app.g;
import android.support.v4.app.l;
import android.support.v4.app.p;

import java.util.ArrayList;
import java.util.List;

/**
 * Titles pair with fragments by index, so add both in the same order. A position with no title
 * throws IndexOutOfBoundsException.
 */
public class TitledFragmentPagerAdapter extends p {
    private final List<g> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TitledFragmentPagerAdapter(l manager) {
        super(manager);
    }

    @Override
    public g a(int position) {
        return fragments.get(position);
    }

    public void addFragment(g fragment) {
        fragments.add(fragment);
    }

    public void addTitles(List<String> newTitles) {
        titles.addAll(newTitles);
    }

    @Override
    public int b() {
        return fragments.size();
    }

    @Override
    public CharSequence c(int position) {
        return titles.get(position);
    }
}
