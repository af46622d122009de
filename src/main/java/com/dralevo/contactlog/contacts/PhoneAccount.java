/*
 * Holds one phone number of a contact with its contact ID, display name, normalized form and type
 * label. Each nullable constructor argument is stored as an empty string when null, so none of the
 * getters returns null despite the annotations.
 */
package com.dralevo.contactlog.contacts;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A class that represents and stores the information needed to perform operations on a contacts phone accounts.
 * <p>
 * Lightweight
 *
 */

public class PhoneAccount {

    private final long contactId;
    @NonNull
    private final String number;
    @Nullable
    private final String displayName;
    @Nullable
    private final String normalizedNumber;
    @Nullable
    private final String type;

    public PhoneAccount(@Nullable String number, long contactId, @Nullable String dislpayName, @Nullable String normalizedNumber, @Nullable String type) {
        this.number = number == null ? "" : number;
        this.contactId = contactId;
        this.displayName = dislpayName == null ? "" : dislpayName;
        this.normalizedNumber = normalizedNumber == null ? "" : normalizedNumber;
        this.type = type == null ? "" : type;
    }

    public long getContactId() {
        return contactId;
    }

    @Nullable
    public String getDisplayName() {
        return displayName;
    }

    @NonNull
    public String getNormalizedNumber() {
        // Falls back to the raw number when no normalized form was stored, so a null normalized
        // number with number "555 1234" returns "555 1234".
        return !normalizedNumber.isEmpty() ? normalizedNumber : number;
    }

    @NonNull
    public String getNumber() {
        return number;
    }

    @Nullable
    public String getType() {
        return type;
    }
}
