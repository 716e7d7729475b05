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

    /** The same callbacks in the engine's short form. */
    public interface b_2 {
        /** Surface created. */
        void a(GL10 gl, EGLConfig config);

        /** Surface changed. */
        void a(GL10 gl, int width, int height);

        /** Draw a frame. */
        void a(GL10 gl);
    }

    /**
     * Engine that hands its surface to a GLThread. a(Renderer) starts the thread, a(b_2) sets the
     * callbacks that WallpaperRenderer passes on, a(int) sets the render mode.
     */
    public class a_2 extends Engine {
        private GLThread glThread;
        // Set on the main thread, read on the render thread.
        private volatile b_2 callbacks;

        /** Creates and starts the render thread drawing with renderer. */
        public void a(Renderer renderer) {
            glThread = new GLThread(renderer, new ConfigChooser.Rgb565ConfigChooser(true),
                    new ContextFactory(), new WindowSurfaceFactory(), null);
            glThread.start();
        }

        /** Keeps the engine's callbacks for WallpaperRenderer. */
        public void a(b_2 callbacks) {
            this.callbacks = callbacks;
        }

        /** 1 draws continuously, 0 only when needed. */
        public void a(int renderMode) {
            glThread.setRenderMode(renderMode);
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            if (glThread != null) {
                glThread.surfaceCreated(holder);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            if (glThread != null) {
                glThread.setSize(width, height);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            // Blocks until the render thread has let go of the surface.
            if (glThread != null) {
                glThread.surfaceDestroyed();
            }
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (glThread != null) {
                glThread.requestExitAndWait();
            }
        }

        /** Renderer that passes each callback on to this engine's b_2. */
        public class WallpaperRenderer implements Renderer {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                callbacks.a(gl, config);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                callbacks.a(gl, width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                callbacks.a(gl);
            }
        }
    }

    /** Plain EGL 1.0 context: no sharing, no attributes. */
    private static class ContextFactory implements EGLContextFactory {
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
            return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, null);
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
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
