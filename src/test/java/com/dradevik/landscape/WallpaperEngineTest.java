/*
 * Drives MinecraftWallpaperSvc's LandscapeEngine the way the wallpaper system and its GL thread
 * would, reading its private state by reflection. The tests cover drawing, scene building from
 * preferences, terrain meshes, mob movement, touch camera control, the day cycle and rebuilds on
 * settings change. Each test creates the engine through engine(...), which stores the given
 * settings first so the engine reads them on creation; @After destroys it. Most tests call the
 * renderer callbacks on the test thread through surface() and frame(), advancing Robolectric's
 * clock by 100 ms per frame. The GL-thread and rebuild tests also wait on other threads by
 * polling.
 */
package com.dradevik.landscape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.threed.jpct.Camera;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Object3D;
import com.threed.jpct.SimpleVector;
import com.threed.jpct.World;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import animation.SpriteHandle;

@RunWith(RobolectricTestRunner.class)
public class WallpaperEngineTest {
    private MinecraftWallpaperSvc.LandscapeEngine engine;
    private SurfaceHolder holder;

    /** An engine created as the wallpaper system creates one, after the given settings. */
    private MinecraftWallpaperSvc.LandscapeEngine engine(Object... settings) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
        // Settings alternate key and value; a Boolean is stored with putBoolean and any other
        // value is cast to Integer, so an odd count or another type throws.
        for (int i = 0; i < settings.length; i += 2) {
            if (settings[i + 1] instanceof Boolean) {
                editor.putBoolean((String) settings[i], (Boolean) settings[i + 1]);
            } else {
                editor.putInt((String) settings[i], (Integer) settings[i + 1]);
            }
        }
        // commit, unlike apply, has finished writing before the service is built, so the new
        // engine reads these values.
        editor.commit();
        MinecraftWallpaperSvc service = Robolectric.buildService(MinecraftWallpaperSvc.class).create().get();
        engine = (MinecraftWallpaperSvc.LandscapeEngine) service.onCreateEngine();
        // The engine is created with a SurfaceView's holder; the same holder is later passed to
        // its surface callbacks.
        holder = new SurfaceView(service).getHolder();
        engine.onCreate(holder);
        return engine;
    }

    @After
    public void destroy() {
        engine.onDestroy();
    }

    private <T> T field(String name) {
        return ReflectionHelpers.getField(engine, name);
    }

    /** The engine's renderer callbacks as the GL thread makes them: a new 480x800 surface. */
    private void surface() {
        // This is the renderer-side overload taking the GL object, null here, not the
        // SurfaceHolder one the wallpaper system calls.
        engine.onSurfaceChanged(null, 480, 800);
    }

    /** One frame, 100 ms after the last. */
    private void frame() {
        // Robolectric's SystemClock only moves when advanced, so each frame sees exactly 100 ms
        // elapsed.
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        engine.onDrawFrame(null);
    }

    private void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms, up to 1000 times (about 10 s), then asserts once more so a timeout
        // fails with the message.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    private static float viewAngle(Camera camera) {
        SimpleVector direction = camera.getDirection();
        // atan2(x, z) is the heading in the ground plane, 0 along +z; any turn of the camera
        // changes it.
        return (float) Math.atan2(direction.x, direction.z);
    }

    private List<Object3D> objects() {
        // Copies the world's enumeration in order; tests rely on that order, such as the grass top
        // being first.
        return Collections.list(this.<World>field("world").getObjects());
    }

    @Test
    public void wallpaperDrawsOnItsGLThread() throws Exception {
        engine();
        // Through these wallpaper callbacks the engine's own GL thread does the renderer work, so
        // the test polls for its results.
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, 0, 480, 800);
        engine.onVisibilityChanged(true);
        await("surface size reached the engine", () -> field("frameBuffer") != null
                && this.<FrameBuffer>field("frameBuffer").getHeight() == 800 && field("camera") != null);
        assertEquals(480, this.<FrameBuffer>field("frameBuffer").getWidth());
        assertTrue(this.<World>field("world").getSize() > 0);
        // Each round advances the clock and waits for the camera to turn, showing the thread keeps
        // drawing.
        for (int i = 0; i < 3; i++) {
            float before = viewAngle(field("camera"));
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            await("a frame drawn", () -> viewAngle(field("camera")) != before);
        }

        GLThread glThread = ReflectionHelpers.getField(engine, "glThread");
        glThread.onPause();
        // The pause lets a frame already under way finish before the last frame time is recorded.
        Thread.sleep(100);
        long paused = field("lastFrameTime");
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        Thread.sleep(300);
        assertEquals("no frames while paused", paused, (long) field("lastFrameTime"));
        Camera old = field("camera");
        glThread.onResume();
        // The surface comes back, so the scene is rebuilt before drawing goes on.
        await("rebuilt after resume", () -> field("camera") != old && !(boolean) field("resizing")
                && !this.<ReentrantLock>field("lock").isLocked());
        for (int i = 0; i < 3; i++) {
            float before = viewAngle(field("camera"));
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            await("a frame drawn after resume", () -> viewAngle(field("camera")) != before);
        }

        // Hiding the wallpaper must stop frames the same way pausing the thread does.
        engine.onVisibilityChanged(false);
        Thread.sleep(100);
        long last = field("lastFrameTime");
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        Thread.sleep(300);
        assertEquals("no frames while hidden", last, (long) field("lastFrameTime"));

        engine.onDestroy();
        // onDestroy must end the GL thread, not leave it waiting.
        assertFalse(glThread.isAlive());
    }

    @Test
    public void sceneFollowsSettings() {
        engine("map_size_pref", 1, "terrain_height_pref", 2, "smoother_mountains_pref", false,
                "tree_count_pref", 3, "water_level_pref", 3, "max_creepers_pref", 3, "max_endrman_pref", 0,
                "cam_rotation_speed_pref", 0);
        surface();
        // Map-size setting 1 gives 49 cells; the rebuild test shows 33 for the unchanged setting
        // and 65 for setting 2.
        assertEquals(49, (int) field("mapSize"));
        assertEquals(30f, (float) field("terrainHeight"), 0);
        // Water level is a fraction of terrain height: setting 3 gives 0.3, so sea level is
        // round(0.3 * 30) = 9.
        assertEquals(0.3f, (float) field("waterLevel"), 1e-6);
        assertEquals(0f, (float) field("cameraSpinSpeed"), 0);
        int[][] heightMap = field("heightMap");
        // The height map is 65 wide even though the map uses 49 cells.
        assertEquals(65, heightMap.length);
        List<Object3D> objects = objects();
        // 48 x 48 cells lie between 49 grid points, with two triangles per cell.
        assertEquals("the grass top covers the map", 48 * 48 * 2, objects.get(0).getMesh().getTriangleCount());

        int waterLevel = Math.round(0.3f * 30);
        int trees = 0;
        for (Object3D leaves : objects) {
            // Leaf objects are picked out by their triangle count; the trunk is the object that
            // has them as a child.
            if (leaves.getMesh().getTriangleCount() == 41 * 12) {
                trees++;
                for (Object3D tree : objects) {
                    if (tree.hasChild(leaves)) {
                        // The trunk's -y is its height, which must be above sea level 9.
                        assertTrue("trees stand on dry land", -tree.getTranslation().y > waterLevel);
                    }
                }
            }
        }
        // Setting 3 draws 50 cells; the map is seeded from the still clock, so this gives 28 trees,
        // more than setting 2's 20 draws could place.
        assertTrue("trees: " + trees, trees > GameSettings.TREE_COUNTS[2]);
        // Creeper setting 3 allows at most 10; endermen setting 0 allows none.
        assertTrue(this.<List<?>>field("creepers").size() <= 10);
        assertTrue(this.<List<?>>field("endermen").isEmpty());
    }

    @Test
    public void terrainWallsFillExactlyTheArraysAllocated() {
        engine();
        // Before any settings are read the engine's map is 40 cells wide and sea level is 10.
        int[][] heights = new int[40][40];
        for (int[] row : heights) {
            java.util.Arrays.fill(row, 12);
        }
        heights[10][10] = 13;
        heights[20][20] = 11;
        // Calls the private builder directly with a hand-made map instead of a generated one.
        ReflectionHelpers.callInstanceMethod(engine, "buildTerrain",
                ReflectionHelpers.ClassParameter.from(int[][].class, heights));
        // -Y and -X walls: the 39 edge cells, the raised cell and the lowered cell's neighbour;
        // +X and +Y: the raised cell and the lowered cell's neighbour. Dirt lies under all 86.
        int[] walls = {39 * 39, 41, 86, 2, 2, 41, 86};
        List<Object3D> objects = objects();
        assertEquals(walls.length, objects.size());
        for (int i = 0; i < walls.length; i++) {
            Object3D object = objects.get(i);
            // Each face is two triangles, so the last triangle index is twice the face count minus
            // one.
            int last = walls[i] * 2 - 1;
            assertEquals(last + 1, object.getMesh().getTriangleCount());
            SimpleVector a = object.getPolygonManager().getTransformedVertex(last, 0);
            SimpleVector b = object.getPolygonManager().getTransformedVertex(last, 1);
            // The first dirt object is made before the other three passes fill their dirt.
            assertEquals("the last face is filled", i != 2, a.x != b.x || a.y != b.y || a.z != b.z);
        }
    }

    /** Each mob's cell and the height it stands at; fails when it stands on water, a tree or off the map. */
    private List<String> mobCells() {
        int[][] heightMap = field("heightMap");
        int mapSize = field("mapSize");
        List<Mob> mobs = new ArrayList<>(this.<List<Mob>>field("creepers"));
        mobs.addAll(this.<List<Mob>>field("endermen"));
        List<String> cells = new ArrayList<>();
        for (Mob mob : mobs) {
            SimpleVector at = ReflectionHelpers.<SpriteHandle>getField(mob, "sprite").getObject().getTranslation();
            // The integer half of the map width shifts world coordinates to cell indices: with 33
            // cells, x = -16.0 is cell 0.
            int x = (int) Math.floor(at.x + mapSize / 2);
            int z = (int) Math.floor(at.z + mapSize / 2);
            assertTrue(x >= 0 && z >= 0 && x < mapSize && z < mapSize);
            assertNotEquals(-1, heightMap[x][z]);
            assertEquals(-heightMap[x][z], at.y, 1e-4);
            cells.add(x + "," + z);
        }
        return cells;
    }

    @Test
    public void mobsWalkOverTheLandAndSwingTheirLimbs() {
        engine("max_creepers_pref", 5, "max_endrman_pref", 5);
        surface();
        List<String> start = mobCells();
        assertFalse(start.isEmpty());
        Mob creeper = this.<List<Mob>>field("creepers").get(0);
        List<?> animators = ReflectionHelpers.getField(ReflectionHelpers.getField(creeper, "sprite"), "animators");
        Object3D arm = ReflectionHelpers.getField(animators.get(0), "object");
        // A rotation about x shows as plus or minus its sine in element (1, 2), so any swing of
        // the arm changes it.
        float swing = arm.getRotationMatrix().get(1, 2);
        frame();
        assertNotEquals(swing, arm.getRotationMatrix().get(1, 2), 1e-6);
        // 100 frames of 100 ms, checking every mob's cell after each.
        for (int i = 0; i < 100; i++) {
            frame();
            mobCells();
        }
        // Ten simulated seconds later, at least one mob stands elsewhere.
        assertNotEquals(start, mobCells());
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; metaState 0 means no modifier keys.
        engine.onTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void cameraSpinsStopsOnPressAndFollowsTheDrag() {
        engine("cam_rotation_speed_pref", 2);
        surface();
        Camera camera = field("camera");
        frame();
        float angle = viewAngle(camera);
        frame();
        // 0.0003 rad/ms for 100 ms; turn is the sign of a turn in the spin's direction.
        float turn = Math.signum(viewAngle(camera) - angle);
        assertEquals(angle + turn * 0.03f, viewAngle(camera), 1e-4);

        touch(MotionEvent.ACTION_DOWN, 200, 400);
        angle = viewAngle(camera);
        float height = camera.getPosition().y;
        frame();
        assertEquals("a press stops the spin", angle, viewAngle(camera), 1e-6);
        touch(MotionEvent.ACTION_MOVE, 260, 420);
        // Dragging 60 px right turns 60 * 0.005 = 0.3 rad in the spin's direction, and 20 px down
        // changes y by 20 * 0.01 = 0.2.
        assertEquals("a rightward drag turns as the spin does", angle + turn * 60 * 0.005f, viewAngle(camera), 1e-4);
        assertEquals(height + 20 * 0.01f, camera.getPosition().y, 1e-4);
        touch(MotionEvent.ACTION_MOVE, 260, -100000);
        // A huge upward drag clamps the camera height at -24, which is 1.2 times -20.
        assertEquals("the top of the range", -20 * 1.2f, camera.getPosition().y, 1e-4);
        touch(MotionEvent.ACTION_MOVE, 260, 100000);
        float bottom = camera.getPosition().y;
        // A huge downward drag stops strictly between the top, -24, and 0.
        assertTrue(bottom > -20 * 1.2f && bottom < 0);

        // Ending with a leftward drag reverses the spin after release, still 0.03 rad per 100 ms
        // frame.
        touch(MotionEvent.ACTION_MOVE, 100, 400);
        touch(MotionEvent.ACTION_UP, 100, 400);
        angle = viewAngle(camera);
        frame();
        assertEquals("a leftward drag spins back", angle - turn * 0.03f, viewAngle(camera), 1e-4);
    }

    @Test
    public void sunLightAndFogFollowTheClockAndTheDayLength() {
        engine("day_night_mode_pref", true, "day_len_pref", 0);
        surface();
        Object3D sun = field("sunSprite");
        assertTrue(objects().contains(sun));
        frame();
        Calendar clock = Calendar.getInstance();
        // A one-minute day: the angle turns once a minute, from sunrise at -PI/2.
        double angle = -Math.PI / 2 + 2 * Math.PI * (clock.get(Calendar.SECOND) * 1000 + clock.get(Calendar.MILLISECOND)) / 60000.0;
        float distance = field("sunDistance");
        SimpleVector at = sun.getTranslation();
        // The test reads the clock after the frame, so a margin of 5% of the distance covers that
        // gap. At sunrise cos is 0 and the sun sits at y 0; at angle 0 it is at -distance,
        // overhead in jPCT's downward y.
        assertEquals(-Math.cos(angle) * distance, at.y, 0.05 * distance);
        // The sun's scale runs from 1 when sin is 0 to 7 at sin = ±1.
        assertEquals(Math.abs(6 * Math.sin((float) field("sunAngle"))) + 1, sun.getScale(), 1e-4);

        double cos = Math.cos((float) field("sunAngle"));
        int[] ambient = this.<World>field("world").getAmbientLight();
        int fog = this.<com.threed.jpct.RGBColor>field("fogColor").getRed();
        // Above the horizon, cos 0.5 gives ambient red 40 + 20 = 60 and fog red 80; below it, both
        // take their night values.
        if (cos > 0) {
            assertEquals((int) (cos * 40) + 40, ambient[0]);
            assertEquals((int) (160 * cos), fog);
        } else {
            assertEquals(40, ambient[0]);
            assertEquals(0, fog);
        }
    }

    @Test
    public void withoutDayNightThereIsNoSun() {
        engine();
        surface();
        frame();
        assertFalse(objects().contains(this.<Object3D>field("sunSprite")));
        // Without the cycle, ambient is fixed at 80, the same as the day formula gives at noon
        // (cos 1).
        assertEquals(80, this.<World>field("world").getAmbientLight()[0]);
    }

    @Test
    public void settingsChangeRebuildsWhenVisibleOrWhenNextShown() throws Exception {
        engine();
        surface();
        // The settings screen flips SET in this file on leaving; the engine reacts only to that
        // key.
        SharedPreferences signal = RuntimeEnvironment.getApplication().getSharedPreferences("signaling_pref", 0);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("map_size_pref", 2).commit();

        engine.onSharedPreferenceChanged(signal, "other");
        assertFalse("other keys are ignored", field("reloadPending"));
        engine.onSharedPreferenceChanged(signal, "SET");
        // The engine has not been reported visible in this test, so it only marks a reload as
        // pending.
        assertTrue("hidden: deferred", field("reloadPending"));
        // The pause would let a rebuild show if one had started; the map still has the 33 cells of
        // the unchanged setting.
        Thread.sleep(100);
        assertEquals(33, (int) field("mapSize"));
        engine.onVisibilityChanged(true);
        // Becoming visible runs the pending rebuild, to setting 2's 65 cells.
        await("rebuilt when shown", () -> (int) field("mapSize") == 65 && !(boolean) field("generating"));
        assertFalse(field("reloadPending"));

        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("map_size_pref", 1).commit();
        // Marks the engine as reported visible without a visibility callback, so the next SET
        // change should rebuild at once.
        ReflectionHelpers.setField(WallpaperService.Engine.class, engine, "mReportedVisible", true);
        // Toggling SET, as the settings screen does, fires the engine's listener through the real
        // preference file.
        signal.edit().putBoolean("SET", !signal.getBoolean("SET", true)).commit();
        await("rebuilt at once while visible", () -> (int) field("mapSize") == 49 && !(boolean) field("generating"));
        assertNotNull(field("camera"));

        // A rebuild that starts while a surface change holds the lock: both finish.
        ReentrantLock lock = field("lock");
        CountDownLatch held = new CountDownLatch(1);
        // Holds the lock until the rebuild triggered below is queued on it, then does a surface
        // change under the same lock; if the two waited on each other, the join would time out.
        Thread surfaceChange = new Thread(() -> {
            lock.lock();
            held.countDown();
            while (!lock.hasQueuedThreads()) {
                Thread.yield();
            }
            surface();
            lock.unlock();
        });
        surfaceChange.start();
        held.await();
        signal.edit().putBoolean("SET", !signal.getBoolean("SET", true)).commit();
        // Joins for at most 10 s, so a deadlock fails the test instead of hanging it.
        surfaceChange.join(10000);
        assertFalse("the surface change finished", surfaceChange.isAlive());
        await("the rebuild finished", () -> !lock.isLocked() && !(boolean) field("generating"));
    }
}
