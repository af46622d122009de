package com.dralevo.ads;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.dralevo.log.NbbLog;

/**
 * Banner helper: the callers decide whether a banner is wanted (premium, empty id) and release it
 * with setAdListener(null) + destroy().
 */
public class NbbBannerAd {

    private static final String TAG = "NbbBannerAd";

    /**
     * Creates a banner for adUnitId, puts it as the only child of container and starts loading it.
     */
    public static AdView newInstance(Activity activity, String adUnitId, FrameLayout container) {
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        // Always the fixed standard banner size.
        adView.setAdSize(AdSize.BANNER);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                NbbLog.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                NbbLog.i(TAG, "onAdFailedToLoad " + loadAdError.getMessage());
            }
        });

        // Repeated calls replace the old banner instead of stacking it. The old AdView is not
        // destroyed here; that is the caller's job.
        container.removeAllViews();
        container.addView(adView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Loading starts only after the view is attached to the container.
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
