/*
 * Robolectric tests of the home grid and the search screen against TestServer, which serves a JSON
 * list of categories at /categories. Each test starts from a reset static flag and a fresh server,
 * launches MainActivity, and usually waits until the fetched JSON reaches the app database before
 * checking the grid, preferences, logs, dialogs and started intents. Helpers build the categories
 * JSON, lay a RecyclerView out so its holders are bound, read a bound item's name and click a
 * dialog button; categoriesJson and click are reused by the other test classes in this package.
 */
package com.ixnonor.crafts.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.books.summaries.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnonor.crafts.TestServer;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.banner.BannerItem;
import com.ixnonor.crafts.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HomeAndSearchTest {
    /**
     * The blank entry and the lower-case premium still count in the grid, while neither they nor
     * Featured appear among the search suggestions.
     */
    static final List<String> NAMES = Arrays.asList("Featured", "Knitting", " ", "premium", "Origami", "Beading",
            "Candles", "Pottery", "Embroidery", "Woodwork", "Quilting", "Macrame", "Painting", "Calligraphy",
            "Jewellery", "Gift Wrapping");
    TestServer server;
    Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // A static field outlives each activity, so it is reset to give every test the same
        // starting state.
        HomeBannerFragment.categoriesLoaded = false;
        server = new TestServer();
        server.bodies.put("/categories", categoriesJson(NAMES));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static String categoriesJson(List<String> names) {
        StringBuilder json = new StringBuilder("[");
        for (String name : names) {
            // The comma goes before every item but the first: right after the opening bracket the
            // length is 1, so for Saved, Knitting the first item gets none and the second gets
            // one.
            json.append(json.length() > 1 ? "," : "").append("{\"category\":\"").append(name)
                    .append("\",\"imgurl\":\"\",\"deeplinkurl\":\"https://crafts.example/").append(name.trim()).append("\"}");
        }
        return json.append("]").toString();
    }

    static RecyclerView grid(MainActivity activity) {
        return laidOut(activity.findViewById(R.id.recyclerView));
    }

    /** Lays the list out on a tall screen, so that its items are bound. */
    public static RecyclerView laidOut(RecyclerView list) {
        // EXACTLY specs force a 1080 by 4000 pixel box; without a measure and layout pass no
        // holders are bound and nameAt would find none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static String nameAt(RecyclerView grid, int position) {
        return ((TextView) grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.banner_name)).getText().toString();
    }

    public static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Running queued main-looper work lets the click's effects, such as a new dialog, appear
        // before the caller looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    MainActivity startHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait's result is ignored; tests that need the JSON assert on it themselves.
        TestServer.await(() -> new database(context).getHomeJson() != null);
        return activity;
    }

    @Test
    public void homeFetchesSavesAndShowsTheCategories() throws Exception {
        MainActivity activity = startHome();
        // The first request carries versionCode and language as query parameters.
        assertEquals("/categories?versionCode=1&language=en", server.requests.get(0));
        RecyclerView grid = grid(activity);
        assertEquals(NAMES.size(), grid.getAdapter().getItemCount());
        GridLayoutManager.SpanSizeLookup spans = ((GridLayoutManager) grid.getLayoutManager()).getSpanSizeLookup();
        // Positions 0 and 3 take the full two-span width, and positions 1 and 2 share a row.
        assertEquals(Arrays.asList(2, 1, 1, 2), Arrays.asList(spans.getSpanSize(0), spans.getSpanSize(1), spans.getSpanSize(2), spans.getSpanSize(3)));
        assertEquals("Featured", nameAt(grid, 0));
        assertEquals("Knitting", nameAt(grid, 1));
        // The raw server body is stored unchanged.
        assertEquals(categoriesJson(NAMES), new database(context).getHomeJson());
        String random = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).getString("randomCategory", null);
        assertTrue(NAMES.contains(random));
        // The screen view is reported as a log line under tag GAv4 naming the Home page as Loaded.
        assertTrue(ShadowLog.getLogsForTag("GAv4").stream().anyMatch(log -> log.msg.contains("Home page") && log.msg.contains("Loaded")));
    }

    @Test
    public void theSavedGridShowsBeforeTheFetch() throws Exception {
        // The JSON is saved under main before launch and the server then answers 404, so two items
        // can only come from the database.
        new database(context).saveJson(categoriesJson(Arrays.asList("Saved", "Knitting")), "main");
        server.bodies.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = grid(activity);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Saved", nameAt(grid, 0));
    }

    @Test
    public void aFailedFirstFetchDropsTheOverlayAndOffersARetry() throws Exception {
        server.bodies.clear();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A failed first fetch must hide the progress overlay; the snackbar action is then the
        // retry.
        assertTrue(TestServer.await(() -> activity.findViewById(R.id.progressView).getVisibility() == View.GONE));
        server.bodies.put("/categories", categoriesJson(NAMES));
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(TestServer.await(() -> new database(context).getHomeJson() != null));
        assertEquals(NAMES.size(), grid(activity).getAdapter().getItemCount());
    }

    @Test
    public void preferenceFavouritesMergeIntoTheDatabaseByUpperCasedName() throws Exception {
        database db = new database(context);
        BannerItem saved = new BannerItem();
        saved.setName("Origami");
        saved.setLink("from database");
        // The database already holds ORIGAMI, keyed upper case, with its own link, while
        // preferences hold knitting and origami in lower case; after start KNITTING is added, the
        // database's origami keeps its link instead of being duplicated or replaced, and favslist
        // is rewritten with the two merged items.
        db.addFavorite("ORIGAMI", saved);
        BannerItem knitting = new BannerItem();
        knitting.setName("knitting");
        BannerItem origami = new BannerItem();
        origami.setName("origami");
        origami.setLink("from preferences");
        context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("favslist", new Gson().toJson(Arrays.asList(knitting, origami))).commit();
        startHome();
        assertTrue(db.containsFavorite("KNITTING"));
        assertEquals(2, db.getFavorites().size());
        assertTrue(db.getFavorites().stream().anyMatch(item -> "from database".equals(item.getLink())));
        ArrayList<BannerItem> written = new Gson().fromJson(context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("favslist", null), new TypeToken<ArrayList<BannerItem>>() {}.getType());
        assertEquals(2, written.size());
    }

    @Test
    public void offlineTheGridWaitsBehindTheRetryDialog() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network counts as offline; the original info is kept to go back online
        // later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity activity = startHome();
        RecyclerView grid = activity.findViewById(R.id.recyclerView);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertNull(grid.getAdapter());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Retrying while still offline shows a fresh dialog and still builds no grid.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        assertNull(grid.getAdapter());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        click(again, DialogInterface.BUTTON_POSITIVE);
        assertEquals(NAMES.size(), grid.getAdapter().getItemCount());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        MainActivity other = startHome();
        // The negative button closes the screen.
        click((AlertDialog) ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(other.isFinishing());
    }

    @Test
    public void aBannerTapOpensItsLinkTitledWithItsName() throws Exception {
        MainActivity activity = startHome();
        // Position 1 is Knitting; its link and name travel as the url and title extras.
        grid(activity).findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SecondMainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://crafts.example/Knitting", intent.getStringExtra("url"));
        assertEquals("Knitting", intent.getStringExtra("title"));
    }

    @Test
    public void theVoiceButtonOpensTheSearchOverTheSuggestions() throws Exception {
        MainActivity activity = startHome();
        activity.findViewById(R.id.main_fab_voice).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SecondMainActivity second = Robolectric.buildActivity(SecondMainActivity.class, intent).setup().get();
        SearchFragment search = (SearchFragment) second.getShownFragment();
        // Featured, the blank name and premium are not offered; the list is in plain String order,
        // capitals before lower case, and its lower-case entries come from outside NAMES.
        List<String> all = Arrays.asList("Beading", "Calligraphy", "Candles", "Embroidery", "Gift Wrapping", "Jewellery",
                "Knitting", "Macrame", "Origami", "Painting", "Pottery", "Quilting", "Woodwork",
                "beading", "knitting", "origami", "paper flowers");
        assertEquals(all, search.filteredItems);
        RecyclerView results = second.findViewById(R.id.recyclerView);
        assertEquals(all.size(), results.getAdapter().getItemCount());
        EditText box = second.findViewById(R.id.search_box);
        // Matching ignores case: KNIT keeps both Knitting and knitting.
        box.setText("KNIT");
        assertEquals(Arrays.asList("Knitting", "knitting"), search.filteredItems);
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals(View.GONE, second.findViewById(R.id.noresults).getVisibility());
        // With no match the list empties and the noresults view shows; clearing the box restores
        // every entry.
        box.setText("zzz");
        assertEquals(0, results.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, second.findViewById(R.id.noresults).getVisibility());
        box.setText("");
        assertEquals(all.size(), results.getAdapter().getItemCount());
    }
}
