package com.dradevik.landscape;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Creates and destroys the EGL window surface for EglHelper. nativeWindow is the SurfaceHolder.
 */
interface EGLWindowSurfaceFactory {
    /**
     * A null or EGL_NO_SURFACE result makes EglHelper.createSurface throw.
     */
    EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config,
            Object nativeWindow);

    /**
     * Called only after the surface has been unbound from the context.
     */
    void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface);
}
