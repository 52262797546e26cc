/*
 * Stand-in for the publisher's SDK (ads, billing, rating, reporting), which no package registry
 * serves: a notification, as posted through NSNotificationCenter.
 */
package com.bigfishgames.bfglib;

public class NSNotification {
	private final Object mObject;

	public NSNotification(Object object) {
		mObject = object;
	}

	public Object getObject() {
		return mObject;
	}
}
