// Stand-in for com.google.android.ump.UserMessagingPlatform (Google User Messaging Platform, not
// served by any registry). No consent form exists here: loading the form when required finds it
// not required and calls the listener with no error; the privacy options form is not available
// and reports that as a FormError. Both listeners run on the main looper.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class UserMessagingPlatform {
    /** FormError code for a form that is not available. */
    private static final int FORM_UNAVAILABLE = 3;

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return ConsentInformation.getInstance();
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
            final ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }

    public static void showPrivacyOptionsForm(Activity activity,
            final ConsentForm.OnConsentFormDismissedListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(
                new FormError(FORM_UNAVAILABLE, "No privacy options form is available.")));
    }
}
