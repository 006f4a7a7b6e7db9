/*
 * Shows one fixed string in a TextView built in code as the whole screen. It takes no input and
 * sends nothing.
 */
package com.ixnonor.crafts.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import audio.books.summaries.R;

/**
 * Request a new category.
 */
public class SignupActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setText(R.string.signup_screen);
        setContentView(textView);
    }
}
