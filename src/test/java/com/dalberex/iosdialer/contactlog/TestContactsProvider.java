/*
 * Tests register a provider, seed it with addContact, and after the app has changed it through the
 * resolver they read it back with isStarred and exists. onCreate builds three tables and a view
 * that joins each phone row to its contact, so phone queries return display_name and starred next
 * to the number. table() turns a URI's leading path segments into the table or view to use. query,
 * update and delete all go through table(), and a contacts URI with an id segment replaces the
 * caller's selection with a match on that id.
 */
package com.dalberex.iosdialer.contactlog;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.List;

/**
 * The host's contacts provider for tests: contacts, their phone and email rows in an in-memory
 * SQLite database, answering the content URIs the app queries (contacts, data/phones,
 * data/emails, phone_lookup/NUMBER) with the caller's projection, selection and order.
 */
public class TestContactsProvider extends ContentProvider {

    /**
     * In-memory database from onCreate, so each register() call starts with empty tables.
     */
    private SQLiteDatabase db;

    /**
     * Registers a fresh provider under ContactsContract.AUTHORITY, and drops the shared
     * ContactManager a previous test built over its own application.
     */
    public static TestContactsProvider register() {
        // Nulls ContactManager's private static instance field, and a reflection failure fails the
        // test as an AssertionError.
        try {
            java.lang.reflect.Field instance = ContactManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // create(authority) registers the provider so resolver calls on ContactsContract URIs
        // reach this instance, and onCreate runs here.
        return Robolectric.buildContentProvider(TestContactsProvider.class)
                .create(ContactsContract.AUTHORITY).get();
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // Columns carry the raw names behind the ContactsContract constants (data1 holds the
        // number or address, data2 its type), so app projections map onto them directly.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT,"
                + " starred INTEGER DEFAULT 0, lookup TEXT, photo_uri TEXT, photo_thumb_uri TEXT,"
                + " custom_ringtone TEXT, has_phone_number INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE phones (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " data1 TEXT, data2 INTEGER, data3 TEXT, data4 TEXT)");
        db.execSQL("CREATE TABLE emails (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " data1 TEXT, data2 INTEGER, data3 TEXT)");
        // Phone rows joined with their contact, as the real provider's data view shows them.
        db.execSQL("CREATE VIEW phone_view AS SELECT p._id, p.contact_id, p.data1, p.data2, p.data3,"
                + " p.data4, c.display_name, c.sort_key, c.starred, c.has_phone_number, c.photo_uri,"
                + " p.data1 AS number, p.data2 AS type FROM phones p JOIN contacts c ON c._id = p.contact_id");
        return true;
    }

    /** Adds a contact with its phone numbers (type mobile) and emails (type home). */
    public void addContact(long id, String name, boolean starred, List<String> numbers, List<String> emails) {
        ContentValues c = new ContentValues();
        c.put("_id", id);
        c.put("display_name", name);
        // sort_key copies the display name, so ordering by sort key orders by name.
        c.put("sort_key", name);
        c.put("starred", starred ? 1 : 0);
        // The lookup key is "lookup" plus the id, e.g. lookup1 for contact 1.
        c.put("lookup", "lookup" + id);
        // Set to 1 for any contact with at least one number.
        c.put("has_phone_number", numbers.isEmpty() ? 0 : 1);
        db.insert("contacts", null, c);
        for (String number : numbers) {
            ContentValues p = new ContentValues();
            p.put("contact_id", id);
            p.put("data1", number);
            // Every number is stored as a mobile number.
            p.put("data2", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            db.insert("phones", null, p);
        }
        for (String email : emails) {
            ContentValues e = new ContentValues();
            e.put("contact_id", id);
            e.put("data1", email);
            e.put("data2", ContactsContract.CommonDataKinds.Email.TYPE_HOME);
            db.insert("emails", null, e);
        }
    }

    public boolean isStarred(long id) {
        // The id goes into the SQL as a number, and an id with no row reads as not starred.
        try (Cursor c = db.rawQuery("SELECT starred FROM contacts WHERE _id = " + id, null)) {
            return c.moveToFirst() && c.getInt(0) == 1;
        }
    }

    public boolean exists(long id) {
        // True exactly when a contacts row with that id exists.
        try (Cursor c = db.rawQuery("SELECT _id FROM contacts WHERE _id = " + id, null)) {
            return c.moveToFirst();
        }
    }

    /**
     * Maps contacts[/id] to contacts, data/phones to phone_view, data/emails to emails and
     * phone_lookup/... to phone_view; any other path throws IllegalArgumentException.
     */
    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        if (path.get(0).equals("contacts")) return "contacts";
        if (path.get(0).equals("data") && path.size() > 1 && path.get(1).equals("phones")) return "phone_view";
        if (path.get(0).equals("data") && path.size() > 1 && path.get(1).equals("emails")) return "emails";
        if (path.get(0).equals("phone_lookup")) return "phone_view";
        throw new IllegalArgumentException("Unknown contacts uri " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // For phone_lookup/NUMBER the number is the second segment, and selection, selectionArgs
        // and sortOrder are ignored.
        if (path.get(0).equals("phone_lookup")) {
            // PhoneLookup answers the contact's _id; match on the number's digits.
            String digits = path.get(1).replaceAll("\\D", "");
            String[] columns = projection;
            StringBuilder sql = new StringBuilder("SELECT ");
            // A requested _id is served from contact_id, so the cursor's _id is the contact's id
            // and not the phone row's. The projection must not be null here.
            for (int i = 0; i < columns.length; i++) {
                if (i > 0) sql.append(", ");
                sql.append(columns[i].equals("_id") ? "contact_id AS _id" : columns[i]);
            }
            sql.append(" FROM phone_view");
            // Strips spaces, dashes and brackets from each stored number and keeps those ending in
            // the lookup digits. For example, +1 555-123-4567 gives %15551234567, which matches
            // the stored form +15551234567.
            Cursor all = db.rawQuery(sql + " WHERE replace(replace(replace(replace(number,' ',''),'-',''),'(',''),')','') LIKE ?",
                    new String[]{"%" + digits});
            return all;
        }
        String[] columns = projection;
        // For contacts/ID the id in the path replaces any selection the caller passed, e.g.
        // contacts/2 queries _id = 2.
        if (table(uri).equals("contacts") && path.size() > 1) {
            selection = "_id = " + Long.parseLong(path.get(1));
        }
        // A null projection selects every column of the chosen table or view.
        return db.query(table(uri), columns, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Uses the same id rule as query, and a non-numeric id segment throws
        // NumberFormatException.
        if (table(uri).equals("contacts") && uri.getPathSegments().size() > 1) {
            selection = "_id = " + Long.parseLong(uri.getPathSegments().get(1));
        }
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (table(uri).equals("contacts") && uri.getPathSegments().size() > 1) {
            selection = "_id = " + Long.parseLong(uri.getPathSegments().get(1));
        }
        // Deleting a contact leaves that contact's phone and email rows in place.
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Nothing is stored, and callers get null instead of a URI.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
