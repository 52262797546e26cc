/*
 * Declares the entry points of libengine, loaded once when the class is first used; Java only
 * calls them, with the lifecycle, keyboard and purchase calls coming from the UI side and the
 * surface and frame calls arriving from the GL thread through GLView.
 */
package com.engine;

import android.content.res.AssetManager;

// ---------------------------------------------------------------
// Java side of the engine's native library (libengine)
// ---------------------------------------------------------------
public class NativeContext {

	static {
		// If the library is missing this throws UnsatisfiedLinkError and the class fails to
		// initialize, so every later use of NativeContext fails as well.
		System.loadLibrary("engine");
	}

	// lifecycle
	public native void onCreate(AssetManager assetManager, AndroidInfo info, int sdkVersion, String packageCodePath,
			String cachePath, String externalCachePath, String filesPath, String language, int orientation,
			boolean flag, String versionName);
	public native void onStart();
	public native void onResume();
	public native void onPause();
	public native void onStop();
	public native void onDestroy();
	public native void onBackPressed();
	public native void onOrientationChanged(int orientation);
	public native void onMemoryWarning();

	// soft keyboard
	public native void OnDonePressed();
	public native void OnEditTextChanged(String text);

	// purchases
	public native void onPurchaseStatus(boolean purchased);

	// renderer (GL thread)
	public native void onSurfaceCreated();
	public native void onSurfaceChanged(int width, int height);
	public native void onDrawFrame();
}
