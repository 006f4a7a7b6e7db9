/*
 * Robolectric tests of SecondMainActivity, the screen that shows one web page given by a url
 * extra, shaped by optional params, title and tabbed extras and a backstack query flag. Each test
 * builds the intent, runs the activity through setup and a looper idle, then inspects the
 * ShadowWebView: the final URL, JavaScript it evaluated, back navigation and its client callbacks,
 * alongside the offline retry dialog, picture-in-picture, screenshot sharing through FileProvider
 * and cleanup on pause and destroy.
 */
package com.ixnonor.crafts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import audio.books.summaries.R;

import com.ixnonor.crafts.activity.SecondMainActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewScreenTest {
    Context context = RuntimeEnvironment.getApplication();
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * Captured at start so tests that go offline can restore the same info.
     */
    NetworkInfo online = connectivity.getActiveNetworkInfo();

    Intent page(String url) {
        return new Intent(context, SecondMainActivity.class).putExtra("url", url);
    }

    static ActivityController<SecondMainActivity> open(Intent intent) {
        ActivityController<SecondMainActivity> controller = Robolectric.buildActivity(SecondMainActivity.class, intent).setup();
        // Idles after setup so work the screen posted, such as a dialog, has run before the test
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static ShadowWebView webView(SecondMainActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView_main));
    }

    static String loaded(Intent intent) {
        return webView(open(intent).get()).getLastLoadedUrl();
    }

    /** FileProvider keeps each authority's roots for good; every Robolectric test has its own folders. */
    static void forgetFileProviderRoots() throws Exception {
        // Reflection on FileProvider's private static cache; clearing it makes the next lookup
        // read roots under this test's cache folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void theScreenLoadsTheUrlWithTheAppParametersUnderItsTitle() {
        SecondMainActivity activity = open(page("https://crafts.example/page?id=3").putExtra("params", true).putExtra("title", "My Book")).get();
        // params adds language, and the title is sent as nameinapp with its space form-encoded as
        // a plus.
        assertEquals("https://crafts.example/page?id=3&language=en&nameinapp=My+Book", webView(activity).getLastLoadedUrl());
        assertEquals("My Book", activity.getTitle().toString());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The night background is expected from hour 19 up to hour 6 by the device clock, so the
        // check holds whenever it runs.
        assertEquals(hour >= 19 || hour < 6, webView(activity).getBackgroundColor() == context.getColor(R.color.night_webview_bg));
    }

    @Test
    public void theParametersStartOrContinueTheQueryAndTheNameFollowsAnAmpersand() {
        // Without a query the parameters start one with a question mark.
        assertEquals("https://crafts.example/page?language=en", loaded(page("https://crafts.example/page").putExtra("params", true)));
        // With no title the name sent is Crafts, and it is added only when the URL already has an
        // ampersand: a=1&b=2 gets it, a=1 alone does not.
        assertEquals("https://crafts.example/page?a=1&b=2&nameinapp=Crafts", loaded(page("https://crafts.example/page?a=1&b=2")));
        assertEquals("https://crafts.example/page?a=1", loaded(page("https://crafts.example/page?a=1")));
    }

    @Test
    public void theWheelShowsWhileAPageLoads() {
        SecondMainActivity activity = open(page("https://crafts.example/page")).get();
        View wheel = activity.findViewById(R.id.progress_wheel);
        WebView view = activity.findViewById(R.id.webView_main);
        // The shadow only records loads, so the client's start and finish callbacks are called by
        // hand.
        webView(activity).getWebViewClient().onPageStarted(view, "https://crafts.example/page", null);
        assertEquals(View.VISIBLE, wheel.getVisibility());
        webView(activity).getWebViewClient().onPageFinished(view, "https://crafts.example/page");
        assertEquals(View.GONE, wheel.getVisibility());
    }

    @Test
    public void offlineTheRetryDialogWaitsForTheNetwork() {
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int shown = ShadowDialog.getShownDialogs().size();
        // A tabbed screen shows no dialog while offline, as the unchanged count shows.
        SecondMainActivity tabbed = open(page("https://crafts.example/tab").putExtra("tabbed", true)).get();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        SecondMainActivity activity = open(page("https://crafts.example/page")).get();
        // Offline the wheel stays hidden while the dialog asks for a retry.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progress_wheel).getVisibility());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        HomeAndSearchTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        // Retrying offline loads nothing and replaces the dialog.
        assertEquals(null, webView(activity).getLastLoadedUrl());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        HomeAndSearchTest.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://crafts.example/page", webView(activity).getLastLoadedUrl());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        SecondMainActivity cancelled = open(page("https://crafts.example/page")).get();
        HomeAndSearchTest.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(cancelled.isFinishing());
        // Cancelling another screen's dialog leaves the tabbed one open.
        assertFalse(tabbed.isFinishing());
    }

    @Test
    public void backStepsThroughThePageHistoryOnlyWithBackstack() {
        // backstack=true in the page's query makes back step through the web history instead of
        // closing.
        SecondMainActivity activity = open(page("https://crafts.example/page?backstack=true")).get();
        webView(activity).setCanGoBack(true);
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(1, webView(activity).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        SecondMainActivity plain = open(page("https://crafts.example/page")).get();
        webView(plain).setCanGoBack(true);
        plain.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(0, webView(plain).getGoBackInvocations());
        // Without it, back stops speech and closes the screen even when history exists.
        assertTrue(shadowOf(plain.textToSpeech).isStopped());
        assertTrue(plain.isFinishing());
    }

    @Test
    public void leavingEntersPictureInPictureAndItsButtonsDriveThePlayer() {
        ActivityController<SecondMainActivity> withoutFeature = open(page("https://crafts.example/video"));
        // Without the system feature, pausing does not enter picture-in-picture.
        withoutFeature.pause();
        assertFalse(withoutFeature.get().isInPictureInPictureMode());

        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE, true);
        ActivityController<SecondMainActivity> controller = open(page("https://crafts.example/video"));
        SecondMainActivity activity = controller.get();
        // control_type 1 plays and 2 pauses, each as JavaScript run in the page.
        context.sendBroadcast(new Intent("media_control").putExtra("control_type", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("player.play();", webView(activity).getLastEvaluatedJavascript());
        context.sendBroadcast(new Intent("media_control").putExtra("control_type", 2));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("if(player!=undefined){ player.pause();}", webView(activity).getLastEvaluatedJavascript());
        controller.pause();
        assertTrue(activity.isInPictureInPictureMode());

        ActivityController<SecondMainActivity> next = open(page("https://crafts.example/other"));
        // After a second screen opens and both save state, the one in picture-in-picture finishes
        // and the new one stays, even when it saves again.
        controller.saveInstanceState(new Bundle());
        next.saveInstanceState(new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(next.get().isFinishing());
        next.saveInstanceState(new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(next.get().isFinishing());
    }

    @Test
    public void shareOffersAScreenshotThroughTheFileProvider() throws Exception {
        SecondMainActivity activity = open(page("https://crafts.example/page")).get();
        shadowOf(activity).clickMenuItem(R.id.share_menu);
        // A zero-sized web view gives no capture, so nothing is shared.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Robolectric's web view has no size, so nothing to draw: stand in for the device's capture.
        ((CookbookWebViewFragment) activity.getShownFragment()).webView = new WebView(activity) {
            @Override
            public Bitmap getDrawingCache() {
                return Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
            }
        };
        forgetFileProviderRoots();
        shadowOf(activity).clickMenuItem(R.id.share_menu);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        assertEquals("content://com.ixnonor.crafts.my.package.name.provider/my_images/Image_123.png", image.toString());
        // The PNG is written into the external cache folder the provider exposes.
        assertTrue(new File(context.getExternalCacheDir(), "my_images/Image_123.png").exists());
    }

    @Test
    public void pauseAndDestroyStopThePageAndReleaseItsReceiver() throws Exception {
        ActivityController<SecondMainActivity> controller = open(page("https://crafts.example/page"));
        // Read before destroy so it can be looked for among the registered receivers afterwards.
        BroadcastReceiver receiver = ((CookbookWebViewFragment) controller.get().getShownFragment()).mediaControlReceiver;
        ShadowWebView webView = webView(controller.get());
        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        // Pausing tells the page to stop.
        assertEquals("javascript:stop()", webView.getLastEvaluatedJavascript());
        ((WebView) controller.get().findViewById(R.id.webView_main)).evaluateJavascript("other()", null);
        controller.stop().saveInstanceState(new Bundle()).destroy();
        assertEquals("javascript:stop()", webView.getLastEvaluatedJavascript());
        // LocalBroadcastManager keeps its registrations in a private map; the receiver must be
        // gone from it after destroy.
        Field receivers = LocalBroadcastManager.class.getDeclaredField("mReceivers");
        receivers.setAccessible(true);
        assertFalse(((Map<?, ?>) receivers.get(LocalBroadcastManager.getInstance(context))).containsKey(receiver));
    }
}
