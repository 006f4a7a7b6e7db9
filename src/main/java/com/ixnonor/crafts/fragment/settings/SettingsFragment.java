package com.ixnonor.crafts.fragment.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.keto.KetoExplore;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import audio.books.summaries.R;

import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM;
import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_NO;
import static androidx.appcompat.app.AppCompatDelegate.MODE_NIGHT_YES;

/**
 * Settings screen built from a fixed set of cards. Premium state, notification state and theme are
 * read from the app's SharedPreferences file, which is named after the package. Each card's click
 * handler launches a screen, toggles a preference or opens a store page. Most handlers catch and
 * log every exception, so a failed launch leaves the user on this screen.
 */
public class SettingsFragment extends Fragment {
    ImageView removeAdsArrow;
    ScrollView scrollView;
    View rootView;

    boolean isPremium = false;
    boolean notificationsEnabled = true;
    SharedPreferences prefs;
    TextView notificationStatus;
    TextView themeStatus;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_settings2, container, false);

        //SharedPreferences
        prefs = requireActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Any one of the three purchase flags counts as premium. This value is read once per view
        // creation, so a purchase made while the screen is showing changes the label and the
        // Remove Ads card only after the view is rebuilt.
        isPremium = prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false) || prefs.getBoolean("sixMonthSubscribed", false);
        // Notifications default to on when the key has never been written.
        notificationsEnabled = prefs.getBoolean("notification", true);


        //declaring cards
        CardView tellFriendLayout = rootView.findViewById(R.id.tellFriendRelative);
        CardView privacyPolicyLayout = rootView.findViewById(R.id.privacyPolicy);
        CardView termsLayout = rootView.findViewById(R.id.TermsOfUse);
        CardView rateAppLayout = rootView.findViewById(R.id.RateApp);
        CardView moreAppsLayout = rootView.findViewById(R.id.moreappsRelative);
        CardView removeAdsLayout = rootView.findViewById(R.id.RemoveAds);
        CardView autoMayLayout = rootView.findViewById(R.id.autoMay);
        CardView changePrefsLayout = rootView.findViewById(R.id.changePrefs);
        CardView favsLayout = rootView.findViewById(R.id.favs);
        CardView changeLanguageLayout = rootView.findViewById(R.id.changelanguage);
        CardView newCategoryLayout = rootView.findViewById(R.id.newCategory);
        CardView darkThemeLayout = rootView.findViewById(R.id.darkTheme);
        CardView ketoRecipeLayout = rootView.findViewById(R.id.ketoRecipe);
        // The card is GONE, so its click listener and ripple set below cannot be triggered while
        // it stays hidden.
        ketoRecipeLayout.setVisibility(View.GONE);
        CardView needHelpLayout = rootView.findViewById(R.id.NeedHelpRelative);
        removeAdsArrow = rootView.findViewById(R.id.RemoveAdsarrow);
        scrollView = rootView.findViewById(R.id.scrollView);

        try {
            // Hidden card that shares the Firebase instance id value when clicked
            needHelpLayout.setVisibility(View.GONE);
            needHelpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        String idText = FirebaseInstanceId.getInstance().getId();
                        intent.putExtra(Intent.EXTRA_TEXT, idText);
                        // The chooser title is empty, so only the share targets are shown.
                        startActivity(Intent.createChooser(intent, ""));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Flags 0 requests no extra package data. Only versionName is used. Versions are shown
            // as text like "Version 1.2".
            PackageInfo packageInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
            String version = "Version " + packageInfo.versionName; // Fetch version name from packageInfo

            TextView versionTextView = rootView.findViewById(R.id.version);
            versionTextView.setText(version);
            versionTextView.setTypeface(loadRobotoTypeface(getContext()));
            Log.d("versionnum", "no: " + version); // Log the version name
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("versionnum", "error: " + e.getMessage()); // Log any exception that occurred
            e.printStackTrace();
        }

        try {
            // Set the custom typeface (load Roboto font) for the TextView elements
            TextView privacyPolicyTextView = rootView.findViewById(R.id.privacyPolicyText1);
            privacyPolicyTextView.setTypeface(loadRobotoTypeface(getContext()));

            TextView changeLanguageTextView = rootView.findViewById(R.id.changelanguageText);
            changeLanguageTextView.setTypeface(loadRobotoTypeface(getContext()));

            TextView termsOfUseTextView = rootView.findViewById(R.id.TermsOfUseText1);
            termsOfUseTextView.setTypeface(loadRobotoTypeface(getContext()));

            TextView text1TextView = rootView.findViewById(R.id.text1);
            text1TextView.setTypeface(loadRobotoTypeface(getContext()));

            TextView newCategoryTextView = rootView.findViewById(R.id.newCategoryText);
            newCategoryTextView.setTypeface(loadRobotoTypeface(getContext()));

            TextView ketoTextView = rootView.findViewById(R.id.ketoText);
            ketoTextView.setTypeface(loadRobotoTypeface(getContext()));

            // themeStatus and notificationStatus are fields assigned only inside this try. The
            // theme label block and the click handlers read them later, so an exception thrown
            // before these lines leaves them null. Those later uses sit inside their own catch
            // blocks.
            themeStatus = rootView.findViewById(R.id.darkThemearrow);
            themeStatus.setTypeface(loadRobotoTypeface(getContext()));

            TextView text4TextView = rootView.findViewById(R.id.text4);
            text4TextView.setTypeface(loadRobotoTypeface(getContext()));

            TextView removeAdsTextView = rootView.findViewById(R.id.RemoveAdsText);
            removeAdsTextView.setTypeface(loadRobotoTypeface(getContext()));

            // Update the "Remove Ads" text to show "Premium User" if the user is a premium user
            if (isPremium) {
                removeAdsTextView.setText(getString(R.string.premium_user));
            }

            notificationStatus = rootView.findViewById(R.id.autoMayarrow);
            notificationStatus.setTypeface(loadRobotoTypeface(getContext()));

            // Set the notification status text based on whether notifications are enabled
            if (notificationsEnabled) {
                notificationStatus.setText(getString(R.string.notify_on));
            } else {
                notificationStatus.setText(getString(R.string.notify_off));
            }

            TextView notifyOnOffTextView = rootView.findViewById(R.id.autoMayText);
            notifyOnOffTextView.setTypeface(loadRobotoTypeface(getContext()));

            TextView favoritesTextView = rootView.findViewById(R.id.favsText);
            favoritesTextView.setTypeface(loadRobotoTypeface(getContext()));

            TextView changePrefsTextView = rootView.findViewById(R.id.changePrefsText);
            changePrefsTextView.setTypeface(loadRobotoTypeface(getContext()));

        } catch (Exception e) {
            // Catch any exceptions that might occur during the process
            e.printStackTrace();
        }


        // If the user is premium, hide the "Remove Ads" arrow and disable the card
        if (isPremium) {
            removeAdsArrow.setVisibility(View.GONE);
            // A disabled view still takes touches but does not fire its click listener. The
            // listener attached further down therefore never runs for premium users, even though
            // it is set after this call.
            removeAdsLayout.setEnabled(false);
        }
        try {
            // Get the saved theme state from SharedPreferences
            // and update the "Dark Theme" status text accordingly
            if (prefs.getInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM) == MODE_NIGHT_FOLLOW_SYSTEM) {
                themeStatus.setText("Auto");
            } else if (prefs.getInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM) == MODE_NIGHT_YES) {
                themeStatus.setText("Dark");
            } else if (prefs.getInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM) == MODE_NIGHT_NO) {
                themeStatus.setText("Light");
            }
        } catch (Exception e) {
            // Catch and log any exceptions that might occur while fetching the theme preference
            e.printStackTrace();
        }

        try {
            // Set a click listener for the "darkThemeLayout" to handle theme changes
            darkThemeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The purchase flags are read again at click time instead of using isPremium,
                    // so a purchase completed after this view was created unlocks theme switching
                    // at once.
                    if (prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false)
                            || prefs.getBoolean("sixMonthSubscribed", false)) {
                        try {
                            // Each tap advances one step in the cycle Auto (-1), Dark (2), Light
                            // (1), Auto (-1). The preference is written before setDefaultNightMode
                            // so the stored value matches the mode being applied. A stored value
                            // outside these three makes the tap do nothing.
                            if (prefs.getInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM) == MODE_NIGHT_FOLLOW_SYSTEM) {
                                // Switch to dark mode if current mode is auto
                                prefs.edit().putInt("themeOfApp", MODE_NIGHT_YES).apply();
                                // setDefaultNightMode applies to the whole app and can recreate
                                // running activities, including the one hosting this fragment.
                                AppCompatDelegate.setDefaultNightMode(MODE_NIGHT_YES);
                                themeStatus.setText("Dark");
                            } else if (prefs.getInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM) == MODE_NIGHT_YES) {
                                // Switch to light mode if current mode is dark
                                prefs.edit().putInt("themeOfApp", MODE_NIGHT_NO).apply();
                                AppCompatDelegate.setDefaultNightMode(MODE_NIGHT_NO);
                                themeStatus.setText("Light");
                            } else if (prefs.getInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM) == MODE_NIGHT_NO) {
                                // Switch to auto mode if current mode is light
                                prefs.edit().putInt("themeOfApp", MODE_NIGHT_FOLLOW_SYSTEM).apply();
                                AppCompatDelegate.setDefaultNightMode(MODE_NIGHT_FOLLOW_SYSTEM);
                                themeStatus.setText("Auto");
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    } else {
                        try {
                            // Show a dialog prompting the user to get premium if they're not subscribed
                            AlertDialog alertConfirmGetDialog = new AlertDialog.Builder(getActivity()).create();
                            alertConfirmGetDialog.setTitle(getString(R.string.discovered_premium));
                            alertConfirmGetDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.get_it_now),
                                    (dialog, which) -> {
                                        dialog.dismiss(); // Dismiss the dialog
                                        try {
                                            Intent sendIntent = new Intent(getContext(), OnBoardingMainActivity.class);
                                            // The extra's value equals its key. It marks that the
                                            // premium screen was opened from a card. The same
                                            // extra is sent by the Remove Ads card.
                                            sendIntent.putExtra("fromCardView", "fromCardView");
                                            getContext().startActivity(sendIntent);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    });

                            alertConfirmGetDialog.show();
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Catch and log any exceptions that occur while setting up the click listener
            Log.d("settingstheme", "error: " + e.getMessage());
            e.printStackTrace();
        }

        // Set an OnClickListener for the "ketoRecipeLayout" to handle the event when the user clicks it.
        ketoRecipeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Create an Intent to navigate to the "KetoExplore" activity.
                    Intent sendIntent = new Intent(getContext(), KetoExplore.class);

                    // Start the activity using the Context.
                    getContext().startActivity(sendIntent);
                } catch (Exception e) {
                    // Catch any exceptions that may occur during the Intent creation or start.
                    e.printStackTrace();
                }

                // Analytics sits in its own try after the launch, so the event is still logged
                // when starting KetoExplore fails. The Remove Ads, request-category and language
                // cards nest analytics inside the launch try, so they log only after a successful
                // start.
                try {
                    // Create a Bundle to hold the event parameters (e.g., language).
                    Bundle bundle = new Bundle();

                    // Get the user's preferred language from SharedPreferences and add it to the Bundle.
                    SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                    // The language parameter falls back to "en" when no language has been stored.
                    // The same fallback is used by every analytics event on this screen.
                    String languageset = settings.getString("languageset", "en");
                    bundle.putString("language", languageset);

                    // Log an analytics event (FirebaseAnalytics) with the event name "ketoRecipePage" and the language parameter.
                    FirebaseAnalytics.getInstance(getActivity()).logEvent("ketoRecipePage", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


// Set an OnClickListener for the "removeAdsLayout" to navigate to the "OnBoardingMainActivity" when clicked.
        removeAdsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared on every tap before the launch is attempted, so it ends up
                // false even if OnBoardingMainActivity fails to start.
                prefs.edit().putBoolean("premiumFromSettings", false).apply(); // Save the premium source flag as false.
                try {
                    // Create an Intent to navigate to the "OnBoardingMainActivity" class.
                    Intent sendIntent = new Intent(getContext(), OnBoardingMainActivity.class);

                    // Add an extra string to the Intent to indicate that the user clicked from the card view.
                    sendIntent.putExtra("fromCardView", "fromCardView");

                    // Start the activity using the Context.
                    getContext().startActivity(sendIntent);

                    // This log and the analytics event below run only if startActivity returned
                    // without throwing.
                    Log.d("clickedcard", "ads"); // Log that the user clicked the "Ads" card.

                    try {
                        // Create a Bundle to hold event parameters for analytics tracking.
                        Bundle bundle = new Bundle();

                        // Add the selected language to the Bundle.
                        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String languageset = settings.getString("languageset", "en");
                        bundle.putString("language", languageset);

                        // Log an analytics event (FirebaseAnalytics) with the event name "settingsPremiumButton" and the language parameter.
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsPremiumButton", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Catch any exceptions that may occur during the Intent creation or start.
                    e.printStackTrace();
                }
            }
        });


        // Set an OnClickListener for the "newCategoryLayout" to navigate to the "SignupActivity" when clicked.
        newCategoryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Create an Intent to navigate to the "SignupActivity" class.
                    Intent intent = new Intent(getActivity(), SignupActivity.class);

                    // Start the activity using the Intent created.
                    startActivity(intent);

                    try {
                        // Create a Bundle to hold event parameters for analytics tracking.
                        Bundle bundle = new Bundle();

                        // Add the selected language to the Bundle.
                        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String languageset = settings.getString("languageset", "en");
                        bundle.putString("language", languageset);

                        // Log an analytics event (FirebaseAnalytics) with the event name "settingsRequestCategory" and the language parameter.
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingsRequestCategory", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Catch any exceptions that may occur during the Intent creation or start.
                    e.printStackTrace();
                }
            }
        });

// Set an OnClickListener for the "autoMayLayout" to handle enabling/disabling notifications.
        autoMayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check if notifications are currently enabled in SharedPreferences.
                if (!prefs.getBoolean("notification", true)) {
                    // If not enabled, update UI text to indicate notifications are on,
                    // and store the new state in SharedPreferences.
                    notificationStatus.setText(getString(R.string.notify_on));
                    // apply() updates the in-memory preferences at once and writes to disk in the
                    // background, so the log on the next line already shows the new value.
                    prefs.edit().putBoolean("notification", true).apply();
                    Log.d("notificatonis", "f " + prefs.getBoolean("notification", true));
                } else {
                    // If enabled, update UI text to indicate notifications are off,
                    // and store the new state in SharedPreferences.
                    if (prefs.getBoolean("notification", true)) {
                        // Label and preference are updated together so the text always reflects
                        // what was just stored.
                        notificationStatus.setText(getString(R.string.notify_off));
                        prefs.edit().putBoolean("notification", false).apply();
                        Log.d("notificatonis", "t " + prefs.getBoolean("notification", true));
                    }
                }
                // Logged on every tap, whichever way the toggle went.
                Log.d("clickedcard", "notification"); // Log that a notification card was clicked.
            }
        });

// Set an OnClickListener for the "changePrefsLayout" to navigate to the "OnBoardingMainActivity" when clicked.
        changePrefsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Create an Intent to navigate to the "OnBoardingMainActivity" class.
                    Intent sendIntent = new Intent(getContext(), OnBoardingMainActivity.class);

                    // Add an extra string to the Intent to indicate that the user clicked from the card view for changing preferences.
                    sendIntent.putExtra("changePrefs", "changePrefs");

                    // Start the activity using the Intent created.
                    getContext().startActivity(sendIntent);
                } catch (Exception e) {
                    // Catch any exceptions that may occur during the Intent creation or start.
                    e.printStackTrace();
                }
            }
        });

// Log the value of "multiplelanguages" stored in SharedPreferences.
        Log.d("langlist", "multiplelanguages: " + prefs.getBoolean("multiplelanguages", false));

// Set an OnClickListener for the "changeLanguageLayout" to navigate to the "LanguageActivity" when clicked.
        changeLanguageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Create an Intent to navigate to the "LanguageActivity" class.
                    Intent intent = new Intent(getContext(), LanguageActivity.class);

                    // Start the activity using the Intent created.
                    startActivity(intent);

                    try {
                        // Create a Bundle to hold event parameters for analytics tracking.
                        Bundle bundle = new Bundle();

                        // Add the selected language to the Bundle.
                        SharedPreferences settings = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                        String languageset = settings.getString("languageset", "en");
                        bundle.putString("language", languageset);

                        // Log an analytics event (FirebaseAnalytics) with the event name "settingslanguageChoser" and the language parameter.
                        FirebaseAnalytics.getInstance(getActivity()).logEvent("settingslanguageChoser", bundle);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Catch any exceptions that may occur during the Intent creation or start.
                    e.printStackTrace();
                }
            }
        });


// Set an OnClickListener for the "privacyPolicyLayout" to navigate to the "PrivacyAndTerms" activity when clicked.
        privacyPolicyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Create an Intent to navigate to the "PrivacyAndTerms" class.
                    Intent sendIntent = new Intent(getContext(), PrivacyAndTerms.class);

                    // Add an extra string to the Intent to indicate that the user clicked from the privacy policy card.
                    sendIntent.putExtra("privacy", "privacy");

                    // Start the activity using the Intent created.
                    startActivity(sendIntent);

                    // Reached only when startActivity did not throw. The same holds for the
                    // terms-of-use log below.
                    Log.d("clickedcard", "pirvacy policy"); // Log that a click event occurred for the privacy policy card.
                } catch (Exception e) {
                    // Catch any exceptions that may occur during the Intent creation or start.
                    e.printStackTrace();
                }
            }
        });

// Set an OnClickListener for the "termsLayout" to navigate to the "PrivacyAndTerms" activity when clicked.
        termsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Create an Intent to navigate to the "PrivacyAndTerms" class.
                    Intent sendIntent = new Intent(getContext(), PrivacyAndTerms.class);

                    // Add an extra string to the Intent to indicate that the user clicked from the terms of use card.
                    sendIntent.putExtra("termsofuse", "termsofuse");

                    // Start the activity using the Intent created.
                    startActivity(sendIntent);

                    Log.d("clickedcard", "terms of use"); // Log that a click event occurred for the terms of use card.
                } catch (Exception e) {
                    // Catch any exceptions that may occur during the Intent creation or start.
                    e.printStackTrace();
                }
            }
        });

// Set an OnClickListener for the "favsLayout" to navigate to the favorites destination when clicked.
        favsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Navigate to the favorites destination through the activity's navigation controller.
                    ((MainActivity) getActivity()).navController.navigate(R.id.favorite2, null);
                } catch (Exception e) {
                    // Catch any exceptions that may occur during the navigation.
                    e.printStackTrace();
                }
            }
        });

// Set an OnClickListener for the "tellFriendLayout" to open the share intent.
        tellFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Log.d("clickedcard", "tell friends"); // Log that a click event occurred for the "Tell Friend" card.

                    // Create an Intent for sharing the app's Play Store link.
                    Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Enjoy this awesome app");
                    // The link is built from the running package name, so it always points at this
                    // app's own store listing.
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());

                    // Start the share activity with the created Intent.
                    startActivity(Intent.createChooser(sharingIntent, "Enjoy this awesome app"));
                } catch (Exception e) {
                    // Catch any exceptions that may occur during the Intent creation or start.
                    e.printStackTrace();
                }
            }
        });

// Set an OnClickListener for the "rateAppLayout" to open the Google Play Store page for rating the app.
        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Logged before the Toast and the launch, so it appears even when no store or
                    // browser can open the page.
                    Log.d("clickedcard", "rate app"); // Log that a click event occurred for the "Rate App" card.

                    // Show a Toast message guiding the user to add a review in the Play Store.
                    Toast.makeText(getContext(), "Please add review in Google Play.", Toast.LENGTH_SHORT).show();

                    // Create an Intent to open the app's Play Store page.
                    Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

                    // Open the store page as a separate document without keeping it in history.
                    goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

                    try {
                        // Start the Play Store page using the Intent.
                        startActivity(goToMarket);
                    } catch (ActivityNotFoundException e) {
                        // If the Google Play Store is not available, open the Play Store page in a web browser.
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getActivity().getPackageName())));
                    }
                } catch (Exception e) {
                    // Catch any exceptions that may occur during the Intent creation or start.
                    e.printStackTrace();
                }
            }
        });

// Set an OnClickListener for the "moreAppsLayout" to open the Google Play Store page for more apps.
        moreAppsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Open the Google Play Store page for the developer.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Example+Studio")));
                } catch (Exception e) {
                    // Catch any exceptions that may occur during the navigation.
                    e.printStackTrace();
                }

                // Logged after the try, so it appears whether or not the page opened.
                Log.d("clickedcard", "more apps"); // Log that a click event occurred for the "More Apps" card.
            }
        });

        try {
            // Set custom ripple effect to various layouts when clicked.
            privacyPolicyLayout.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            termsLayout.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            tellFriendLayout.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            newCategoryLayout.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            moreAppsLayout.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            rateAppLayout.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            removeAdsLayout.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            favsLayout.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            darkThemeLayout.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            ketoRecipeLayout.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));

            // Only Resources.NotFoundException is caught here. Any other exception falls through
            // to the outer catch. Nothing follows this line in the outer try, so no later step is
            // skipped.
            try {
                // Set the ripple effect for the "autoMayLayout" as well.
                autoMayLayout.setForeground(ResourcesCompat.getDrawable(getResources(), R.drawable.ripple, null));
            } catch (Resources.NotFoundException e) {
                // Catch and log any exceptions that occur while setting the ripple effect for "autoMayLayout".
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Catch any exceptions that may occur during the ripple effect setting for other views.
            e.printStackTrace();
        }

        // Returned even when any of the setup blocks above failed. In that case some labels,
        // typefaces or listeners may be missing.
        return rootView;
    }

    // Helper method to load the Roboto font
    public Typeface loadRobotoTypeface(Context context) {
        // Reads "Roboto-Regular.ttf" from the app assets and builds a new Typeface on every call,
        // with no caching. Each TextView above causes a separate asset read.
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

}
