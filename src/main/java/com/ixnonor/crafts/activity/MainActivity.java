/*
 * Hosts a navigation graph, binds the bottom bar to it, and routes menu actions to whichever
 * fragment the host shows now. Subclasses change the layout and host through setupContent and
 * getNavHostId, so getNavHost and getShownFragment work for them too. Fragments call the public
 * members: loadArticle opens the web view screen and updateHomeState sets forceReload.
 */
package com.ixnonor.crafts.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.NavigationUI;

import audio.books.summaries.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ixnonor.crafts.AppConfig;
import com.ixnonor.crafts.fragment.CookbookWebViewFragment;
import com.ixnonor.crafts.fragment.newHome.NewHome;
import com.ixnonor.crafts.onboarding_activity.OnBoardingMainActivity;

import java.util.ArrayList;

/**
 * The main screen: the categories home, the library, the articles and the search page, reached by
 * the bottom bar, and the settings from the options menu.
 */
public class MainActivity extends AppCompatActivity {
    /** Built by the categories home; read by the search screen in SecondMainActivity. */
    public static ArrayList<String> searchSuggestions = new ArrayList<>();
    public AppConfig appConfig;
    public Dialog loadingDialog;
    /**
     * This class only ever sets it to true, in updateHomeState.
     */
    public boolean forceReload;
    public NavController navController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before setupContent so it is already assigned when the layout's fragments are
        // created. The two nulls leave the screen type and the tracker to AppConfig's defaults.
        appConfig = new AppConfig(this, null, null);
        setupContent();
        if (getIntent().getBooleanExtra("fromOneTimeArticle", false)) {
            offerPremium();
        }
    }

    /**
     * An override must assign navController, because onOptionsItemSelected navigates with it.
     */
    protected void setupContent() {
        setContentView(R.layout.activity_main);
        navController = getNavHost().getNavController();
        NavigationUI.setupWithNavController((BottomNavigationView) findViewById(R.id.bottom_navigation), navController);
    }

    /**
     * Must match the id of the NavHostFragment in the layout that setupContent inflates, or
     * getNavHost returns null.
     */
    protected int getNavHostId() {
        return R.id.main_content_fragment;
    }

    protected NavHostFragment getNavHost() {
        return (NavHostFragment) getSupportFragmentManager().findFragmentById(getNavHostId());
    }

    /** The fragment that the navigation host shows now. */
    public Fragment getShownFragment() {
        // The primary navigation fragment is the destination on screen. This can be null before
        // the host has shown one.
        return getNavHost().getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /**
     * Runs only when the intent carries fromOneTimeArticle. The positive button opens the premium
     * screen with a fromCardView extra.
     */
    private void offerPremium() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setTitle(getString(R.string.discovered_premium));
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.get_it_now), (d, which) -> {
            Intent intent = new Intent(this, OnBoardingMainActivity.class);
            intent.putExtra("fromCardView", "fromCardView");
            startActivity(intent);
        });
        dialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the two fragment types that have shareScreenshot act on this item. On any other
        // screen it is still consumed and nothing happens.
        if (item.getItemId() == R.id.share_menu) {
            Fragment shown = getShownFragment();
            if (shown instanceof NewHome) {
                ((NewHome) shown).shareScreenshot();
            } else if (shown instanceof CookbookWebViewFragment) {
                ((CookbookWebViewFragment) shown).shareScreenshot();
            }
            return true;
        }
        if (item.getItemId() == R.id.settings_menu) {
            navController.navigate(R.id.settingsFragment);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens the reading page of an article in the web view screen. */
    public void loadArticle(String id, boolean params) {
        // The id becomes the page's id query value, so id 12 gives "?id=12". The url and params
        // extras become the web view screen's navigation arguments.
        Intent intent = new Intent(this, SecondMainActivity.class);
        intent.putExtra("url", "https://articles.example/RIA/play/readingRoom.html?id=" + id);
        intent.putExtra("params", params);
        startActivity(intent);
    }

    public void setupHomeScreen() {
        setTitle(R.string.app_name);
    }

    /** Asks the next home page load for fresh content. */
    public void updateHomeState() {
        forceReload = true;
    }
}
