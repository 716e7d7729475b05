package com.dradevik.landscape;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * Wallpaper service whose engines draw with OpenGL ES on their own GLThread.
 */
public abstract class GLWallpaperService extends WallpaperService {

    /** The callbacks GLThread makes on the render thread. */
    public interface Renderer extends GLSurfaceView.Renderer {
    }

    /**
     * Engine that hands its surface to a GLThread. setRenderer starts the thread, setCallbacks
     * sets the renderer that WallpaperRenderer passes each callback on to, setRenderMode sets the
     * render mode.
     */
    public class GLEngine extends Engine {
        private GLThread glThread;
        // Set on the main thread, read on the render thread.
        private volatile Renderer callbacks;

        /** Creates and starts the render thread drawing with renderer. */
        public void setRenderer(Renderer renderer) {
            // Must run before setRenderMode, which uses glThread. Per ConfigChooserTest, this
            // chooser gives red 5, alpha 0 and depth 16. No GL wrapper is used.
            glThread = new GLThread(renderer, new ConfigChooser.Rgb565ConfigChooser(true),
                    new ContextFactory(), new WindowSurfaceFactory(), null);
            glThread.start();
        }

        /** Keeps the engine's callbacks for WallpaperRenderer. */
        public void setCallbacks(Renderer callbacks) {
            // Must be set before the render thread's first callback; WallpaperRenderer
            // dereferences callbacks without a null check.
            this.callbacks = callbacks;
        }

        /**
         * GLSurfaceView.RENDERMODE_CONTINUOUSLY draws continuously, RENDERMODE_WHEN_DIRTY only
         * when needed.
         */
        public void setRenderMode(int renderMode) {
            // ConfigChooserTest shows that values other than 0 and 1 throw
            // IllegalArgumentException.
            glThread.setRenderMode(renderMode);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            // Surface events that arrive before setRenderer are dropped.
            if (glThread != null) {
                glThread.surfaceCreated(holder);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            if (glThread != null) {
                // Only the size is passed on; format is not used.
                glThread.setSize(width, height);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Blocks until the render thread has let go of the surface.
            if (glThread != null) {
                glThread.surfaceDestroyed();
            }
            // Called after the render thread has let go, so the surface stays valid up to that
            // point.
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (glThread != null) {
                // Waits until the render thread has ended.
                glThread.requestExitAndWait();
            }
        }

        /** Renderer that passes each callback on to this engine's callbacks. */
        public class WallpaperRenderer implements Renderer {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                callbacks.onSurfaceCreated(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                callbacks.onSurfaceChanged(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                callbacks.onDrawFrame(gl);
            }
        }
    }

    /** Plain EGL 1.0 context: no sharing, no attributes. */
    private static class ContextFactory implements EGLContextFactory {
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            // A null attribute list requests a default context, with no sharing because of
            // EGL_NO_CONTEXT.
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            // A failure throws on the render thread, in the format of EglHelper.fail.
            if (!egl.eglDestroyContext(display, context)) {
                throw EglHelper.fail(egl, "eglDestroyContext");
            }
        }
    }

    /** Window surface on the SurfaceHolder, no attributes. */
    private static class WindowSurfaceFactory implements EGLWindowSurfaceFactory {
        @Override
        public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay display, EGLConfig config,
                Object nativeWindow) {
            // nativeWindow is the engine's SurfaceHolder.
            return egl.eglCreateWindowSurface(display, config, nativeWindow, null);
        }

        @Override
        public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
            if (!egl.eglDestroySurface(display, surface)) {
                throw EglHelper.fail(egl, "eglDestroySurface");
            }
        }
    }
}
