/*
 * Supplies a native ad object for a given ad slot position.
 */
package listeners;

import com.google.android.gms.ads.nativead.NativeAd;

public interface NativeAdProvider {
    NativeAd createNativeAd(int adPosition);
}
