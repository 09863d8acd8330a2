/*
 * Starts HomeActivty under Robolectric and checks the tab icons chosen by
 * HomeApplication.themeIndex, the FlowingDrawer menu, the theme grid, the two store dialogs, the
 * intro on a later run, and Back handling. Each test sets the HomeApplication static fields it
 * depends on before the screen starts, because the screen reads them while starting. Activities
 * the screen starts are read back from its shadow's queue of started intents, and idle lets steps
 * that the code delays run before the asserts.
 */
package com.raldadex.javoh.best_calc;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.mxn.soul.flowingdrawer_core.FlowingDrawer;
import com.raldadex.javoh.best_calc.activityes.HomeActivty;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;
import com.raldadex.javoh.best_calc.activityes.SettingsActivity;
import com.raldadex.javoh.best_calc.fragments.MoreThemesDialog;
import com.raldadex.javoh.best_calc.fragments.ThemeProDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static com.raldadex.javoh.best_calc.TestScreens.idle;
import static com.raldadex.javoh.best_calc.TestScreens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home screen: tabs, drawer, theme grid, settings icon, the two store dialogs and Back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    /**
     * Returns the resource id that a tab's icon background was created from, read through the
     * drawable's shadow; the tab must have a custom view that contains tab_icon.
     */
    private static int icon(TabLayout tabs, int tab) {
        return shadowOf(tabs.getTabAt(tab).getCustomView().findViewById(R.id.tab_icon).getBackground())
                .getCreatedFromResId();
    }

    @Test
    public void tabsSwapIconsDrawerOpensAndSettingsIconOpensSettings() throws Exception {
        // themeIndex 2 selects the "_two" icon set asserted below.
        HomeApplication.themeIndex = 2;
        HomeActivty home = TestScreens.startHome();
        TestScreens.screenshot(home, "home");
        TabLayout tabs = home.findViewById(R.id.tabs);
        ViewPager pager = home.findViewById(R.id.contain);
        assertEquals(3, tabs.getTabCount());
        // The selected tab shows the plain icon and every other tab shows its "_second" variant;
        // each select below swaps the pair.
        assertEquals(R.drawable.ic_calc_tab_two, icon(tabs, 0));
        assertEquals(R.drawable.ic_currency_tab_two_second, icon(tabs, 1));
        assertEquals(R.drawable.ic_unit_tab_two_second, icon(tabs, 2));
        tabs.getTabAt(2).select();
        idle(500);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.drawable.ic_calc_tab_two_second, icon(tabs, 0));
        assertEquals(R.drawable.ic_unit_tab_two, icon(tabs, 2));
        tabs.getTabAt(1).select();
        idle(500);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.ic_currency_tab_two, icon(tabs, 1));
        assertEquals(R.drawable.ic_unit_tab_two_second, icon(tabs, 2));

        FlowingDrawer drawer = home.findViewById(R.id.drawerlayout);
        assertFalse(drawer.isMenuVisible());
        home.findViewById(R.id.img_burger_menu).performClick();
        // The menu is visible right after the click, before any idle.
        assertTrue(drawer.isMenuVisible());
        idle(500);
        TestScreens.screenshot(home, "home_drawer");

        home.findViewById(R.id.img_settings).performClick();
        // Checks only which class the next started intent targets.
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeThemeSwitchesAndPaidThemeOpensProDialog() {
        HomeApplication.themeIndex = 2;
        HomeActivty home = TestScreens.startHome();
        home.findViewById(R.id.img_burger_menu).performClick();
        GridView grid = home.findViewById(R.id.gridView);
        assertEquals(10, grid.getCount());
        // Position 4 is a paid theme: it opens the d2Pro dialog, closes the drawer and leaves
        // themeIndex at 2.
        grid.performItemClick(grid.getChildAt(4), 4, grid.getItemIdAtPosition(4));
        idle(100);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("d2Pro") instanceof ThemeProDialog);
        assertFalse(((FlowingDrawer) home.findViewById(R.id.drawerlayout)).isMenuVisible());
        assertEquals(2, HomeApplication.themeIndex);

        // Position 2 is free and maps to theme 3, which is stored under THEMES and in themeIndex.
        // The screen is then destroyed and recreated, and showHomeOnBack is cleared.
        grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
        idle(100);
        assertEquals(3, prefs().getInt("THEMES", 0));
        assertEquals(3, HomeApplication.themeIndex);
        assertFalse(HomeApplication.showHomeOnBack);
        assertTrue(home.isDestroyed());
        // The recreated screen is a new instance, so it is found among the activities that are
        // currently resumed.
        HomeActivty again = (HomeActivty) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).iterator().next();
        assertNotSame(home, again);
        // Theme 3 uses the "_tree" icon set.
        assertEquals(R.drawable.ic_calc_tab_tree, icon((TabLayout) again.findViewById(R.id.tabs), 0));
    }

    @Test
    public void storeDialogsOpenTheStoreOrDismiss() throws Exception {
        HomeActivty home = TestScreens.startHome();
        home.findViewById(R.id.img_burger_menu).performClick();
        home.findViewById(R.id.btn_more_th).performClick();
        idle(100);
        DialogFragment more = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("dlgthemes");
        assertTrue(more instanceof MoreThemesDialog);
        more.getView().findViewById(R.id.btn_more_themes_ok).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.calcapp"), store.getData());
        // With checkActivities(true), no installed activity resolves the store intent, and a
        // second OK click must record no started activity; the flag is switched back off before
        // the dialog's No button is tested.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        more.getView().findViewById(R.id.btn_more_themes_ok).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        more.getView().findViewById(R.id.btn_more_themes_no).performClick();
        idle(100);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("dlgthemes"));

        GridView grid = home.findViewById(R.id.gridView);
        // Position 9 is another paid theme; its dialog goes through the same OK, unresolved OK and
        // No steps as the more-themes dialog.
        grid.performItemClick(grid.getChildAt(9), 9, grid.getItemIdAtPosition(9));
        idle(100);
        DialogFragment pro = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("d2Pro");
        pro.getView().findViewById(R.id.btn_pro_ok).performClick();
        store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.example.calcapp"), store.getData());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pro.getView().findViewById(R.id.btn_pro_ok).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        pro.getView().findViewById(R.id.btn_pro_no).performClick();
        idle(100);
        assertNull(home.getSupportFragmentManager().findFragmentByTag("d2Pro"));
    }

    @Test
    public void laterRunPlaysIntroThenShowsHomeWithThemeGrid() {
        // WELCOME and TAP set to false simulate a later run with the tap sound off.
        prefs().edit().putBoolean("WELCOME", false).putBoolean("TAP", false).commit();
        HomeApplication.tapSoundEnabled = false;
        HomeApplication.showHomeOnBack = true;
        long start = SystemClock.uptimeMillis();
        HomeActivty home = Robolectric.buildActivity(HomeActivty.class).setup().get();
        View intro = home.findViewById(R.id.rel_welcome);
        View content = home.findViewById(R.id.linear_home);
        GridView grid = home.findViewById(R.id.gridView);
        // Waits until 1650 ms after start: the intro still covers the content and the grid has no
        // adapter. After 200 ms more, at 1850 ms, the intro is gone, the grid holds 10 themes and
        // nothing has been started.
        idle(start + 1650 - SystemClock.uptimeMillis());
        assertEquals(View.VISIBLE, intro.getVisibility());
        assertEquals(View.GONE, content.getVisibility());
        assertNull(grid.getAdapter());
        idle(200);
        assertEquals(View.GONE, intro.getVisibility());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(10, grid.getCount());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void backClosesPanelAndDrawerThenNeedsTwoPressesWithinTwoSeconds() {
        HomeActivty home = TestScreens.startHome();
        // Back with the history panel open and then with the drawer open closes each of them and
        // does not count toward leaving.
        home.findViewById(R.id.histry_img).performClick();
        home.onBackPressed();
        FlowingDrawer drawer = home.findViewById(R.id.drawerlayout);
        drawer.openMenu();
        home.onBackPressed();
        assertFalse(drawer.isMenuVisible());
        assertFalse(home.isFinishing());
        // The third Back opens a two-second window. After idle(2000) that window has closed, so
        // the fourth Back counts as a first press again, and only the fifth, inside the new
        // window, finishes.
        home.onBackPressed();
        idle(2000);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
