/*
 * Ties a progress wheel to the WebView's page-load callbacks. The wheel is the only state the
 * client keeps, so it shows and hides in the order the WebView reports each load's start and
 * finish.
 */
package com.ixnonor.crafts;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pnikosis.materialishprogress.ProgressWheel;

/**
 * The web view screen's client: the progress wheel shows while a page loads and hides once it
 * has loaded.
 */
public class CookbookWebViewClient extends WebViewClient {
    /**
     * Both callbacks dereference this wheel, so it must be non-null for as long as the client is
     * attached.
     */
    ProgressWheel progressWheel;

    public CookbookWebViewClient(Activity activity, String url, WebView webView, ProgressWheel progressWheel,
                                 boolean skipNetworkCheck, AppConfig appConfig) {
        this.progressWheel = progressWheel;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        progressWheel.setVisibility(View.VISIBLE);
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        progressWheel.setVisibility(View.GONE);
        super.onPageFinished(view, url);
    }
}
