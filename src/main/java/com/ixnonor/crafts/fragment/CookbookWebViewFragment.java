/*
 * Hosts a WebView that loads a URL taken from the fragment arguments, optionally extended with
 * extra query parameters and the encoded title, or shows a retry dialog when the network check
 * fails. Page playback is driven only by JavaScript calls: a broadcast receiver turns
 * "media_control" intents into player.play() or player.pause(), and picture-in-picture actions are
 * rebuilt to offer the opposite button. onPause enters picture-in-picture unless a back press
 * cleared enterPipOnPause, then stops playback. onDestroy unregisters the receiver and destroys
 * the web view. Back presses step through page history when the URL holds backstack=true, and
 * otherwise pop the navigation stack or finish the activity.
 */
package com.ixnonor.crafts.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.PictureInPictureParams;
import android.app.RemoteAction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.ixnonor.crafts.AppConfig;
import com.ixnonor.crafts.CookbookWebViewClient;
import com.ixnonor.crafts.activity.SecondMainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

public class CookbookWebViewFragment extends Fragment {

    /**
     * Found in onViewCreated and set to null at the end of onDestroy; the later web view calls sit
     * in try blocks, so a null here is only logged.
     */
    WebView webView;
    ProgressWheel progressWheel;
    /**
     * Set to true only when the URL contains "backstack=true". goBackInWebView reads it to decide
     * whether back steps through page history before leaving the screen.
     */
    public boolean backStackEnabled = false;
    String title;
    /**
     * Either the host activity's shared AppConfig or a standalone one built with null arguments;
     * it supplies the extra query strings and is handed to the web view client.
     */
    AppConfig connectionHelper;
    /**
     * When true, the network check is skipped both on first load and on retry; the value is also
     * passed to CookbookWebViewClient when it is built.
     */
    boolean skipNetworkCheck = false;
    /**
     * Starts as the "url" argument, then grows in onViewCreated by the parameter strings and
     * nameinapp. The retry button reloads the final value.
     */
    String url;
    Boolean videoMode = false;
    BroadcastReceiver mediaControlReceiver;
    /**
     * When true, a failed network check shows no dialog, and the web view is neither loaded nor
     * made visible.
     */
    Boolean tabbedMode = false;
    /**
     * The play and pause PendingIntents need different request codes: Intent equality ignores
     * extras, so with one shared code and flags 0, getBroadcast would hand back the existing
     * PendingIntent with its old control_type.
     */
    private int playRequestCode = 1;
    private int pauseRequestCode = 2;
    /**
     * Created in onViewCreated only on API 26 and above, so it stays null on older devices;
     * updatePipActions checks for null before using it.
     */
    private PictureInPictureParams.Builder pipParamsBuilder = null;
    /**
     * Cleared by handleBackPress when back leaves the screen; nothing in this class sets it back
     * to true.
     */
    public boolean enterPipOnPause = true;

    @Override
    public void onDestroy() {


        // Playback is stopped here while webView still exists, before the receivers are removed
        // and the view is destroyed below. Each step has its own try block, so a failure in one
        // does not skip the others.
        try {
            SecondMainActivity secondMainActivity = (SecondMainActivity) getActivity();
            secondMainActivity.onWebViewFragmentHidden();

            stopPlayback();

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        try {
            // Releases what onSaveInstanceState and setUserVisibleHint registered. The second
            // call throws when the receiver was not registered on the activity.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mediaControlReceiver);
            getActivity().unregisterReceiver(mediaControlReceiver);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        try {
            webView.destroy();


            // With webView null, goBackInWebView fails its null check and returns true, so any
            // later back press goes to the navigation handling.
            webView = null;
        } catch (Exception q) {
            q.printStackTrace();
        }

        super.onDestroy();
    }

    @Override
    public void onPause() {

        // enterPipMode runs before the try block below, so picture-in-picture is requested before
        // the host is told the view is hidden and playback is stopped.
        if (enterPipOnPause) {
            enterPipMode();
        }

        try {
            SecondMainActivity secondMainActivity = (SecondMainActivity) getActivity();
            secondMainActivity.onWebViewFragmentHidden();

            stopPlayback();

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        try {
            // Pairs with the web view's pause state; the activity title is restored from title
            // each time the fragment comes back.
            webView.onResume();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        try {
            getActivity().setTitle(title);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        videoMode.booleanValue();
        super.onResume();
        try {
            Log.e("onResume", "webviewfragment");
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void setupWebView(WebView webView) {
        try {
            // DOM storage, the application cache and file or content access are set here, and any
            // failure is dropped without a log.
            webView.getSettings().setDomStorageEnabled(true);



            webView.getSettings().setAppCacheMaxSize( 16 * 1024 * 1024 ); // 16MB
            // The cache path is built from the package name, for example
            // /data/data/<package>/cache, and the 16 MB cap is 16 * 1024 * 1024 = 16,777,216
            // bytes.
            webView.getSettings().setAppCachePath("/data/data/"+ getContext().getPackageName() +"/cache" );
            webView.getSettings().setAllowFileAccess( true );
            webView.getSettings().setAppCacheEnabled( true );
            webView.getSettings()
                    .setCacheMode( WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAllowContentAccess(true);

        } catch (Exception exp) {

        }
    }

    private AlertDialog createErrorDialog(String err) {

        // The dialog cannot be cancelled, so the user must choose retry or cancel. On retry with
        // the network still down, a fresh dialog is built through this same method, so the prompt
        // repeats until a load starts or the user cancels.
        return new AlertDialog.Builder(getActivity()).setCancelable(false)
                .setTitle(getString(audio.books.summaries.R.string.no_connection)).setMessage(err)
                .setPositiveButton(getString(audio.books.summaries.R.string.retry),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {

                                    if (!AppConfig.isNetworkAvailable(getActivity(), true) && !skipNetworkCheck) {
                                        AlertDialog alert = createErrorDialog(getString(audio.books.summaries.R.string.no_internet));
                                        alert.show();

                                    } else {
                                        webView.setVisibility(View.VISIBLE);
                                        webView.loadUrl(url);
                                    }


                                } catch (Exception s) {
                                    s.printStackTrace();
                                }
                            }
                        })
                .setNegativeButton(getString(audio.books.summaries.R
                                .string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    // Routes through the activity's back dispatcher, which reaches
                                    // the callback registered in onCreate and so handleBackPress.
                                    getActivity().onBackPressed();
                                } catch (Exception exp) {
                                    exp.printStackTrace();
                                }

                            }
                        }).create();


    }

    private Bitmap captureWebViewBitmap(WebView view) {
        // Each call builds a new drawing cache, so two calls in a row capture two separate
        // bitmaps.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        // createBitmap copies the cache, so the result stays valid after the cache is disabled and
        // released on the next line. No cache, as for an unlaid or too large view, gives null.
        Bitmap cache = view.getDrawingCache();
        Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                         Bundle savedInstanceState) {
        // The view is inflated without being attached; onViewCreated looks up webView_main and
        // progress_wheel inside it.
        return inflater.inflate(audio.books.summaries.R.layout.webview_fragment, container, false);
    }

    public void notifyShortLinkCreated(final Uri url) {

        try {
            // Posting to the web view's queue runs the script on the UI thread whatever thread
            // calls this. The page function is called with no arguments, and the "javascript:"
            // prefix is parsed as a JavaScript statement label.
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {


                        webView.evaluateJavascript("javascript:shortLinkCreated()", null);

                    } catch (Exception ex) {
                        Log.d("fewafew", "webview error:" + ex.getMessage());
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    /**
     * playPause 1 means the page is playing, so a pause button is shown that broadcasts
     * control_type 2; 0 shows a play button that broadcasts control_type 1. Any other value leaves
     * the actions unchanged. Trace: a tap on pause sends 2, the receiver's else branch pauses and
     * calls this with 0, and a play button replaces it.
     */
    private void updatePipActions(int playPause) {

        try {
            Log.d("imgpip", "onReceive type: " + playPause);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ArrayList<RemoteAction> actions = new ArrayList<>();
                if (playPause == 1) {
                    Intent i = new Intent("media_control").putExtra("control_type", 2);
                    // The broadcast sent by PendingIntent.getBroadcast is a system broadcast, so
                    // it reaches mediaControlReceiver only through the activity registration made
                    // in setUserVisibleHint, not through LocalBroadcastManager.
                    RemoteAction playAction = new RemoteAction(Icon.createWithResource(getActivity(), audio.books.summaries.R.drawable.ic_pause_24dp), title, title, PendingIntent.getBroadcast(getActivity(), pauseRequestCode, i, 0));
                    actions.add(playAction);

                    if (pipParamsBuilder != null) {
                        pipParamsBuilder.setActions(actions);
                        getActivity().setPictureInPictureParams(pipParamsBuilder.build());
                    }
                }

                if (playPause == 0) {
                    Intent i = new Intent("media_control").putExtra("control_type", 1);
                    RemoteAction playAction = new RemoteAction(Icon.createWithResource(getActivity(), audio.books.summaries.R.drawable.ic_play_arrow_24dp), title, title, PendingIntent.getBroadcast(getActivity(), playRequestCode, i, 0));
                    actions.add(playAction);

                    if (pipParamsBuilder != null) {
                        pipParamsBuilder.setActions(actions);
                        getActivity().setPictureInPictureParams(pipParamsBuilder.build());
                    }
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            SecondMainActivity secondMainActivity = (SecondMainActivity) getActivity();

            // Paired with onWebViewFragmentHidden, which onPause and onDestroy call.
            secondMainActivity.onWebViewFragmentShown();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        try {
            // Any failure while reading the activity's appConfig also falls back to a standalone
            // AppConfig, so connectionHelper is set before the parameter step below uses it.
            if (getActivity() instanceof SecondMainActivity) {

                connectionHelper = ((SecondMainActivity) getActivity()).appConfig;

            } else {

                connectionHelper = new AppConfig(getActivity(), null, null);
            }

        } catch (Exception exp) {

            connectionHelper = new AppConfig(getActivity(), null, null);
        }

        try {
            // Without arguments, url stays null; each later step that reads it sits in its own try
            // block, so one failure is only logged.
            url = getArguments().getString("url");

        } catch (Exception exp) {
            exp.printStackTrace();
        }
        try {
            boolean cooking_mode = getArguments().getBoolean("cookingmode");

        } catch (Exception exp) {
            exp.printStackTrace();
        }

        try {
            boolean attachParams = getArguments().getBoolean("params");

            // Parameters are added only when the "params" argument is true and the package name
            // does not contain "thaiRecipesNew". A URL already holding "?", such as one ending in
            // ?id=3, gets getAdditionalParams; a URL without one gets getQueryParams.
            if (!getContext().getPackageName().contains("thaiRecipesNew")) {


                if (attachParams) {

                    if (url.contains("?")) {
                        url = url + connectionHelper.getAdditionalParams(getActivity());
                    } else {
                        url = url + connectionHelper.getQueryParams(getActivity());
                    }
                }
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }

        // Every step below that touches the web view depends on this lookup.
        webView = view.findViewById(audio.books.summaries.R.id.webView_main);

        try {
            Calendar c = Calendar.getInstance();
            int timeOfDay = c.get(Calendar.HOUR_OF_DAY);
            // The night background applies for hours 19 through 23 and 0 through 5 on the device
            // clock. For example, 22 and 3 get it, while 6 and 18 keep the layout's default.
            if (timeOfDay >= 19 || timeOfDay < 6) {


                webView.setBackgroundColor(getResources().getColor(audio.books.summaries.R.color.night_webview_bg));

            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        progressWheel = view
                .findViewById(audio.books.summaries.R.id.progress_wheel);

        try {
            SharedPreferences pref = getActivity()
                    .getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        try {
            // JavaScript must be on, because play, pause, stop, scrolling and the speech and
            // short-link callbacks all run scripts in the page.
            webView.getSettings().setJavaScriptEnabled(true);

            // Returning true marks each console message as handled, so the page's console output
            // is not written to the log. On API 17 and above, this client is replaced below by one
            // that does only that.
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                }

                @Override
                public boolean onConsoleMessage(ConsoleMessage cm) {

                    return true;
                }

            });


            setupWebView(webView);


        } catch (Exception exp) {
            exp.printStackTrace();
        }

        try {
            if (getArguments().containsKey("title")) {
                // title is also used for the activity title, the picture-in-picture action labels
                // and the nameinapp parameter.
                title = getArguments().getString("title");
            } else {
                title = getString(audio.books.summaries.R.string.app_name);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        try {
            if (getArguments().containsKey("video")) {
                // The key check keeps the default false when the argument is absent, since
                // getBoolean would also return false.
                videoMode = getArguments().getBoolean("video");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        try {
            if (getArguments().containsKey("tabbed")) {
                tabbedMode = getArguments().getBoolean("tabbed");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        try {

            boolean saveInstanceState = url
                    .contains("saveinstance=true");

        } catch (Exception exp) {
            exp.printStackTrace();
        }

        try {

            boolean hideToolbar = url
                    .contains("hidetoolbar=true");


        } catch (Exception exp) {
            exp.printStackTrace();
        }

        try {

            // The URL is searched as plain text, so "backstack=true" anywhere in it, including
            // inside another parameter's value, turns on page-history back navigation.
            if (url
                    .contains("backstack=true")) {
                backStackEnabled = true;

            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        try {

            if (url
                    .contains("bannerad=true")) {

            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }


        try {


            // The client is built before nameinapp is added below, so it gets the URL without that
            // parameter, while loadUrl gets the longer one.
            webView.setWebViewClient(new CookbookWebViewClient(getActivity(), url, webView, progressWheel, skipNetworkCheck, connectionHelper));



            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    webView.setWebChromeClient(new WebChromeClient() {

                        @Override
                        public boolean onConsoleMessage(ConsoleMessage cm) {
                            return true;
                        }
                    });

                    // Lets page media start without a touch, so the player.play() script sent from
                    // the receiver can begin playback.
                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }

            try {


                // nameinapp is added only when the URL already contains "&". For example, with
                // title "Pasta Night", "?a=1&b=2" becomes "?a=1&b=2&nameinapp=Pasta+Night", while
                // "?a=1" is left unchanged. Android's default charset is UTF-8, and URLEncoder
                // turns spaces into "+".
                String name = "&nameinapp=" + URLEncoder.encode(title);
                if (url.contains("&")) {
                    url = url + name;

                }
            } catch (Exception exp) {
                exp.printStackTrace();
            }


            // Offline without the skip flag, a non-tabbed screen hides the progress wheel and
            // shows the retry dialog. A tabbed screen stays unloaded with its wheel still showing.
            if (!AppConfig.isNetworkAvailable(getActivity(), true) && !skipNetworkCheck) {

                if (!tabbedMode) {

                    progressWheel.setVisibility(View.INVISIBLE);
                    AlertDialog alert = createErrorDialog(getString(audio.books.summaries.R.string.no_internet));
                    alert.show();
                }

            } else {
                webView.setVisibility(View.VISIBLE);
                webView.loadUrl(url);
            }

        } catch (Exception exp) {


            try {
                // Any exception in the client setup or load step leaves the screen through the
                // back dispatcher.
                getActivity().onBackPressed();
            } catch (Exception rxp) {
                rxp.printStackTrace();
            }
            exp.printStackTrace();
        }


        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                pipParamsBuilder = new PictureInPictureParams.Builder();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }

        try {
            // The receiver is created only after the page load has started; registration happens
            // elsewhere, in setUserVisibleHint for "media_control" and in onSaveInstanceState for
            // the finish action.
            mediaControlReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {

                    try {
                        // "activity_pip_finish_control" finishes the host activity. It is sent
                        // from onSaveInstanceState.
                        if (intent.getAction().equals("media_control")) {

                            // A missing extra reads as 0, so it and every value except 1 take the
                            // pause branch. Only the pause script checks for the player before
                            // calling it.
                            int controlType = intent.getIntExtra("control_type", 0);
                            if (controlType == 1) {
                                webView.evaluateJavascript("player.play();", null);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    updatePipActions(1);
                                }


                            } else {
                                webView.evaluateJavascript("if(player!=undefined){ player.pause();}", null);

                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    updatePipActions(0);
                                }
                            }
                        } else if (intent.getAction().equals("activity_pip_finish_control")) {

                            if (getActivity() != null) {

                                getActivity().finish();
                            }
                        }

                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            };
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void enterPipMode() {

        // The scroll script runs before the window shrinks. Entering uses the builder created in
        // onViewCreated.
        webView.evaluateJavascript("smoothscrollToTop();", null);

        // FEATURE_PICTURE_IN_PICTURE is read on API 24 and above, but picture-in-picture is
        // entered only on API 26 and above, using the builder from onViewCreated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            boolean hasPictureInPictureFeature =
                    getActivity().getPackageManager()
                            .hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (hasPictureInPictureFeature) {

                    getActivity().enterPictureInPictureMode(pipParamsBuilder.build());
                }
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Runs on API 26 and above even when the feature is absent. It shows a pause
                // button, assuming the page is playing as the window shrinks.
                updatePipActions(1);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            // This receiver is taken off before the finish broadcast and registered again after it.
            // LocalBroadcastManager picks matching receivers when the broadcast is sent, so this
            // instance does not finish itself, even when saved again, but receivers registered
            // by other instances do.
            Intent intent = new Intent("activity_pip_finish_control");
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mediaControlReceiver);
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mediaControlReceiver, new IntentFilter("activity_pip_finish_control"));
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Routes the system back button through the web view history first.
            OnBackPressedCallback callback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    try {
                        handleBackPress();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            };
            try {
                requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    @SuppressLint("SetWorldReadable")
    public void shareScreenshot() {
        // The first capture only checks that a bitmap can be made; the second one, b, is the one
        // written to the file.
        Bitmap bitmap = captureWebViewBitmap(webView);

        if (bitmap != null) {
            try {

                Bitmap b = captureWebViewBitmap(webView);


                File cachePath = new File(getContext().getExternalCacheDir(), "my_images/");
                cachePath.mkdirs();
                // A fixed file name, so each share overwrites the previous image in the my_images
                // folder of the external cache.
                File file = new File(cachePath, "Image_123" + ".png");

                FileOutputStream fileOutputStream = new FileOutputStream(file);

                try {
                    if (b != null) {
                        // PNG is lossless, so the quality value 90 is ignored by compress.
                        b.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
                    }

                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }

                file.setReadable(true, false);


                // getUriForFile needs a FileProvider declared under this authority with a path
                // that covers the external cache folder; otherwise it throws, and the share is
                // only logged.
                Uri bmpUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".my.package.name.provider", file);

                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The read-grant flag lets the chosen app open the content URI; NEW_TASK is set
                // because the chooser is started with these flags.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
                startActivity(Intent.createChooser(shareIntent, "Share via"));
            } catch (Exception exp) {
                Log.d("aewfca", "errorshare : " + exp.getMessage());

                exp.printStackTrace();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            // On API 26 and above, visibility decides whether the activity receives
            // "media_control" broadcasts. Becoming visible also sets a pause action. Unregistering
            // a receiver that is not registered throws, and that is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (isVisibleToUser) {

                    getActivity().registerReceiver(mediaControlReceiver, new IntentFilter("media_control"));

                    updatePipActions(1);

                } else {

                    getActivity().unregisterReceiver(mediaControlReceiver);
                }
            }

        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public void notifySpeechComplete() {

        try {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Like notifyShortLinkCreated, the call is posted so it runs on the UI
                        // thread, and the page function gets no arguments.
                        webView.evaluateJavascript("javascript:speechComplete()", null);


                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }

    public void stopPlayback() {

        try {
            // Runs at once on the main thread (posted from any other): onDestroy destroys the
            // detached web view next, and a post to a detached view never runs.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        webView.evaluateJavascript("javascript:stop()", null);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } catch (Exception exp) {
            exp.printStackTrace();
        }

    }


    /**
     * Returns false when it used the back press to go back in page history, and true when the
     * caller should handle back. For example, with backstack=true after two pages, the first back
     * returns false; on the first page canGoBack is false, so it returns true.
     */
    public boolean goBackInWebView() {
        try {
            if (backStackEnabled) {
                if (webView != null) {
                    // isShown is false while the view or any ancestor is hidden, so a hidden page
                    // never takes the back press.
                    if (webView.isShown()) {
                        if (webView.canGoBack()) {

                            webView.goBack();


                            return false;
                        }
                    }
                }
            }
        } catch (Exception exp2) {
            exp2.printStackTrace();
        }

        return true;
    }

    private void handleBackPress() {
        try {
            Log.e("webviewbackpress", "backpress start");


            if (goBackInWebView()) {
                Log.e("webviewbackpress", "backpress 1");

                // Cleared only when back leaves the screen, so onPause does not enter
                // picture-in-picture then. A step back in the page history keeps it.
                enterPipOnPause = false;

                try {
                    // The nav host is looked up by the main_content_fragment2 id; if it is missing
                    // or the cast fails, the catch below finishes the activity instead.
                    NavHostFragment fragment = (NavHostFragment) getActivity().getSupportFragmentManager().findFragmentById(audio.books.summaries.R.id.main_content_fragment2);

                    try {
                        ((SecondMainActivity) getActivity()).textToSpeech.stop();
                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                    // A child back stack count above zero means the nav host has an earlier
                    // destination to return to; with zero entries, this screen is the first one,
                    // so the activity finishes.
                    if (fragment.getChildFragmentManager().getBackStackEntryCount() > 0) {
                        ((SecondMainActivity) getActivity()).navController.popBackStack();
                    } else {

                        getActivity().finish();
                    }
                } catch (Exception exp) {
                    exp.printStackTrace();
                    getActivity().finish();
                }

            }
        } catch (Exception exp) {
            Log.e("webviewbackpress", "error is : " + exp.getMessage());
            exp.printStackTrace();
        }


    }
}
