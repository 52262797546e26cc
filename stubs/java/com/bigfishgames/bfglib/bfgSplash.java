/*
 * Stand-in for the publisher's SDK (ads, billing, rating, reporting), which no package registry
 * serves: the newsletter sign-up, logged under the tag "bfgSplash" instead of shown.
 */
package com.bigfishgames.bfglib;

import android.app.Activity;
import android.util.Log;

public class bfgSplash {
	private static boolean sNewsletterSent = false;

	public static void setNewsletterSent(boolean newsletterSent) {
		sNewsletterSent = newsletterSent;
	}

	public static boolean getNewsletterSent() {
		return sNewsletterSent;
	}

	public static void displayNewsletter(Activity activity) {
		Log.i("bfgSplash", "displayNewsletter");
	}
}
