/*
 * Stand-in for the publisher's SDK (ads, billing, rating, reporting), which no package registry
 * serves: the SDK's entry point. The publisher's pages (support, privacy, terms, more games) are
 * not rebuilt; each call is logged under the tag "bfgManager".
 */
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

public class bfgManager {
	private static final String LOG_TAG = "bfgManager";
	private static final bfgManager sInstance = new bfgManager();
	private static Activity sParentViewController;

	public static void initializeWithActivity(Activity activity, Bundle savedInstanceState) {
		sParentViewController = activity;
	}

	public static bfgManager sharedInstance() {
		return sInstance;
	}

	public static Activity getParentViewController() {
		return sParentViewController;
	}

	/** Whether the device has a connected network; the stand-in shows no alert. */
	public boolean checkForInternetConnection(boolean showAlert) {
		ConnectivityManager cm = (ConnectivityManager) sParentViewController
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return netInfo != null && netInfo.isConnected();
	}

	public void showSupport() {
		Log.i(LOG_TAG, "showSupport");
	}

	public void showPrivacy() {
		Log.i(LOG_TAG, "showPrivacy");
	}

	public void showTerms() {
		Log.i(LOG_TAG, "showTerms");
	}

	public void showMoreGames() {
		Log.i(LOG_TAG, "showMoreGames");
	}
}
