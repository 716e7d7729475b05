package com.dradevik.landscape;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Picks the EGL config that EglHelper creates the context and surfaces with.
 */
interface EGLConfigChooser {
    /**
     * The config returned is used both for the context and for every window surface.
     */
    EGLConfig chooseConfig(EGL10 egl, EGLDisplay display);
}
