/*
 * Keeps two key-value tables in one SQLite file: json maps a key to raw text, and favorites maps a
 * name to a BannerItem turned into JSON by Gson. Writes replace any row with the same key, so
 * saving twice keeps only the latest value. Reads close their cursors through try-with-resources.
 */
package com.ixnonor.crafts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.ixnonor.crafts.banner.BannerItem;

import java.util.ArrayList;

/**
 * Local store: downloaded JSON by key ("main" holds the home categories) and the favourites,
 * each saved as Gson JSON under its name.
 */
public class database extends SQLiteOpenHelper {
    private final Gson gson = new Gson();

    public database(Context context) {
        super(context, "crafts.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because key and name are primary keys, CONFLICT_REPLACE acts as an upsert in saveJson
        // and addFavorite.
        db.execSQL("CREATE TABLE json (key TEXT PRIMARY KEY, value TEXT)");
        db.execSQL("CREATE TABLE favorites (name TEXT PRIMARY KEY, item TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveJson(String json, String key) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("value", json);
        getWritableDatabase().insertWithOnConflict("json", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public String getHomeJson() {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT value FROM json WHERE key = ?", new String[]{"main"})) {
            // Returns null until a "main" row has been saved, for example before the first
            // download.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public ArrayList<BannerItem> getFavorites() {
        ArrayList<BannerItem> favorites = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT item FROM favorites", null)) {
            while (cursor.moveToNext()) {
                // Each stored JSON string becomes a new BannerItem, and any field missing from the
                // JSON stays null.
                favorites.add(gson.fromJson(cursor.getString(0), BannerItem.class));
            }
        }
        return favorites;
    }

    public boolean containsFavorite(String name) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT 1 FROM favorites WHERE name = ?", new String[]{name})) {
            // Selects a constant, so nothing is decoded. The result is true when at least one row
            // matches the name.
            return cursor.moveToFirst();
        }
    }

    public void addFavorite(String name, BannerItem item) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("item", gson.toJson(item));
        getWritableDatabase().insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
