package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.MediaStore;

import com.bigfishgames.bfglib.NSNotificationCenter;
import com.bigfishgames.bfglib.bfgpurchase.bfgPurchase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

public class PurchaseTest extends GameFixture {

	/**
	 * Runs after every test because setAppstoreName changes a static field that outlives the
	 * activity, so the Amazon test's choice would otherwise carry into later tests.
	 */
	@After
	public void backToGooglePlay() {
		bfgPurchase.setAppstoreName("Google Play");
	}

	@Test
	public void purchaseWithoutProductShowsFailureDialog() throws Exception {
		GameActivity activity = launch(GameActivity.class);

		// The failure dialog is read only after the main looper is idled, since work posted there
		// has not run yet when startPurchase returns.
		assertFalse(activity.startPurchase());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Purchase failed!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(activity.startPurchase());
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(activity.getString(R.string.no_connection_title), dialog.getTitle());
		assertEquals(activity.getString(R.string.no_connection), dialog.getMessage());
	}

	@Test
	public void billingNotificationsForGameProductReachEngine() throws Exception {
		Game activity = launch(Game.class);
		// billing init asked for product information and restored: the unpaid store refuses
		assertTrue(logs("bfgPurchase").containsAll(Arrays.asList("NOTIFICATION_PURCHASE_PRODUCTINFORMATION game.full",
				"NOTIFICATION_RESTORE_FAILED game.full")));
		assertTrue(engineCalls().contains("onPurchaseStatus false"));

		// Clearing the log keeps the lines from the launch from satisfying the next containsAll.
		ShadowLog.clear();
		assertTrue(activity.startPurchase());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logs("bfgPurchase").containsAll(Arrays.asList("NOTIFICATION_PURCHASE_ASKUSER game.full",
				"NOTIFICATION_PURCHASE_FAILED game.full")));
		assertTrue(engineCalls().contains("onPurchaseStatus false"));

		ShadowLog.clear();
		// Posted straight to the center rather than through bfgPurchase, so the observers run at
		// once on this thread without idling; the empty list shows that a success for another
		// product makes no engine call.
		NSNotificationCenter.defaultCenter().postNotification("NOTIFICATION_PURCHASE_SUCCEEDED", "other.product");
		assertEquals(Arrays.asList(), engineCalls());
		// The receipt variant for game.full is the one expected to report success to the engine.
		NSNotificationCenter.defaultCenter().postNotification("NOTIFICATION_PURCHASE_SUCCEEDED_WITH_RECEIPT", "game.full");
		assertTrue(engineCalls().contains("onPurchaseStatus true"));
	}

	@Test
	public void activityResultsOtherThanSettingsGoToBilling() throws Exception {
		GameActivity activity = launch(GameActivity.class);

		activity.onActivityResult(1001, Activity.RESULT_OK, null);

		assertEquals(Arrays.asList("handleActivityResult 1001 -1"), logs("bfgPurchase"));
	}

	@Test
	public void amazonBuildStartsAtOnceAndBillsFromStart() throws Exception {
		// Set before the activity is built, so the choice is in place when the activity starts up.
		bfgPurchase.setAppstoreName("Amazon");
		// Built directly rather than through launch; setup() takes the activity through create,
		// start, resume and visible.
		Game activity = Robolectric.buildActivity(Game.class).setup().get();

		// No permission request and a GLView already in the game view mean the game started
		// without waiting.
		assertNull(shadowOf(activity).getLastRequestedPermission());
		assertTrue(gameView(activity).getChildAt(0) instanceof GLView);
		assertTrue(logs("bfgPurchase").containsAll(Arrays.asList("NOTIFICATION_PURCHASE_PRODUCTINFORMATION game.full",
				"NOTIFICATION_RESTORE_FAILED game.full")));
		assertTrue(engineCalls().contains("onPurchaseStatus false"));

		// Only the file name, without the shots/ folder, is expected as the gallery entry's
		// display name.
		activity.saveImageToGallery("shots/x.png");
		assertEquals("x.png", shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues()
				.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
	}
}
