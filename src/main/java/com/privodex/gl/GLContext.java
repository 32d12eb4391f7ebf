package com.privodex.gl;

import android.opengl.GLES20;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.privodex.geometry.Size;
import com.privodex.geometry.SizeF;

public class GLContext {
	
	private static final String TAG = GLContext.class.getSimpleName();

	/**
	 * Type of rendering mode specification.
	 */
	public enum Mode {
		
		/** Default GLContext. */
		Default,
				
		/** GLContext rendering to a window surface. */
		Window,
		
		/** GLContext rendering to an offscreen surface. */
		Offscreen
	}	
	
	private static GLContext staticSharedContext = null;
	private static final Object staticSharedLock = new Object();
	
	/**
	 * GLContext instance for shared.
	 */
	public static GLContext defaultContext() {
		
		// The first check skips the lock once the context exists. The second check, made under the
		// lock, stops two threads that both saw null from each creating a context and starting its
		// own thread.
		if (staticSharedContext == null) {
			synchronized (staticSharedLock) {
				if (staticSharedContext == null) {
					staticSharedContext = new GLContext(Mode.Window);
				}
			}
		}
		
		return staticSharedContext;
	}
	
	/**
	 * Check if the current callback thread is the thread on which the shared GLContext should operate.
	 */
	public static boolean runIsDefaultThread() {
		// The first call anywhere creates the shared context and starts its thread.
		return GLContext.defaultContext().isGLThread();
	}

	/** The mode to open GLContext. */
	private Mode mMode;

	/** Thread to process GL related functions. */
	private GLThread mThread;
	
	/** Engine for EGL rendering. */
	private EGLEngine mEngine;
	
	/** Surface to which rendering result is drawn. */
	private EGLSurfaceWindow mWindowSurface;

	/** Surface where rendering results are drawn offscreen. */
	private EGLSurfaceOffscreen mOffscreenSurface;
	
	private EGLSurfaceWindow mRenderingSurfaceWindow;		
	private GLLayout mRenderingLayout;
	
	/**
	 * Constructor.
	 * @param mode Mode in which GLContext is opened.
	 */
	public GLContext(Mode mode) {
		
		mMode = mode;
		
		// Start a thread.
		mThread = new GLThread();
		mThread.start();
		
		// Create an engine instance for EGL.
		mEngine = new EGLEngine();
	}
	
	/**
	 * Check if the current callback thread is the thread to try to perform the GL operation.
	 */
	public boolean isGLThread() {
		return mThread.equalsThread(Thread.currentThread());
	}	
	
	/**
	 * Asynchronously process callback tasks.
	 * @param callback Callback to be processed.
	 */
	public void runAsync(Runnable callback) {
		
		// On the GL thread the callback runs inline at once, instead of being queued behind the
		// task that is running now.
		if (!isGLThread()) {
			mThread.addAsync(callback);
		} else {
			callback.run();
		}
	}
	
	/**
	 * Synchronously process callback tasks.
	 * @param callback Callback to be processed.
	 */
	public void runSync(Runnable callback) {
		
		// A caller already on the GL thread runs the callback inline rather than handing it to its
		// own thread's queue.
		if (!isGLThread()) {
			mThread.addSync(callback);
		} else {
			callback.run();
		}
	}
	
	/**
	 * Asynchronously or synchronously process callback tasks.
	 * @param callback Callback to be processed.
	 * @param isAsync If true, asynchronously process, otherwise synchronously.
	 */
	public void runBlockOn(Runnable callback, boolean isAsync) {

		if (isAsync) {
			runAsync(callback);
		} else {
			runSync(callback);
		}
	}
	
	/**
	 * Return GLLayout to be used for rendering results.
	 * @return GLLayout instance.
	 */
	public GLLayout getRenderingLayout() {
	
		// Built only on the first call, and later calls return the same layout. If the window
		// surface exists but the layout does not, null is returned and nothing is rebuilt.
		if (mRenderingLayout == null && mRenderingSurfaceWindow == null) {
			
			// Create an input source.
			GLSurface surface = new GLSurface(this, 0, 0);
			
			// Create a surface window.				
			mRenderingSurfaceWindow = createWindowSurface(surface.getSurface());										
			// This makes the new surface the context's window surface and releases the window
			// surface set before it.
			changeWindowSurface(mRenderingSurfaceWindow);
			
			// Create a layout.
			mRenderingLayout = new GLLayout(surface, mRenderingSurfaceWindow);
		}				
		
		return mRenderingLayout;
	}
	
	/**
	 * Check if there is a render target Surface.
	 * @return If there is a Surface, it returns true, otherwise false.
	 */
	public boolean hasTargetSurface() {
		return getTargetSurface() != null;
	}
	
	/**
	 * Check if the EGLSurface can be rendered with the engine held by GLContext.
	 * @param eglSurface EGLSurface to check.
	 * @return If a rendering is possible, it returns true, otherwise false.
	 */
	public boolean hasEGLSurface(EGLSurfaceBase eglSurface) {
		// Compares engine identity, so a surface made by another GLContext returns false.
		return mEngine == eglSurface.mEngine;		
	}
	
	/**
	 * Return EGLEngine.
	 * @return EGLEngine.
	 */
	public EGLEngine getEngine() {
		return mEngine;
	}
	
	/**
	 * Return Surface to which rendering result is drawn.
	 * @return EGLSurface instance.
	 */
	public EGLSurfaceBase getTargetSurface() {

		EGLSurfaceBase surface = null;
		
		// The surface matching the mode wins. Otherwise it falls back to the window surface, then
		// the offscreen one, so Default mode always takes the fallback. Returns null when neither
		// exists.
		if (mMode == Mode.Window && mWindowSurface != null) {
			surface = mWindowSurface;
		} else if (mMode == Mode.Offscreen && mOffscreenSurface != null) {
			surface = mOffscreenSurface;
		}
		
		if (surface == null) {
			if (mWindowSurface != null) {
				surface = mWindowSurface;
			} else if (mOffscreenSurface != null) {
				surface = mOffscreenSurface;
			}
		}
		
		return surface;
	}

	
	/**
	 * Return a Runnable that is bound to the render surface before it runs.
	 * @param runnable Object to interface when processing.
	 * @return Runnable that binds the render surface and then runs the given object.
	 */
	public Runnable getBindingRunnable(final Runnable runnable) {
		
		return new Runnable() {
			@Override
			public void run() {
				
				// Bind the surface and call the object.
				GLContext.this.bind();
				// bind() goes through runSync, so here, already on the GL thread, it makes the
				// target surface current inline before the callback runs.
				runnable.run();
			}
		};
	}	


	/**
	 * Return the size of the rendering Surface.
	 * @return Size of rendering Surface.
	 */
	public Size getBindingSize() {
		
		final EGLSurfaceBase surface = getTargetSurface();
		
		// Never returns null; with no target surface the size is 0 x 0.
		if (surface != null) {
			return surface.getSize();
		} else {
			return new Size(0, 0);
		}
	}

	/**
	 * Return float type size of rendering Surface.
	 * @return SizeF have float type of rendering Surface size.
	 */
	public SizeF getBindingSizeF() {
		return getBindingSize().toFloatSize();
	}
	
	/**
	 * Asynchronously process rendering object.
	 * @param runnable Object to process rendering.
	 */
	public void bindingAsync(Runnable runnable) {		
		runAsync(getBindingRunnable(runnable));
	}
	
	/**
	 * Synchronously process rendering object.
	 * @param runnable Object to process rendering.
	 */
	public void bindingSync(final Runnable runnable) {
		runSync(getBindingRunnable(runnable));
	}

	/**
	 * Change the rendering mode.
	 * @param mode Rendering mode to change.
	 */
	public void changeMode(Mode mode) {
		// Only the field changes. Nothing is rebound until the next bind, getTargetSurface or
		// swapBuffers call.
		mMode = mode;
	}

	/**
	 * Create a Surface window based on the Surface.
	 * @param surface Surface object to draw.
	 * @return EGLSurface instance for the drawing surface window.
	 */
	public EGLSurfaceWindow createWindowSurface(Surface surface) {
		return EGLSurfaceWindow.create(mEngine, surface);
	}	
	
	/**
	 * Create a Surface window based on the SurfaceHolder.
	 * @param surfaceHolder SurfaceHolder object to draw.
	 * @return EGLSurface instance for the drawing surface window.
	 */
	public EGLSurfaceWindow createWindowSurface(SurfaceHolder surfaceHolder) {
		return EGLSurfaceWindow.create(mEngine, surfaceHolder);
	}	

	/**
	 * Based on the size, create an offscreen Surface.
	 * @param width Width wanted to create.
	 * @param height Height wanted to create. 
	 * @return EGLSurface instance for offscreen.
	 */
	public EGLSurfaceOffscreen createOffscreenSurface(int width, int height) {
		return new EGLSurfaceOffscreen(mEngine, width, height);
	}		

	/**
	 * Change Surface to Render.
	 * This changes the Surface synchronously on the GL thread, releasing the previous Surface.
	 * @param surface Surface to change.
	 */
	public void changeWindowSurface(EGLSurfaceWindow surface) {
		changeWindowSurface(surface, true);
	}

	/**
	 * Change Surface to Render.
	 * This changes the Surface synchronously on the GL thread, releasing the previous Surface based on isRelease flag.
	 * @param surface Surface to change.
	 * @param isRelease Determine whether to delete the previous Surface.
	 */
	public void changeWindowSurface(final EGLSurfaceWindow surface, final boolean isRelease) {
		// runSync makes the switch finish on the GL thread before this returns, because EGL binds
		// a surface to the thread that makes it current.
		runSync(new Runnable() {
			@Override
			public void run() {
				setWindowSurface(surface, isRelease);
			}
		});
	}
	
	public EGLSurfaceWindow getWindowSurface() {
		return mWindowSurface;
	}

	public EGLSurfaceOffscreen getOffscreenSurface() {
		return mOffscreenSurface;
	}
	
	/**
	 * Change Surface to Render on the callback thread.
	 * This changes the Surface immediately, so perform the async or sync according to need.
	 * @param surface Surface to change.
	 */
	private void setWindowSurface(EGLSurfaceWindow surface) {
		setWindowSurface(surface, true);
	}
	
	/**
	 * Change Surface to Render immediately on the current thread.
	 * The previous Surface is released based on isRelease flag.
	 * @param surface Surface to change.
	 * @param isRelease Determine whether to delete the previous Surface.
	 */	
	private void setWindowSurface(EGLSurfaceWindow surface, boolean isRelease) {
					
		// Release the currently bound surface.
		if (mWindowSurface != surface) {
			if (mWindowSurface != null && isRelease) {
				mWindowSurface.release();
			}
			
			mWindowSurface = surface;
		}
		
		// Bind EGLSurface.
		if (mWindowSurface != null) {
			// makeCurrent must come first so that glClear hits the new surface, and the swap then
			// shows the cleared frame. A null surface leaves the current binding unchanged.
			mWindowSurface.makeCurrent();
			
			// Clear the color buffer.
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

			// Swap between back buffer and front buffer.
			mWindowSurface.swapBuffers();
		}		
	}
	
	/**
	 * Change Surface to Render immediately on the current thread.
	 * The previous Surface is released based on isRelease flag.
	 * @param windowSurface Surface to change.
	 * @param isRelease Determine whether to delete the previous Surface.
	 */	
	public void changeWindowSurfaceDirect(EGLSurfaceWindow windowSurface, boolean isRelease) {
					
		// Release the currently bound surface.
		if (mWindowSurface != windowSurface) {
			// Runs on the calling thread without runSync, so it belongs on the GL thread. It
			// neither binds nor clears, and a differing surface that is null throws on
			// swapBuffers.
			if (mWindowSurface != null && isRelease) {
				mWindowSurface.release();
			}
			
			mWindowSurface = windowSurface;
			
			// Swap between back buffer and front buffer.
			mWindowSurface.swapBuffers();
		}				
	}	

	public void changeOffscreenSurface(final EGLSurfaceOffscreen surface) {
		changeOffscreenSurface(surface, true);
	}

	public void changeOffscreenSurface(final EGLSurfaceOffscreen surface, final boolean isRelease) {
		
		runSync(new Runnable() {
			@Override
			public void run() {
				setOffscreenSurface(surface, isRelease);
			}
		});
	}
	
	public void changeOffscreenSurface(final int width, final int height) {
		changeOffscreenSurface(width, height, true);
	}	
	
	public void changeOffscreenSurface(final int width, final int height, final boolean isRelease) {
		
		runSync(new Runnable() {
			@Override
			public void run() {
				// The new surface is created on the GL thread at the requested size.
				setOffscreenSurface(new EGLSurfaceOffscreen(mEngine, width, height), isRelease);
			}
		});
	}		
	
	private void setOffscreenSurface(EGLSurfaceOffscreen surface, boolean isRelease) {

		// With isRelease false, the previous surface stays alive and is the caller's to release.
		if (mOffscreenSurface != null && isRelease) {
			mOffscreenSurface.release();
		}

		mOffscreenSurface = surface;
		
		// Bind EGLSurface.
		if (mOffscreenSurface != null) {
			mOffscreenSurface.makeCurrent();
			
			// Clear the color buffer.
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			
			// Swap between back buffer and front buffer.
			mOffscreenSurface.swapBuffers();
		}				
	}
	
	/**
	 * Delete the Surface synchronously on the GL thread.
	 * @param surface Surface to delete.
	 */
	public void releaseWindowSurface(final EGLSurfaceWindow surface) {
				
		runSync(new Runnable() {
			@Override
			public void run() {
				// Only surfaces created by this context's engine are released, and others are
				// ignored.
				if (surface.mEngine == mEngine) {
					surface.release();
					if (mWindowSurface == surface) {
						mWindowSurface = null;
					}
				}
			}
		});
	}
	
	/**
	 * Delete the Surface synchronously on the GL thread.
	 * @param surface Surface to delete.
	 */	
	public void releaseWindowSurface(final Surface surface) {

		runSync(new Runnable() {
			@Override
			public void run() {
				// Only the current window surface is matched. Clearing the field lets
				// getTargetSurface fall back to the offscreen surface.
				if (mWindowSurface != null && mWindowSurface.equalsSurface(surface)) {
					mWindowSurface.release();
					mWindowSurface = null;						
				}
			}
		});
	}	
	
	/**
	 * Delete the Surface synchronously on the GL thread.
	 * @param surfaceHolder Surface to delete.
	 */	
	public void releaseWindowSurface(final SurfaceHolder surfaceHolder) {

		runSync(new Runnable() {
			@Override
			public void run() {
				if (mWindowSurface != null && 
						mWindowSurface.equalsSurfaceHolder(surfaceHolder)) {
					mWindowSurface.release();
					mWindowSurface = null;						
				}
			}
		});
	}	

	/**
	 * Release the EGLSurface synchronously on the GL thread and free memory.
	 * @param surface EGLSurface to release.
	 */
	public void releaseOffscreenSurface(final EGLSurfaceOffscreen surface) {
				
		runSync(new Runnable() {
			@Override
			public void run() {
				if (surface.mEngine == mEngine) {
					surface.release();
					if (mOffscreenSurface == surface) {
						mOffscreenSurface = null;
					}
				}
			}
		});
	}
	
	/**
	 * Release the currently bound EGLSurface.
	 */
	public void releaseOffscreenSurface() {

		runSync(new Runnable() {
			@Override
			public void run() {
							
				if (mOffscreenSurface != null) {
					mOffscreenSurface.release();
				}
				
				// Cleared even when already null, so getTargetSurface stops returning it.
				mOffscreenSurface = null;
			}
		});
	}

	/**
	 * Make the target EGLSurface current on the GL thread.
	 */
	public void bind() {
				
		runSync(new Runnable() {
			@Override
			public void run() {
				
				// Bind the target surface.
				EGLSurfaceBase surface = GLContext.this.getTargetSurface();
				
				// Does nothing when there is no target surface.
				if (surface != null) {
					surface.makeCurrent();
				}
			}
		});				
	}
	
	public void unbind() {
		runSync(new Runnable() {
			@Override
			public void run() {
				// Runs on the GL thread, since the current EGL context belongs to the thread that
				// made it current.
				mEngine.makeCurrentDefault();				
			}
		});
	}
	
	/**
	 * Make the target EGLSurface current immediately on the current thread.
	 */
	public void bindOnThread() {
		// Binds on the calling thread, so it affects rendering only when called on the GL thread.
		EGLSurfaceBase surface = getTargetSurface();
		
		if (surface != null) {
			surface.makeCurrent();
		}		
	}
	
	public void unbindOnThread() {
		mEngine.makeCurrentDefault();		
	}	
	
	/**
	 * Synchronously perform deferred Gl function calls.
	 * Ensure that all function calls in the buffer are executed.
	 */
	public void finish() {
		
		runSync(new Runnable() {
			@Override
			public void run() {
				// Queued to the GL thread, since GL commands apply to the context current on that
				// thread.
				mEngine.finish();
			}
		});
	}
	
	/** 
	 * Synchronously, execute all Gl function calls in the buffer.
	 */
	public void flush() {
		
		runSync(new Runnable() {
			@Override
			public void run() {
				mEngine.flush();
			}
		});
	}		
	
	/**
	 * Synchronously perform swapping the back buffer to the front buffer.
	 */
	public void swapBuffers() {
		
		runSync(new Runnable() {
			@Override
			public void run() {
				
				// There is no fallback here. Default mode swaps nothing, and a mode whose own
				// surface is null swaps nothing even if the other surface exists.
				if (mMode == Mode.Window) {
					
					if (mWindowSurface != null) {
						mWindowSurface.swapBuffers();
					}
				} else if (mMode == Mode.Offscreen) {

					if (mOffscreenSurface != null) {
						mOffscreenSurface.swapBuffers();
					}
				}
			}
		});		
	}
}
