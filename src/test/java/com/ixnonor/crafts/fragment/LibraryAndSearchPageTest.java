/*
 * Robolectric tests of the two bundled web pages hosted by MainActivity, the library on the
 * newHome tab and the universal search on the favorite2 tab. Helpers switch tabs through the
 * bottom navigation, pick the web view that belongs to the shown fragment, and rebuild a
 * fragment's view in place; the tests check the loaded asset URL and its query, the cache mode,
 * link routing, the stored random category, sharing and the offline retry dialog. TestServer
 * serves a two-item category list throughout.
 */
package com.ixnonor.crafts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import audio.books.summaries.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.TestServer;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.favorite.Favorite;
import com.ixnonor.crafts.fragment.newHome.NewHome;

import java.io.InputStream;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LibraryAndSearchPageTest {
    TestServer server;
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        server.bodies.put("/categories", HomeAndSearchTest.categoriesJson(Arrays.asList("Knitting", "Origami")));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static MainActivity open(int tab) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        select(activity, tab);
        return activity;
    }

    static void select(MainActivity activity, int tab) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(tab);
        // Selecting a tab commits a fragment transaction on the main looper; idling runs it before
        // the caller looks up the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView page(MainActivity activity) {
        // Each page lives in its own layout, so the view id depends on which fragment is shown.
        return activity.findViewById(activity.getShownFragment() instanceof NewHome ? R.id.newHome_webView : R.id.search_webView);
    }

    /** Takes the page's view down and builds it again on the same fragment, as a return from the back stack does. */
    static WebView rebuilt(MainActivity activity) {
        Fragment shown = activity.getShownFragment();
        // Detach destroys the view and attach creates it again, each committed at once, so the
        // second URL proves the page is built afresh rather than kept from the old view.
        shown.getParentFragmentManager().beginTransaction().detach(shown).commitNow();
        shown.getParentFragmentManager().beginTransaction().attach(shown).setPrimaryNavigationFragment(shown).commitNow();
        return page(activity);
    }

    static String asset(String name) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            // Decoded with the platform default charset.
            return new String(in.readAllBytes());
        }
    }

    @Test
    public void theLibraryPageLoadsWithTheAppParameters() throws Exception {
        MainActivity activity = open(R.id.newHome);
        assertEquals("file:///android_asset/community/library.html?language=en&appname=com.ixnonor.booksummaries",
                shadowOf(page(activity)).getLastLoadedUrl());
        assertEquals("file:///android_asset/community/library.html?language=en&appname=com.ixnonor.booksummaries",
                shadowOf(rebuilt(activity)).getLastLoadedUrl());
        // By default the page uses cached content before the network.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, page(activity).getSettings().getCacheMode());
        assertEquals(context.getString(R.string.app_name), activity.getTitle().toString());
        assertTrue(asset("community/library.html").contains("dark"));
    }

    @Test
    @Config(qualifiers = "night")
    public void theSearchPageLoadsWithTheAppParametersAndDarkAtNight() throws Exception {
        MainActivity activity = open(R.id.favorite2);
        assertTrue(activity.getShownFragment() instanceof Favorite);
        assertEquals("file:///android_asset/community/searchUniversal.html?language=en&appname=com.ixnonor.booksummaries&dark",
                shadowOf(page(activity)).getLastLoadedUrl());
        assertEquals("file:///android_asset/community/searchUniversal.html?language=en&appname=com.ixnonor.booksummaries&dark",
                shadowOf(rebuilt(activity)).getLastLoadedUrl());
        assertTrue(asset("community/searchUniversal.html").contains("dark"));
    }

    @Test
    public void thePageAfterTheLibraryLoadsFreshOnce() {
        MainActivity activity = open(R.id.newHome);
        select(activity, R.id.articleRead);
        // Leaving the library for articleRead raises forceReload; the next web page then loads
        // with LOAD_DEFAULT and clears it.
        assertTrue(activity.forceReload);
        select(activity, R.id.favorite2);
        assertEquals(WebSettings.LOAD_DEFAULT, page(activity).getSettings().getCacheMode());
        assertFalse(activity.forceReload);
        // Leaving the search page instead of the library sets no flag, so the next visit uses the
        // cache again.
        select(activity, R.id.articleRead);
        select(activity, R.id.favorite2);
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, page(activity).getSettings().getCacheMode());
    }

    @Test
    public void webLinksOpenInTheWebViewScreenAndBundledPagesInPlace() {
        for (int tab : new int[]{R.id.newHome, R.id.favorite2}) {
            MainActivity activity = open(tab);
            WebView page = page(activity);
            // Bundled asset links stay in the page and return false; web links are claimed and
            // open SecondMainActivity with the url extra.
            assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///android_asset/community/library.html"));
            assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://crafts.example/guide"));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(SecondMainActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("https://crafts.example/guide", intent.getStringExtra("url"));
        }
    }

    @Test
    public void theLibraryStoresARandomCategoryAndKeepsItForAnEmptyList() throws Exception {
        open(R.id.newHome);
        // Opening the library leads to two identical category requests; the wait counts them
        // before checking the stored choice.
        assertTrue(TestServer.await(() -> server.requests.stream().filter("/categories?versionCode=1&language=en"::equals).count() == 2));
        assertTrue(TestServer.await(() -> Arrays.asList("Knitting", "Origami").contains(prefs.getString("randomCategory", ""))));
        prefs.edit().putString("randomCategory", "Kept").commit();
        // An empty list gives nothing to pick, so the earlier value must survive.
        server.bodies.put("/categories", "[]");
        open(R.id.newHome);
        assertTrue(TestServer.await(() -> server.requests.size() == 4));
        // A request is logged before its response is handled, so this real pause and idle give the
        // app time to react before the check.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kept", prefs.getString("randomCategory", ""));
    }

    @Test
    public void theLibraryOpensTheSearchScreenAndSharesAScreenshot() throws Exception {
        MainActivity activity = open(R.id.newHome);
        activity.findViewById(R.id.main_fab_voice).performClick();
        // The voice button asks SecondMainActivity to show its search fragment.
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("searchFragment", false));
        shadowOf(activity).clickMenuItem(R.id.share_menu);
        // The test web view has no size, so the first share starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Robolectric's web view has no size, so nothing to draw: stand in for the device's capture.
        ((NewHome) activity.getShownFragment()).webView = new WebView(activity) {
            @Override
            public Bitmap getDrawingCache() {
                return Bitmap.createBitmap(320, 400, Bitmap.Config.ARGB_8888);
            }
        };
        // Must come before the share that builds the content URI for this test's cache folder.
        WebViewScreenTest.forgetFileProviderRoots();
        shadowOf(activity).clickMenuItem(R.id.share_menu);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri image = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The screenshot is named Image_123.png under the my_images root.
        assertEquals("content://com.ixnonor.crafts.my.package.name.provider/my_images/Image_123.png", image.toString());
    }

    @Test
    public void offlineBothPagesWaitBehindTheRetryDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Category fetches fail here, so only the connectivity state drives the dialog.
        server.bodies.clear();
        for (int tab : new int[]{R.id.newHome, R.id.favorite2}) {
            shadowOf(connectivity).setActiveNetworkInfo(null);
            MainActivity activity = open(tab);
            // Offline, no page is loaded until a retry succeeds.
            assertEquals(null, shadowOf(page(activity)).getLastLoadedUrl());
            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            HomeAndSearchTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
            assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
            shadowOf(connectivity).setActiveNetworkInfo(online);
            HomeAndSearchTest.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
            // Once online, the retry loads the bundled page for that tab.
            assertTrue(shadowOf(page(activity)).getLastLoadedUrl().startsWith("file:///android_asset/community/"));
            shadowOf(connectivity).setActiveNetworkInfo(null);
            MainActivity cancelled = open(tab);
            HomeAndSearchTest.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
            // Cancelling the dialog finishes the activity.
            assertTrue(cancelled.isFinishing());
        }
    }
}
