/*
 * Robolectric tests for the settings screen that MainActivity shows from its settings menu item.
 * They cover the card labels, the notification toggle, the theme cycle that only purchasers get,
 * the remove-ads card, the screens and intents the cards start, and the language choice that later
 * requests carry. Helpers open settings on a new activity, read a TextView's text and tap a card,
 * returning the next started intent or null. Each test reads and seeds the app's state through the
 * package-named preferences. tearDown puts back the process-wide default night mode, because the
 * theme test changes it and it would otherwise carry into later tests.
 */
package com.ixnonor.crafts.fragment.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;

import audio.books.summaries.R;

import com.ixnonor.crafts.AnalyticsApplication;
import com.ixnonor.crafts.AppConfig;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SignupActivity;
import com.ixnonor.crafts.fragment.favorite.Favorite;
import com.ixnonor.crafts.fragment.lanugage.LanguageActivity;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;
import com.ixnonor.crafts.onboarding_activity.PrivacyAndTerms;

import java.lang.reflect.Field;
import java.util.Collection;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    Context context = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

    @After
    public void tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Clicking the menu item and idling the main looper puts SettingsFragment on screen before the
     * caller looks for its views.
     */
    static MainActivity openSettings() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.settings_menu);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * This gives the root view of the activity's own layout. The tests cast it to a TextView for
     * PrivacyAndTerms and to a ListView for LanguageActivity.
     */
    static View content(android.app.Activity activity) {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * getNextStartedActivity removes the intent it returns. So every tap sees only what it started
     * itself, and it gets null when nothing was started.
     */
    static Intent tap(MainActivity activity, int card) {
        activity.findViewById(card).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theSettingsShowTheVersionAndEveryCardsWord() {
        MainActivity activity = openSettings();
        assertTrue(activity.getShownFragment() instanceof SettingsFragment);
        assertEquals("Version 1.0", text(activity, R.id.version));
        assertEquals("Tell a friend", text(activity, R.id.text1));
        assertEquals("Remove ads", text(activity, R.id.RemoveAdsText));
        // These labels are the values when no preference is set yet: notifications "On" and theme
        // "Auto".
        assertEquals("On", text(activity, R.id.autoMayarrow));
        assertEquals("Auto", text(activity, R.id.darkThemearrow));
        assertEquals(View.GONE, activity.findViewById(R.id.ketoRecipe).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.NeedHelpRelative).getVisibility());
    }

    @Test
    public void theNotificationsCardFlipsItsLabelAndPreference() {
        MainActivity activity = openSettings();
        // Each tap flips both the label and the "notification" preference, so two taps come back
        // to the start.
        tap(activity, R.id.autoMay);
        assertEquals("Off", text(activity, R.id.autoMayarrow));
        assertFalse(prefs.getBoolean("notification", true));
        tap(activity, R.id.autoMay);
        assertEquals("On", text(activity, R.id.autoMayarrow));
        assertTrue(prefs.getBoolean("notification", false));
    }

    @Test
    public void theThemeCyclesForAPremiumUserAndHoldsAfterARestart() throws Exception {
        // AppCompat keeps every activity's delegate in a static set, earlier tests' included.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        MainActivity free = openSettings();
        // For a user without a purchase, a theme tap starts nothing itself. Its dialog's positive
        // button leads to OnBoardingMainActivity, and themeOfApp stays unset, as the -1 default
        // shows.
        assertEquals(null, tap(free, R.id.darkTheme));
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent premium = shadowOf(free).getNextStartedActivity();
        assertEquals(OnBoardingMainActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("fromCardView", premium.getStringExtra("fromCardView"));
        assertEquals(-1, prefs.getInt("themeOfApp", -1));

        prefs.edit().putBoolean("purchased", true).commit();
        int[] modes = {AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM};
        String[] labels = {"Dark", "Light", "Auto"};
        // Every pass opens a new settings screen, so the next mode must come from the stored
        // themeOfApp and not from the screen. The cycle runs Dark, Light, Auto, then back to Dark:
        // i % 3 maps the fourth tap (i = 3) to index 0.
        for (int i = 0; i < 4; i++) {
            tap(openSettings(), R.id.darkTheme);
            assertEquals(modes[i % 3], prefs.getInt("themeOfApp", 0));
            assertEquals(modes[i % 3], AppCompatDelegate.getDefaultNightMode());
            assertEquals(labels[i % 3], text(openSettings(), R.id.darkThemearrow));
        }
        // After the default is reset, rerunning the application's onCreate brings back
        // MODE_NIGHT_YES, the last mode stored by the loop.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        ((AnalyticsApplication) context).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void removeAdsOffersPremiumUnlessTheUserHasIt() {
        // premiumFromSettings is set first so that the test can see the remove-ads tap clear it.
        prefs.edit().putBoolean("premiumFromSettings", true).commit();
        MainActivity activity = openSettings();
        Intent premium = tap(activity, R.id.RemoveAds);
        assertEquals(OnBoardingMainActivity.class.getName(), premium.getComponent().getClassName());
        assertEquals("fromCardView", premium.getStringExtra("fromCardView"));
        assertFalse(prefs.getBoolean("premiumFromSettings", true));

        // monthlySubscribed alone makes the card read "Premium User", hides its arrow and disables
        // it.
        prefs.edit().putBoolean("monthlySubscribed", true).commit();
        MainActivity subscribed = openSettings();
        assertEquals("Premium User", text(subscribed, R.id.RemoveAdsText));
        assertEquals(View.GONE, subscribed.findViewById(R.id.RemoveAdsarrow).getVisibility());
        assertFalse(subscribed.findViewById(R.id.RemoveAds).isEnabled());
    }

    @Test
    public void theCardsOpenTheirScreens() {
        MainActivity activity = openSettings();
        assertTrue(tap(activity, R.id.changePrefs).hasExtra("changePrefs"));
        assertEquals(SignupActivity.class.getName(), tap(activity, R.id.newCategory).getComponent().getClassName());
        Intent privacy = tap(activity, R.id.privacyPolicy);
        // Privacy and terms both open PrivacyAndTerms. Only the started intent decides which text
        // the activity's root TextView shows.
        assertEquals(context.getString(R.string.privacy_text), ((TextView) content(Robolectric.buildActivity(PrivacyAndTerms.class, privacy)
                .setup().get())).getText().toString());
        Intent terms = tap(activity, R.id.TermsOfUse);
        assertEquals(context.getString(R.string.terms_text), ((TextView) content(Robolectric.buildActivity(PrivacyAndTerms.class, terms)
                .setup().get())).getText().toString());
        Intent share = tap(activity, R.id.tellFriendRelative);
        // Sharing wraps the real send intent in a chooser, and the store link is the inner
        // intent's EXTRA_TEXT.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.ixnonor.crafts",
                share.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", tap(activity, R.id.moreappsRelative).getDataString());

        // With Robolectric's default resolution, the first rating tap yields the market URI.
        assertEquals("market://details?id=com.ixnonor.crafts", tap(activity, R.id.RateApp).getDataString());
        // With checkActivities(true), starting an intent that nothing resolves throws. Here only
        // the web store URL resolves, to the fake browser, so the second tap is expected to start
        // that instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixnonor.crafts"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(web, browser);
        assertEquals(web.getData(), tap(activity, R.id.RateApp).getData());

        // Favourites swaps the fragment inside the same activity instead of starting a new one.
        tap(activity, R.id.favs);
        assertTrue(activity.getShownFragment() instanceof Favorite);
        // None of the taps above grants any purchase or subscription.
        assertFalse(prefs.getBoolean("purchased", false) || prefs.getBoolean("monthlySubscribed", false)
                || prefs.getBoolean("sixMonthSubscribed", false));
    }

    @Test
    public void thePickedLanguageIsWhatTheRequestsCarry() {
        Intent intent = tap(openSettings(), R.id.changelanguage);
        assertEquals(LanguageActivity.class.getName(), intent.getComponent().getClassName());
        LanguageActivity languages = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
        ((ListView) content(languages)).performItemClick(null, 1, 1);
        assertEquals("es", prefs.getString("languageset", ""));
        assertTrue(languages.isFinishing());
        // getQueryParams builds the language query from the stored "languageset" value, which is
        // how the pick reaches later requests.
        assertEquals("?language=es", new AppConfig(context, null, null).getQueryParams(context));
    }
}
