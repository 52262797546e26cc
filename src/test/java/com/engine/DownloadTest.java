/*
 * Walks the expansion-file download flow: the storage permission prompt and its retries, a
 * download the service refuses as unlicensed, the progress dashboard with its pause, Wi-Fi and
 * cellular buttons, and the switch to the game view on completion. startDownload sets up the
 * refused state shared by three tests, and answer feeds permission replies through the activity's
 * own result dispatch.
 */
package com.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class DownloadTest extends GameFixture {

	/**
	 * Order and count must match the activity's request, since answer pairs each name with one
	 * result.
	 */
	private static final String[] STORAGE = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_SETTINGS };

	/**
	 * Kept by startDownload so a test can stop and restart the same activity.
	 */
	private ActivityController<GameActivity> mController;

	/** Starts the game with storage granted and no expansion file; the service refuses the download. */
	private GameActivity startDownload() {
		grantStorage();
		// The binder has to be registered before setup, when the activity binds to the service.
		ServiceController<SampleDownloaderService> service = bindDownloadService();
		mController = Robolectric.buildActivity(GameActivity.class).setup();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(SampleDownloaderService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the intent the activity sent is
		// delivered by hand with start id 1.
		service.withIntent(started).startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return mController.get();
	}

	/** The player's answer to the permission dialog, delivered as Android delivers it. */
	private static void answer(GameActivity activity, int result) {
		Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, STORAGE)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { result, result });
		// Using the framework's internal permission-result path runs the same code a real reply
		// would, with request code 1 and both permissions given the same result.
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, data);
	}

	private static String text(GameActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void storagePermissionIsAskedUntilGranted() {
		GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		assertArrayEquals(STORAGE, request.requestedPermissions);
		// Until permission is granted no download dashboard exists.
		assertNull(activity.findViewById(R.id.downloaderDashboard));

		shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		// With rationale allowed, a denial shows the explanation toast and asks again, which
		// yields a new request object.
		answer(activity, PackageManager.PERMISSION_DENIED);
		assertEquals(activity.getString(R.string.permission_need), ShadowToast.getTextOfLatestToast());
		assertNotSame(request, shadow.getLastRequestedPermission());

		shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
		// Without rationale, a denial is treated as final and this package's app details settings
		// are opened.
		answer(activity, PackageManager.PERMISSION_DENIED);
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
		assertEquals("package:com.engine", settings.intent.getDataString());

		request = shadow.getLastRequestedPermission();
		// Returning from settings with result 0 and no data asks for the permissions again.
		activity.onActivityResult(settings.requestCode, 0, null);
		assertNotSame(request, shadow.getLastRequestedPermission());

		grantStorage();
		// Granting leads the activity to bind the download service, so its binder is registered
		// first.
		bindDownloadService();
		answer(activity, PackageManager.PERMISSION_GRANTED);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.downloaderDashboard).getVisibility());
		assertEquals(SampleDownloaderService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void refusedDownloadShowsFailureOnce() {
		GameActivity activity = startDownload();

		assertEquals("Failed", text(activity, R.id.progressAsFraction));
		assertEquals(activity.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
				ShadowToast.getTextOfLatestToast());
		// The failure text stays in the fraction field while the dashboard is hidden, and the
		// licence failure is toasted.
		assertEquals(View.GONE, activity.findViewById(R.id.downloaderDashboard).getVisibility());

		// reconnecting reports the same state again
		int toasts = ShadowToast.shownToastCount();
		// Stopping and starting reconnects to the service, which reports the refused state again;
		// the unchanged toast count shows the failure is toasted only once.
		mController.stop().start();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void dashboardShowsProgressAndSendsRequests() {
		GameActivity activity = startDownload();

		// 512 of 2048 bytes is 25%; 2048 bytes is far below 0.005 MB, so both sides print 0.00MB;
		// 65000 ms remaining is 1 min 5 s.
		activity.onDownloadProgress(new DownloadProgressInfo(2048, 512, 65000, 2.048f));
		assertEquals("25%", text(activity, R.id.progressAsPercentage));
		assertEquals("0.00MB / 0.00MB", text(activity, R.id.progressAsFraction));
		assertEquals("2.00 KB/s", text(activity, R.id.progressAverageSpeed));
		assertEquals("Time remaining: 01:05", text(activity, R.id.progressTimeRemaining));

		activity.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
		activity.findViewById(R.id.pauseButton).performClick();
		// Each click toggles the label between resume and pause and sends a pause or continue
		// request.
		assertEquals(activity.getString(R.string.text_button_resume), text(activity, R.id.pauseButton));
		activity.findViewById(R.id.pauseButton).performClick();
		assertEquals(activity.getString(R.string.text_button_pause), text(activity, R.id.pauseButton));
		// Idling lets the queued requests reach the service before its log is read.
		shadowOf(Looper.getMainLooper()).idle();

		activity.findViewById(R.id.wifiSettingsButton).performClick();
		assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

		activity.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
		// Needing cellular permission shows the approval panel; accepting hides it, sends download
		// flag 1 and continues.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.approveCellular).getVisibility());
		activity.findViewById(R.id.resumeOverCellular).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.approveCellular).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(Arrays.asList("requestPauseDownload", "requestContinueDownload", "setDownloadFlags 1",
				"requestContinueDownload"), logs("DownloaderService"));
	}

	@Test
	public void completedDownloadStartsGameView() {
		GameActivity activity = startDownload();

		activity.onDownloadStateChanged(IDownloaderClient.STATE_COMPLETED);

		// Completion replaces the dashboard with the game view and starts the engine; the pak list
		// is empty because no expansion file was written.
		assertNull(activity.findViewById(R.id.downloaderDashboard));
		assertTrue(gameView(activity).getChildAt(0) instanceof GLView);
		assertTrue(engineCalls().get(0).startsWith("onCreate"));
		assertEquals("", activity.getPakFilesList());
	}
}
