/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no served package can
 * run here: only the members the app calls. Each tracker logs the events it is sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /** The configuration resource is not read: the stand-in sends nothing anywhere. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
