package com.ixnonor.crafts;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.loopj.android.http.AsyncHttpClient;

/**
 * App-wide settings and helpers shared by the screens: the query parameters sent with every
 * request, the HTTP client, the local database, the network check and analytics.
 */
public class AppConfig {
    public static String screenType;
    public static int versionCode;
    public static Tracker tracker;
    private static final AsyncHttpClient httpClient = new AsyncHttpClient();

    public database database;

    /**
     * A null screen type is taken from the screen ("t" from 600dp on), a null tracker from the
     * application.
     */
    public AppConfig(Context context, String screenType, Tracker tracker) {
        database = new database(context);
        AppConfig.screenType = screenType != null ? screenType
                : context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "t" : "p";
        AppConfig.tracker = tracker != null ? tracker
                : ((AnalyticsApplication) context.getApplicationContext()).getTracker();
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameters that start a query string, e.g. "?language=en".
     */
    public String getQueryParams(Context context) {
        return "?" + getParams(context);
    }

    /**
     * The same parameters, appended to a query that already started, e.g. "&language=en".
     */
    public String getAdditionalParams(Context context) {
        return "&" + getParams(context);
    }

    private String getParams(Context context) {
        return "language=" + getPreferences(context).getString("languageset", "en");
    }

    public AsyncHttpClient getHttpClient() {
        return httpClient;
    }

    /**
     * Returns fallback when the check itself fails.
     */
    public static boolean isNetworkAvailable(Context context, boolean fallback) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fallback;
    }

    /**
     * No ads once any purchase flag is set; otherwise adsEnabled.
     */
    public static boolean checkAdsEnabled(Context context, boolean adsEnabled) {
        SharedPreferences prefs = getPreferences(context);
        return adsEnabled && !prefs.getBoolean("purchased", false)
                && !prefs.getBoolean("monthlySubscribed", false) && !prefs.getBoolean("sixMonthSubscribed", false);
    }

    public static void trackEvent(String category, String action, Tracker tracker, boolean send) {
        if (send) {
            tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).build());
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
