// Stand-in for com.google.android.gms.ads.AdSize (Google Mobile Ads SDK, not served by any
// registry). Only the members the project calls.
package com.google.android.gms.ads;

public final class AdSize {
    /** The standard 320x50 dp banner. */
    public static final AdSize BANNER = new AdSize(320, 50);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
