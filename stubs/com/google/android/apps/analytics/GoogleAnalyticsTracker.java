/*
 * Plain stand-in for GoogleAnalyticsTracker of the Google Analytics SDK for Android v1
 * (libGoogleAnalytics.jar, not on Maven Central). Only the members the app calls exist. Nothing
 * is sent anywhere and no page view is kept, because the analytics service is not rebuilt; in
 * debug mode page views are written to the log.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";

	private static GoogleAnalyticsTracker instance;

	private boolean debug;

	private String accountId;

	private boolean sessionStarted;

	private GoogleAnalyticsTracker() {
	}

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	/**
	 * When on, each recorded page view is also written to the log.
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Starts a session for the account. The dispatch period (seconds) is ignored: there is no
	 * automatic dispatch.
	 */
	public synchronized void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
		this.sessionStarted = true;
	}

	/**
	 * Takes the page path while a session runs (written to the log in debug mode); outside a
	 * session it is ignored.
	 */
	public synchronized void trackPageView(String page) {
		if (!sessionStarted) {
			return;
		}
		if (debug) {
			Log.d(TAG, "page view " + page + " (" + accountId + ")");
		}
	}

	/**
	 * Returns false: there is no service to send page views to, so nothing was sent.
	 */
	public synchronized boolean dispatch() {
		return false;
	}

	/**
	 * Ends the session.
	 */
	public synchronized void stopSession() {
		sessionStarted = false;
	}
}
