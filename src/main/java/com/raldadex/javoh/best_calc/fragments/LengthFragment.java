/*
 * Builds a tabbed screen from a layout holding a ViewPager and a SmartTabLayout. Seven page
 * fragments are added to a TitledFragmentPagerAdapter in a fixed order, titles come from the
 * titles_en string array, and the tabs are then bound to the pager.
 */
package com.raldadex.javoh.best_calc.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.adapter.TitledFragmentPagerAdapter;
import com.raldadex.javoh.best_calc.utils.UnitsBackHandler;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class LengthFragment extends Fragment implements UnitsBackHandler {

    private WeakReference<Activity> activityRef;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View viewLen = inflater.inflate(R.layout.length_fragment, container, false);
        // Held weakly, but read again below in this same call, while getActivity() still returns
        // the host.
        activityRef = new WeakReference<Activity>(getActivity());
        ViewPager pager = viewLen.findViewById(R.id.length_view_pager);
        SmartTabLayout tabs = viewLen.findViewById(R.id.tabs_length);

        tabs.setIndicationInterpolator(com.ogaclejapan.smarttablayout.SmartTabIndicationInterpolator.SMART);

        TitledFragmentPagerAdapter adapter = new TitledFragmentPagerAdapter(getActivity().getSupportFragmentManager());
        adapter.addFragment(new DistanceFragment());
        adapter.addFragment(new SquareLengthFragment());
        adapter.addFragment(new WeightFragment());
        adapter.addFragment(new VolumeFragment());
        adapter.addFragment(new TemperatureFragment());
        adapter.addFragment(new FuelFragment());
        adapter.addFragment(new CookingFragment());
        adapter.addTitles(Arrays.asList(activityRef.get().getResources().getStringArray(R.array.titles_en)));

        // With seven pages, a limit of 7 neighbours on each side keeps every page created once it
        // is built.
        pager.setOffscreenPageLimit(7);
        pager.setAdapter(adapter);
        // The tab strip is built from the pager's adapter, so the adapter has to be set first.
        tabs.setViewPager(pager);

        return viewLen;
    }

    @Override
    public boolean canHandleBack() {
        // Always true, whatever page is showing.
        return true;
    }


}
