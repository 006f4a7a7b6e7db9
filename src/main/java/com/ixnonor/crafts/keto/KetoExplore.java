/*
 * Shows one fixed string in a TextView built in code as the entire screen, with no layout file and
 * no input.
 */
package com.ixnonor.crafts.keto;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import audio.books.summaries.R;

/**
 * The keto recipes screen.
 */
public class KetoExplore extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(R.string.keto_screen);
        setContentView(textView);
    }
}
