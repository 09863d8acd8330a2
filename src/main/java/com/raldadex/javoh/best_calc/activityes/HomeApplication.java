/*
 * Holds app-wide settings as public static fields that the activities read and write directly.
 * onCreate runs once per process start: it overwrites the tap, vibration and theme values from the
 * default shared preferences and creates the empty list that MoreAppsActivity later fills.
 */
package com.raldadex.javoh.best_calc.activityes;

import android.app.Application;
import android.preference.PreferenceManager;

import com.raldadex.javoh.best_calc.utils.MoreAppsModel;

import java.util.ArrayList;

public class HomeApplication extends Application {
    public static boolean showHomeOnBack     = true      ;
    public static boolean tapSoundEnabled    = true      ;
    public static boolean tapLengthEnabled   = true      ;
    public static boolean tapDownEnabled     = true      ;
    public static boolean vibrateEnabled     = true      ; // Use Vibration
    public static boolean adsEnabled   	     = true      ;
    public static ArrayList<MoreAppsModel> moreApps      ; // Keep List Of More Apps Model Items
    /**
     * Starts at 1, but onCreate replaces it with the stored "THEMES" value, or 4 when none is
     * stored, so 1 only holds before onCreate runs.
     */
    public static int           themeIndex = 1; // selected theme

    @Override
    public void onCreate() {
        super.onCreate();

        // Each missing key falls back to the default given here; the keys are read exactly as
        // spelled, so renaming one loses the value already stored under it.
        themeIndex = PreferenceManager.getDefaultSharedPreferences(this).getInt("THEMES", 4);
        tapSoundEnabled  = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("TAP", true);
        tapLengthEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("TAPLEN", true);
        tapDownEnabled   = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("TAPDOWN", true);
        vibrateEnabled   = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("VIBIRATE", true);

        // Created empty here; MoreAppsActivity treats a size of 0 as the signal to download the
        // list.
        moreApps = new ArrayList<>();

    }


}
