package com.dralevo.ads;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.dralevo.billing.NbbBilling;
import com.dralevo.log.NbbLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * One interstitial slot per ad unit id. The ad is loaded while its owner is resumed and shown by
 * showAd at most once every intervalSec seconds (shared by all slots); premium users never load
 * or see it.
 */
public class NbbInterstitialAd {

    private static final String TAG = "NbbInterstitialAd";

    private final Context appContext;
    final String adUnitId;
    private int intervalSec;
    private InterstitialAd interstitialAd = null;
    private boolean loading = false;

    // Elapsed-realtime of the last dismissed interstitial, 0 when none was shown yet.
    private static long lastShownAt = 0;

    private static final ConcurrentHashMap<String, NbbInterstitialAd> instances = new ConcurrentHashMap<>();
    private static final Object instanceLock = new Object();

    /**
     * The owner must add this observer. Each resume then loads an ad if none is held or loading.
     */
    public LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(LifecycleOwner owner) {
            loadAdIfNeeded();
        }
    };

    private NbbInterstitialAd(Context context, String adUnitId, int intervalSec) {
        this.appContext = context.getApplicationContext();
        this.adUnitId = adUnitId;
        this.intervalSec = intervalSec;
    }

    /**
     * The instance is kept per ad unit id; the latest interval passed wins.
     */
    public static NbbInterstitialAd getInstance(Context context, String adUnitId, int intervalSec) {
        // Lock-free read first. The re-check under the lock keeps two threads from creating two
        // instances for one id.
        NbbInterstitialAd instance = instances.get(adUnitId);
        if (instance == null) {
            synchronized (instanceLock) {
                instance = instances.get(adUnitId);
                if (instance == null) {
                    instance = new NbbInterstitialAd(context, adUnitId, intervalSec);
                    instances.put(adUnitId, instance);
                }
            }
        }
        // Overwritten on every call, also for an existing instance.
        instance.intervalSec = intervalSec;
        return instance;
    }

    private boolean isPremium() {
        return NbbBilling.getInstance(appContext).isPremiumSubsPurchased();
    }

    private void loadAdIfNeeded() {
        if (isPremium())
            return;

        if (TextUtils.isEmpty(adUnitId))
            return;

        // At most one held ad and one request per unit.
        if (interstitialAd == null && !loading)
            requestAd();
    }

    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(appContext, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                loading = false;
                interstitialAd = ad;
                NbbLog.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                loading = false;
                interstitialAd = null;
                NbbLog.i(TAG, "onAdFailedToLoad " + loadAdError.getMessage());
            }
        });
        loading = true;
    }

    private boolean isIntervalPassed() {
        // 0 means nothing was shown yet, so the first ad is not delayed. Example: interval 60 and
        // last shown at 100,000 ms pass at 160,000 ms.
        return lastShownAt == 0
                || SystemClock.elapsedRealtime() - lastShownAt >= intervalSec * 1000L;
    }

    /**
     * The result is true once a shown ad is dismissed, false when no ad is shown (premium user, no
     * ad loaded, interval not passed yet, or the ad failed to show). crossAction tells that the ad
     * stands between a user action and its result; it is only logged.
     */
    public LiveData<Boolean> showAd(Activity activity, boolean crossAction) {
        // setValue needs the main thread, so showAd must be called on it.
        MutableLiveData<Boolean> result = new MutableLiveData<>();

        if (isPremium()) {
            result.setValue(false);
            return result;
        }

        // Both early results are set before returning, and a load starts if none is held.
        if (interstitialAd == null || !isIntervalPassed()) {
            NbbLog.i(TAG, "no ad shown (loaded: " + (interstitialAd != null) + ", crossAction: " + crossAction + ")");
            loadAdIfNeeded();
            result.setValue(false);
            return result;
        }

        InterstitialAd ad = interstitialAd;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                NbbLog.i(TAG, "onAdDismissedFullScreenContent");
                // The interval counts from dismissal, not from when the ad appeared.
                lastShownAt = SystemClock.elapsedRealtime();
                result.setValue(true);
                loadAdIfNeeded();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                NbbLog.i(TAG, "onAdFailedToShowFullScreenContent");
                // A failed show does not restart the interval.
                result.setValue(false);
                loadAdIfNeeded();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                NbbLog.i(TAG, "onAdShowedFullScreenContent");
            }
        });
        // An interstitial is shown once; the next one is loaded after this one closes.
        interstitialAd = null;
        ad.show(activity);
        return result;
    }
}
