// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads SDK, not served by any
// registry): callbacks of a banner or native ad load. Only the members the project calls.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
