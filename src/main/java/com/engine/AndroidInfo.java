/*
 * Captures the screen size in pixels, the display density and the device model and maker from an
 * Activity, once, into final fields for the native engine (NativeContext.onCreate takes this
 * object); a later rotation or resize is not reflected.
 */
package com.engine;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

// ---------------------------------------------------------------
// Device facts read by the native part
// ---------------------------------------------------------------
public class AndroidInfo {

	public final int mScreenWidth;
	public final int mScreenHeight;
	public final float mDensity;
	public final String mModel;
	public final String mManufacturer;

	public AndroidInfo(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
		mDensity = metrics.density;
		mModel = Build.MODEL;
		mManufacturer = Build.MANUFACTURER;
	}
}
