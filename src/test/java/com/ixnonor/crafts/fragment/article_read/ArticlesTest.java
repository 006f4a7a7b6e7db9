/*
 * Robolectric tests for the articles tab of MainActivity, run against a local TestServer whose
 * response bodies each test sets, clears or replaces. The tests check the feed the app stores in
 * shared preferences, the cards in the RecyclerView, the activities that card clicks start and the
 * retry dialogs shown offline. setUp gives each test a new server with a three-entry feed, and
 * tearDown stops it. The helpers build feed JSON, open the tab on a fresh activity, fetch cards by
 * adapter position and search the view tree for a text. Tests seed state such as "jsonval" and the
 * purchase flags by writing straight into the preferences file that the app's behaviour is checked
 * against.
 */
package com.ixnonor.crafts.fragment.article_read;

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
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import audio.books.summaries.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.TestServer;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.fragment.HomeAndSearchTest;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ArticlesTest {
    /**
     * A new server is made in setUp for each test, so request counts and bodies never carry over
     * between tests.
     */
    TestServer server;
    Context context = RuntimeEnvironment.getApplication();
    /**
     * The app reads these preferences too, as the assertions expect, so each test sets up the
     * stored feed and purchase state here before opening the tab.
     */
    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    /**
     * This is captured when the test instance is built, before any test sets the network to null,
     * so offline tests can restore connectivity with setActiveNetworkInfo(online).
     */
    NetworkInfo online = connectivity.getActiveNetworkInfo();

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        // This is the default download. Tests that need a failed download clear bodies, and tests
        // that need other content put a new feed under the same key.
        server.bodies.put("/articles", feed("One", "Two", "Three"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Entries get ids counting from 1, a matching "Author n", an img array holding one empty
     * string and a "decsription" array spelled as the app's parser reads it. For example,
     * feed("A") gives [{"id":1,"Title":"A","Author":"Author 1","img":[""],"decsription":["d"]}],
     * and no titles give "[]".
     */
    static String feed(String... titles) {
        StringBuilder json = new StringBuilder("[");
        for (int i = 0; i < titles.length; i++) {
            // A comma goes only before the second and later entries, so the array stays valid JSON
            // for any count.
            json.append(i > 0 ? "," : "").append("{\"id\":").append(i + 1).append(",\"Title\":\"").append(titles[i])
                    .append("\",\"Author\":\"Author ").append(i + 1).append("\",\"img\":[\"\"],\"decsription\":[\"d\"]}");
        }
        return json.append("]").toString();
    }

    /**
     * This counts only requests whose path and query match this exact text. A change in the
     * parameters the app sends, or in their order, makes the count stay at zero and the waits on
     * it time out.
     */
    long articleRequests() {
        return server.requests.stream().filter("/articles?language=en&rstream&page=1&num=100"::equals).count();
    }

    /**
     * Each call builds a new activity. Idling the main looper runs the tab switch and any posted
     * work, so callers can assert at once.
     */
    static MainActivity openArticles() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.articleRead);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static RecyclerView list(MainActivity activity) {
        return HomeAndSearchTest.laidOut(activity.findViewById(R.id.articleRecyclerView));
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position with no bound holder, so a card
     * that was never laid out fails with a NullPointerException at the caller.
     */
    static ArticleViewHolder card(MainActivity activity, int position) {
        return (ArticleViewHolder) list(activity).findViewHolderForAdapterPosition(position);
    }

    /**
     * This is a depth-first search that matches a TextView only on its whole text, the given view
     * included.
     */
    static boolean showsText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return true;
        }
        // Because the instanceof test sits in the loop condition, a view that is not a group runs
        // no iterations and is never cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void theFirstStartDownloadsStoresAndShowsTheFeedNewestFirst() throws Exception {
        // The delay keeps the response back long enough for the loading text to be checked while
        // it is on screen.
        server.delayMillis = 1000;
        MainActivity activity = openArticles();
        View screen = activity.getWindow().getDecorView();
        assertTrue(showsText(screen, "Downloading the content."));
        // The wait ends only when the feed is both stored and attached to the list. If await gives
        // false, the assertion fails.
        assertTrue(TestServer.await(() -> !prefs.getString("jsonval", "").isEmpty() && list(activity).getAdapter() != null));
        assertEquals(3, prefs.getInt("jsonvalLength", 0));
        assertEquals(3, list(activity).getAdapter().getItemCount());
        // Position 0 shows the last entry of the feed ("Three", id 3), so the list runs newest
        // first.
        assertEquals("Three", card(activity, 0).titleView.getText().toString());
        assertEquals("Author 3", card(activity, 0).authorView.getText().toString());
        assertTrue(TestServer.await(() -> !showsText(screen, "Downloading the content.")));
    }

    @Test
    public void theStoredFeedShowsAtOnceAndIsRewrittenOnceADay() throws Exception {
        // With a two-entry feed stored and the server emptied, the first opening can only show the
        // stored copy.
        prefs.edit().putString("jsonval", feed("Old one", "Old two")).putInt("jsonvalLength", 2).commit();
        server.bodies.clear();
        // Two items, where the emptied server gives none, show that the stored text is parsed
        // without waiting for the network.
        assertEquals(2, list(openArticles()).getAdapter().getItemCount());

        server.bodies.put("/articles", feed("One", "Two", "Three"));
        MainActivity activity = openArticles();
        assertTrue(TestServer.await(() -> list(activity).getAdapter().getItemCount() == 3));
        assertEquals(feed("One", "Two", "Three"), prefs.getString("jsonval", ""));
        // articleSeed holds the day of the last rewrite as dd-MMM-yyyy in the default locale,
        // which is why the expected value is built with the same pattern.
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault()).format(new Date());
        assertEquals(today, prefs.getString("articleSeed", ""));

        // Later the same day, with the same count: neither rewritten nor parsed again.
        server.bodies.put("/articles", feed("New one", "New two", "New three"));
        MainActivity again = openArticles();
        // Three requests are expected: one from the opening with the emptied server, one from the
        // second opening and one from this third opening.
        assertTrue(TestServer.await(() -> articleRequests() == 3));
        // The sleep and idle let any reply handling reach the main thread. Without them the next
        // checks could pass only because no rewrite had run yet.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(feed("One", "Two", "Three"), prefs.getString("jsonval", ""));
        // The card still shows "Three", so the same-day response with an equal count was not
        // parsed again.
        assertEquals("Three", card(again, 0).titleView.getText().toString());

        // The same day with a new count: the text is stored with the count.
        server.bodies.put("/articles", feed("A", "B", "C", "D"));
        MainActivity more = openArticles();
        assertTrue(TestServer.await(() -> list(more).getAdapter().getItemCount() == 4));
        assertEquals(feed("A", "B", "C", "D"), prefs.getString("jsonval", ""));
    }

    @Test
    public void aFailedFirstDownloadOffersARetry() throws Exception {
        // With no body the first download fails. The snackbar with the no_internet text is then
        // the only way to fetch again.
        server.bodies.clear();
        MainActivity activity = openArticles();
        View screen = activity.getWindow().getDecorView();
        assertTrue(TestServer.await(() -> showsText(screen, context.getString(R.string.no_internet))));
        server.bodies.put("/articles", feed("One"));
        // snackbar_action is the Material library's id for the snackbar's button, which the test
        // presses to retry.
        screen.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(TestServer.await(() -> list(activity).getAdapter() != null));
        assertEquals(1, list(activity).getAdapter().getItemCount());
    }

    @Test
    public void anEntryMissingFieldsStillShowsWithItsFirstImage() {
        // parseArticles is called directly, with no server involved. The second JSON entry lands
        // at index 0, which matches the newest-first order of the list.
        ArticleRead articleRead = (ArticleRead) openArticles().getShownFragment();
        articleRead.parseArticles("[{\"Title\":\"Bare\"},{\"id\":7,\"Author\":\"A\",\"img\":[\"first.png\",\"second.png\"]}]");
        Article full = articleRead.articles.get(0);
        Article bare = articleRead.articles.get(1);
        // Only the first element of img is kept as the image.
        assertEquals("first.png", full.getImage());
        assertEquals(7, full.getId());
        assertEquals("Bare", bare.getTitle());
        // Missing Author and img give empty strings, and a missing id gives 0.
        assertEquals("", bare.getAuthor());
        assertEquals("", bare.getImage());
        assertEquals(0, bare.getId());
    }

    @Test
    public void onlyTheFirstTwoCardsAreFreeWithoutAPurchase() throws Exception {
        // No purchase flag is set. Adapter positions 0 and 1 hold ids 3 and 2, and position 2
        // holds id 1.
        prefs.edit().putString("jsonval", feed("One", "Two", "Three")).commit();
        MainActivity activity = openArticles();
        assertEquals(View.INVISIBLE, card(activity, 0).lockIcon.getVisibility());
        assertEquals(View.INVISIBLE, card(activity, 1).lockIcon.getVisibility());
        assertEquals(View.VISIBLE, card(activity, 2).lockIcon.getVisibility());
        assertEquals(View.VISIBLE, card(activity, 2).premiumBadge.getVisibility());
        // The locked card still gets a drawable, even though every img in the feed is an empty
        // string.
        assertTrue(card(activity, 2).imageView.getDrawable() != null);

        // sixMonthSubscribed on its own is enough to unlock every card.
        prefs.edit().putBoolean("sixMonthSubscribed", true).commit();
        MainActivity premium = openArticles();
        assertEquals(View.INVISIBLE, card(premium, 2).lockIcon.getVisibility());
        assertEquals(View.INVISIBLE, card(premium, 2).premiumBadge.getVisibility());
    }

    @Test
    public void aFreeCardOpensTheArticleAndALockedOneOffersPremium() throws Exception {
        prefs.edit().putString("jsonval", feed("One", "Two", "Three")).commit();
        MainActivity activity = openArticles();
        // Position 1 is id 2 in the newest-first list, so the started URL ends in id=2.
        card(activity, 1).cardView.performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), article.getComponent().getClassName());
        assertTrue(article.getStringExtra("url").endsWith("readingRoom.html?id=2"));

        card(activity, 2).cardView.performClick();
        Intent offer = shadowOf(activity).getNextStartedActivity();
        // A locked card may either open OnBoardingMainActivity directly or reopen MainActivity
        // with fromOneTimeArticle. In the second case, the positive button of that activity's
        // dialog leads on, and the test accepts both routes.
        if (offer.getComponent().getClassName().equals(MainActivity.class.getName())) {
            assertTrue(offer.getBooleanExtra("fromOneTimeArticle", false));
            MainActivity offered = Robolectric.buildActivity(MainActivity.class, offer).setup().get();
            HomeAndSearchTest.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
            offer = shadowOf(offered).getNextStartedActivity();
        }
        assertEquals(OnBoardingMainActivity.class.getName(), offer.getComponent().getClassName());
        assertEquals("fromCardView", offer.getStringExtra("fromCardView"));
        // Taking up the offer grants nothing on its own; the purchase flags stay false.
        assertFalse(prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false));

        // Once purchased is set, position 2 opens the entry with id 1.
        prefs.edit().putBoolean("purchased", true).commit();
        card(activity, 2).cardView.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("readingRoom.html?id=1"));
    }

    @Test
    public void offlineTheListAndTheCardsWaitBehindRetryDialogs() throws Exception {
        prefs.edit().putString("jsonval", feed("One", "Two", "Three")).commit();
        // With no active network, the list gets no adapter even though a feed is stored. A dialog
        // is shown instead.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = openArticles();
        RecyclerView list = activity.findViewById(R.id.articleRecyclerView);
        assertNull(list.getAdapter());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        HomeAndSearchTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        // A retry while still offline closes the old dialog and shows a new one, and the list
        // still has no adapter.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(list.getAdapter());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        HomeAndSearchTest.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        // Once the network is back, a retry fills the list from the stored feed with no further
        // wait.
        assertEquals(3, list.getAdapter().getItemCount());

        shadowOf(connectivity).setActiveNetworkInfo(null);
        // An offline card click starts nothing. The positive button of the retry dialog, pressed
        // once online, starts the article for the card's id: position 0 is id 3.
        card(activity, 0).cardView.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        HomeAndSearchTest.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(shadowOf(activity).getNextStartedActivity().getStringExtra("url").endsWith("readingRoom.html?id=3"));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity other = openArticles();
        // Choosing the negative button of the offline dialog finishes the activity.
        HomeAndSearchTest.click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }
}
