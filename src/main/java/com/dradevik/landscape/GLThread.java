/*
 * Runs a dedicated render thread that drives a renderer through an EGL helper on a wallpaper
 * surface. Caller-side methods change shared flags under the manager's lock and call notifyAll.
 * guardedRun waits on that same lock until it can draw, then creates the surface, calls the
 * renderer and swaps buffers outside the lock. The inner GLThreadManager records the current EGL
 * context holder in the outer owner field. Queued events are drained in place of drawing when
 * finishedEgl is set.
 */
package com.dradevik.landscape;

import android.view.SurfaceHolder;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

class GLThread extends Thread {
    /**
     * Lock and wait/notify monitor for every flag shared between caller threads and the render
     * loop.
     */
    private final GLThreadManager manager = new GLThreadManager();
    /**
     * Starts true so the first drawable pass rebuilds the surface; guardedRun copies it into
     * createEglSurface and clears it.
     */
    private boolean sizeChanged = true;

    public SurfaceHolder holder;

    private ArrayList<Runnable> eventQueue = new ArrayList<Runnable>();
    public boolean requestExit = false;
    private boolean hasSurface;
    /**
     * Set once the loop has torn down the EGL surface after losing the window; surfaceDestroyed
     * blocks until it is true.
     */
    private boolean surfaceReleased;
    private boolean paused;
    private boolean eglHaveContext;
    private int width = 0;
    private int height = 0;

    private boolean needRender = true;

    private GLThread owner;

    private EglHelper eglHelper;
   
    /**
     * setRenderMode accepts only 0 or this value; with 0 a frame is drawn only while needRender is
     * true.
     */
    private final static int RENDERMODE_CONTINUOUSLY = 1;

    private int renderMode = RENDERMODE_CONTINUOUSLY;

    private GLWallpaperService.Renderer renderer;
    private EGLConfigChooser configChooser;
    private EGLContextFactory contextFactory;
    private EGLWindowSurfaceFactory surfaceFactory;
    private GLWrapper wrapperFactory;
    private boolean finishedEgl;
    
    GLThread(GLWallpaperService.Renderer renderer, EGLConfigChooser configChooser,
            EGLContextFactory contextFactory,
            EGLWindowSurfaceFactory surfaceFactory,
            GLWrapper wrapperFactory) {
        this.renderer = renderer;
        this.configChooser = configChooser;
        this.contextFactory = contextFactory;
        this.surfaceFactory = surfaceFactory;
        this.wrapperFactory = wrapperFactory;
	}
	

    /**
     * Removes from the front, so events run in the order they were queued; this locks the thread
     * object, not the manager.
     */
    private Runnable takeEvent() {
        synchronized(this) {
            if (eventQueue.size() > 0) {
                return eventQueue.remove(0);
            }
            else {
                return null;
            }
        }
    }
    private void guardedRun() throws InterruptedException {
        eglHelper = new EglHelper(configChooser,
                contextFactory,
                surfaceFactory,
                wrapperFactory);
        boolean createEglSurface = false;
        boolean createEglContext = false;
        boolean createRenderer = true;
        // Shadows the field; it means onSurfaceChanged is still due for the current surface.
        boolean sizeChanged = true;
        boolean runEvents = false;
        int w = 0;
        int h = 0;
        Runnable event = null;

        GL10 gl = null;

        try {
            eventLoop:
            while (!shouldExit()) {
                synchronized (manager) {
                    // Reset every pass so it is true only on the pass that actually acquired the
                    // context.
                    createEglContext = false;
                    while (true) {
                        // Have we been asked to release the EGL context?
                        if (paused) {
                            stopEglSurface();
                        }

                        // Have we lost the SurfaceView surface?
                        if (!hasSurface) {
                            if (!surfaceReleased) {
                                stopEglSurface();
                                surfaceReleased = true;
                                manager.notifyAll();
                            }
                        } else if (!eglHaveContext && manager.tryAcquireEglContextLocked(this)) {
                            eglHaveContext = true;
                            eglHelper.start();
                            needRender = true;
                            createEglContext = true;
                        }

                        if (requestExit) {
                            return;
                        }

                        // Run the queued events instead of drawing.
                        if (finishedEgl) {
                            finishedEgl = false;
                            runEvents = true;
                            createEglSurface = false;
                            w = 0;
                            h = 0;
                            break;
                        }

                        // Ready to draw?
                        if (paused || !hasSurface || !eglHaveContext || width <= 0 || height <= 0
                                || !needRender && renderMode != RENDERMODE_CONTINUOUSLY) {
                            manager.wait();
                            continue;
                        }

                        // Size is copied under the lock so a setSize call during drawing only
                        // affects the next frame.
                        createEglSurface = this.sizeChanged;
                        w = width;
                        h = height;
                        this.sizeChanged = false;
                        needRender = false;
                        // The window came back after a release, so the EGL surface must be
                        // rebuilt; waiters in surfaceDestroyed are woken.
                        if (hasSurface && surfaceReleased) {
                            surfaceReleased = false;
                            manager.notifyAll();
                            runEvents = false;
                            createEglSurface = true;
                        } else {
                            runEvents = false;
                        }
                        break;
                    }
                }

                // Runs events until the queue is empty, then restarts the outer loop; if exit is
                // requested while draining, the thread returns.
                if (runEvents) {
                    do {
                        event = takeEvent();
                        if (event == null) {
                            continue eventLoop;
                        }
                        event.run();
                    } while (!shouldExit());
                    return;
                }

                // A fresh context invalidates both the renderer state and the surface, so both are
                // rebuilt.
                if (createEglContext) {
                    createRenderer = true;
                    createEglSurface = true;
                }

                if (createEglSurface) {
                    gl = (GL10) eglHelper.createSurface(holder);
                    sizeChanged = true;
                }

                if (createRenderer) {
                    renderer.onSurfaceCreated(gl, eglHelper.eglConfig);
                    createRenderer = false;
                }

                if (sizeChanged) {
                    renderer.onSurfaceChanged(gl, w, h);
                    sizeChanged = false;
                }

                // After the event branch w and h are 0, so nothing is drawn; the 10 ms sleep
                // spaces consecutive frames.
                if (w > 0 && h > 0) {
                    renderer.onDrawFrame(gl);
                    eglHelper.swap();
                    Thread.sleep(10);
                }
            }
        } finally {
            // Clean up everything.
            synchronized (manager) {
                // Runs under the lock because stopEglSurface hands the context back through the
                // manager.
                stopEglSurface();
                eglHelper.finish();
            }
        }
    }

    private boolean shouldExit() {
    	synchronized (manager) {
    		return requestExit;
		}
	}
    
    /**
     * Does nothing unless the context is held, so repeated calls from the loop and finally are
     * harmless.
     */
    private void stopEglSurface() {
        if (eglHaveContext) {
            eglHaveContext = false;
            eglHelper.destroySurface();
            manager.releaseEglContextLocked(this);
        }
    }
    
    public void onResume() {
    	synchronized (manager) {
    		this.paused = false;
    		// Forces one frame even when not rendering continuously.
    		this.needRender = true;
			manager.notifyAll();
		}
	}

    public void setRenderMode(int renderMode) {
        if ( (renderMode < 0) || (renderMode > RENDERMODE_CONTINUOUSLY) ) {
            throw new IllegalArgumentException("renderMode");
        }
        synchronized(manager) {
            this.renderMode = renderMode;
            if (renderMode == RENDERMODE_CONTINUOUSLY) {
                manager.notifyAll();
            }
        }
    }
    
	/**
	 * Setting sizeChanged makes the next frame recreate the EGL surface and call onSurfaceChanged
	 * with the new size.
	 */
	public void setSize(int width, int height) {
		synchronized (manager) {
			this.width = width;
			this.height = height;
			this.sizeChanged = true;
			manager.notifyAll();
		}
		
	}

	public void surfaceCreated(SurfaceHolder holder) {
		// Assigned before hasSurface is set, because the loop only reaches createSurface(holder)
		// once hasSurface is true.
		this.holder = holder;
		synchronized (manager) {
			this.hasSurface = true;
			manager.notifyAll();
		}
		
	}

	public void onPause() {
		synchronized (manager) {
			this.paused = true;
			manager.notifyAll();
		}
	}
    private class GLThreadManager {

        /**
         * Called from run's finally, so ownership is cleared and waiters wake even when the loop
         * ends by exception.
         */
        public synchronized void threadExiting(GLThread thread) {
            thread.requestExit = true;
            if (owner == thread) {
                owner = null;
            }
            notifyAll();
        }
        
        /**
         * Succeeds when nobody holds the context or this thread already does, so reacquiring is
         * allowed.
         */
        public synchronized boolean tryAcquireEglContextLocked(GLThread thread) {
            if (owner == thread || owner == null) {
                owner = thread;
                notifyAll();
                return true;
            }
            return false;
        }

        public synchronized void releaseEglContextLocked(GLThread thread) {
            if (owner == thread) {
                owner = null;
            }
            notifyAll();
        }
        
        
    }

	/**
	 * join happens outside the lock; holding it would stop the render thread from reading
	 * requestExit and finishing.
	 */
	public void requestExitAndWait() {
		synchronized (manager) {
			this.requestExit = true;
			manager.notifyAll();
		}
		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Blocks the caller until the render thread has released the EGL surface, died, or been told
	 * to exit.
	 */
	public void surfaceDestroyed() {
		synchronized (manager) {
			hasSurface = false;
			manager.notifyAll();
			while(!surfaceReleased && isAlive() && !requestExit) {
				try {
					manager.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		
	}

	@Override
	public void run() {
		// An InterruptedException ends the thread quietly; threadExiting still runs.
		setName("GLThread " + getId());
        try {
			guardedRun();
		} catch (InterruptedException e) {
		} finally {
			manager.threadExiting(this);
		} 
	}
}
