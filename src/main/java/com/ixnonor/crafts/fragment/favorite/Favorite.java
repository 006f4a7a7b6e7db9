/*
 * Shows a search page from the app's bundled assets in a WebView, or a retry dialog when no
 * network is up. onViewCreated tints the status bar and calls checkConnectionAndLoad, which either
 * runs loadSearchPage or shows a dialog whose retry button repeats the same check. loadSearchPage
 * builds the page URL from the activity's AppConfig, the night-mode setting and the activity's
 * forceReload flag, which it clears after use, then logs an analytics event. searchUrl is kept
 * between loads, so its query part is cut off and rebuilt on every load.
 */
package com.ixnonor.crafts.fragment.favorite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import audio.books.summaries.R;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixnonor.crafts.AppConfig;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.fragment.newHome.HomeWebViewClient;

public class Favorite extends Fragment {

    private View rootView;

    public WebView webView;
    HomeWebViewClient webViewClient;
    AppConfig appConfig;

    /**
     * Base asset URL; loadSearchPage overwrites this field with the query appended, so after a
     * load it holds the last URL built.
     */
    String searchUrl = "file:///android_asset/community/searchUniversal.html";
    SharedPreferences preferences = null;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);

        return rootView;
    }


    /**
     * The dialog cannot be dismissed by touch or back, so one of its two buttons must be pressed;
     * null is returned if any builder step throws.
     */
    private AlertDialog buildNoConnectionDialog(Context context, final View view) {
        AlertDialog alertDialog = null;
        try {
            alertDialog = new AlertDialog.Builder(context)
                    .setCancelable(false)
                    .setTitle(getString(R.string.no_connection))
                    .setMessage(getString(R.string.no_internet))
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Retry repeats the connection check; while offline each press
                                // builds and shows a fresh dialog, so the loop goes on until the
                                // network is up or cancel is pressed.
                                if (isNetworkAvailable(context)) {
                                    loadSearchPage(view);
                                } else {
                                    buildNoConnectionDialog(context, view).show();
                                }

                            }catch(Exception e){
                                e.printStackTrace();
                            }

                        }
                    })
                    .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel closes the whole host activity, not only this fragment; if
                            // the context is not an Activity the cast throws and the exception is
                            // only logged.
                            try{
                                ((Activity)context).finish();
                            }catch(Exception e){
                                e.printStackTrace();
                            }


                        }
                    }).create();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return alertDialog;
    }

    private void loadSearchPage(View view){

        try{
            // The view passed in must be the inflated fragment layout that holds search_webView.
            webView = view.findViewById(R.id.search_webView);
            try {
                // Reuses the activity's AppConfig; when the host is not a MainActivity the cast
                // throws, and when the field is still null, a fresh AppConfig is built with null
                // for its last two arguments.
                appConfig = ((MainActivity) getActivity()).appConfig;
                if (appConfig == null) {
                    appConfig = new AppConfig(getActivity(), null , null);
                }
            } catch (Exception e) {
                appConfig = new AppConfig(getActivity(), null , null);
            }
            // Anything after "?" is from an earlier load of this fragment and is built again.
            searchUrl = searchUrl.split("\\?")[0] + appConfig.getQueryParams(getActivity());
            searchUrl += "&appname=com.ixnonor.booksummaries";
            try{
                // Masking uiMode with UI_MODE_NIGHT_MASK keeps only the night bits, so other mode
                // flags never affect the match; only UI_MODE_NIGHT_YES adds "&dark", while NO or
                // UNDEFINED leaves the URL unchanged.
                int nightModeFlags =
                        getResources().getConfiguration().uiMode &
                                Configuration.UI_MODE_NIGHT_MASK;
                if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    searchUrl += "&dark";
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            // Package-named preferences file, the same one the analytics step below reads
            // "languageset" from; it is also handed to the web view client.
            preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            webViewClient = new HomeWebViewClient(getActivity(), getActivity() , preferences);
            WebSettings webSettings = webView.getSettings();
            // Failures here are only logged, so the page still loads with whichever settings did
            // apply.
            try{
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAppCacheEnabled(true);
            }catch(Exception e){
                e.printStackTrace();
            }


            // Load fresh content once when the activity asks for it, otherwise prefer the cache
            try{
                // forceReload is shared with the activity and NewHome clears it too, so only the
                // first page load after it is set goes network-first and later loads fall back to
                // cache-first.
                if(((MainActivity)getActivity()).forceReload){
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity)getActivity()).forceReload = false;
                }else{
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }

            }catch(Exception e){
                // Reached when the host is not a MainActivity and the cast throws, so the page
                // still gets cache-first loading.
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }

            Log.d("newhomeopen","search url: "+searchUrl);
            webSettings.setAllowContentAccess(true);

            webView.loadUrl(searchUrl);
            webView.setWebViewClient(webViewClient);


        }catch(Exception e){
            e.printStackTrace();
        }

        // Runs even when the load above failed, since the two try blocks are separate; the stored
        // language defaults to "en" when none is saved.
        try{
            Bundle params = new Bundle();
            params.putString("language", getActivity().getSharedPreferences(
                    getActivity().getPackageName(), Context.MODE_PRIVATE).getString("languageset","en"));
            FirebaseAnalytics.getInstance(getActivity()).logEvent("newHomeopened",params);
        }catch(Exception e){
            e.printStackTrace();
        }

    }

    public void checkConnectionAndLoad(Context context, View view){
        try {
            if (isNetworkAvailable(context)) {

                loadSearchPage(view);
            } else {
                buildNoConnectionDialog(context, view).show();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Window window = getActivity().getWindow();
// let the window draw the system bar background
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

// finally change the color
        window.setStatusBarColor(Color.BLUE);

        // Each time the fragment's view is created, the connection is checked and the page loaded
        // again into the new view.
        checkConnectionAndLoad(getContext(), view);

    }

    /**
     * Returns true when the check itself throws, so an error in the check lets loading go ahead
     * instead of showing the dialog.
     */
    public boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            return activeNetworkInfo != null && activeNetworkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
}
