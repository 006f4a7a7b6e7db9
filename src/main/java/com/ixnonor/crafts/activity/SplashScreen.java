package com.ixnonor.crafts.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the main screen and, when started from a notification with a link, that
 * link in the web view screen.
 */
public class SplashScreen extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        String link = getIntent().getStringExtra("link");
        if (link != null && !link.isEmpty()) {
            Intent intent = new Intent(this, SecondMainActivity.class);
            intent.putExtra("url", link);
            startActivity(intent);
        }
        finish();
    }
}
