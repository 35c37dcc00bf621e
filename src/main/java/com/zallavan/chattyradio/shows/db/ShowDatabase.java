/*
 * A single SQLite helper whose inner FavouriteDao runs raw queries on one table. The table's
 * composite key is (category, name), and a third column holds the whole show as JSON.
 * getByCategory rebuilds the shows from that JSON in rowid order, so the list follows insertion
 * order.
 */
package com.zallavan.chattyradio.shows.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** Favourite shows, keyed by category and name, kept as ShowData JSON. Used on the UI thread. */
public class ShowDatabase extends SQLiteOpenHelper {

    private static ShowDatabase instance;
    private final FavouriteDao dao = new FavouriteDao();

    private final Context appContext;

    private ShowDatabase(Context context) {
        super(context.getApplicationContext(), "Show_Database", null, 1);
        appContext = context.getApplicationContext();
    }

    /** One helper per application (a new application, as in each test, gets its own). */
    public static synchronized ShowDatabase getDatabase(Context context) {
        // Application contexts are compared by identity, so any Context of the same application
        // reuses the helper.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new ShowDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLite allows NULL in a non-integer primary key, so a row with a null category or name
        // can still be inserted.
        db.execSQL("CREATE TABLE favourites (category TEXT, name TEXT, json TEXT, PRIMARY KEY (category, name))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public FavouriteDao favouriteDao() {
        return dao;
    }

    public class FavouriteDao {

        public boolean exists(String category, String name) {
            try (Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT name FROM favourites WHERE category = ? AND name = ?", new String[]{category, name})) {
                // Only the row count matters; the selected column is never read.
                return cursor.getCount() > 0;
            }
        }

        public void insert(ShowData show) {
            ContentValues values = new ContentValues();
            values.put("category", show.getCategory());
            values.put("name", show.getName());
            values.put("json", ShowData.toJson(show));
            // REPLACE deletes the old row and inserts a new one, so a re-saved favourite gets a
            // new rowid and moves to the end of getByCategory's order.
            getWritableDatabase().insertWithOnConflict("favourites", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        public void remove(String category, String name) {
            getWritableDatabase().delete("favourites", "category = ? AND name = ?", new String[]{category, name});
        }

        public List<ShowData> getByCategory(String category) {
            ArrayList<ShowData> shows = new ArrayList<>();
            try (Cursor cursor = getReadableDatabase().rawQuery(
                    "SELECT json FROM favourites WHERE category = ? ORDER BY rowid", new String[]{category})) {
                while (cursor.moveToNext()) {
                    shows.add(ShowData.fromJson(cursor.getString(0)));
                }
            }
            return shows;
        }
    }
}
