package com.dradevik.landscape;

import javax.microedition.khronos.opengles.GL;

/**
 * Passed through to EglHelper, which applies it to the GL interface.
 */
interface GLWrapper {
    /**
     * Wraps a gl interface.
     * @param gl a GL interface that is to be wrapped.
     */
    GL wrap(GL gl);
}
