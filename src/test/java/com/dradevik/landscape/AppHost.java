/*
 * Drives the app end to end under Robolectric and prints each step. The launcher's first started
 * intent is printed first. A wallpaper engine is then given a 480x800 surface, made visible and
 * run for frames. It is dragged by touch, rebuilt after the settings spinner picks a map size, and
 * destroyed. Frames are paced by advancing the shadow clock and waiting for the engine's
 * lastFrameTime to catch up, and engine state is read through its private fields.
 */
package com.dradevik.landscape;

import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Spinner;

import com.threed.jpct.World;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/**
 * The start: plays the host (the launcher, the wallpaper system and the picker) around the app's
 * own classes, and prints what they do. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    @Test
    public void run() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent picker = shadowOf(launcher).getNextStartedActivity();
        System.out.println("1. Launcher started " + picker.getAction() + " for "
                + picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
                + "; launcher finishing: " + launcher.isFinishing());

        MinecraftWallpaperSvc service = Robolectric.buildService(MinecraftWallpaperSvc.class).create().get();
        MinecraftWallpaperSvc.LandscapeEngine engine = (MinecraftWallpaperSvc.LandscapeEngine) service.onCreateEngine();
        SurfaceHolder holder = new SurfaceView(service).getHolder();
        // The engine is driven by hand in the order the wallpaper system calls it: create, surface
        // created, surface changed, then visibility.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGB_565, 480, 800);
        // Engine.isVisible reads this field, so it is set before onVisibilityChanged for the
        // engine to count as shown.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mReportedVisible", true);
        engine.onVisibilityChanged(true);
        frames(engine, 20);
        World world = ReflectionHelpers.getField(engine, "world");
        CustomCamera camera = ReflectionHelpers.getField(engine, "camera");
        System.out.println("2. Wallpaper drew 20 frames of 100 ms: " + world.getSize() + " objects, "
                + ReflectionHelpers.<List<?>>getField(engine, "creepers").size() + " creepers, "
                + ReflectionHelpers.<List<?>>getField(engine, "endermen").size() + " endermen; view "
                + camera.getDirection() + " at " + camera.getPosition());
        long now = SystemClock.uptimeMillis();
        // Press at (200, 400) and move to (300, 350): a drag of +100 px across and -50 px down the
        // screen, all with one timestamp.
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 400, 0));
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 300, 350, 0));
        System.out.println("   after a drag of (+100, -50) px: view " + camera.getDirection()
                + " at " + camera.getPosition());
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 350, 0));
        frames(engine, 10);
        System.out.println("   after the release and 10 frames: view " + camera.getDirection());

        // The settings activity is found through the package's wallpaper service and its metadata,
        // read through WallpaperInfo.
        Intent query = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(service.getPackageName());
        ResolveInfo info = service.getPackageManager().queryIntentServices(query, PackageManager.GET_META_DATA).get(0);
        String settingsName = new WallpaperInfo(service, info).getSettingsActivity();
        ActivityController<MinecraftSettingsActivity> settings = Robolectric.buildActivity(
                MinecraftSettingsActivity.class, new Intent().setClassName(service, settingsName)).setup();
        ((Spinner) settings.get().findViewById(R.id.spinMapSize)).setSelection(2);
        settings.pause().stop();
        // Polls every 10 ms, at most 500 times, until mapSize reads 65 and generating is false, so
        // a change that never lands ends the wait after about 5 s instead of hanging.
        for (int i = 0; i < 500 && (ReflectionHelpers.<Integer>getField(engine, "mapSize") != 65
                || ReflectionHelpers.<Boolean>getField(engine, "generating")); i++) {
            Thread.sleep(10);
        }
        // One more frame is drawn before the world's objects are counted.
        frames(engine, 1);
        System.out.println("3. Settings (" + settingsName + ") set the largest map; the wallpaper rebuilt: mapSize "
                + ReflectionHelpers.getField(engine, "mapSize") + ", " + world.getSize() + " objects");

        engine.onDestroy();
        System.out.println("4. Engine destroyed");
    }

    /** Moves the clock on 100 ms at a time and waits for the GL thread to draw each frame. */
    private static void frames(MinecraftWallpaperSvc.LandscapeEngine engine, int count) throws InterruptedException {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            // Each wait gives up after 500 polls of 10 ms, so a frame that never comes costs about
            // 5 s rather than hanging the run.
            for (int wait = 0; wait < 500
                    && ReflectionHelpers.<Long>getField(engine, "lastFrameTime") != SystemClock.uptimeMillis(); wait++) {
                Thread.sleep(10);
            }
        }
    }
}
