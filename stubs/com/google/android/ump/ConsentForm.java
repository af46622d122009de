// Stand-in for com.google.android.ump.ConsentForm (Google User Messaging Platform, not served by
// any registry): only its dismissal listener, which the project passes to UserMessagingPlatform.
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        /** formError is null when the form was dismissed (or not needed) without an error. */
        void onConsentFormDismissed(FormError formError);
    }
}
