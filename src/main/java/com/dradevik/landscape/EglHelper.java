package com.dradevik.landscape;

import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

/**
 * Owns the EGL display, context and window surface of one GLThread. Only the render thread calls
 * it. A failed EGL call throws a RuntimeException naming the call and the EGL error.
 */
class EglHelper {
    private final EGLConfigChooser configChooser;
    private final EGLContextFactory contextFactory;
    private final EGLWindowSurfaceFactory surfaceFactory;
    private final GLWrapper glWrapper;

    private EGL10 egl;
    private EGLDisplay eglDisplay;
    // GLThread passes this to the renderer's onSurfaceCreated.
    EGLConfig eglConfig;
    private EGLContext eglContext;
    private EGLSurface eglSurface;

    EglHelper(EGLConfigChooser configChooser, EGLContextFactory contextFactory,
            EGLWindowSurfaceFactory surfaceFactory, GLWrapper glWrapper) {
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.glWrapper = glWrapper;
    }

    /**
     * Initialises the default display, chooses the config and creates a context. GLThread calls
     * this again each time it reacquires the context, so an earlier context is released first.
     */
    public void start() {
        finish();
        egl = (EGL10) EGLContext.getEGL();
        eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        if (eglDisplay == null || eglDisplay == EGL10.EGL_NO_DISPLAY) {
            // Cleared so that finish does not try to terminate a display that was never obtained.
            eglDisplay = null;
            throw fail(egl, "eglGetDisplay");
        }
        // The version numbers written into the array are not used.
        if (!egl.eglInitialize(eglDisplay, new int[2])) {
            throw fail(egl, "eglInitialize");
        }
        // A chooser may throw IllegalArgumentException when no config matches, as
        // ConfigChooserTest shows.
        eglConfig = configChooser.chooseConfig(egl, eglDisplay);
        eglContext = contextFactory.createContext(egl, eglDisplay, eglConfig);
        if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
            // Cleared so that finish does not hand EGL_NO_CONTEXT to destroyContext.
            eglContext = null;
            throw fail(egl, "eglCreateContext");
        }
    }

    /**
     * Replaces any earlier surface with a window surface for holder, makes it current and returns
     * the context's GL, wrapped when a GLWrapper was given.
     */
    public GL createSurface(SurfaceHolder holder) {
        destroySurface();
        eglSurface = surfaceFactory.createWindowSurface(egl, eglDisplay, eglConfig, holder);
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            // Cleared so that destroySurface does not later try to destroy an invalid surface.
            eglSurface = null;
            throw fail(egl, "eglCreateWindowSurface");
        }
        // The same surface serves for both drawing and reading.
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            throw fail(egl, "eglMakeCurrent");
        }
        GL gl = eglContext.getGL();
        return glWrapper != null ? glWrapper.wrap(gl) : gl;
    }

    /** Shows the frame just drawn. */
    public void swap() {
        // Valid only after createSurface has succeeded and before destroySurface.
        if (!egl.eglSwapBuffers(eglDisplay, eglSurface)) {
            throw fail(egl, "eglSwapBuffers");
        }
    }

    /** Unbinds and destroys the window surface, if any. The context stays. */
    public void destroySurface() {
        EGLSurface surface = eglSurface;
        if (surface == null) {
            return;
        }
        // The field is cleared first, so a failure below does not leave a stale surface.
        eglSurface = null;
        // The surface is released from the current thread before it is destroyed.
        if (!egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT)) {
            throw fail(egl, "eglMakeCurrent");
        }
        surfaceFactory.destroySurface(egl, eglDisplay, surface);
    }

    /** Destroys the context and terminates the display, if any. */
    public void finish() {
        // The surface goes first, while the context and display it was made with still exist.
        destroySurface();
        if (eglContext != null) {
            EGLContext context = eglContext;
            // Cleared before the destroy call, so a throw there cannot lead to a second destroy.
            eglContext = null;
            contextFactory.destroyContext(egl, eglDisplay, context);
        }
        if (eglDisplay != null) {
            EGLDisplay display = eglDisplay;
            // Cleared before terminating, so a throw cannot lead to a second terminate.
            eglDisplay = null;
            if (!egl.eglTerminate(display)) {
                throw fail(egl, "eglTerminate");
            }
        }
    }

    /** The exception for a failed EGL call, with the code eglGetError reports. */
    static RuntimeException fail(EGL10 egl, String call) {
        // The error code is printed in hex: 12291 becomes "EGL error 0x3003".
        return new RuntimeException(call + " failed: EGL error 0x"
                + Integer.toHexString(egl.eglGetError()));
    }
}
