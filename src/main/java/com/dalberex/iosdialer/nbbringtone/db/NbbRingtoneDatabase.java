/*
 * Keeps one SQLite file with two tables that the two repositories read and overwrite. Each table
 * has a position column, so rows come back in the order they were written. getInstance shares one
 * helper built on the application context. readAll and replaceAll are synchronized on that helper,
 * so a read never interleaves with a rewrite running on another thread.
 */
package com.dalberex.iosdialer.nbbringtone.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The ringtone store: the index entries (table ringtones: id, title, flags, in index order) and
 * the ids of the ringtones set lately (table recent_ringtones: id, oldest first). Each table is
 * replaced as a whole.
 */
class NbbRingtoneDatabase extends SQLiteOpenHelper {
    static final String TABLE_RINGTONES = "ringtones";
    static final String TABLE_RECENT = "recent_ringtones";

    private static NbbRingtoneDatabase instance;

    private NbbRingtoneDatabase(Context context) {
        super(context, "nbb_ringtone.db", null, 1);
    }

    static synchronized NbbRingtoneDatabase getInstance(Context context) {
        if (instance == null) instance = new NbbRingtoneDatabase(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_RINGTONES
                + " (position INTEGER PRIMARY KEY, id TEXT NOT NULL, title TEXT NOT NULL, flags INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE " + TABLE_RECENT + " (position INTEGER PRIMARY KEY, id TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising the version passed to super drops both tables, so stored entries are gone until
        // the repositories write them again.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RINGTONES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECENT);
        onCreate(db);
    }

    /** Rows of the table in stored order, each as its column values. */
    synchronized List<String[]> readAll(String table, String... columns) {
        List<String[]> rows = new ArrayList<>();
        // The query sorts by position, so rows come back in insertion order; cursor.getString
        // returns even flags as text, for the caller to parse.
        try (Cursor cursor = getReadableDatabase().query(table, columns, null, null, null, null, "position")) {
            while (cursor.moveToNext()) {
                String[] row = new String[columns.length];
                // Cursor column i is columns[i], because the query projects exactly the requested
                // columns in that order.
                for (int i = 0; i < columns.length; i++) row[i] = cursor.getString(i);
                rows.add(row);
            }
        }
        return rows;
    }

    synchronized void replaceAll(String table, List<ContentValues> rows) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete and the inserts share one transaction. If an exception skips
        // setTransactionSuccessful, endTransaction rolls back and the old rows stay.
        db.beginTransaction();
        try {
            db.delete(table, null, null);
            int position = 0;
            for (ContentValues row : rows) {
                // Positions restart at 0 on each call, so three rows get 0, 1 and 2. An empty list
                // leaves the table empty.
                row.put("position", position++);
                db.insert(table, null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
