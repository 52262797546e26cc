/*
 * Stand-in for Google Play's APK expansion downloader library
 * (com.google.android.vending.expansion.downloader), which no package registry serves:
 * the download service. It keeps the download's state, answers the client's requests and reports
 * each state change to the client. Google Play's licence and download servers can't be had: the
 * licence check that stands in for them always refuses, so every started download ends in
 * STATE_FAILED_UNLICENSED.
 */
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

/**
 * Google's library's service is abstract, the app supplying its public key, salt and alarm
 * receiver; this one is concrete.
 */
public class DownloaderService extends Service {
	private static final String LOG_TAG = "DownloaderService";

	private int mState = IDownloaderClient.STATE_IDLE;
	private Messenger mClient;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				Log.i(LOG_TAG, "requestPauseDownload");
				setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				Log.i(LOG_TAG, "requestContinueDownload");
				startDownload();
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				// Flags are only logged here; Google's library stores them for later downloads.
				Log.i(LOG_TAG, "setDownloadFlags " + msg.arg1);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				mClient = msg.replyTo;
				setState(mState);
				break;
			}
		}
	});

	@Override
	public IBinder onBind(Intent intent) {
		return mMessenger.getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startDownload();
		return START_NOT_STICKY;
	}

	private void startDownload() {
		setState(IDownloaderClient.STATE_FETCHING_URL);
		// The file's URL comes with the licence response, and the licence check refuses.
		setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private void setState(int state) {
		mState = state;
		if (mClient == null)
			return;
		try {
			mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		} catch (RemoteException e) {
			mClient = null;
		}
	}
}
