// Stand-in for com.google.android.gms.ads.AdRequest (Google Mobile Ads SDK, not served by any
// registry). Only the members the project calls.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code the SDK reports when the request succeeded but no ad was available. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
