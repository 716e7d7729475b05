/*
 * Checks ConfigChooser against the default EGL display: the chosen config's red, alpha and depth
 * sizes and the two failure messages. Also checks GLThread's range check on render modes.
 */
package com.dradevik.landscape;

import static org.junit.Assert.*;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

import org.junit.Test;

public class ConfigChooserTest {
    private final EGL10 egl = (EGL10) EGLContext.getEGL();
    private final EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

    {
        // The instance initialiser runs after the field initialisers, so each test instance gets
        // an initialised display.
        egl.eglInitialize(display, new int[2]);
    }

    private int[] chosen(ConfigChooser chooser) {
        EGLConfig config = chooser.chooseConfig(egl, display);
        int[] ids = {EGL10.EGL_RED_SIZE, EGL10.EGL_ALPHA_SIZE, EGL10.EGL_DEPTH_SIZE};
        int[] v = new int[1];
        for (int i = 0; i < ids.length; i++) {
            assertTrue(egl.eglGetConfigAttrib(display, config, ids[i], v));
            // Each attribute id is overwritten by its value, so {RED, ALPHA, DEPTH} comes back as
            // {red bits, alpha bits, depth bits}.
            ids[i] = v[0];
        }
        return ids;
    }

    private String error(ConfigChooser chooser) {
        return assertThrows(IllegalArgumentException.class, () -> chosen(chooser)).getMessage();
    }

    @Test
    public void picksClosestConfigWithEnoughDepth() {
        assertArrayEquals(new int[] {5, 0, 16}, chosen(new ConfigChooser.Rgb565ConfigChooser(true)));
        assertArrayEquals(new int[] {8, 8, 24}, chosen(new ConfigChooser.ComponentConfigChooser(8, 8, 8, 8, 0, 0)));
    }

    @Test
    public void throwsWhenNoConfigMatchesOrNoneChosen() {
        // Asking for 32 depth bits on a 5-6-5 colour layout finds no config on this display.
        assertEquals("No configs match configSpec", error(new ConfigChooser.ComponentConfigChooser(5, 6, 5, 0, 32, 0)));
        // A spec of only EGL_NONE matches configs, but selectConfig returns null, which gives the
        // second message.
        assertEquals("No config chosen", error(new ConfigChooser(new int[] {EGL10.EGL_NONE}) {
            @Override
            EGLConfig selectConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
                return null;
            }
        }));
    }

    @Test
    public void glThreadRefusesUnknownRenderMode() {
        // The thread is never started and all its parts are null; only setRenderMode's range check
        // runs: -1 and 2 throw, 0 and 1 pass.
        GLThread thread = new GLThread(null, null, null, null, null);
        for (int mode : new int[] {-1, 2}) {
            assertEquals("renderMode", assertThrows(IllegalArgumentException.class,
                    () -> thread.setRenderMode(mode)).getMessage());
        }
        thread.setRenderMode(0);
        thread.setRenderMode(1);
    }
}
