/*
 * Sets up process-wide state when the app starts: the night-mode theme saved in settings, and the
 * "Others" and "BeautyTips" notification channels that MyFirebaseMessagingService posts to. It
 * also hands out one Google Analytics tracker, which is created the first time getTracker is
 * called.
 */
package com.ixnonor.crafts;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatDelegate;

import audio.books.summaries.R;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The type Analytics application.
 */
public class AnalyticsApplication extends Application {
    /**
     * Stays null until the first getTracker call, then is reused.
     */
    private Tracker tracker;

    /**
     * Applies the theme chosen in the settings and creates the channels that notifications post to.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // The theme is read from the "themeOfApp" preference and follows the system setting when
        // none was saved.
        AppCompatDelegate.setDefaultNightMode(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE)
                .getInt("themeOfApp", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM));
        // Channels exist only from API 26, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            for (String channel : new String[]{"Others", "BeautyTips"}) {
                // Each channel id is also its user-visible name.
                manager.createNotificationChannel(new NotificationChannel(channel, channel, NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
    }

    /**
     * Gets tracker.
     *
     * @return the tracker
     */
    synchronized public Tracker getTracker() {
        // The synchronized method ensures that concurrent first calls create only one tracker.
        if (tracker == null) {
            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);
            tracker = ga.newTracker(R.xml.global_tracker1);
        }
        return tracker;
    }
}
