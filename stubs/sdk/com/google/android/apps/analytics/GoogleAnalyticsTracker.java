/*
 * Stand-in for the old Google Analytics for Android tracker
 * (com.google.android.apps.analytics), which no Maven registry serves. An analytics server is not
 * rebuilt here: this stand-in keeps the events of the session in memory and sends nothing. See
 * README.md, "Stand-ins".
 */
package com.google.android.apps.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Process-wide tracker: events wait in memory until dispatch, which drops them unsent. */
public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private final List<String> events = new ArrayList<String>();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public synchronized void startNewSession(String accountId, Context context) {
		events.clear();
	}

	public synchronized void trackEvent(String category, String action, String label, int value) {
		events.add(category + "/" + action + "/" + label + "/" + value);
	}

	/** Nothing is sent: the waiting events are dropped and false tells that none went out. */
	public synchronized boolean dispatch() {
		events.clear();
		return false;
	}

	public synchronized void stopSession() {
		events.clear();
	}
}
