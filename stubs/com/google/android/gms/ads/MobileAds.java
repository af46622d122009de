// Stand-in for com.google.android.gms.ads.MobileAds (Google Mobile Ads SDK, not served by any
// registry). There is no ad service here: initialization only records that it happened.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private MobileAds() {
    }

    public static void initialize(Context context) {
        Log.i("MobileAds", "initialize: stand-in SDK, no ad service; every ad load ends in no fill");
    }
}
