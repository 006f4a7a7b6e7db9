package com.ixnonor.crafts.activity;

import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.Menu;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavGraph;

import audio.books.summaries.R;

import com.ixnonor.crafts.fragment.CookbookWebViewFragment;

/**
 * Shows a web page (the intent's extras are the web view screen's arguments), or the search
 * screen when the intent carries "searchFragment".
 */
public class SecondMainActivity extends MainActivity {
    public TextToSpeech textToSpeech;

    @Override
    protected void setupContent() {
        setContentView(R.layout.activity_second_main);
        textToSpeech = new TextToSpeech(this, null);
        navController = getNavHost().getNavController();
        NavGraph graph = navController.getNavInflater().inflate(R.xml.nav_second);
        if (getIntent().getBooleanExtra("searchFragment", false)) {
            graph.setStartDestination(R.id.searchFragment);
        }
        navController.setGraph(graph, getIntent().getExtras());
    }

    @Override
    protected int getNavHostId() {
        return R.id.main_content_fragment2;
    }

    /** The settings live in MainActivity's graph, not in this one. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.findItem(R.id.settings_menu).setVisible(false);
        return true;
    }

    /** Marks the web view fragment visible once it is shown, which registers its player controls. */
    public void onWebViewFragmentShown() {
        getWindow().getDecorView().post(() -> {
            Fragment shown = getShownFragment();
            if (shown instanceof CookbookWebViewFragment) {
                shown.setUserVisibleHint(true);
            }
        });
    }

    public void onWebViewFragmentHidden() {
        textToSpeech.stop();
    }

    @Override
    protected void onDestroy() {
        textToSpeech.shutdown();
        super.onDestroy();
    }
}
