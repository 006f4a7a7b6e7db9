package com.ixnonor.crafts;

import android.app.Application;

import audio.books.summaries.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The type Analytics application.
 */
public class AnalyticsApplication extends Application {
    private Tracker tracker;

    /**
     * Gets tracker.
     *
     * @return the tracker
     */
    synchronized public Tracker getTracker() {
        // Created on first use; synchronized so concurrent first calls create only one tracker,
        // which every later call then returns.
        if (tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            tracker = ga.newTracker(R.xml.global_tracker1);
        }
        return tracker;
    }
}
