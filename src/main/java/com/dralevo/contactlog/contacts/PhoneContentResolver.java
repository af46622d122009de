/*
 * Lists phone numbers from the Contacts provider's phone table, either for one contact ID or for
 * every contact when the ID is null. Querying and permission checks come from BaseContentResolver,
 * which calls the getters here and passes the cursor to parseCursor. parseCursor turns rows into
 * PhoneAccount objects, skipping any number already seen once whitespace is removed, and closes
 * the cursor.
 */
package com.dralevo.contactlog.contacts;

import android.Manifest;
import android.content.Context;
import android.content.IContentProvider;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralevo.contactlog.BaseContentResolver;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A simple class that allows us to query the content provider in an easy way.
 * This class can be used to observe data changes as well.
 * <p>
 * Requires permission to access the contacts to query the content provider
 *
 */

public class PhoneContentResolver extends BaseContentResolver<List<PhoneAccount>>
{
    public static final Uri URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    public static final String[] REQUIRED_PERMISSIONS = new String[] {Manifest.permission.READ_CONTACTS};
    public static final String[] PROJECTION = new String[]{
            ContactsContract.CommonDataKinds.Phone.TYPE, //columns[0] "data2"
            ContactsContract.CommonDataKinds.Phone.LABEL, //columns[1] "data3"
            ContactsContract.CommonDataKinds.Phone.NUMBER, //columns[2] "data1"
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID, //columns[3] "contact_id"
            ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
    };
    /**
     * When null, addSelection adds no clause and build() returns null, so all phone rows are
     * queried. With 42 the selection is "contact_id = 42".
     */
    private final Long contactId;
    /**
     * Shared across calls and cleared at the start of each parse, so duplicates are only removed
     * within one result.
     */
    private HashSet<String> seenNumbers = new HashSet<>();

    public PhoneContentResolver(@NonNull final Context context, @Nullable final Long contactId)
    {
        super(context);
        this.contactId = contactId;
    }

    @Override
    protected Uri getContentUri()
    {
        return URI;
    }

    /**
     * The ID is written into the clause text, which is why getSelectionArgs returns null.
     */
    @Override
    protected String getSelection()
    {
        return new SelectionBuilder()
                .addSelection(ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contactId)
                .build();
    }

    @Override
    protected String[] getSelectionArgs()
    {
        return null;
    }

    @Override
    protected String[] getProjection() {
        return PROJECTION;
    }

    /**
     * No sort column, so rows come in the provider's default order, and that order decides which
     * duplicate is kept.
     */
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
    protected List<PhoneAccount> parseCursor(Cursor cursor)
    {
        List<PhoneAccount> list = new ArrayList<>();
        // A null cursor from the query yields an empty list instead of null.
        if (cursor == null)
        {
            return list;
        }

        final int phoneNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        final int contactIdIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
        final int displayNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        final int normalizedNumberIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER);
        final int typeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
        final int labelIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);

        String number, displayName, normalizedNumber, type, label;
        long id;
        int typeInt;

        seenNumbers.clear();

        while(cursor.moveToNext())
        {
            // Numbers differing only in whitespace count as duplicates
            number = cursor.getString(phoneNumberIndex);
            if(number == null) number = "";
            // The key has whitespace removed but the stored number keeps it, so "555 1234" then
            // "5551234" share the key "5551234" and only the first row, spacing included, is kept.
            String processedNumber = number.replaceAll("\\s", "");
            if(seenNumbers.contains(processedNumber)) continue;

            typeInt = cursor.getInt(typeIndex);
            label = cursor.getString(labelIndex);

            // Turns the numeric type into display text from the app resources, using the row's own
            // label when the type is custom.
            type = ContactsContract.CommonDataKinds.Phone.getTypeLabel(getContext().getResources(), typeInt, label).toString();
            id = cursor.getLong(contactIdIndex);
            displayName = cursor.getString(displayNameIndex);
            normalizedNumber = cursor.getString(normalizedNumberIndex);

            list.add(new PhoneAccount(number, id, displayName, normalizedNumber, type));
            // Recorded only after the account is added, so the first occurrence of each key is the
            // one kept.
            seenNumbers.add(processedNumber);
        }

        // The cursor is closed here after a full pass, as the caller does not close it.
        cursor.close();
        return list;
    }

    /**
     * These provider hooks throw AbstractMethodError if called. The base class runs its query
     * through the application context's own resolver, not through this object.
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
