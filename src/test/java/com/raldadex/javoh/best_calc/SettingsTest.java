/*
 * Drives SettingsActivity under Robolectric: six switches, each backed by a boolean preference; a
 * title field saved under CHTEXT; the Themes tab grid; and the About line. Each test resets the
 * preferences and the static flags on HomeApplication and SettingsActivity before startSettings,
 * because the screen reads them while starting. Saving a title or choosing a free theme finishes
 * settings and starts HomeActivty, and clears HomeApplication.showHomeOnBack.
 */
package com.raldadex.javoh.best_calc;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Switch;

import com.raldadex.javoh.best_calc.activityes.AboutActivity;
import com.raldadex.javoh.best_calc.activityes.HomeActivty;
import com.raldadex.javoh.best_calc.activityes.HomeApplication;
import com.raldadex.javoh.best_calc.activityes.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.raldadex.javoh.best_calc.TestScreens.idle;
import static com.raldadex.javoh.best_calc.TestScreens.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: its switches and title, the Themes tab and the About screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * Parallel arrays: index i pairs a switch with the preference key it writes, so both must keep
     * the same order and length.
     */
    private static final String[] KEYS = {"DECIM", "REFRESH", "ANIMTEXT", "VIBIRATE", "STATUS", "SLEEP"};
    private static final int[] SWITCHES = {R.id.switch1, R.id.switch2, R.id.switch3, R.id.switch4,
            R.id.switch5, R.id.switch6};

    /**
     * Builds the activity through setup and then runs idle(100) before the views are read.
     */
    private static SettingsActivity startSettings() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle(100);
        return settings;
    }

    @Test
    public void switchesStoreTheirPreferencesAndTitleIsAtMostFifteenCharacters() throws Exception {
        // Mixed true and false values check that toggling works in both directions.
        prefs().edit().clear().putBoolean("DECIM", true).putBoolean("REFRESH", false)
                .putBoolean("ANIMTEXT", false).putBoolean("VIBIRATE", false).putBoolean("STATUS", true)
                .putBoolean("SLEEP", true).commit();
        HomeApplication.vibrateEnabled = false;
        SettingsActivity.openHomeOnBack = true;
        HomeApplication.showHomeOnBack = true;
        SettingsActivity settings = startSettings();
        TestScreens.screenshot(settings, "settings");
        // openHomeOnBack was true before start and is false after, so starting resets it; any
        // switch toggle sets it again, as asserted below.
        assertFalse(SettingsActivity.openHomeOnBack);
        for (int i = 0; i < 6; i++) {
            Switch s = settings.findViewById(SWITCHES[i]);
            boolean stored = prefs().getBoolean(KEYS[i], false);
            assertEquals(KEYS[i], stored, s.isChecked());
            s.performClick();
            // The old value is passed as the default, so a key that was never written fails the
            // check instead of passing.
            assertEquals(KEYS[i], !stored, prefs().getBoolean(KEYS[i], stored));
        }
        // VIBIRATE went from false to true, and vibrateEnabled follows it.
        assertTrue(HomeApplication.vibrateEnabled);
        assertTrue(SettingsActivity.openHomeOnBack);

        EditText title = settings.findViewById(R.id.change_text_parm);
        View error = settings.findViewById(R.id.tv_error_length);
        assertEquals(View.GONE, error.getVisibility());
        // Sixteen characters are one too many: the error shows, CHTEXT stays unset and the screen
        // stays open.
        title.setText("Sixteen letters!");
        settings.findViewById(R.id.btn_ok_hide).performClick();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertNull(prefs().getString("CHTEXT", null));
        assertFalse(settings.isFinishing());

        // Exactly fifteen characters are accepted: the text is saved, becomes the hint, and the
        // screen finishes and starts HomeActivty.
        title.setText("Fifteen letters");
        settings.findViewById(R.id.btn_ok_hide).performClick();
        assertEquals("Fifteen letters", prefs().getString("CHTEXT", null));
        assertEquals("Fifteen letters", title.getHint().toString());
        assertTrue(settings.isFinishing());
        assertEquals(HomeActivty.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(HomeApplication.showHomeOnBack);
    }

    @Test
    public void backWithoutChangeOnlyClosesAndAboutLineOpensAboutScreen() throws Exception {
        SettingsActivity.openHomeOnBack = true;
        SettingsActivity settings = startSettings();
        // openHomeOnBack was cleared at start and no switch changed, so Back only finishes and
        // starts nothing.
        settings.onBackPressed();
        assertTrue(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());

        settings = startSettings();
        settings.findViewById(R.id.tv_setting_about).performClick();
        assertTrue(settings.isFinishing());
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        // The captured intent is reused to build the About screen, which then has to show both
        // mipmap images.
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        TestScreens.screenshot(screen, "about");
        ImageView image = screen.findViewById(R.id.img_calc_about);
        assertEquals(R.mipmap.icon_best_calculator, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.about_fon,
                shadowOf(screen.findViewById(R.id.rel_about_main).getBackground()).getCreatedFromResId());
    }

    @Test
    public void themesTabStoresFreeThemeAndRestartsHome() throws Exception {
        prefs().edit().clear().putInt("THEMES", 2).commit();
        HomeApplication.themeIndex = 2;
        HomeApplication.showHomeOnBack = true;
        SettingsActivity settings = startSettings();
        ((ViewPager) settings.findViewById(R.id.contain)).setCurrentItem(1, false);
        idle(100);
        TestScreens.screenshot(settings, "settings_themes");
        GridView grid = settings.findViewById(R.id.settings_themes_grid);
        assertEquals(10, grid.getCount());
        // Position 5 leaves THEMES at 2 and neither finishes the screen nor starts anything.
        grid.performItemClick(grid.getChildAt(5), 5, grid.getItemIdAtPosition(5));
        assertEquals(2, prefs().getInt("THEMES", 0));
        assertFalse(settings.isFinishing());
        assertNull(shadowOf(settings).getNextStartedActivity());

        // Position 2 maps to theme 3, the same mapping as the home grid. It also stores WELCOME as
        // false, sets themeIndex, clears showHomeOnBack, and restarts HomeActivty.
        grid.performItemClick(grid.getChildAt(2), 2, grid.getItemIdAtPosition(2));
        assertEquals(3, prefs().getInt("THEMES", 0));
        assertFalse(prefs().getBoolean("WELCOME", true));
        assertEquals(3, HomeApplication.themeIndex);
        assertFalse(HomeApplication.showHomeOnBack);
        assertTrue(settings.isFinishing());
        assertEquals(HomeActivty.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
