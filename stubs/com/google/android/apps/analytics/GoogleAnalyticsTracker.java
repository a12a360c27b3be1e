/*
 * Plain stand-in for GoogleAnalyticsTracker of the Google Analytics SDK for Android v1
 * (libGoogleAnalytics.jar, not on Maven Central). Only the members the app calls exist. Nothing
 * is sent anywhere: page views are kept in memory during a session, and dispatch() discards them,
 * because the analytics service is not rebuilt.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";

	private static GoogleAnalyticsTracker instance;

	private boolean debug;

	private String accountId;

	private boolean sessionStarted;

	private final List<String> pageViews = new ArrayList<String>();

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
	 * Records the page path while a session runs; outside a session it is ignored.
	 */
	public synchronized void trackPageView(String page) {
		if (!sessionStarted) {
			return;
		}
		pageViews.add(page);
		if (debug) {
			Log.d(TAG, "page view " + page + " (" + accountId + ")");
		}
	}

	/**
	 * Drops the recorded page views, since there is no service to send them to. Returns false:
	 * nothing was sent.
	 */
	public synchronized boolean dispatch() {
		pageViews.clear();
		return false;
	}

	/**
	 * Ends the session; page views that were not dispatched are dropped.
	 */
	public synchronized void stopSession() {
		sessionStarted = false;
		pageViews.clear();
	}
}
