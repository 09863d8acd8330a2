/*
 * Drives a single app start under Robolectric: the rates address goes into a system property
 * before any activity is built, the launcher activity is found through the package manager instead
 * of being named, and the activity in hand is replaced whenever it starts another. The screen that
 * gets printed and captured is therefore wherever the app's own posts and timers have led within
 * two simulated seconds.
 */
package com.raldadex.javoh.best_calc;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part, run by `mvn -q test -Dtest=StartApp`: starts the stand-in rates page, launches
 * the manifest's MAIN/LAUNCHER activity, lets the app's own timers run, then prints the visible
 * text of the screen it ends on and writes its PNG to target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.setProperty("rates.url", stubs.RatesPage.start());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.raldadex.javoh.best_calc");
        // get(0) throws when no activity of the package answers MAIN/LAUNCHER, and takes the first
        // match when several do.
        ResolveInfo info = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0);
        Activity activity = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        // Twenty steps of 100 ms. getNextStartedActivity removes the intent it returns, so each
        // start is followed once. Intents without a component are not followed, and the earlier
        // activity is left as it is.
        for (int i = 0; i < 20; i++) {
            TestScreens.idle(100);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                activity = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printText(root);
        TestScreens.screenshot(activity, "start");
        System.out.println("PNG: " + new File("target/screens/start.png").getAbsolutePath());
    }

    /**
     * Walks the tree depth first in child order. isShown is false when the view or any ancestor is
     * not visible, so a hidden branch is skipped whole. Buttons print too, since they are
     * TextViews.
     */
    private static void printText(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
