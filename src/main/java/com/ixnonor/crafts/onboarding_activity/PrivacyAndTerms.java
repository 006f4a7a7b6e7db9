package com.ixnonor.crafts.onboarding_activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import audio.books.summaries.R;

/**
 * Shows the privacy text when started with "privacy", else the terms of use.
 */
public class PrivacyAndTerms extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(getIntent().hasExtra("privacy") ? R.string.privacy_text : R.string.terms_text);
        setContentView(textView);
    }
}
