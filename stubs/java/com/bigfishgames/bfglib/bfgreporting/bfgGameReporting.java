/*
 * Stand-in for the publisher's SDK (ads, billing, rating, reporting), which no package registry
 * serves: game reporting. Each event is logged with its value under the tag "bfgGameReporting"
 * instead of sent to the publisher.
 */
package com.bigfishgames.bfglib.bfgreporting;

import android.util.Log;

public class bfgGameReporting {
	private static final String LOG_TAG = "bfgGameReporting";
	private static final bfgGameReporting sInstance = new bfgGameReporting();

	public static bfgGameReporting sharedInstance() {
		return sInstance;
	}

	public void logMainMenuShown() {
		Log.i(LOG_TAG, "logMainMenuShown");
	}

	public void logRateMainMenuCanceled() {
		Log.i(LOG_TAG, "logRateMainMenuCanceled");
	}

	public void logOptionsShown() {
		Log.i(LOG_TAG, "logOptionsShown");
	}

	public void logGameCompleted() {
		Log.i(LOG_TAG, "logGameCompleted");
	}

	public void logGameHintRequested() {
		Log.i(LOG_TAG, "logGameHintRequested");
	}

	public void logPurchaseMainMenuShown() {
		Log.i(LOG_TAG, "logPurchaseMainMenuShown");
	}

	public void logPurchaseMainMenuClosed() {
		Log.i(LOG_TAG, "logPurchaseMainMenuClosed");
	}

	public void logLevelStart(String level) {
		Log.i(LOG_TAG, "logLevelStart " + level);
	}

	public void logLevelFinished(String level) {
		Log.i(LOG_TAG, "logLevelFinished " + level);
	}

	public void logMiniGameStart(String mgName) {
		Log.i(LOG_TAG, "logMiniGameStart " + mgName);
	}

	public void logMiniGameSkipped(String mgName) {
		Log.i(LOG_TAG, "logMiniGameSkipped " + mgName);
	}

	public void logMiniGameFinished(String mgName) {
		Log.i(LOG_TAG, "logMiniGameFinished " + mgName);
	}

	public void logAchievementEarned(String achievement) {
		Log.i(LOG_TAG, "logAchievementEarned " + achievement);
	}

	public void logPurchasePayWallShown(String payWall) {
		Log.i(LOG_TAG, "logPurchasePayWallShown " + payWall);
	}

	public void logPurchasePayWallClosed(String payWall) {
		Log.i(LOG_TAG, "logPurchasePayWallClosed " + payWall);
	}

	public void logIAPButtonTapped(int iapButton) {
		Log.i(LOG_TAG, "logIAPButtonTapped " + iapButton);
	}
}
