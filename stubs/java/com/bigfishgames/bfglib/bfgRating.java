/*
 * Stand-in for the publisher's SDK (ads, billing, rating, reporting), which no package registry
 * serves: the rating prompts, logged under the tag "bfgRating" instead of shown.
 */
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.util.Log;

public class bfgRating {
	private static final String LOG_TAG = "bfgRating";
	private static final bfgRating sInstance = new bfgRating();

	public static bfgRating sharedInstance() {
		return sInstance;
	}

	public void mainMenuRateApp() {
		Log.i(LOG_TAG, "mainMenuRateApp");
	}

	public void userDidSignificantEvent(Activity activity) {
		Log.i(LOG_TAG, "userDidSignificantEvent");
	}

	public void mainMenuGiveFeedback(Activity activity) {
		Log.i(LOG_TAG, "mainMenuGiveFeedback");
	}

	public boolean canShowMainMenuRateButton() {
		return true;
	}
}
