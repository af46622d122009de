/*
 * Holds the result of looking up one phone number: contact name, number, contact ID, photo URI,
 * starred flag and numeric phone type. The constructor replaces a null name or number with an
 * empty string, a null starred flag with false, and a null type with TYPE_OTHER. A shared
 * CONFERENCE entry uses -1 for both contact ID and type.
 */
package com.dralevo.contactlog.contacts;

import android.provider.ContactsContract;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A lightweight class that stores the results of looking up a phone number.
 * <p>
 * Contains just enough information to display but nothing more.
 *
 */

public class PhoneLookupAccount
{
    private final String name;
    /**
     * Evaluates to -1, used as the contact ID and the type of the CONFERENCE entry.
     */
    private static final Integer defaultType = 0 - 1;
    /**
     * Has name "Conference", an empty number because null is replaced, no photo, and false for
     * starred.
     */
    public static PhoneLookupAccount CONFERENCE = new PhoneLookupAccount("Conference", null, defaultType, null, null, defaultType);
    private final String number;
    private final long contactId;
    @Nullable
    private final String photoUri;
    private final boolean isStarred;
    private final int type; // 与 android 定义的类型数值保持一致

    public PhoneLookupAccount(@Nullable final String name, @Nullable final String number, final long contactId,
                              @Nullable final String photoUri, @Nullable final Boolean isStarred, @Nullable final Integer type)
    {
        this.name = name == null ? "" : name;
        this.number = number == null ? "" : number;
        this.photoUri = photoUri;
        this.contactId = contactId;
        // Guards the Boolean unboxing, so a null flag means not starred instead of throwing.
        this.isStarred = isStarred != null && isStarred;
        // Matches Android's phone type constants, falling back to TYPE_OTHER when no type is
        // given.
        this.type = type != null ? type : ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
    }

    public long getContactId() { return contactId; }

    public boolean getIsStarred() { return isStarred; }

    @NonNull
    public String getName() { return name; }

    @NonNull
    public String getNumber() { return number; }

    @Nullable
    public String getPhotoUri() { return photoUri; }

    public int getType() { return type; }
}
