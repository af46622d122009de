package com.dralevo.ads;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.dralevo.billing.NbbBilling;
import com.dralevo.log.NbbLog;

/**
 * One native ad slot. loadAd() preloads an ad; loadAd(owner, listener) hands the preloaded ad to
 * the listener, or the next one that loads while the owner is not destroyed. Each ad is handed out
 * once. Premium users never load ads, and a failed load calls no listener.
 */
public abstract class NbbNativeAd2 {

    private static final String TAG = "NbbNativeAd2";

    private final Context appContext;
    private NativeAd loadedAd = null;
    private boolean loading = false;
    private LifecycleOwner pendingOwner = null;
    private OnAdLoadedListener pendingListener = null;

    public interface OnAdLoadedListener {
        void onAdLoaded(NativeAd nativeAd);
    }

    protected NbbNativeAd2(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public abstract String getAdmobNativeAdId();

    private boolean canLoad() {
        if (NbbBilling.getInstance(appContext).isPremiumSubsPurchased())
            return false;
        return !TextUtils.isEmpty(getAdmobNativeAdId());
    }

    /**
     * Preloads an ad unless one is already loaded or loading.
     */
    public void loadAd() {
        if (!canLoad())
            return;

        if (loadedAd == null && !loading)
            requestAd();
    }

    /**
     * The listener gets the preloaded ad at once, or else the next ad that loads; a later call
     * replaces a listener still waiting.
     */
    public void loadAd(LifecycleOwner owner, OnAdLoadedListener listener) {
        if (!canLoad())
            return;

        // A preloaded ad is handed over at once, without checking the owner's state.
        if (loadedAd != null) {
            NativeAd ad = loadedAd;
            loadedAd = null;
            listener.onAdLoaded(ad);
            // Preload the next one for the next screen.
            loadAd();
            return;
        }

        // This replaces any listener still waiting, and the replaced one is never called.
        pendingOwner = owner;
        pendingListener = listener;
        // If a request is already running, none is added. That request's ad goes to this listener.
        loadAd();
    }

    private void requestAd() {
        AdLoader adLoader = new AdLoader.Builder(appContext, getAdmobNativeAdId())
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        loading = false;
                        NbbLog.i(TAG, "onNativeAdLoaded");
                        onAdReady(nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        loading = false;
                        // The waiting listener is dropped: no ad comes for it.
                        pendingOwner = null;
                        pendingListener = null;
                        NbbLog.i(TAG, "onAdFailedToLoad " + loadAdError.getMessage());
                    }
                })
                .build();
        // Set before the request starts, so no second request is made meanwhile.
        loading = true;
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    private void onAdReady(NativeAd nativeAd) {
        LifecycleOwner owner = pendingOwner;
        OnAdLoadedListener listener = pendingListener;
        pendingOwner = null;
        pendingListener = null;

        // The owner is checked only at delivery. With no listener or a destroyed owner, the ad is
        // kept for the next caller.
        if (listener != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            listener.onAdLoaded(nativeAd);
            // After an ad is handed out, the next one is preloaded.
            loadAd();
        } else {
            loadedAd = nativeAd;
        }
    }
}
