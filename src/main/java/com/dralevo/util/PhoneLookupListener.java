/*
 * Callback that receives an array of PhoneLookupAccount results.
 */
package com.dralevo.util;

import com.dralevo.contactlog.contacts.PhoneLookupAccount;

public interface PhoneLookupListener {
    void onReturnPhoneLookupAccount(PhoneLookupAccount[] accounts);
}
