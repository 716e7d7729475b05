// Plain stand-in for the GPU's GL under Robolectric: the real class needs native code that
// Robolectric lacks. EGLContextImpl only creates it; the GL that draws is EGLImpl's.
package com.google.android.gles_jni;

/**
 * Implements only the marker interface GL, unlike the framework's GLImpl, which also implements
 * GL10 and GL11.
 */
public class GLImpl implements javax.microedition.khronos.opengles.GL {
}
