/*
 * Looks up contacts by phone number through the Contacts provider's phone lookup URI, with the
 * number appended as a path segment. BaseContentResolver checks READ_CONTACTS, queries with no
 * selection or sort, and passes the cursor to parseCursor. That method turns each row into a
 * PhoneLookupAccount, closes the cursor, and returns an array that is empty, never null, when the
 * cursor is null or has no rows.
 */
package com.dralevo.contactlog.contacts;

import android.Manifest;
import android.content.Context;
import android.content.IContentProvider;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dralevo.contactlog.BaseContentResolver;

import java.util.ArrayList;

/**
 * A simple class that allows us to search for phone numbers and retrieve contact data in an easy way.
 */

public class PhoneLookupContentResolver extends BaseContentResolver<PhoneLookupAccount[]>
{
    /**
     * The phone lookup filter URI, which the provider matches against the path segment appended to
     * it.
     */
    public static final Uri URI = ContactsContract.PhoneLookup.CONTENT_FILTER_URI;

    public static final String[] PROJECTION = new String[]{
            ContactsContract.PhoneLookup.TYPE, //columns[0] 号码类型
            ContactsContract.PhoneLookup.NUMBER, //columns[1] 号码
            ContactsContract.Contacts.STARRED, //是否是收藏联系人
            ContactsContract.Contacts.PHOTO_URI,
            ContactsContract.PhoneLookup._ID, // 对应了 contactId这个变量
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, // 对应了name
    };
    public static final String[] REQUIRED_PERMISSIONS = new String[] {Manifest.permission.READ_CONTACTS};
    private final String lookupNumber;

    public PhoneLookupContentResolver(Context context, String lookupNumber) {
        super(context);
        this.lookupNumber = lookupNumber;
    }

    @Override
    protected Uri getContentUri()
    {
        // appendPath encodes the number as a single segment, so "+1 555" becomes "%2B1%20555" in
        // the query URI.
        return URI.buildUpon().appendPath(lookupNumber).build();
    }

    /**
     * No selection is used because the number in the URI already does the filtering.
     */
    @Override
    protected String getSelection() {
        return null;
    }

    @Override
    protected String[] getSelectionArgs() {
        return null;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    @Override
    protected String getSortColumn() {
        return null;
    }

    @Override
    protected int getSortDirection() {
        return SORT_DIRECTION_UNDEFINED;
    }

    @Override
    protected String[] getRequiredPermissions() {
        return REQUIRED_PERMISSIONS;
    }

    @Override
    protected PhoneLookupAccount[] parseCursor(Cursor cursor)
    {
        ArrayList<PhoneLookupAccount> list = new ArrayList<>();

        if (cursor == null)
        {
            // A null cursor gives an empty array.
            return list.toArray(new PhoneLookupAccount[0]);
        }

        final int displayNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        final int numberIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER);
        final int contactIdIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup._ID);
        final int photoUriIndex = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI);
        final int starredIndex = cursor.getColumnIndex(ContactsContract.Contacts.STARRED);
        final int typeIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.TYPE);

        String name, number, photoUri, isStarred;
        Integer type;
        long contactId;

        while(cursor.moveToNext())
        {
            name = cursor.getString(displayNameIndex);
            number = cursor.getString(numberIndex);
            contactId = cursor.getLong(contactIdIndex);
            photoUri = cursor.getString(photoUriIndex);
            // Read as text and counted as starred only when it equals "1", so null or "0" means
            // not starred.
            isStarred = cursor.getString(starredIndex);
            type = cursor.getInt(typeIndex);

            // Both the starred flag and the type are passed as non-null boxed values, so the
            // constructor's fallbacks for them do not apply here.
            list.add(new PhoneLookupAccount(name, number, contactId, photoUri, "1".equals(isStarred), type));
        }

        // Closes the cursor after the last row, because the base class passes it on without
        // closing it.
        cursor.close();
        return list.toArray(new PhoneLookupAccount[0]);
    }

    /**
     * These provider hooks throw AbstractMethodError if called. The base class runs its query
     * through the application context's own resolver instead.
     */
    protected IContentProvider acquireProvider(Context context, String authority)
    {
        throw new AbstractMethodError();
    }

    protected IContentProvider acquireUnstableProvider(Context context, String authority)
    {
        throw new AbstractMethodError();
    }

    public boolean releaseProvider(IContentProvider provider)
    {
        throw new AbstractMethodError();
    }

    public boolean releaseUnstableProvider(IContentProvider provider)
    {
        throw new AbstractMethodError();
    }

    public void unstableProviderDied(IContentProvider provider)
    {
        throw new AbstractMethodError();
    }
}
