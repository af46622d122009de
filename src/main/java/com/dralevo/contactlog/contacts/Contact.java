/*
 * Holds one contact's ID, name, photo URI, lookup key, starred flag and its phone and email
 * account arrays. The six-argument constructor sets every field and starts with no emails, and the
 * seven-argument one calls it and then stores the given emails. A null account array passed to
 * either constructor becomes an empty array, but the setters store whatever array they are given.
 */
package com.dralevo.contactlog.contacts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A class that contains the data needed to display a contact's primary information:
 * id, name, photo, lookup key, starred state, phone accounts and email accounts.
 */

public class Contact
{
    /**
     * Shared fallback contact with ID 0, empty photo URI and lookup key, and empty phone and email
     * arrays, because the six-argument constructor leaves emails empty.
     */
    public static final Contact UNKNOWN = new Contact(0, "Unknown", "", "", false, new PhoneAccount[0]);

    private final long id;
    private final String lookupKey;
    @NonNull
    private final String name;
    private EmailAccount[] emailAccounts;
    private PhoneAccount[] phoneAccounts;
    @Nullable
    private final String photoUri;
    private final boolean isStarred;

    public Contact(long id, @NonNull String name, @Nullable String photoUri, @Nullable String lookupKey, boolean isStarred,
                   @Nullable PhoneAccount[] phoneAccounts, @Nullable EmailAccount[] emailAccounts)
    {
        // Delegates first so all fields are set and emails start empty, then replaces the email
        // array.
        this(id, name, photoUri, lookupKey, isStarred, phoneAccounts);

        this.emailAccounts = emailAccounts == null ? new EmailAccount[0] : emailAccounts;
    }

    public Contact(long id, @NonNull String name, @Nullable String photoUri, @Nullable String lookupKey, boolean isStarred,
                   @Nullable PhoneAccount[] phoneAccounts)
    {
        this.id = id;

        this.name = name;
        this.photoUri = photoUri;
        this.lookupKey = lookupKey;
        this.isStarred = isStarred;
        // Swapping null for an empty array lets callers loop over getPhoneAccounts() without a
        // null check, as long as they do not later pass null to the setter.
        this.phoneAccounts = phoneAccounts == null ? new PhoneAccount[0] : phoneAccounts;

        emailAccounts = new EmailAccount[0];
    }

    @NonNull
    public EmailAccount[] getEmailAccounts() { return emailAccounts; }

    public long getId() { return id; }

    public boolean getIsStarred() { return isStarred; }

    @Nullable
    public String getLookupKey() { return lookupKey; }

    @NonNull
    public String getName() { return name; }

    @NonNull
    public PhoneAccount[] getPhoneAccounts() { return phoneAccounts; }

    @Nullable
    public String getPhotoUri() { return photoUri; }

    /**
     * Stores the given array reference directly, and the same holds for setPhoneAccounts.
     */
    public void setEmailAccounts(@NonNull EmailAccount[] accounts)
    {
        this.emailAccounts = accounts;
    }

    public void setPhoneAccounts(@NonNull PhoneAccount[] accounts)
    {
        this.phoneAccounts = accounts;
    }
}
