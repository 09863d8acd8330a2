/*
 * Hosts the settings and themes fragments in a tabbed pager. On back it can also open the home
 * activity, when the static openHomeOnBack flag is true.
 */
package com.raldadex.javoh.best_calc.activityes;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;

import com.raldadex.javoh.best_calc.R;
import com.raldadex.javoh.best_calc.adapter.FragmentListPagerAdapter;
import com.raldadex.javoh.best_calc.fragments.SettingsFragment;
import com.raldadex.javoh.best_calc.fragments.ThemesFragment;
import com.raldadex.javoh.best_calc.utils.MyViewPager;

public class SettingsActivity extends FragmentActivity {

    /**
     * False by default; checked only in onBackPressed.
     */
    public static boolean openHomeOnBack = false;
    private MyViewPager settingsPager = null;

    private void setupTabs() {
        FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager());

        adapter.addFragment(new SettingsFragment());

        adapter.addFragment(new ThemesFragment());

        // A limit of 2 covers more than the one other page, so both fragments stay alive while
        // switching tabs.
        settingsPager.setOffscreenPageLimit(2);
        settingsPager.setAdapter(adapter);

        TabLayout tabLayout = findViewById(R.id.settings_tabs);
        tabLayout.setupWithViewPager(settingsPager);
        // The tab order follows the order the fragments were added. getTabAt returns null for an
        // index with no page, so adding fewer than two fragments would break these lines.
        tabLayout.getTabAt(0).setText(getResources().getString(R.string.text_settings));
        tabLayout.getTabAt(1).setText(getResources().getString(R.string.text_Themes));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Runs after the default back handling; when the flag is set it starts the home activity
        // and clears HomeApplication.showHomeOnBack before this activity finishes.
        if( openHomeOnBack ){
            Intent intent = new Intent(this, HomeActivty.class);
            startActivity(intent);
            HomeApplication.showHomeOnBack = false;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        settingsPager = this.findViewById(R.id.contain);
        setupTabs();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
