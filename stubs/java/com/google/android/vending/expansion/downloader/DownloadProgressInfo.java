/*
 * Stand-in for Google Play's APK expansion downloader library
 * (com.google.android.vending.expansion.downloader), which no package registry serves:
 * one progress report of a download.
 */
package com.google.android.vending.expansion.downloader;

/**
 * Google's library's class is Parcelable; this one is not.
 */
public class DownloadProgressInfo {
	public long mOverallTotal;
	public long mOverallProgress;
	public long mTimeRemaining; // milliseconds
	public float mCurrentSpeed; // bytes per millisecond

	public DownloadProgressInfo(long overallTotal, long overallProgress, long timeRemaining, float currentSpeed) {
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
		mTimeRemaining = timeRemaining;
		mCurrentSpeed = currentSpeed;
	}
}
