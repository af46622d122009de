/*
 * Holds one email address and its type label for a contact, with null address or type stored as an
 * empty string so both getters return non-null text.
 */
package com.dralevo.contactlog.contacts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A class that represents a contact's email account
 *
 */

public class EmailAccount
{
    private final long contactId;
    @NonNull
    private final String email;
    @NonNull
    private final String emailType;

    public EmailAccount(long contactId, @Nullable String email, @Nullable String emailType)
    {
        this.email = email == null ? "" : email;
        this.contactId = contactId;
        this.emailType = emailType == null ? "" : emailType;
    }

    @NonNull
    public String getEmail() { return email; }

    @NonNull
    public String getEmailType() { return emailType; }

}
