/*
 * Stand-in for Google Play's APK expansion downloader library
 * (com.google.android.vending.expansion.downloader), which no package registry serves:
 * sends a download screen's requests to the download service.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
	// messages from the client to the service
	static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	static final int MSG_REQUEST_CLIENT_UPDATE = 4;

	public static IDownloaderService CreateProxy(final Messenger messenger) {
		return new IDownloaderService() {
			@Override
			public void requestPauseDownload() {
				send(Message.obtain(null, MSG_REQUEST_PAUSE_DOWNLOAD));
			}

			@Override
			public void requestContinueDownload() {
				send(Message.obtain(null, MSG_REQUEST_CONTINUE_DOWNLOAD));
			}

			@Override
			public void setDownloadFlags(int flags) {
				send(Message.obtain(null, MSG_SET_DOWNLOAD_FLAGS, flags, 0));
			}

			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				Message message = Message.obtain(null, MSG_REQUEST_CLIENT_UPDATE);
				message.replyTo = clientMessenger;
				send(message);
			}

			private void send(Message message) {
				try {
					messenger.send(message);
				} catch (RemoteException e) {
					Log.e("DownloaderServiceMarshaller", "service gone", e);
				}
			}
		};
	}
}
