/*
 * Decides, for each navigation, whether the WebView keeps the load. File URLs load in place, and
 * every other URL starts SecondMainActivity with that URL as the url extra.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnonor.crafts.activity.SecondMainActivity;

/**
 * For the bundled pages: they navigate in place, and web links open in the web view screen.
 */
public class HomeWebViewClient extends WebViewClient {
    Context context;
    Activity activity;
    SharedPreferences preferences;

    public HomeWebViewClient(Context context, Activity activity, SharedPreferences preferences) {
        this.context = context;
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning false lets the WebView load the URL itself. Returning true below tells it this
        // client has handled the URL.
        if (url.startsWith("file://")) {
            return false;
        }
        Intent intent = new Intent(context, SecondMainActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
        return true;
    }
}
