/*
 * Creates the GL surface with a renderer that forwards surface creation, size changes and every
 * frame to one NativeContext; getNativeContext hands out that same instance so other code can send
 * lifecycle and input events to the engine that draws here.
 */
package com.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

// ---------------------------------------------------------------
// Game view: the GL surface that the native engine renders into
// ---------------------------------------------------------------
public class GLView extends GLSurfaceView {

	/**
	 * Creating this loads the native library through NativeContext's static initializer, so
	 * constructing a GLView needs libengine to be present.
	 */
	private final NativeContext mNativeContext = new NativeContext();

	public GLView(Context context) {
		super(context);
		// Renderer callbacks arrive on the GL thread and are handed straight to the engine.
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
				mNativeContext.onSurfaceCreated();
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				mNativeContext.onSurfaceChanged(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				mNativeContext.onDrawFrame();
			}
		});
	}

	public NativeContext getNativeContext() {
		return mNativeContext;
	}
}
