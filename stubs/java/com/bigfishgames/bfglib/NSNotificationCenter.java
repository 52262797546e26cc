/*
 * Stand-in for the publisher's SDK (ads, billing, rating, reporting), which no package registry
 * serves: observers register a public method by name (the selector) for a notification name; a
 * post calls each matching observer's method with the notification.
 */
package com.bigfishgames.bfglib;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class NSNotificationCenter {
	private static final NSNotificationCenter sDefaultCenter = new NSNotificationCenter();

	private static class Observer {
		final Object mObserver;
		final String mSelector;
		final String mName;
		final Object mObject;

		Observer(Object observer, String selector, String name, Object object) {
			mObserver = observer;
			mSelector = selector;
			mName = name;
			mObject = object;
		}
	}

	private final List<Observer> mObservers = new ArrayList<Observer>();

	public static NSNotificationCenter defaultCenter() {
		return sDefaultCenter;
	}

	/** object: only notifications posted with this object reach the observer; null for any. */
	public synchronized void addObserver(Object observer, String selector, String name, Object object) {
		mObservers.add(new Observer(observer, selector, name, object));
	}

	public void postNotification(String name, Object object) {
		NSNotification notification = new NSNotification(object);
		List<Observer> observers;
		synchronized (this) {
			observers = new ArrayList<Observer>(mObservers);
		}
		for (Observer o : observers) {
			if (!o.mName.equals(name) || (o.mObject != null && !o.mObject.equals(object)))
				continue;
			try {
				o.mObserver.getClass().getMethod(o.mSelector, NSNotification.class).invoke(o.mObserver, notification);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
