/*
 * Exercises MinecraftSettingsActivity under Robolectric. Its controls start at stored or default
 * values, and leaving the screen (pause then stop) writes every choice to the default
 * SharedPreferences and flips the SET flag in signaling_pref. A fresh screen then shows what was
 * saved, and the banner and interstitial ads load and show at the right times. Each test gets its
 * own activity, because JUnit builds a new test instance per test method and the fields below are
 * set up there. Ad callbacks are driven by calling the interstitial's listener directly.
 */
package com.dradevik.landscape;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.google.android.gms.ads.InterstitialAd;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MinecraftSettingsActivityTest {
    /**
     * SPINNERS, KEYS and DEFAULTS are parallel: entry i gives a spinner, the preference key its
     * position is saved under, and the position it shows when nothing is stored.
     */
    private static final int[] SPINNERS = {R.id.spinMapSize, R.id.spinTerrainHeight, R.id.spinTerrainSmoothness,
        R.id.spinMaxTrees, R.id.spinRotationSpeed, R.id.spinMaxCreepers, R.id.spinDayLen, R.id.spinMaxEndermans};
    private static final String[] KEYS = {"map_size_pref", "terrain_height_pref", "terrain_smoothness_pref",
        "tree_count_pref", "cam_rotation_speed_pref", "max_creepers_pref", "day_len_pref", "max_endrman_pref"};
    private static final int[] DEFAULTS = {0, 1, 1, 1, 2, 2, 1, 2};

    private ActivityController<MinecraftSettingsActivity> controller = Robolectric
            .buildActivity(MinecraftSettingsActivity.class).setup();
    private MinecraftSettingsActivity activity = controller.get();
    /**
     * Read by reflection so the tests can fire its listener and count how often it was shown.
     */
    private InterstitialAd interstitial = ReflectionHelpers.getField(activity, "interstitial");

    private void assertShown(int[] positions, boolean smoother, int water, boolean dayNight) {
        for (int i = 0; i < SPINNERS.length; i++) {
            assertEquals(KEYS[i], positions[i], ((Spinner) activity.findViewById(SPINNERS[i])).getSelectedItemPosition());
        }
        assertEquals(smoother, ((CheckBox) activity.findViewById(R.id.chkSmootherMountains)).isChecked());
        assertEquals(water, ((SeekBar) activity.findViewById(R.id.sbWaterLevel)).getProgress());
        assertEquals(dayNight, ((CheckBox) activity.findViewById(R.id.chkDayNightChange)).isChecked());
    }

    private boolean signal() {
        // Defaults to true when SET has never been written, so a false result proves a save
        // happened.
        return activity.getSharedPreferences("signaling_pref", Context.MODE_PRIVATE).getBoolean("SET", true);
    }

    @Test
    public void showsDefaultsAndSavesAllOnLeaving() {
        assertShown(DEFAULTS, true, 5, false);
        controller.pause().stop();
        Map<String, ?> saved = PreferenceManager.getDefaultSharedPreferences(activity).getAll();
        // Eleven entries: the eight spinner positions plus the smoother-mountains, water-level and
        // day/night values.
        assertEquals(11, saved.size());
        for (int i = 0; i < KEYS.length; i++) {
            assertEquals(DEFAULTS[i], saved.get(KEYS[i]));
        }
        assertEquals(true, saved.get("smoother_mountains_pref"));
        assertEquals(5, saved.get("water_level_pref"));
        assertEquals(false, saved.get("day_night_mode_pref"));
        // The first leave turns the absent, true-by-default flag to false; the next test sees it
        // back at true after two leaves, so each leave flips it.
        assertFalse(signal());
    }

    @Test
    public void changedChoicesAreShownByNextScreen() {
        int[] changed = new int[SPINNERS.length];
        for (int i = 0; i < SPINNERS.length; i++) {
            // Adding one modulo 3 always picks a position other than the default, within 0..2:
            // defaults 0, 1, 2 become 1, 2, 0.
            changed[i] = (DEFAULTS[i] + 1) % 3;
            ((Spinner) activity.findViewById(SPINNERS[i])).setSelection(changed[i]);
        }
        ((CheckBox) activity.findViewById(R.id.chkSmootherMountains)).setChecked(false);
        ((SeekBar) activity.findViewById(R.id.sbWaterLevel)).setProgress(3);
        ((CheckBox) activity.findViewById(R.id.chkDayNightChange)).setChecked(true);
        controller.pause().stop();
        // A new activity has only the stored preferences to go on, so matching values prove they
        // were saved and read back.
        controller = Robolectric.buildActivity(MinecraftSettingsActivity.class).setup();
        activity = controller.get();
        assertShown(changed, false, 3, true);
        controller.pause().stop();
        assertTrue(signal());
    }

    @Test
    public void loadsBannerAndShowsInterstitialOnLoadUntilClosed() {
        assertNotNull(ReflectionHelpers.getField(activity.findViewById(R.id.adView), "request"));
        interstitial.getAdListener().onAdLoaded();
        assertEquals(1, interstitial.getShowCount());
        // After the ad is closed, a second load does not show it again, so the count stays at one.
        interstitial.getAdListener().onAdClosed();
        interstitial.getAdListener().onAdLoaded();
        assertEquals(1, interstitial.getShowCount());
    }

    @Test
    public void failedLoadIsOnlyLoggedAndLeavingStopsInterstitial() {
        // Running the main looper's pending tasks lets the interstitial's load finish; here it
        // fails, and the activity only logs under the MC tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("MC").stream()
                .anyMatch(l -> l.msg.equals("Failed to load interstitial AD")));
        controller.pause().stop();
        // A load arriving after the screen has stopped is not shown.
        interstitial.getAdListener().onAdLoaded();
        assertEquals(0, interstitial.getShowCount());
    }
}
