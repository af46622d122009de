/*
 * Holds at most one ready group and one waiting listener. loadAdGroup hands out a ready group at
 * once. Otherwise it records the owner and listener, replacing any earlier pair, and starts a
 * request unless one is running. requestAds collects the ads of one AdLoader call for up to five
 * ads. onRequestEnded runs once the loader stops loading, clears the waiting pair, and gives the
 * group to the listener or keeps it for the next call.
 */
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

import java.util.ArrayList;
import java.util.List;

/**
 * A group of native ads loaded in one request. loadAdGroup hands the loaded group to the
 * listener, now if one is ready or when the request ends with at least one ad while the owner is
 * not destroyed. Each group is handed out once. Premium users never load ads, and a request that
 * brings no ad calls no listener.
 */
public abstract class NbbNativeAdGroup2 {

    private static final String TAG = "NbbNativeAdGroup2";

    // The most ads one AdLoader request may return.
    private static final int MAX_ADS_PER_GROUP = 5;

    private final Context appContext;
    private NativeAd[] loadedAds = null;
    private boolean loading = false;
    private LifecycleOwner pendingOwner = null;
    private OnAdGroupLoadedListener pendingListener = null;

    public interface OnAdGroupLoadedListener {
        void onAdLoaded(NativeAd[] nativeAds);
    }

    protected NbbNativeAdGroup2(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public abstract String getAdmobNativeAdGroupId();

    public void loadAdGroup(LifecycleOwner owner, OnAdGroupLoadedListener listener) {
        if (NbbBilling.getInstance(appContext).isPremiumSubsPurchased())
            return;

        if (TextUtils.isEmpty(getAdmobNativeAdGroupId()))
            return;

        // A ready group is handed out and cleared, and no request starts here, so the next call
        // waits for a new request.
        if (loadedAds != null) {
            NativeAd[] ads = loadedAds;
            loadedAds = null;
            listener.onAdLoaded(ads);
            return;
        }

        // A second call during a running request replaces the first listener, which then never
        // gets a group.
        pendingOwner = owner;
        pendingListener = listener;
        // The loading flag keeps one request at a time; a new listener waits on the running one.
        if (!loading)
            requestAds();
    }

    private void requestAds() {
        // The list and the loader are per request and captured by the callbacks. The one-slot
        // array lets those callbacks reach the loader, which is assigned only after they are
        // built.
        final List<NativeAd> ads = new ArrayList<>();
        final AdLoader[] loader = new AdLoader[1];
        loader[0] = new AdLoader.Builder(appContext, getAdmobNativeAdGroupId())
                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        ads.add(nativeAd);
                        // While isLoading() is still true, more ads of this request may arrive.
                        // The group is closed only when it reports false.
                        if (!loader[0].isLoading())
                            onRequestEnded(ads);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        NbbLog.i(TAG, "onAdFailedToLoad " + loadAdError.getMessage());
                        // A failure can end a request that already brought some ads; those are
                        // still delivered.
                        if (!loader[0].isLoading())
                            onRequestEnded(ads);
                    }
                })
                .build();
        loading = true;
        loader[0].loadAds(new AdRequest.Builder().build(), MAX_ADS_PER_GROUP);
    }

    private void onRequestEnded(List<NativeAd> ads) {
        // loading is cleared before the listener runs, so the listener can call loadAdGroup and
        // start a new request.
        loading = false;
        LifecycleOwner owner = pendingOwner;
        OnAdGroupLoadedListener listener = pendingListener;
        pendingOwner = null;
        pendingListener = null;

        // With no ad, the waiting listener is dropped and nothing is kept; the next loadAdGroup
        // call sends a new request.
        if (ads.isEmpty()) {
            NbbLog.i(TAG, "no ad in the group");
            return;
        }

        NativeAd[] group = ads.toArray(new NativeAd[0]);
        // If the owner is destroyed or no listener waits, the group is kept for the next
        // loadAdGroup call.
        if (listener != null && owner.getLifecycle().getCurrentState() != Lifecycle.State.DESTROYED) {
            listener.onAdLoaded(group);
        } else {
            loadedAds = group;
        }
    }
}
