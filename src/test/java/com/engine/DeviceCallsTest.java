/*
 * Checks GameActivity's device helpers under Robolectric: a system message dialog requested from a
 * background thread, opening a link, sound permitted by the ringer mode, the two network checks,
 * brightness and the immersive flags. Calls that post work to the main thread are followed by
 * idling the main looper before anything is asserted.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class DeviceCallsTest extends GameFixture {

	@Test
	public void systemMessageIsShownFromAnyThread() throws Exception {
		final GameActivity activity = launch(GameActivity.class);

		// The latch waits until showSystemMessage has returned on the worker thread, so the dialog
		// request is queued before the main looper is idled.
		final CountDownLatch called = new CountDownLatch(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				activity.showSystemMessage("Saved games were reset.", "Notice");
				called.countDown();
			}
		}).start();
		assertTrue(called.await(5, TimeUnit.SECONDS));
		// Robolectric's main looper runs posted work only when idled, so the dialog exists only
		// after this.
		shadowOf(Looper.getMainLooper()).idle();

		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Notice", dialog.getTitle());
		assertEquals("Saved games were reset.", dialog.getMessage());
		// Pressing the positive button is expected to dismiss the dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void urlSoundAndNetwork() throws Exception {
		GameActivity activity = launch(GameActivity.class);

		activity.executeUrl("https://example.com/help");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/help", view.getDataString());

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		// Normal ringer mode allows sound; vibrate mode must not.
		assertTrue(activity.isSoundPlayingAllowed());
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertFalse(activity.isSoundPlayingAllowed());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		// A network that is still connecting counts as online, but checkForInternetConnection
		// needs a connected one.
		assertTrue(activity.isOnline());
		assertFalse(activity.checkForInternetConnection());
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(activity.checkForInternetConnection());
		// With no active network at all, isOnline reports false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(activity.isOnline());
	}

	@Test
	public void brightnessAndImmersiveMode() throws Exception {
		GameActivity activity = launch(GameActivity.class);

		activity.setBrightness(0.5f);
		// The brightness change is posted, so the window attribute reads 0.5 only after idling.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0f);

		// Gaining focus must set all six flags together; one missing flag makes the compared int
		// differ.
		activity.onWindowFocusChanged(true);
		int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		assertEquals(immersive, activity.getWindow().getDecorView().getSystemUiVisibility());
	}
}
