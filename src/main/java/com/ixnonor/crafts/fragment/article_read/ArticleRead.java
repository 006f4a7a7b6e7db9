/*
 * Shows a list of articles fetched as a JSON array, using a copy cached in shared preferences when
 * one exists. When the view is created, the cached text under "jsonval" is parsed and shown at
 * once. fetchArticles then either refreshes the cache in the background or, when there is no
 * cache, downloads the list under a snackbar. Parsing rebuilds the article list in reverse order
 * and hands it to a new adapter, which is attached only when the device is online; otherwise a
 * retry dialog appears, and its Cancel finishes the host activity. The preference keys "jsonval",
 * "jsonvalLength" and "articleSeed" carry state between launches, and the host must be
 * MainActivity because its appConfig builds the request URL.
 */
package com.ixnonor.crafts.fragment.article_read;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.books.summaries.R;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.ixnonor.crafts.AppConfig;
import com.ixnonor.crafts.activity.MainActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleRead extends Fragment  {
    /**
     * Inflated in onCreateView; showArticles and the snackbars depend on it, so it must be set
     * before either runs.
     */
    View rootView;
    /**
     * The package-named preferences file that holds the cached JSON, its entry count and the date
     * of the last write.
     */
    SharedPreferences prefs;
    int screenWidth = 0;
    private RecyclerView recyclerView;
    /**
     * Replaced with a new list on each parse; the adapter built from it holds the same list.
     */
    ArrayList<Article> articles;



    public ArticleRead() {
        // Required empty public constructor
    }

    /**
     * Same pattern as the adapter's dialog, but Retry attaches the given adapter once online, and
     * Cancel finishes the activity, which needs ctx to be an Activity. The dialog is not
     * cancelable, so the user must pick a button; each failed retry builds and shows a new dialog.
     */
    private AlertDialog createRetryDialog(final Context ctx, final RecyclerView RV, final ArticleContentAdapter articleListAdapter) {
        AlertDialog retryDialog = null;
        try {
            retryDialog = new AlertDialog.Builder(ctx)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (isNetworkAvailable(ctx)) {
                                    RV.setAdapter(articleListAdapter);
                                } else {
                                    createRetryDialog(ctx, RV, articleListAdapter).show();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                ((Activity) ctx).finish();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return retryDialog;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_article_read, container, false);
        // prefs must be assigned before parseArticles or fetchArticles runs, since both read it.
        prefs = getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenWidth = displaymetrics.widthPixels;
        // A non-blank cache is parsed and displayed before any network request, so earlier content
        // appears at once.
        String cachedJson  = prefs.getString("jsonval", "");
        if (cachedJson != null) {
            if (!cachedJson.trim().equals("")) {
                parseArticles(cachedJson);
            }
        }
        // Runs whether or not the cache was used; it chooses between a background refresh and a
        // first download itself.
        fetchArticles();
        return rootView;
    }

    /**
     * Attaches the adapter only when online, even when the list came from the cache; offline, it
     * shows the retry dialog instead of the list.
     */
    public void showContent(final Context ctx, final RecyclerView RV, final ArticleContentAdapter articleListAdapter) {
        try {
            if (isNetworkAvailable(ctx)) {
                RV.setAdapter(articleListAdapter);
            } else {
                createRetryDialog(ctx, RV, articleListAdapter).show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showArticles(ArrayList<Article> articles) {
        // Called after every parse, so the recycler view is set up again and given a new adapter
        // each time.
        recyclerView = rootView.findViewById(R.id.articleRecyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The tag "newlyAdded" selects the content-new layouts, with the "first" variant at
        // position 0.
        ArticleContentAdapter articleListAdapter = new ArticleContentAdapter(getActivity(), articles, "newlyAdded");
        showContent(getContext(), recyclerView, articleListAdapter);
    }

    public void parseArticles(String jsonString) {
        // The field is reset first, so if the whole array fails to parse, the list stays empty and
        // nothing is shown.
        articles = new ArrayList<>();
        try {
            JSONArray feedArray = new JSONArray(jsonString);
            for (int i = 0; i < feedArray.length(); i++) {
                JSONObject articleObj = feedArray.getJSONObject(i);
                String author = "";
                int articleId = 0;
                String articleTitle = "";
                String img = "";
                String desc = "";
                // Each field has its own try, so a wrong type only keeps that field's default and
                // the entry is still added. Missing keys default to an empty string, or to 0 for
                // id.
                try {
                    author = articleObj.has("Author") ? articleObj.getString("Author") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    articleId = articleObj.has("id") ? articleObj.getInt("id") : 0;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    articleTitle = articleObj.has("Title") ? articleObj.getString("Title") : "";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // img holds an array, and only its first element is used; an empty array
                    // throws and leaves img empty.
                    img = articleObj.has("img") ? articleObj.getJSONArray("img").getString(0) : "";

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                try {
                    // Read from the "decsription" key; as with img, only the first element of the
                    // array is taken.
                    desc = articleObj.has("decsription") ? articleObj.getJSONArray("decsription").getString(0) : "";

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // newest entries end up at the top of the list
                articles.add(0, new Article(author, articleTitle, articleId, img, desc));
            }
            // For feed entries A, B, C, the list ends up as C, B, A before it is shown.
            showArticles(articles);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same check as the adapter's: true for a connected active network, and also true if the
     * lookup throws.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    public void fetchArticles() {
        // Casting getActivity() requires the fragment to be hosted by MainActivity.
        AppConfig config = ((MainActivity) getActivity()).appConfig;
        String jsonUlt = getContext().getString(R.string.app_article_url) + config.getQueryParams(
                getActivity());
        try {
            // Appends fixed paging parameters, page 1 and num 100, after the query parameters from
            // appConfig.
            jsonUlt = jsonUlt + "&rstream&page=1&num=100";
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A final copy lets both download callbacks use the same URL.
        final String jsonLast = jsonUlt;
        String jsonString = prefs.getString("jsonval", "");
        if (jsonString != null) {
            if (!jsonString.trim().equals("")){
                // cached articles are shown already; refresh them in the background
                try {
                    Ion.with(getContext()).load(jsonLast).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
                        @Override
                        public void onCompleted(Exception e, JsonArray result) {
                            // A null result from a failed request leaves the cache and the shown
                            // list as they are.
                            if (result != null) {
                                try {
                                    Date today = Calendar.getInstance().getTime();
                                    SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
                                    String todayStr = formatter.format(today);
                                    String articleSeed = getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("articleSeed", "");
                                    // The cached text is overwritten once per calendar day, and
                                    // whenever the entry count changes, so it matches the stored
                                    // count. "articleSeed" holds the last write date as
                                    // dd-MMM-yyyy in the default locale.
                                    if (!articleSeed.equals(todayStr) || prefs.getInt("jsonvalLength", 0) != result.size()) {
                                        getContext().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).edit().putString("articleSeed", todayStr).apply();
                                        prefs.edit().putString("jsonval", "" + result).apply();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Only a change in entry count triggers a re-parse: with 40 stored
                                // and 42 received, the list is rebuilt and 42 is stored, while the
                                // same count on a new day rewrites jsonval but keeps the current
                                // list until the next launch.
                                if (prefs.getInt("jsonvalLength", 0) != result.size()) {
                                    parseArticles("" + result);
                                }
                                // The count is stored on every non-null result; the text was
                                // rewritten above when the count changed.
                                prefs.edit().putInt("jsonvalLength", result.size()).apply();
                                Log.d("articleLength", "jsonvalLength: " + result.size());
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Skips the first-download path below, which runs only when the cache is empty.
                return;
            }
        }
        try {
            Snackbar snackbar = null;
            ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            // The mobile and Wi-Fi states only choose the snackbar message; the download below
            // starts either way.
            if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != NetworkInfo.State.CONNECTED && cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED) {
                    // The bar stays until the callback dismisses it.
                    snackbar = Snackbar.make(this.rootView, "Please check your internet connection!", Snackbar.LENGTH_INDEFINITE);

                } else {
                    snackbar = Snackbar.make(this.rootView, "Downloading the content.", Snackbar.LENGTH_INDEFINITE);

                }
            } else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() != NetworkInfo.State.CONNECTED) {
                snackbar = Snackbar.make(this.rootView, "Please check your internet connection!", Snackbar.LENGTH_INDEFINITE);

            } else {
                snackbar = Snackbar.make(this.rootView, "Downloading the content.", Snackbar.LENGTH_INDEFINITE);

            }
            Log.d("jsonurltis", "new json url is : " + jsonLast);
            // Kept final so the callback can dismiss or update the same bar.
            final Snackbar bar = snackbar;
            snackbar.show();
            Ion.with(getContext()).load(jsonLast).asJsonArray().setCallback(new FutureCallback<JsonArray>() {
                @Override
                public void onCompleted(Exception e, JsonArray result) {
                    // Count and text are stored before parsing, so the next launch takes the
                    // cached path. On a null result the snackbar shows the error with a retry.
                    if (result != null) {
                        prefs.edit().putInt("jsonvalLength", result.size()).apply();
                        prefs.edit().putString("jsonval", "" + result).apply();
                        // Parsing goes through showContent, so the bar is dismissed only after the
                        // adapter is set or the retry dialog is up.
                        parseArticles("" + result);
                        if (bar.isShown()) {
                            bar.dismiss();
                        }
                    } else {
                        // The indefinite bar switches to the no-internet text with a Retry action
                        // that calls fetchArticles again; since the cache is still empty, that
                        // takes this path again with a new snackbar.
                        bar.setText(R.string.no_internet).setAction(R.string.retry, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                fetchArticles();
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }



}
