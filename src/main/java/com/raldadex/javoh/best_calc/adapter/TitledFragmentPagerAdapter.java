/*
 * Feeds a tabbed ViewPager from two parallel lists filled by the caller, one of fragments and one
 * of titles. The page count comes from the fragment list only, and getPageTitle reads the title at
 * the same index.
 */
package com.raldadex.javoh.best_calc.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TitledFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public TitledFragmentPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    /**
     * Titles are matched to fragments by index. They must be added in page order and cover every
     * page, or getPageTitle throws IndexOutOfBoundsException.
     */
    public void addTitles(List<String> newTitles) {
        titles.addAll(newTitles);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
