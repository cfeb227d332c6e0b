package com.google.android.apps.analytics;

import android.content.Context;

/**
 * Stands in for com.google.android.apps.analytics.GoogleAnalyticsTracker of the old Google
 * Analytics SDK for Android (not served by any registry): a plain stand-in that sends nothing.
 */
public final class GoogleAnalyticsTracker {
    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    private GoogleAnalyticsTracker() {
    }

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    public void setProductVersion(String product, String version) {
    }

    public void startNewSession(String accountId, Context context) {
    }

    public void trackPageView(String page) {
    }

    public void dispatch() {
    }

    public void stopSession() {
    }
}
