/*
 * Shows the home screen as a grid of category banners, filled first from JSON cached in the app
 * database and then from a network request to the home URL. onCreateView sets up the views and
 * builds from the cache, then calls fetchBanners, whose success handler may rebuild through
 * buildBanners and save the new JSON. buildBanners turns each JSON entry into a BannerItem, picks
 * a grid layout, attaches a BannerAdapter once a network check passes, and refreshes the
 * activity's search suggestions. It then merges favorites kept in SharedPreferences into the
 * database and writes the database list back to preferences. The fields lastJson, listLoaded and
 * progressView carry state between the cache build, the network callbacks and the lifecycle
 * methods.
 */
package com.ixnonor.crafts.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import audio.books.summaries.R;

import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.AppConfig;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;
import com.ixnonor.crafts.banner.BannerItem;
import com.ixnonor.crafts.banner.BannerAdapter;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;

import org.json.JSONArray;

public class HomeBannerFragment extends Fragment {
    /**
     * Inflated once and kept, so when the fragment's view is created again the same tree is
     * returned without running the setup a second time.
     */
    View rootView;
    RecyclerView recyclerView;
    int screenWidth;
    /**
     * Positions in the final item list that get an ad placeholder instead of a category;
     * onCreateView resets it to an empty list.
     */
    ArrayList<Integer> adIndexes = new ArrayList<>();
    AdView adView;
    BannerAdapter adapter = null;
    public FloatingActionButton voiceFab;
    private View progressView;
    LinearLayout slidingLayout;
    boolean adsEnabled;
    /**
     * Static, so it is shared by every instance in the process; once one fetch has rebuilt the
     * list from changed JSON, later non-first fetches skip that case.
     */
    static boolean categoriesLoaded;
    /**
     * The home JSON last read back from the database; fetchBanners compares new responses against
     * it to decide whether to rebuild.
     */
    String lastJson = "";
    AppConfig appController;
    int memoryClass;
    /**
     * Set at the end of every buildBanners call; onFailure and onResume use it to tell whether a
     * list has already been shown.
     */
    boolean listLoaded = false;
    /**
     * How many extra slots buildBanners adds for ad placeholders; it must equal the number of
     * adIndexes entries that fall inside the final list.
     */
    int extraItemCount = 3;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try{
            setHasOptionsMenu(true);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Setup only runs when there is no cached view; a second onCreateView call returns the
        // earlier view unchanged.
        if (rootView == null) {

            rootView = inflater.inflate(
                    R.layout.sliding_fragemnt_adapter, container,
                    false);
            try{
                slidingLayout  = rootView.findViewById(R.id.slidingLinear);
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                Bundle params = new Bundle();
                // Logs the chosen language from the package-named preferences, falling back to
                // "en" when none has been stored.
                params.putString("language", getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset", "en"));
                FirebaseAnalytics.getInstance(getActivity()).logEvent("homePageLoaded", params);

            } catch (Exception e) {
                e.printStackTrace();
            }

            try{
                // Reuses the activity's AppConfig when the host is a MainActivity that has one; a
                // failed cast or a null value falls back to a new AppConfig built from the
                // activity alone.
                appController = ((MainActivity)getActivity()).appConfig;
                if(appController == null){
                    appController = new AppConfig(getActivity(), null, null);
                }
            }catch (Exception e){
                appController = new AppConfig(getActivity(), null, null);
            }
            try{
                progressView = rootView.findViewById(R.id.progressView);
                progressView.setVisibility(View.GONE);
                // The empty listener makes the overlay clickable, so taps land on it and do not
                // reach the views underneath while it is visible.
                progressView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                voiceFab = rootView.findViewById(R.id.main_fab_voice);
                // Packages whose name contains "kids" get no voice button; the others show it and
                // open SecondMainActivity with searchFragment set to true.
                if(getActivity().getPackageName().contains("kids")){
                    voiceFab.hide();
                }else{
                    voiceFab.show();

                }
                voiceFab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try{
                            Intent intent = new Intent(getActivity(), SecondMainActivity.class);
                            intent.putExtra("searchFragment", true);
                            getActivity().startActivity(intent);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                recyclerView = rootView.findViewById(R.id.recyclerView);
                int noColumn = 2;
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), noColumn);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        try {
                            // Every third position spans both columns: positions 0, 3 and 6 are
                            // full width, while 1 and 2, and 4 and 5, sit side by side.
                            if (position % 3 == 0) {
                                return 2;
                            } else {
                                return 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 1;
                        }
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
            }catch (Exception e){
                e.printStackTrace();
            }
            BannerItem item = null;
            try {
                item = (BannerItem) getArguments().getSerializable("effectObject");
            } catch (Exception e) {

            }
            try {
                adsEnabled = AppConfig.checkAdsEnabled(getActivity(), true);
                // With no extra slots and no ad indexes, buildBanners inserts no placeholders, so
                // the adapter gets exactly the parsed categories in JSON order.
                extraItemCount = 0;
                adIndexes = new ArrayList<>();

            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();

                // From API 17 the real metrics are used, which count the full display size
                // including system decorations; older versions fall back to the app-usable size.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                } else {
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                }
                // Stays 0 if the lookup fails, which would make every derived banner size in
                // buildBanners 0.
                screenWidth = displayMetrics.widthPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ActivityManager am = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
                // The per-app heap limit in megabytes, passed on to the adapter.
                memoryClass = am.getMemoryClass();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // The overlay stays up until buildBanners hides it; if neither the cache nor the
                // network produces a list, only onFailure's Snackbar path hides it.
                progressView.setVisibility(View.VISIBLE);
                String homeUrl = getString(R.string.homeurl);

                //create json from local database
                JSONArray jsonArray = null;
                try {
                    // A missing or unparsable cached JSON leaves jsonArray null, so nothing is
                    // built from the cache and the screen waits for the network.
                    lastJson = appController.database.getHomeJson();
                    jsonArray = new JSONArray(lastJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (jsonArray != null) {
                    buildBanners(jsonArray, "category");
                }

                // firstLoad is false here, so the response only triggers a rebuild under the
                // comparison rules in fetchBanners.
                fetchBanners(homeUrl + "?versionCode=" + AppConfig.versionCode + appController.getAdditionalParams(getActivity()), false);


                try {
                    AppConfig.trackEvent("Home page", "Loaded", AppConfig.tracker, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                AppConfig.trackEvent("Sliding page", "created", AppConfig.tracker, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

            adView = rootView.findViewById(R.id.adView);


        }

        return rootView;

    }

    /**
     * Attaches the adapter only when a network is reported as connected; otherwise it shows the
     * blocking dialog, even when the adapter was built from cached JSON.
     */
    public void showAdapterOrError(final Context context, final RecyclerView recyclerView, final BannerAdapter adapter) {
        try {
            if (isNetworkAvailable(context)) {
                recyclerView.setAdapter(adapter);
            } else {
                createNoConnectionDialog(context, recyclerView, adapter).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a dialog the user cannot dismiss by tapping outside or pressing back. Retry checks
     * the network again and either attaches the adapter or shows a fresh dialog, so it repeats
     * until a connection appears. Cancel finishes the activity, which needs the context to be an
     * Activity. Returns null if building fails, so the caller's show() then throws and is caught
     * there.
     */
    private AlertDialog createNoConnectionDialog(final Context context, final RecyclerView recyclerView, final BannerAdapter adapter) {
        AlertDialog dialog = null;
        try {
            dialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try{
                                if (isNetworkAvailable(context)) {
                                    recyclerView.setAdapter(adapter);
                                }else{
                                    createNoConnectionDialog(context, recyclerView, adapter).show();
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try{
                                ((Activity)context).finish();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    })
                    .create();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dialog;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try{
            // Hides four items assumed to be in the activity's menu; if one is missing the null
            // lookup throws and the items after it keep their visibility.
            menu.findItem(R.id.action_next).setVisible(false);
            menu.findItem(R.id.turn_off).setVisible(false);
            menu.findItem(R.id.share_menu).setVisible(false);
            menu.findItem(R.id.settings_menu).setVisible(false);
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Requests the home JSON through the shared AppConfig HTTP client. The url and firstLoad are
     * captured so the retry action can repeat the same call.
     */
    void fetchBanners(final String url, final Boolean firstLoad) {
        try {

            appController.getHttpClient().get(getContext(), url, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(
                        int statusCode,
                        Header[] headers, byte[] responseString) {
                    JSONArray jsonArray = null;
                    try {
                        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);

                        String json = new String(responseString);
                        jsonArray = new JSONArray(json);
                        try {
                            int size = jsonArray.length();
                            Random r = new Random();
                            // Picks one category at random and stores it as randomCategory; for a
                            // 10-entry array the index is 0 to 9. If that fails it stores the
                            // first entry's category, and an empty array throws again, which the
                            // outer catch absorbs so nothing is rebuilt.
                            int randomIndex = r.nextInt(size);
                            sharedPreferences.edit().putString("randomCategory", jsonArray.getJSONObject(randomIndex).getString("category")).apply();
                        } catch (Exception e) {
                            sharedPreferences.edit().putString("randomCategory", jsonArray.getJSONObject(0).getString("category")).apply();

                            e.printStackTrace();
                        }
                        // A first load always rebuilds and saves. Otherwise, since && binds
                        // tighter than ||, it rebuilds when nothing was cached, or when the JSON
                        // differs from the cache and no instance has yet rebuilt from changed
                        // data.
                        if (firstLoad) {
                            buildBanners(jsonArray, "category");
                            appController.database.saveJson(json, "main");
                            // lastJson is read back from the database instead of taking json
                            // directly, so it matches whatever the database stored.
                            lastJson = appController.database.getHomeJson();
                            Log.d("json new", "loadfailed");
                        } else if (lastJson == null || lastJson.isEmpty()
                                || !json.equals(lastJson) && !categoriesLoaded) {
                            categoriesLoaded = true;
                            buildBanners(jsonArray, "category");
                            appController.database.saveJson(json, "main");
                            lastJson = appController.database.getHomeJson();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseString, Throwable throwable) {
                    // With nothing built yet, the overlay is dropped and the request can be retried.
                    try {
                        // Once any list has been built, a failed request is ignored and the cached
                        // banners stay on screen.
                        if (!listLoaded) {
                            progressView.setVisibility(View.GONE);
                            Snackbar.make(rootView, R.string.no_internet, Snackbar.LENGTH_INDEFINITE).setAction(R.string.retry, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    progressView.setVisibility(View.VISIBLE);
                                    // Retries with the same URL and firstLoad flag, so a retried
                                    // request follows the same rebuild rules as the first one.
                                    fetchBanners(url, firstLoad);
                                }
                            }).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Serializes the list with Gson under "favslist"; apply() commits the change in memory at once
     * and writes it to disk in the background.
     */
    public void saveFavorites(ArrayList<BannerItem> favorites) {
        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Gson gson = new Gson();
            String json = gson.toJson(favorites);
            editor.putString("favslist", json);
            editor.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the adapter from scratch on every call, replacing any earlier one; the type
     * argument is not read.
     */
    void buildBanners(JSONArray jsonArray, String type) {


        try {
            ((MainActivity) getActivity()).searchSuggestions = new ArrayList<>();

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ArrayList<BannerItem> temp = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                BannerItem bannerItem = new BannerItem();
                try {
                    // Name and category both come from the "category" key; a missing key leaves
                    // both unset but the item is still added.
                    bannerItem.setName(jsonArray.getJSONObject(i).getString("category"));
                    bannerItem.setCategory(jsonArray.getJSONObject(i).getString("category"));
                    // The first entry is never offered as a suggestion, and neither are blank
                    // categories or one named "premium".
                    if (i > 0) {
                        if (!jsonArray.getJSONObject(i).getString("category").trim().isEmpty()) {
                            if (!jsonArray.getJSONObject(i).getString("category").trim().equals("premium")) {
                                ((MainActivity) getActivity()).searchSuggestions.add(jsonArray.getJSONObject(i).getString("category"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // The same "imgurl" value serves as both the full image and the thumbnail.
                    bannerItem.setImageUrl(jsonArray.getJSONObject(i).getString("imgurl"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bannerItem.setThumbUrl(jsonArray.getJSONObject(i).getString("imgurl"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bannerItem.setStartColor("#24C6DC");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    bannerItem.setEndColor("#514A9D");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // Items without a "deeplinkurl" get an empty link rather than none.
                    bannerItem.setLink(jsonArray.getJSONObject(i).getString("deeplinkurl"));
                } catch (Exception e) {
                    bannerItem.setLink("");
                }

                temp.add(bannerItem);


            }

            // Tablet screens, marked by screenType "t", always get the two-column grid with
            // full-width rows at every third position.
            if (AppConfig.screenType != null && AppConfig.screenType.equals("t")) {
                int noColumn = 2;
                GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), noColumn);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        try {
                            if (position % 3 == 0) {
                                return 2;
                            } else {
                                return 1;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return 1;
                        }
                    }
                });
                recyclerView.setLayoutManager(layoutManager);
                // Sizes are fractions of the screen width: at 1080 px wide, padding and margin are
                // 43 px each, width is 540 and height is 1080.
                int padding = (int) (screenWidth * 0.04f);
                int margin = (int) (screenWidth * 0.04f);
                int width = (int) (screenWidth * 0.5);
                int height = screenWidth;

                ArrayList<BannerItem> itemsList = new ArrayList<>();
                int tempsize = 0;
                // Merges ads into the list: for 4 categories, one extra slot and adIndexes {2},
                // the result is c0, c1, ad, c2, c3. Ad slots that lie outside the loop range are
                // never created, and the extra count must match them or temp.get runs past the
                // end.
                for (int i = 0; i < temp.size() + extraItemCount; i++) {
                    BannerItem item = new BannerItem();
                    if (adIndexes.contains(i)) {
                        try {
                            item.setName("ad");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            item.setStartColor("#606c88");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {

                            item.setEndColor("#3f4c6b");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {

                            item.setLink("facebook");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            item.setCategory("ad");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // tempsize advances only on category slots, so the categories keep their
                        // JSON order around the ads.
                        item = temp.get(tempsize);
                        tempsize++;
                    }
                    itemsList.add(item);

                }


                adapter = new BannerAdapter(itemsList, width, height, padding, margin,
                        adIndexes, loadRegularTypeface(getContext()), loadBoldTypeface(getContext()), adsEnabled, memoryClass,
                        getResources(), getActivity().getPackageName(), getActivity(), null, progressView, true, recyclerView);
                // The adapter gets the overlay and RecyclerView too, so it can work with them
                // directly.
                showAdapterOrError(getContext(), recyclerView, adapter);

            } else {
                GridLayoutManager layoutManager;
                // Phones use the mixed two-column grid only for more than 15 categories; 15 or
                // fewer show as a single full-width column.
                if (temp.size() > 15) {
                    int noColumn = 2;
                    layoutManager = new GridLayoutManager(getActivity(), noColumn);
                    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            try {
                                if (position % 3 == 0) {
                                    return 2;
                                } else {
                                    return 1;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return 1;
                            }
                        }
                    });
                } else {
                    int noColumn = 1;
                    layoutManager = new GridLayoutManager(getActivity(), noColumn);
                }

                recyclerView.setLayoutManager(layoutManager);
                int padding = (int) (screenWidth * 0.04f);
                int margin = (int) (screenWidth * 0.04f);
                int width = (int) (screenWidth * 0.5);
                int height = screenWidth;
                ArrayList<BannerItem> itemsList = new ArrayList<>();
                int tempsize = 0;
                // Same merge of ad placeholders and categories as in the tablet branch.
                for (int i = 0; i < temp.size() + extraItemCount; i++) {
                    BannerItem item = new BannerItem();
                    if (adIndexes.contains(i)) {
                        try {
                            item.setName("ad");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            item.setStartColor("#606c88");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {

                            item.setEndColor("#3f4c6b");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {

                            item.setLink("facebook");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            item.setCategory("ad");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        item = temp.get(tempsize);
                        tempsize++;
                    }

                    itemsList.add(item);
                }


                adapter = new BannerAdapter(itemsList, width, height, padding, margin,
                        adIndexes, loadRegularTypeface(getContext()), loadBoldTypeface(getContext()), adsEnabled, memoryClass,
                        getResources(), getActivity().getPackageName(), getActivity(), null, progressView, true, recyclerView);
                showAdapterOrError(getContext(), recyclerView, adapter);

            }


            // Scrolling down (dy > 0) hides the voice button and scrolling up shows it again; a
            // zero dy leaves it as it is.
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    try {
                        if (dy > 0) {
                            voiceFab.hide();
                        } else if (dy < 0) {
                            voiceFab.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            // Skipped if an earlier step threw, in which case the overlay stays visible.
            progressView.setVisibility(View.GONE);
            // for some apps, the app's keyword list is appended to the activity's search suggestions
            try {
                if (getActivity().getPackageName().equals("com.ixnonor.hairstyles") || getActivity().getPackageName().equals("com.ixnonor.crafts")
                        || getActivity().getPackageName().equals("com.ixnonor.beautyvideos")
                ) {
                    // Three specific package names each map to their own comma-separated keyword
                    // resource; a package matching none leaves res at 0 and adds nothing.
                    int res = 0;
                    if(getActivity().getPackageName().equals("com.ixnonor.hairstyles"))
                        res = R.string.keywords_hairstyles;
                    else if(getActivity().getPackageName().contains("com.ixnonor.crafts"))
                        res = R.string.keywords_crafts;
                    else if(getActivity().getPackageName().contains("com.ixnonor.beautyvideos"))
                        res = R.string.keywords_beauty;

                    if(res != 0) {
                        String keywords = getString(res);
                        String[] arrOfStr = keywords.split(",");
                        ArrayList<String> keywordsArrayList = new ArrayList<String>();
                        keywordsArrayList.addAll(Arrays.asList(arrOfStr));

                        // The two lists are sorted apart and then joined, so the result is two
                        // sorted runs: suggestions [b, d] and keywords [a, c] give [b, d, a, c].
                        // Keywords are not trimmed, so "a, c" yields " c".
                        Collections.sort(((MainActivity) getActivity()).searchSuggestions);
                        Collections.sort(keywordsArrayList);
                        ((MainActivity) getActivity()).searchSuggestions.addAll(keywordsArrayList);
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set outside the try, so it becomes true even when building failed, which then stops
        // onFailure from offering a retry.
        listLoaded = true;


        try{
            // Brings favorites saved in preferences into the database: entries already in the
            // database list, by BannerItem equality, are dropped first. The rest are added keyed
            // by the upper-cased name when no favorite with that key exists yet.
            ArrayList<BannerItem> favoritesList = appController.database.getFavorites();
            ArrayList<BannerItem> tempList = loadFavorites();
            if (tempList != null && tempList.size() > 0) {
                try {
                    for (int i = 0; i < tempList.size(); i++) {
                        if (favoritesList.contains(tempList.get(i))) {
                            tempList.remove(i);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                for (BannerItem favoriteitem : tempList) {
                    if (!appController.database.containsFavorite((favoriteitem.getName()
                            .toUpperCase()))) {
                        appController.database.addFavorite((favoriteitem.getName().
                                toUpperCase()), favoriteitem);
                    }
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        try{
            Log.d("thelistis", appController.database.getFavorites() != null ? "top " + appController.database.getFavorites() : "null value ");
            // Writes the database list back to preferences, so "favslist" matches the database
            // after each build.
            saveFavorites(appController.database.getFavorites());
            Log.d("thelistis", "bottom ");
        }catch (Exception e){
            e.printStackTrace();
        }





    }

    @Override
    public void onDestroyView() {
        // Hides the overlay and closes the activity's loading dialog if it is still showing, so
        // neither stays up after the view is gone.
        try {
            progressView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (((MainActivity) getActivity()).loadingDialog != null
                    && ((MainActivity) getActivity()).loadingDialog.isShowing()) {
                ((MainActivity) getActivity()).loadingDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }

    /**
     * Reports true when the active network is connected. If the lookup itself throws it also
     * returns true, so callers then attach the adapter.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;

    }

    /**
     * Returns null when the font asset cannot be loaded; the adapter receives that null as is.
     */
    public Typeface loadBoldTypeface(Context context) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Black_2.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tf;
    }

    public Typeface loadRegularTypeface(Context context) {
        Typeface tf = null;
        try {
            tf = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tf;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        try {
            // Hides the overlay on return only when a list has already been built; before that it
            // stays up until a build or a failed fetch.
            if (listLoaded) {
                progressView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onResume();
    }

    /**
     * Returns the list saved under "favslist", or null when nothing is stored, since Gson gives
     * null for a null string, or when reading fails.
     */
    public ArrayList<BannerItem> loadFavorites() {
        try {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = sharedPreferences.getString("favslist", null);
            Type type = new TypeToken<ArrayList<BannerItem>>() {
            }.getType();
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
