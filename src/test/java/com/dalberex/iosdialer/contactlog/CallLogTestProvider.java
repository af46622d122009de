/*
 * Tests call register() to get a live provider and seed it with addCall, which writes straight to
 * the table without notifying anyone. App code reaches the provider through the content resolver,
 * whose query, update, delete and insert run as SQL against the same table. query builds its
 * SELECT by hand, so a projection may name columns the table lacks. Counts and the recorded delete
 * selections let a test check what the app changed.
 */
package com.dalberex.iosdialer.contactlog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host's call log for tests: a provider registered under CallLog.AUTHORITY holding the rows a
 * test puts in, kept in an in-memory SQLite table with the CallLog.Calls columns. Selections and
 * sort orders are SQL as on the platform. A projection column it does not hold comes back as NULL
 * (the platform provider would refuse such a column). Changes notify observers of the calls URI.
 */
public class CallLogTestProvider extends ContentProvider {
    /**
     * These are the CallLog.Calls columns the table holds. query uses all of them when the
     * projection is null and turns any other requested name into NULL.
     */
    private static final List<String> COLUMNS = Arrays.asList(
            CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE, CallLog.Calls.DURATION,
            CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.GEOCODED_LOCATION,
            CallLog.Calls.CACHED_PHOTO_URI, CallLog.Calls.NEW, CallLog.Calls.IS_READ);

    /**
     * The in-memory database is created in onCreate and closed in shutdown, and its rows exist
     * only for this provider.
     */
    private SQLiteDatabase db;
    /** The selections of the deletes received, in order. */
    public final List<String> deleteSelections = new ArrayList<>();

    /**
     * Creates the provider under the CallLog authority so resolver calls on CallLog.Calls URIs
     * reach it, and onCreate runs during create().
     */
    public static CallLogTestProvider register() {
        ProviderInfo info = new ProviderInfo();
        info.authority = CallLog.AUTHORITY;
        return Robolectric.buildContentProvider(CallLogTestProvider.class).create(info).get();
    }

    /** Adds one call and returns its _id. */
    public long addCall(String number, int type, long date, long duration, String name, boolean isNew) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, duration);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.NEW, isNew ? 1 : 0);
        v.put(CallLog.Calls.IS_READ, isNew ? 0 : 1);
        // Returns the SQLite row id, or -1 if the insert fails.
        return db.insert("calls", null, v);
    }

    public int count() {
        try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM calls", null)) {
            // COUNT(*) always yields exactly one row, so moveToFirst needs no check.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Override
    public boolean onCreate() {
        // create() opens a database held in memory, and null selects the default cursor factory.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, date INTEGER,"
                + " duration INTEGER, type INTEGER, name TEXT, geocoded_location TEXT, photo_uri TEXT,"
                + " new INTEGER, is_read INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        StringBuilder columns = new StringBuilder();
        String[] wanted = projection != null ? projection : COLUMNS.toArray(new String[0]);
        for (String column : wanted) {
            if (columns.length() > 0) columns.append(", ");
            // Example: the projection {number, lookup_uri} becomes number, NULL AS "lookup_uri",
            // and the quoted alias keeps the requested name as the cursor's column name.
            columns.append(COLUMNS.contains(column) ? column : "NULL AS \"" + column + "\"");
        }
        // Selection and sort order are pasted in as SQL text, and only selectionArgs are bound, to
        // '?' placeholders.
        String sql = "SELECT " + columns + " FROM calls"
                + (selection != null && !selection.isEmpty() ? " WHERE " + selection : "")
                + (sortOrder != null && !sortOrder.isEmpty() ? " ORDER BY " + sortOrder : "");
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        // Lets a cursor-backed loader reload after any insert, update or delete, since each of
        // them notifies this same URI.
        cursor.setNotificationUri(getContext().getContentResolver(), CallLog.Calls.CONTENT_URI);
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The uri is ignored and the selection alone picks rows; observers are notified even when
        // no row changed.
        int n = db.update("calls", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Selections are kept in arrival order, with null recorded for a delete of every row.
        deleteSelections.add(selection);
        int n = db.delete("calls", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        return n;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = db.insert("calls", null, values);
        getContext().getContentResolver().notifyChange(CallLog.Calls.CONTENT_URI, null);
        // Returns CONTENT_URI with the new row id appended, e.g. row 4 gives CONTENT_URI + "/4".
        return Uri.withAppendedPath(CallLog.Calls.CONTENT_URI, String.valueOf(id));
    }

    @Override
    public void shutdown() {
        // Closes the in-memory database, which discards every row.
        db.close();
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
