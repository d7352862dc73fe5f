/*
 * Routes named notifications to registered observers by calling a named public method on each
 * observer through reflection. Each observer registers an instance and a method name. A map from
 * notification name to a copy-on-write list of NotificationModel entries holds the registrations;
 * it is created on the first registration, and lookups and changes to it take this object's lock.
 * Posting wraps the name and an optional value in a map and hands it to update, which invokes each
 * matching observer either on the posting thread or, for the OnMainThread variants, on the main
 * thread. Registering the same instance and method twice raises a reference count, so the observer
 * needs as many removals before it is dropped.
 */
package com.obnevex.vizmato.notificationcentre;

import android.os.Handler;
import android.os.Looper;

import com.obnevex.vizmato.activity.DZDazzleApplication;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationCenter {

	private static NotificationCenter mInstance = null;

	private HashMap<String, CopyOnWriteArrayList<NotificationModel>> observers;

	int i = 0;

	protected NotificationCenter() {

	}

	/**
	 * Lazily creates the single shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static NotificationCenter getInstance() {
		if (mInstance == null) {
			mInstance = new NotificationCenter();
		}
		return mInstance;
	}

	/**
	 * An entry matches only when it has the same instance, compared by identity, and the same
	 * method name. A match gets its reference count raised instead of a second entry, so each
	 * observer method is invoked once per post however often it was registered.
	 */
	final synchronized void registerObserver(String notficationName, Object observerInstance, String methodName) {
		if (observers == null) {
			observers = new HashMap<String, CopyOnWriteArrayList<NotificationModel>>();
		}
		CopyOnWriteArrayList<NotificationModel> listForNotification = observers.get(notficationName);
		if (listForNotification == null) {
			listForNotification = new CopyOnWriteArrayList<NotificationModel>();
			observers.put(notficationName, listForNotification);
		}

		if (listForNotification != null) {
			boolean needsNewEntry = true;
			NotificationModel existingObserver = null;
			Iterator<NotificationModel> observerIterator = listForNotification.iterator();
			while (observerIterator.hasNext()) {
				NotificationModel tempObject = observerIterator.next();
				if (tempObject.hasSameObserver(observerInstance, methodName)) {
					needsNewEntry = false;
					existingObserver = tempObject;
					break;
				}
			}

			if (!needsNewEntry) {
				existingObserver.addReference();
			} else {
				listForNotification.add(new NotificationModel(observerInstance, methodName));
			}
		}
	}

	/**
	 * Off the main thread the registration is queued to the main looper and takes effect later, so
	 * a notification posted in the meantime does not reach this observer.
	 */
	public void addObserverForKey(final String notficationName, final Object observerInstance, final String methodName) {
		// Observers should be added on Main thread only. To Keep the
		// interface consistent, we are posting the same request on Main thread
		// here.

		// Check if we are On Main thread
		if (Looper.myLooper() == Looper.getMainLooper()) {
			registerObserver(notficationName, observerInstance, methodName);
		} else {
			Handler mainHandler = new Handler(DZDazzleApplication.getAppContext().getMainLooper());
			Runnable myRunnable = new Runnable() {
				@Override
				public void run() {
					registerObserver(notficationName, observerInstance, methodName);
				}
			};
			mainHandler.post(myRunnable);
		}
	}

	/**
	 * A null value is left out of the map, and update then calls the observer method that takes no
	 * arguments instead of the one that takes an Object.
	 */
	final void postData(String notificationName, Object obj) {

		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("Notication Name", notificationName);
		if (obj != null) {
			hashMap.put("Notication Value", obj);
		}
		update(hashMap);
	}

	/**
	 * Delivery is synchronous on the calling thread, so every observer method has run by the time
	 * this returns.
	 */
	public void postNotification(String notificationName) {
		postData(notificationName, null);
	}

	public void postNotification(String notificationName, Object obj) {
		postData(notificationName, obj);
	}

	/**
	 * This always posts to the main looper, even when called on the main thread, so delivery
	 * happens on a later pass of the message loop rather than inside this call.
	 */
	public void postNotificationOnMainThread(final String notificationName) {
		Handler mainHandler = new Handler(DZDazzleApplication.getAppContext().getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				postData(notificationName, null);
			}
		};
		mainHandler.post(myRunnable);
	}

	public void postNotificationOnMainThread(final String notificationName, final Object yourData) {
		Handler mainHandler = new Handler(DZDazzleApplication.getAppContext().getMainLooper());
		Runnable myRunnable = new Runnable() {
			@Override
			public void run() {
				postData(notificationName, yourData);
			}
		};
		mainHandler.post(myRunnable);
	}

	/**
	 * Matches are collected first and their counts lowered afterwards. The null method name passed
	 * to hasSameObserver matches every entry of this instance under the name, whatever its method,
	 * and each such entry loses one reference. An entry leaves the list only when its count
	 * reaches zero.
	 */
	public synchronized void removeObserverForKey(String notficationName, Object observerInstance) {
		if (observers == null) {
			return;
		}
		CopyOnWriteArrayList<NotificationModel> observerList = observers.get(notficationName);
		if (observerList != null) {
			boolean foundObserver = false;
			ArrayList<NotificationModel> nillableArrayList = new ArrayList<NotificationModel>();
			Iterator<NotificationModel> iterator = observerList.iterator();
			while (iterator.hasNext()) {
				NotificationModel tempObject = iterator.next();
				if (tempObject.hasSameObserver(observerInstance, null)) {
					foundObserver = true;
					nillableArrayList.add(tempObject);
				}
			}

			if (foundObserver) {
				iterator = nillableArrayList.iterator();
				while (iterator.hasNext()) {
					NotificationModel tempObject = iterator.next();
					tempObject.removeReference();
					if (tempObject.isNoReference()) {
						observerList.remove(tempObject);
						observers.remove(notficationName);
						observers.put(notficationName, observerList);
					}
				}
			}
		}
	}

	/**
	 * The list is fetched under the lock but walked outside it. The copy-on-write iterator works
	 * on a snapshot, so observers that register or remove themselves during delivery do not change
	 * the current pass.
	 */
	public void update(Object arg1) {
		HashMap<String, Object> hashMap = (HashMap<String, Object>) arg1;
		String notficationName = (String) hashMap.get("Notication Name");
		if (observers != null) {
			CopyOnWriteArrayList<NotificationModel> observerList;
			synchronized (this) {
				observerList = observers.get(notficationName);
			}
			if (observerList != null) {
				Iterator<NotificationModel> iterator = observerList.iterator();
				while (iterator.hasNext()) {
					NotificationModel tempObject = iterator.next();
					// Check if Observer has Object to send
					try {
						Object obj = hashMap.get("Notication Value");
						if (obj != null) {
							tempObject.notifyWithObject(obj);
						} else {
							tempObject.notifyWithObject();
						}
					} catch (NoSuchMethodException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
