/*
 * Hosts a home page from the app's bundled assets in a WebView, plus a voice button and screenshot
 * sharing. onViewCreated tints the status bar, asks the activity to set up its home screen, wires
 * the voice button to open SecondMainActivity in search mode, then calls checkConnectionAndLoad,
 * which either runs loadHomePage or shows a retry dialog. loadHomePage builds the URL from
 * AppConfig, night mode and the activity's one-shot forceReload flag, then fetches a category list
 * over HTTP and stores one random entry in shared preferences. notifyShortLinkCreated and
 * notifySpeechComplete run page functions on the WebView's thread; onDestroy reports to the
 * activity and fires the speech callback.
 */
package com.ixnonor.crafts.fragment.newHome;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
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

import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixnonor.crafts.AppConfig;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SecondMainActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

import org.json.JSONArray;

public class NewHome extends Fragment {




    /**
     * Null until loadHomePage binds it; the notify methods and shareScreenshot all work on this
     * field.
     */
    public WebView webView;
    HomeWebViewClient webViewClient;
    AppConfig appConfig;

    /**
     * Base asset URL; loadHomePage overwrites this field with the built query, so after a load it
     * holds the last URL used.
     */
    String homeUrl = "file:///android_asset/community/library.html";
    SharedPreferences preferences = null;


   /**
    * Bound in onViewCreated from main_fab_voice.
    */
   public FloatingActionButton voiceFab;

    /**
     * Reads the drawing cache while it is enabled, then turns caching off again; the returned
     * bitmap is created from that cache, or is null when there is none, as for an unlaid or too
     * large view.
     */
    private Bitmap captureWebView(WebView webView){
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache(true);
        Bitmap cache = webView.getDrawingCache();
        // The copy is taken before caching is switched off on the next line, which discards the
        // cache.
        Bitmap bmp = cache == null ? null : Bitmap.createBitmap(cache);
        webView.setDrawingCacheEnabled(false);
        return bmp;
    }

    @SuppressLint("SetWorldReadable")
    public void shareScreenshot() {
        // A null capture, as from a view not yet laid out, skips sharing entirely; the view is
        // captured again inside the try for the image that is actually saved.
        if(captureWebView(webView)!=null) {

            try {
                Bitmap bmp = captureWebView(webView);
                //Save bitmap to the external cache directory
                File imagePath = new File(getContext().getExternalCacheDir(), "my_images/");
                imagePath.mkdirs();
                // The file name is fixed, so each share overwrites the previous screenshot in
                // my_images under the external cache directory.
                File newFile = new File(imagePath, "Image_123.png");
                FileOutputStream out = new FileOutputStream(newFile);

                try {
                    // PNG is lossless, so the quality value 90 has no effect on the output.
                    if (bmp != null) bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                } finally {
                    out.close();
                }
                //Share intent
                newFile.setReadable(true, false);
                // The authority must match a FileProvider declared for this package with that
                // suffix, and the file's path must be one it exposes, or getUriForFile throws and
                // sharing is only logged.
                Uri photoURI = FileProvider.getUriForFile(getContext(),
                        getContext().getPackageName() + ".my.package.name.provider",
                        newFile);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The read grant lets the app chosen in the chooser open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, photoURI);
                startActivity(Intent.createChooser(intent, "Share via"));
            } catch (Exception e) {
                Log.d("aewfca","errorshare : "+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_home, container, false);
    }


    /**
     * The dialog cannot be dismissed by touch or back; null is returned if any builder step
     * throws.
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
                                // Retry repeats the check; while offline each press builds and
                                // shows a new dialog until the network is up or cancel is pressed.
                                if (isNetworkAvailable(context)) {
                                    loadHomePage(view);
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
                            // Cancel finishes the whole host activity; a context that is not an
                            // Activity makes the cast throw, which is only logged.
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

    private void loadHomePage(View view){

        try{
            webView = view.findViewById(R.id.newHome_webView);
            // Any failure while registering the scroll listener is only logged and loading
            // continues.
            try{

                webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                    @Override
                    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    }
                });
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                // Reuses the activity's AppConfig, or builds a fresh one when the cast fails or
                // the field is still null.
                appConfig = ((MainActivity) getActivity()).appConfig;
                if (appConfig == null) {
                    appConfig = new AppConfig(getActivity(), null , null);
                }
            } catch (Exception e) {
                appConfig = new AppConfig(getActivity(), null , null);
            }
            // Anything after "?" is from an earlier load of this fragment and is built again.
            homeUrl = homeUrl.split("\\?")[0] + appConfig.getQueryParams(getActivity());
            homeUrl += "&appname=com.ixnonor.booksummaries";
            try{
                // Masking keeps only the night bits of uiMode; only UI_MODE_NIGHT_YES appends
                // "&dark".
                int nightModeFlags =
                        getResources().getConfiguration().uiMode &
                                Configuration.UI_MODE_NIGHT_MASK;
                if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
                    homeUrl += "&dark";
                }
            }catch(Exception e){
                e.printStackTrace();
            }
            preferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
            webViewClient = new HomeWebViewClient(getActivity(), getActivity() , preferences);
            WebSettings webSettings = webView.getSettings();
            try{
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setAppCacheEnabled(true);
            }catch(Exception e){
                e.printStackTrace();
            }


            // Load fresh content once when the activity asks for it, otherwise prefer the cache
            try{
                // forceReload is shared with the activity and Favorite clears it too, so only one
                // load after it is set goes network-first.
                if(((MainActivity)getActivity()).forceReload){
                    webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
                    ((MainActivity)getActivity()).forceReload = false;
                }else{
                    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                }

            }catch(Exception e){
                // Reached when the host is not a MainActivity, so loading still uses cache-first.
                webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
                e.printStackTrace();
            }

            Log.d("newhomeopen","url: "+homeUrl);


            webSettings.setAllowContentAccess(true);

            webView.loadUrl(homeUrl);
            webView.setWebViewClient(webViewClient);

            // The request URL is the homeurl string resource with "?versionCode=" plus
            // AppConfig.versionCode and AppConfig's extra parameters; the request is asynchronous
            // and does not wait for the page to finish loading.
            fetchRandomCategory(getString(R.string.homeurl)+"?versionCode="+AppConfig.versionCode+appConfig.getAdditionalParams(getActivity()));
        }catch(Exception e){
            e.printStackTrace();
        }

        // Runs even when loading failed above; the stored language defaults to "en".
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

                loadHomePage(view);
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

        // If the host is not a MainActivity the cast throws and home-screen setup is skipped, but
        // the rest of the view setup still runs.
        try{
            ((MainActivity)getActivity()).setupHomeScreen();
        }catch(Exception e){
            e.printStackTrace();
        }
        try{
            voiceFab = view.findViewById(R.id.main_fab_voice);
            voiceFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try{
                        // Opens SecondMainActivity with the boolean extra searchFragment set to
                        // true.
                        Intent intent = new Intent(getActivity(),SecondMainActivity.class);
                        intent.putExtra("searchFragment",true);
                        getActivity().startActivity(intent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        // Loading runs last, after the activity setup and the button wiring.
        checkConnectionAndLoad(getContext(), view);

    }
    /**
     * Fetches a JSON array asynchronously through AppConfig's HTTP client and stores the category
     * field of one element under randomCategory in the package preferences; onFailure does
     * nothing, so a failed request leaves any stored value as it was.
     */
    void fetchRandomCategory(String url){
        try{

            appConfig.getHttpClient().get(getContext(),url,new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] bytes) {
                    try{
                        // NewHome.this is needed because "this" is the handler here; if the
                        // fragment has detached before the response arrives, getActivity returns
                        // null and the outer catch drops the response.
                        SharedPreferences sharedPreferences = NewHome.this.getActivity().getSharedPreferences(NewHome.this.getActivity().getPackageName(),Context.MODE_PRIVATE);

                        // The String constructor uses the platform default charset, which is UTF-8
                        // on Android.
                        String response = new String(bytes);
                        JSONArray jsonArray = new JSONArray(response);
                        try{
                            int n = jsonArray.length();
                            Random random = new Random();
                            // nextInt(n) picks from 0 to n-1, for example 0..4 for five elements;
                            // with an empty array it throws, the catch below tries element 0,
                            // which also throws, and nothing is stored.
                            int randIndex = random.nextInt(n);
                            sharedPreferences.edit().putString("randomCategory",
                                    jsonArray.getJSONObject(randIndex).getString("category")).apply();
                        }catch (Exception e){
                            // The fallback also covers a randomly picked element without a
                            // category field, storing the first element's category instead.
                            sharedPreferences.edit().putString("randomCategory",
                                    jsonArray.getJSONObject(0).getString("category")).apply();
                            e.printStackTrace();
                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }


                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] bytes, Throwable throwable) {


                }

            });


        }catch (Exception e){
            e.printStackTrace();
        }
    }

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

    /**
     * Both calls share one try, so if the activity cast fails, notifySpeechComplete is skipped.
     */
    @Override
    public void onDestroy() {

        try {

            ((MainActivity)getActivity()).updateHomeState();
            notifySpeechComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }
    public void notifyShortLinkCreated() {
        try{
            // post queues the script on the WebView's thread, where evaluateJavascript must run,
            // so callers need not be on that thread.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        // The result callback is null, so the function's return value is
                        // discarded; errors thrown inside the page stay in the page and never
                        // reach this catch.
                        webView.evaluateJavascript("javascript:shortLinkCreated()",null);
                    }catch (Exception e){
                        Log.d("fewafew","webview error:"+e.getMessage());

                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void notifySpeechComplete() {
        try{
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        // Calls the page's speechComplete function with no result callback, the
                        // same way notifyShortLinkCreated calls shortLinkCreated.
                        webView.evaluateJavascript("javascript:speechComplete()",null);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
