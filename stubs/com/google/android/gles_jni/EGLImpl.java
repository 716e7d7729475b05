// Plain stand-in for the GPU's EGL under Robolectric (the framework's EGLImpl needs native code).
package com.google.android.gles_jni;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Plain stand-in for the GPU on the host. EGLContext.getEGL() creates an EGLImpl, and the
 * framework's one needs native code that only a device has; this class of the same name comes
 * first on the class path and replaces it. It offers a fixed set of phone-like configs, contexts
 * whose GL ignores every call, and surfaces. eglGetConfigAttrib answers only the colour, depth
 * and stencil sizes (false for other attributes); eglQueryContext and eglQuerySurface always
 * return false; every other call succeeds.
 */
public class EGLImpl implements EGL10 {
    // The attributes each config answers, in the order of Config.values.
    private static final int[] ATTRIBUTES = {
            EGL_RED_SIZE, EGL_GREEN_SIZE, EGL_BLUE_SIZE, EGL_ALPHA_SIZE,
            EGL_DEPTH_SIZE, EGL_STENCIL_SIZE
    };

    // RGB 565 without depth, RGB 565 with depth 16, RGBA 8888 with depth 24.
    private static final Config[] CONFIGS = {
            new Config(5, 6, 5, 0, 0, 0),
            new Config(5, 6, 5, 0, 16, 0),
            new Config(8, 8, 8, 8, 24, 0)
    };

    // One GL for every context: it draws nothing.
    private static final GL10 NULL_GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> {
                switch (method.getName()) {
                    case "equals": return proxy == args[0];
                    case "hashCode": return System.identityHashCode(proxy);
                    case "toString": return "GL10 stand-in";
                    case "glGetString": return "";
                    default: break;
                }
                Class<?> type = method.getReturnType();
                // The zero of a primitive type, null otherwise.
                return type.isPrimitive() && type != void.class
                        ? Array.get(Array.newInstance(type, 1), 0) : null;
            });

    private final EGLDisplay display = new Display();

    public EGLImpl() {
    }

    private static int indexOf(int attribute) {
        for (int i = 0; i < ATTRIBUTES.length; i++) {
            if (ATTRIBUTES[i] == attribute) {
                return i;
            }
        }
        return -1;
    }

    // Displays.

    public EGLDisplay eglGetDisplay(Object native_display) { return display; }

    public boolean eglInitialize(EGLDisplay display, int[] major_minor) {
        if (major_minor != null && major_minor.length >= 2) {
            major_minor[0] = 1;
            major_minor[1] = 0;
        }
        return true;
    }

    public boolean eglTerminate(EGLDisplay display) { return true; }

    public String eglQueryString(EGLDisplay display, int name) {
        switch (name) {
            case EGL_VENDOR: return "Host";
            case EGL_VERSION: return "1.0";
            default: return "";
        }
    }

    // Configs.

    /**
     * Returns the configs whose sizes are at least those in the spec (pairs ending at EGL_NONE).
     * Attributes the configs do not answer, and EGL_DONT_CARE values, are ignored.
     */
    public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs,
            int config_size, int[] num_config) {
        int n = 0;
        for (Config config : CONFIGS) {
            if (config.meets(attrib_list)) {
                if (configs != null && n < config_size) {
                    configs[n] = config;
                }
                n++;
            }
        }
        num_config[0] = configs == null ? n : Math.min(n, config_size);
        return true;
    }

    public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size,
            int[] num_config) {
        return eglChooseConfig(display, new int[] {EGL_NONE}, configs, config_size, num_config);
    }

    public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute,
            int[] value) {
        int i = indexOf(attribute);
        if (i < 0 || !(config instanceof Config)) {
            return false;
        }
        value[0] = ((Config) config).values[i];
        return true;
    }

    // Contexts.

    public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config,
            EGLContext share_context, int[] attrib_list) {
        return new Context();
    }

    public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }

    public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute,
            int[] value) { return false; }

    /**
     * Stays EGL_NO_CONTEXT even after eglMakeCurrent, as do the current display and surface below.
     * Real EGL returns what eglMakeCurrent last bound on this thread.
     */
    public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }

    public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }

    public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }

    public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read,
            EGLContext context) { return true; }

    // Surfaces.

    public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config,
            Object native_window, int[] attrib_list) { return new Surface(); }

    public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config,
            int[] attrib_list) { return new Surface(); }

    public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config,
            Object native_pixmap, int[] attrib_list) { return new Surface(); }

    public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }

    public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute,
            int[] value) { return false; }

    public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }

    public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) {
        return true;
    }

    // The rest.

    public int eglGetError() { return EGL_SUCCESS; }

    public boolean eglReleaseThread() { return true; }

    public boolean eglWaitGL() { return true; }

    public boolean eglWaitNative(int engine, Object bindTarget) { return true; }

    private static class Display extends EGLDisplay {
    }

    private static class Surface extends EGLSurface {
    }

    private static class Context extends EGLContext {
        @Override
        public GL getGL() {
            return NULL_GL;
        }
    }

    private static class Config extends EGLConfig {
        final int[] values;

        Config(int... values) {
            this.values = values;
        }

        /** True when every size in spec is at most this config's. */
        boolean meets(int[] spec) {
            for (int i = 0; i + 1 < spec.length && spec[i] != EGL_NONE; i += 2) {
                int a = indexOf(spec[i]);
                if (a >= 0 && spec[i + 1] != EGL_DONT_CARE && values[a] < spec[i + 1]) {
                    return false;
                }
            }
            return true;
        }
    }
}
