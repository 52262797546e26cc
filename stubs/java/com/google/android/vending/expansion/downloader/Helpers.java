/*
 * Stand-in for Google Play's APK expansion downloader library
 * (com.google.android.vending.expansion.downloader), which no package registry serves:
 * formatting and expansion file helpers.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.text.format.DateUtils;

import java.io.File;

public class Helpers {

	// indexed by IDownloaderClient's STATE_* values
	private static final int[] STATE_STRINGS = { R.string.state_unknown, R.string.state_idle,
			R.string.state_fetching_url, R.string.state_connecting, R.string.state_downloading,
			R.string.state_completed, R.string.state_paused_network_unavailable, R.string.state_paused_by_request,
			R.string.state_paused_wifi_disabled_need_cellular_permission,
			R.string.state_paused_need_cellular_permission, R.string.state_paused_wifi_disabled,
			R.string.state_paused_need_wifi, R.string.state_paused_roaming,
			R.string.state_paused_network_setup_failure, R.string.state_paused_sdcard_unavailable,
			R.string.state_failed_unlicensed, R.string.state_failed_fetching_url, R.string.state_failed_sdcard_full,
			R.string.state_failed_canceled, R.string.state_failed };

	/** Bytes per millisecond as kilobytes per second, e.g. "1.95". */
	public static String getSpeedString(float bytesPerMillisecond) {
		return String.format("%.2f", bytesPerMillisecond * 1000 / 1024);
	}

	/** Milliseconds as "MM:SS" or "H:MM:SS". */
	public static String getTimeRemaining(long durationInMilliseconds) {
		// Past an hour Google's library shows hours and minutes only; this stub keeps the seconds.
		return DateUtils.formatElapsedTime(durationInMilliseconds / 1000);
	}

	/** e.g. "0.50MB / 2.00MB" */
	public static String getDownloadProgressString(long overallProgress, long overallTotal) {
		return String.format("%.2fMB / %.2fMB", overallProgress / 1048576f, overallTotal / 1048576f);
	}

	public static int getDownloaderStringResourceIDFromState(int state) {
		return STATE_STRINGS[state >= 0 && state < STATE_STRINGS.length ? state : 0];
	}

	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** The full path of an expansion file in the app's obb folder. */
	public static String generateSaveFileName(Context c, String fileName) {
		return c.getObbDir() + File.separator + fileName;
	}

	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch) {
		File file = new File(generateSaveFileName(c, fileName));
		if (file.exists()) {
			if (file.length() == fileSize)
				return true;
			if (deleteFileOnMismatch)
				file.delete();
		}
		return false;
	}
}
