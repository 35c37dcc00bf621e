/*
 * Stores the channel list in one SQLite table, live. Each row keeps the full LiveModel as JSON
 * next to the columns used to filter and sort it: id, type, topic id and position. replaceAll
 * writes a whole sync in one transaction and gives each model its index as position, and every
 * read parses the JSON back in that order. Favourites are not stored here: getFavourites reads ids
 * from ShowDatabase and looks each one up in this table. The singleton is tied to the application
 * context.
 */
package com.zallavan.chattyradio.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallavan.chattyradio.models.data.LiveModel;
import com.zallavan.chattyradio.models.data.TopicModel;
import com.zallavan.chattyradio.shows.db.ShowData;
import com.zallavan.chattyradio.shows.db.ShowDatabase;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * The synced channels, kept as LiveModel JSON in sync order. Called from background threads.
 */
public class LiveDatabase extends SQLiteOpenHelper {

    /**
     * Assigned only in the synchronized getInstance.
     */
    private static LiveDatabase instance;
    private final LiveDao dao = new LiveDao();

    private final Context appContext;

    private LiveDatabase(Context context) {
        // Version 1 with an empty onUpgrade: the schema comes only from onCreate, which
        // SQLiteOpenHelper runs when the database file is first created.
        super(context.getApplicationContext(), "Live_Database", null, 1);
        appContext = context.getApplicationContext();
    }

    /** One helper per application (a new application, as in each test, gets its own). */
    public static synchronized LiveDatabase getInstance(Context context) {
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new LiveDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // id is the primary key, so two rows cannot share an id; position holds the sync order
        // used by every ORDER BY.
        db.execSQL("CREATE TABLE live (id TEXT PRIMARY KEY, type TEXT, topic_id TEXT, position INTEGER, json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public LiveDao liveDao() {
        return dao;
    }

    public class LiveDao {

        /** The channels of a type ("radio", "tv", ...) and topic id, in sync order. */
        public List<LiveModel> getByTopic(String type, String topicId) {
            return query("SELECT json FROM live WHERE type = ? AND topic_id = ? ORDER BY position",
                    new String[]{type, topicId});
        }

        /** The topics of a type's channels, in sync order. */
        public ArrayList<TopicModel> getTopics(String type) {
            // A LinkedHashSet keeps first-seen order and drops repeats by TopicModel equality, so
            // each topic appears once, at the place of its first channel. For example, channels in
            // topics A, B, A give [A, B].
            LinkedHashSet<TopicModel> topics = new LinkedHashSet<>();
            for (LiveModel model : query("SELECT json FROM live WHERE type = ? ORDER BY position", new String[]{type})) {
                topics.add(model.getTopic());
            }
            return new ArrayList<>(topics);
        }

        /**
         * The favourite channels, with their current data: the show menu keeps favourites in
         * ShowDatabase (category "fav"), in the order they were added.
         */
        public List<LiveModel> getFavourites() {
            ArrayList<LiveModel> models = new ArrayList<>();
            for (ShowData show : ShowDatabase.getDatabase(appContext).favouriteDao().getByCategory("fav")) {
                // A favourite whose id is not in the current sync comes back null and is skipped,
                // so removed channels drop out without any change to ShowDatabase.
                LiveModel model = getById(show.getId());
                if (model != null) {
                    models.add(model);
                }
            }
            return models;
        }

        public LiveModel getById(String id) {
            List<LiveModel> models = query("SELECT json FROM live WHERE id = ?", new String[]{id});
            // id is unique, so at most one row matches; when none matches, the result is null.
            return models.isEmpty() ? null : models.get(0);
        }

        /** Replaces every channel with those of a sync, keeping their order. */
        public void replaceAll(List<LiveModel> models) {
            SQLiteDatabase db = getWritableDatabase();
            db.beginTransaction();
            try {
                // Deleting every row first makes channels missing from the new sync disappear. If
                // any insert throws, endTransaction runs without setTransactionSuccessful and the
                // delete is rolled back too.
                db.delete("live", null, null);
                for (int i = 0; i < models.size(); i++) {
                    LiveModel model = models.get(i);
                    ContentValues values = new ContentValues();
                    values.put("id", model.getId());
                    values.put("type", model.getType());
                    values.put("topic_id", model.getTopic() == null ? null : model.getTopic().getId());
                    // The list index becomes position, so reads ordered by position return the
                    // sync's order; for example, the third model gets 2.
                    values.put("position", i);
                    values.put("json", LiveModel.toJson(model));
                    // CONFLICT_REPLACE means a duplicate id within one sync overwrites the earlier
                    // row, so the later model and its position win.
                    db.insertWithOnConflict("live", null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        private List<LiveModel> query(String sql, String[] args) {
            ArrayList<LiveModel> models = new ArrayList<>();
            // try-with-resources closes the cursor even if fromJson throws. Column 0 is the json
            // column that every caller selects.
            try (Cursor cursor = getReadableDatabase().rawQuery(sql, args)) {
                while (cursor.moveToNext()) {
                    models.add(LiveModel.fromJson(cursor.getString(0)));
                }
            }
            return models;
        }
    }
}
