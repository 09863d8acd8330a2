/*
 * Gives the tests shared steps: the app's default preferences, a HomeActivty built only after
 * those preferences and the HomeApplication static flags are set, clock steps for the main looper,
 * and a PNG of an activity's decor view. screenshot needs an activity that is already set up and
 * laid out, as startHome returns it.
 */
package com.raldadex.javoh.best_calc;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import com.raldadex.javoh.best_calc.activityes.HomeActivty;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/** Shared steps of the tests: the app's preferences, the home screen as a second run opens it, screenshots. */
public final class TestScreens {

    private TestScreens() {
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper's clock forward, so the app's delayed posts and timers fire. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /**
     * Opens HomeActivty past the first run with the tutorial prompts off, as a run after the
     * welcome pages and the tutorial opens it, and lets its start-up posts run.
     */
    public static HomeActivty startHome() {
        // commit writes at once, so the values are stored before the activity is built a few lines
        // below.
        prefs().edit().putBoolean("WELCOME", false).putBoolean("TAP", false)
                .putBoolean("TAPLEN", false).putBoolean("TAPDOWN", false).commit();
        HomeApplication.tapSoundEnabled = false;
        HomeApplication.tapLengthEnabled = false;
        HomeApplication.tapDownEnabled = false;
        HomeApplication.showHomeOnBack = false;
        HomeActivty home = Robolectric.buildActivity(HomeActivty.class).setup().get();
        idle(100);
        return home;
    }

    /** Writes a PNG of the activity's window to target/screens/NAME.png (tests use @GraphicsMode NATIVE). */
    public static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The mkdirs result is not checked; if the folder cannot be made, opening the stream
        // throws instead.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
