/*
 * Checks that MoreAppsActivity fills its pager from a loaded app list, the screen's offline
 * overlay with its retry timing, and HomeActivty's timed launch of that screen. network replaces
 * the shadow connectivity manager's mobile and active network info. await polls in real time while
 * draining the main looper, because the list is not ready as soon as setup returns. Every test
 * clears HomeApplication.moreApps first, so the list has to be loaded again and a list left from
 * an earlier test cannot satisfy the size checks.
 */
package com.raldadex.javoh.best_calc;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldadex.javoh.best_calc.activityes.HomeActivty;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;
import com.raldadex.javoh.best_calc.activityes.MoreAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The more-apps screen filled from the database stand-in, and its timed opening from the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreAppsTest {

    /** The English list fills the pager and its dots; install opens the store page; close finishes. */
    @Test
    public void showsAppsFromDatabase() throws Exception {
        HomeApplication.moreApps.clear();
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.apps_viewpager);
        // Three apps are expected, and the next line checks one indicator dot per app.
        await(() -> pager.getAdapter().getCount() == 3);
        TestScreens.idle(100);
        assertEquals(3, ((ViewGroup) activity.findViewById(R.id.spring_dots_indicator)).getChildCount());
        // Once the list has loaded, the no-connection overlay stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.frame_connect).getVisibility());
        View page = pager.getChildAt(0);
        assertEquals("Easy Notes", ((TextView) page.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals("Quick notes and checklists", ((TextView) page.findViewById(R.id.tv_app_info)).getText().toString());
        TestScreens.screenshot(activity, "more_apps");

        // Install starts a VIEW intent for the first app's store page; await is used because the
        // intent is not recorded at the moment of the click.
        page.findViewById(R.id.btn_install).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.notes", store.getDataString());

        // After jumping to the last of three pages, only two children remain: the current page and
        // its one neighbour.
        pager.setCurrentItem(2, false);
        assertEquals(2, pager.getChildCount());

        activity.findViewById(R.id.img_close_apps).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Without a network the overlay shows; retry keeps it after 2 s, and with the network back hides it after 8 s. */
    @Test
    public void retriesWithoutNetwork() {
        HomeApplication.moreApps.clear();
        // The network is taken down before setup, so the overlay is visible from the start.
        network(false);
        MoreAppsActivity activity = Robolectric.buildActivity(MoreAppsActivity.class).setup().get();
        View frame = activity.findViewById(R.id.frame_connect);
        View message = activity.findViewById(R.id.line_no_connection);
        View progress = activity.findViewById(R.id.progress_bar_connect);
        assertEquals(View.VISIBLE, frame.getVisibility());

        // Retry swaps the message for the progress bar; offline, the bar gives way to the message
        // again after 2000 ms and the overlay stays.
        activity.findViewById(R.id.btn_try_age).performClick();
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestScreens.idle(2000);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals(View.VISIBLE, frame.getVisibility());

        network(true);
        activity.findViewById(R.id.btn_try_age).performClick();
        // With the network back, the bar is still shown at 7900 ms and gone at 8000 ms, at which
        // point the whole overlay hides.
        TestScreens.idle(7900);
        assertEquals(View.VISIBLE, progress.getVisibility());
        TestScreens.idle(100);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, frame.getVisibility());
    }

    /** With apps_view/view "yes" and a network, the home screen opens MoreAppsActivity when its 180 s timer ends. */
    @Test
    public void homeOpensMoreAppsAfterThreeMinutes() throws Exception {
        HomeApplication.moreApps.clear();
        // adsEnabled true enables the timed launch.
        HomeApplication.adsEnabled = true;
        // before and after bracket the moment the screen started, so the timer's end falls between
        // before+180000 and after+180000. Checking at before+179000 is therefore at least one
        // second early; for example, if the start took 30 ms, the two checks fall 179 s and about
        // 180.03 s after before.
        long before = SystemClock.elapsedRealtime();
        HomeActivty home = TestScreens.startHome();
        long after = SystemClock.elapsedRealtime();
        await(() -> HomeApplication.moreApps.size() == 3);
        TestScreens.idle(before + 179000 - SystemClock.elapsedRealtime());
        assertNull(shadowOf(home).peekNextStartedActivity());
        TestScreens.idle(after + 180000 - SystemClock.elapsedRealtime());
        assertEquals(MoreAppsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Offline at start, the home screen loads once a network appears, and no ad timer outlives the screen. */
    @Test
    public void homeLoadsOnceWhenNetworkAppears() throws Exception {
        HomeApplication.moreApps.clear();
        HomeApplication.adsEnabled = true;
        // The network is down while the screen starts and comes up only after setup.
        network(false);
        TestScreens.prefs().edit().putBoolean("WELCOME", false).putBoolean("TAP", false).commit();
        HomeApplication.tapSoundEnabled = false;
        HomeApplication.showHomeOnBack = false;
        ActivityController<HomeActivty> home = Robolectric.buildActivity(HomeActivty.class).setup();
        network(true);
        TestScreens.idle(10000);
        // await requires exactly 3 entries, so a second load before this point, giving 6, would
        // fail it.
        await(() -> HomeApplication.moreApps.size() == 3);
        TestScreens.idle(25000);
        // After 25 s more the screen is torn down, then 60 s pass; adsEnabled must still be true
        // afterwards.
        home.pause().stop().destroy();
        TestScreens.idle(60000);
        assertTrue(HomeApplication.adsEnabled);
    }

    /**
     * up installs a connected mobile NetworkInfo; down sets null for both the mobile type and the
     * active network.
     */
    private static void network(boolean up) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        NetworkInfo info = up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null;
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, info);
        cm.setActiveNetworkInfo(info);
    }

    /**
     * Polls up to 200 times, sleeping 50 ms and draining the main looper each time (about 10 s in
     * all). It stops early once the condition holds and finally asserts it, so a timeout fails the
     * test.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }
}
