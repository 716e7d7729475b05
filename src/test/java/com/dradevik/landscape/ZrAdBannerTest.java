/*
 * Checks ZrAdBanner on a plain Activity. It rotates through its added images on the set delay, and
 * a touch opens the link of the image shown in a VIEW intent. Rotation stops while the banner is
 * detached and resumes when it is attached again.
 */
package com.dradevik.landscape;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ZrAdBannerTest {
    private static final int ADD = android.R.drawable.ic_menu_add;
    private static final int DELETE = android.R.drawable.ic_menu_delete;

    @Test
    public void rotatesImagesAndOpensShownLinkOnTap() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZrAdBanner banner = new ZrAdBanner(activity);
        banner.addImage(ADD, "https://a.example");
        banner.addImage(DELETE, "https://d.example");
        banner.setDisplayDelay(1000);
        activity.setContentView(banner);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Running the tasks due on attach already moves the banner from the first image to the
        // second.
        looper.idle();
        assertEquals(DELETE, shadowOf(banner.getDrawable()).getCreatedFromResId());
        // Returning true means the banner consumed the press.
        assertTrue(banner.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://d.example", intent.getDataString());
        // One millisecond short of the 1000 ms delay nothing changes; the last millisecond moves
        // it on, wrapping from the second image back to the first.
        looper.idleFor(Duration.ofMillis(999));
        assertEquals(DELETE, shadowOf(banner.getDrawable()).getCreatedFromResId());
        looper.idleFor(Duration.ofMillis(1));
        assertEquals(ADD, shadowOf(banner.getDrawable()).getCreatedFromResId());

        // Replacing the content view detaches the banner.
        activity.setContentView(new View(activity));
        looper.idleFor(Duration.ofMillis(1000));
        assertEquals("no rotation once detached", ADD, shadowOf(banner.getDrawable()).getCreatedFromResId());
        activity.setContentView(banner);
        looper.idleFor(Duration.ofMillis(1000));
        assertEquals("rotation again once attached", DELETE, shadowOf(banner.getDrawable()).getCreatedFromResId());
    }
}
