// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads SDK, not served by any
// registry): the error a failed ad load reports. Only the members the project calls.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
