/*
 * Builds its list in code from the languages string array. A tap stores the chosen code and closes
 * the screen.
 */
package com.ixnonor.crafts.fragment.lanugage;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import audio.books.summaries.R;

/**
 * Lists the language codes; the one picked is stored under "languageset", which every request
 * then carries.
 */
public class LanguageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] languages = getResources().getStringArray(R.array.languages);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, languages));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // This is the same file AppConfig reads: the package name in private mode. apply
            // updates the in-memory value at once and writes the file in the background, so the
            // next request already carries the new language.
            getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).edit().putString("languageset", languages[position]).apply();
            finish();
        });
        setContentView(listView);
    }
}
