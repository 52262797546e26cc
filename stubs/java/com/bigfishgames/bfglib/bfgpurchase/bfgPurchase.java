/*
 * Stand-in for the publisher's SDK (ads, billing, rating, reporting), which no package registry
 * serves: in-app billing for a player who has not paid. Billing starts and product information
 * arrives, but every restore and purchase fails. Results are posted as notifications on the main
 * thread, as a store's answers arrive later. The store is Google Play unless a test chooses another.
 */
package com.bigfishgames.bfglib.bfgpurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bigfishgames.bfglib.NSNotificationCenter;

import java.util.LinkedHashSet;
import java.util.Set;

public class bfgPurchase {
	private static final String LOG_TAG = "bfgPurchase";
	private static final bfgPurchase sInstance = new bfgPurchase();
	private static String sAppstoreName = "Google Play";

	private final Set<String> mProducts = new LinkedHashSet<String>();
	private Activity mActivity;
	private boolean mServiceStarted;

	public static bfgPurchase sharedInstance() {
		return sInstance;
	}

	/** Chooses the store, e.g. "Amazon"; only tests call it. */
	public static void setAppstoreName(String appstoreName) {
		sAppstoreName = appstoreName;
	}

	public String getAppstoreName() {
		return sAppstoreName;
	}

	public void setupService(Activity activity) {
		mActivity = activity;
		post("NOTIFICATION_BILLING_INITIALIZE_SUCCEEDED", null);
	}

	public boolean startUsingService() {
		mServiceStarted = mActivity != null;
		return mServiceStarted;
	}

	public void resumeUsingService() {
		startUsingService();
	}

	public void stopUsingService() {
		mServiceStarted = false;
	}

	public void cleanupService() {
		mServiceStarted = false;
		mActivity = null;
	}

	public boolean acquireProductInformation(String productId) {
		if (!mServiceStarted)
			return false;
		mProducts.add(productId);
		post("NOTIFICATION_PURCHASE_PRODUCTINFORMATION", productId);
		return true;
	}

	public void restorePurchase(String productId) {
		post("NOTIFICATION_RESTORE_FAILED", productId);
	}

	/** Restores every product whose information was acquired. */
	public void restorePurchase() {
		for (String productId : mProducts)
			restorePurchase(productId);
	}

	public boolean canStartPurchase(String productId) {
		return mServiceStarted && mProducts.contains(productId);
	}

	public boolean beginPurchase(String productId) {
		if (!canStartPurchase(productId))
			return false;
		post("NOTIFICATION_PURCHASE_ASKUSER", productId);
		return true;
	}

	public void completePurchase(String productId) {
		post("NOTIFICATION_PURCHASE_FAILED", productId);
	}

	/** No purchase screen is ever open here, so no result is the store's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(LOG_TAG, "handleActivityResult " + requestCode + " " + resultCode);
		return false;
	}

	private void post(final String name, final Object object) {
		Log.i(LOG_TAG, name + " " + object);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				NSNotificationCenter.defaultCenter().postNotification(name, object);
			}
		});
	}
}
