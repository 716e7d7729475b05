/*
 * Checks under Robolectric that starting MainActivity opens the system's live-wallpaper picker
 * with this app's wallpaper service preselected and then finishes. It also checks that when no
 * activity can take that request, it shows a long toast and stays open. Each test runs the
 * activity through create, start and resume with setup(), so all launch work is done before the
 * asserts.
 */
package com.dradevik.landscape;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensLiveWallpaperPickerAndFinishes() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Reads the intent recorded when MainActivity called startActivity during setup; it would
        // be null if nothing had been started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName("com.dradevik.landscape", "com.dradevik.landscape.MinecraftWallpaperSvc"),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsLongToastAndStaysOpenWhenPickerMissing() {
        // With activity checking on, starting an intent that no registered activity resolves
        // fails, as it would on a device without the picker.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to set wallpaper"));
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertFalse(activity.isFinishing());
    }
}
