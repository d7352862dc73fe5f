/*
 * Holds one observer instance, the name of a public method to call on it, and a count of how many
 * times that pair was registered, starting at 1. Calls go through reflection. The no-argument form
 * needs a public method with no parameters, and the value form needs a public method whose single
 * parameter is declared as Object.
 */
package com.obnevex.vizmato.notificationcentre;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;

public class NotificationModel {
	private Object observer;
	private int retainCount;
	private String methodName;


	public NotificationModel() {
	}

	public NotificationModel(Object observer, String selector) {
		this.observer = observer;
		this.methodName = selector;
		retainCount = 1;
	}

	public void notifyWithObject() throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		observer.getClass().getMethod(methodName).invoke(observer);
	}

	/**
	 * getMethod finds only a parameter declared exactly as Object. When no such method exists, the
	 * failure is logged and swallowed here instead of being thrown.
	 */
	public void notifyWithObject(Object object) throws IllegalAccessException, InvocationTargetException {
		try {
			observer.getClass().getMethod(methodName, Object.class).invoke(observer, object);
		} catch (NoSuchMethodException e) {
			Log.e("NotificationModel", "notifyWithObject: " + observer.getClass().getName() + "." + methodName, e);
		}
	}

	/**
	 * Observers are compared by identity. A null selector matches this instance whatever its
	 * method name is.
	 */
	public boolean hasSameObserver(Object observerObj, String selector) {

		if (selector != null) {
			return observer == observerObj && selector.equals(methodName);
		} else {
			return observer == observerObj;
		}
	}

	public void addReference() {
		++retainCount;
	}

	public void removeReference() {
		--retainCount;
	}

	public boolean isNoReference() {
		return retainCount == 0;
	}
}
