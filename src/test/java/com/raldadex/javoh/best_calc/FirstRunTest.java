/*
 * Robolectric walks the first-run flow: the intro, WelcomeActivity's pages and theme grid, then
 * the TapTargetView prompts of the home, currency and area screens. Tests set HomeApplication's
 * static flags themselves before starting an activity, because those fields are read alongside the
 * preferences. tapPrompt finds the prompt as the last child of the window's decor view, taps the
 * centre of the target view, and checks that the prompt detaches. promptShown reports whether a
 * prompt is still on top.
 */
package com.raldadex.javoh.best_calc;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.raldadex.javoh.best_calc.activityes.HomeActivty;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;
import com.raldadex.javoh.best_calc.activityes.WelcomeActivity;
import com.raldadex.javoh.best_calc.fragments.SquareLengthFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;

import static com.raldadex.javoh.best_calc.TestScreens.idle;
import static com.raldadex.javoh.best_calc.TestScreens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first run: intro, welcome pages, theme pick, then the tutorial prompts of the home screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirstRunTest {

    @Test
    public void introWelcomePagesAndThemePickOpenHome() throws Exception {
        // Clearing the preferences leaves WELCOME unset, which takes the welcome path. themeIndex
        // and showHomeOnBack get values the theme pick is later checked to change.
        prefs().edit().clear().commit();
        HomeApplication.themeIndex = 4;
        HomeApplication.showHomeOnBack = true;
        long start = SystemClock.uptimeMillis();
        HomeActivty home = Robolectric.buildActivity(HomeActivty.class).setup().get();
        TestScreens.screenshot(home, "intro");
        // start is taken before setup, so the wait runs until 1650 ms after the activity began. Up
        // to then no activity has been started and home is not finishing.
        idle(start + 1650 - SystemClock.uptimeMillis());
        assertNull(shadowOf(home).getNextStartedActivity());
        assertFalse(home.isFinishing());
        idle(200);
        Intent welcome = shadowOf(home).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // 200 ms later, WelcomeActivity has been started and home is finishing.
        assertTrue(home.isFinishing());

        // Left at once, before the first page's delayed entrance runs.
        ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // idle(600) lets delayed work left by the destroyed activity run; an exception there would
        // fail the test.
        idle(600);
        // A second instance from the same intent goes through the pages.
        WelcomeActivity pages = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        idle(600);
        TestScreens.screenshot(pages, "welcome");
        idle(1500);
        TestScreens.screenshot(pages, "welcome");
        ViewPager pager = pages.findViewById(R.id.contain);
        View next = pages.findViewById(R.id.init_next);
        View back = pages.findViewById(R.id.init_back);
        assertEquals(0, pager.getCurrentItem());
        // back is hidden on page 0 and next on the last page, 2; each click moves exactly one
        // page.
        assertEquals(View.INVISIBLE, back.getVisibility());
        next.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, back.getVisibility());
        next.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.INVISIBLE, next.getVisibility());
        back.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        GridView grid = pages.findViewById(R.id.initial_grid_view);
        assertEquals(4, grid.getCount());
        // The grid offers 4 entries, and the click picks position 1.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        idle(100);
        // Picking position 1 stores THEMES 2 and sets themeIndex to 2. WELCOME becomes false and
        // showHomeOnBack false, then HomeActivty is started and the welcome activity finishes.
        assertEquals(2, prefs().getInt("THEMES", 0));
        assertFalse(prefs().getBoolean("WELCOME", true));
        assertEquals(2, HomeApplication.themeIndex);
        assertFalse(HomeApplication.showHomeOnBack);
        assertEquals(HomeActivty.class.getName(),
                shadowOf(pages).getNextStartedActivity().getComponent().getClassName());
        assertTrue(pages.isFinishing());
    }

    /** Taps the one prompt on screen at the centre of the view it points at, as a user does. */
    private static void tapPrompt(Activity activity, View target) {
        idle(1500);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // Exactly one prompt may be on screen: the last decor child is a TapTargetView and the one
        // below it is not.
        View prompt = decor.getChildAt(decor.getChildCount() - 1);
        assertTrue(prompt instanceof TapTargetView);
        assertFalse(decor.getChildAt(decor.getChildCount() - 2) instanceof TapTargetView);
        int[] at = new int[2];
        int[] to = new int[2];
        prompt.getLocationOnScreen(at);
        target.getLocationOnScreen(to);
        // The target's centre is converted from screen coordinates into the prompt's own
        // coordinates. A target at (100, 200), 40×20 in size, under a prompt at (0, 50) gives
        // (120, 160).
        float x = to[0] - at[0] + target.getWidth() / 2f;
        float y = to[1] - at[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        prompt.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        prompt.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(1500);
        // A dismissed prompt is removed from the decor view.
        assertNull(prompt.getParent());
    }

    private static boolean promptShown(Activity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        return decor.getChildAt(decor.getChildCount() - 1) instanceof TapTargetView;
    }

    @Test
    public void homeTutorialLeadsToPanelThenCurrencyPromptsClearTap() throws Exception {
        prefs().edit().clear().putBoolean("WELCOME", false).putString("data_currency",
                new SimpleDateFormat("dd.MM.yyyy").format(new Date())).commit();
        HomeApplication.tapSoundEnabled = true;
        HomeApplication.tapLengthEnabled = false;
        HomeApplication.tapDownEnabled = false;
        HomeApplication.showHomeOnBack = false;
        HomeActivty home = Robolectric.buildActivity(HomeActivty.class).setup().get();
        idle(1500);
        TestScreens.screenshot(home, "tutorial_menu");
        tapPrompt(home, home.findViewById(R.id.img_burger_menu));
        tapPrompt(home, home.findViewById(R.id.img_settings));
        tapPrompt(home, home.findViewById(R.id.tabs));
        tapPrompt(home, home.findViewById(R.id.view_down_panel));
        // The four home prompts come in a fixed order, each tap bringing up the next, and none is
        // left after the fourth.
        assertFalse(promptShown(home));

        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        tapPrompt(home, home.findViewById(R.id.rel_cur_info));
        tapPrompt(home, home.findViewById(R.id.img_update_cur));
        // TAP stays true until the last currency prompt is tapped; then both TAP and
        // tapSoundEnabled read false.
        assertTrue(prefs().getBoolean("TAP", true));
        tapPrompt(home, home.findViewById(R.id.btn_change));
        assertFalse(promptShown(home));
        assertFalse(prefs().getBoolean("TAP", true));
        assertFalse(HomeApplication.tapSoundEnabled);
    }

    @Test
    public void areaPromptsClearTaplenAndSwipeHintPromptsClearTapdown() {
        HomeActivty home = TestScreens.startHome();
        // TAPLEN and TAPDOWN are written after the home screen has started, with the static flags
        // set to match.
        prefs().edit().putBoolean("TAPLEN", true).putBoolean("TAPDOWN", true).commit();
        HomeApplication.tapLengthEnabled = true;
        HomeApplication.tapDownEnabled = true;
        home.findViewById(R.id.button_2).performClick();
        home.findViewById(R.id.button_plus).performClick();
        home.findViewById(R.id.button_3).performClick();
        View hint = home.findViewById(R.id.frame_info_swipe);
        // Typing 2+3 shows frame_info_swipe, and btn_info_swipe hides it.
        assertEquals(View.VISIBLE, hint.getVisibility());
        home.findViewById(R.id.btn_info_swipe).performClick();
        assertEquals(View.GONE, hint.getVisibility());
        tapPrompt(home, home.findViewById(R.id.shimmer_tv));
        tapPrompt(home, home.findViewById(R.id.histry_img));
        assertFalse(promptShown(home));
        assertFalse(prefs().getBoolean("TAPDOWN", true));
        // After the two display prompts, TAPDOWN is false in both the preferences and the static
        // field.
        assertFalse(HomeApplication.tapDownEnabled);

        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(2).select();
        idle(500);
        ((ViewPager) home.findViewById(R.id.length_view_pager)).setCurrentItem(1);
        View area = null;
        // area stays null if no SquareLengthFragment is attached, and the next tapPrompt then
        // throws.
        for (Fragment page : home.getSupportFragmentManager().getFragments()) {
            if (page instanceof SquareLengthFragment) {
                area = page.getView();
            }
        }
        tapPrompt(home, area.findViewById(R.id.lin_one_parm_length));
        assertFalse(HomeApplication.tapLengthEnabled);
        tapPrompt(home, area.findViewById(R.id.tv_edit_summ));
        assertFalse(promptShown(home));
        // Both area prompts clear TAPLEN, in the preferences and in tapLengthEnabled.
        assertFalse(prefs().getBoolean("TAPLEN", true));
    }
}
