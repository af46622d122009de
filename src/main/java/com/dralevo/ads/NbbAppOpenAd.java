package com.dralevo.ads;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.dralevo.billing.NbbBilling;
import com.dralevo.log.NbbLog;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * App-open ad shown when the app comes back to the foreground. It is not shown to premium users,
 * while the subclass reports isAdBlocked(), while any screen has withdrawn its permission
 * (setAdPermittedToShow(key, false)), or on the one return after setOverlookNextAd().
 */
public abstract class NbbAppOpenAd implements Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

    private static final String TAG = "NbbAppOpenAd";

    // A loaded app-open ad may be shown for four hours.
    private static final long AD_VALID_MS = 4 * 3600 * 1000L;

    // Screens that do not permit the ad right now.
    private static final Set<String> notPermittedBy = ConcurrentHashMap.newKeySet();
    /**
     * Volatile because it may be set from any thread.
     */
    private static volatile boolean overlookNextAd = false;

    private final Application application;
    private AppOpenAd appOpenAd = null;
    private long loadedAt = 0;
    private boolean loading = false;
    private boolean showing = false;
    private Activity currentActivity = null;

    protected NbbAppOpenAd(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        // The first load starts when the app comes to the foreground: getAppOpenAdId() may need
        // state that the subclass sets after this constructor.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    protected abstract boolean isAdBlocked();

    public abstract String getAppOpenAdId();

    /**
     * Several screens may withdraw at once under different keys. The ad can show again only when
     * every key has permitted it.
     */
    public static void setAdPermittedToShow(String key, boolean permitted) {
        if (permitted)
            notPermittedBy.remove(key);
        else
            notPermittedBy.add(key);
    }

    /**
     * The next return to the app shows no ad (e.g. coming back from system settings).
     */
    public static void setOverlookNextAd() {
        overlookNextAd = true;
    }

    private boolean isPremium() {
        return NbbBilling.getInstance(application).isPremiumSubsPurchased();
    }

    private boolean isAdAvailable() {
        // elapsedRealtime counts through sleep and ignores clock changes. Example: loaded at
        // 1,000,000 ms, the ad expires at 15,400,000 ms.
        return appOpenAd != null && SystemClock.elapsedRealtime() - loadedAt < AD_VALID_MS;
    }

    private void loadAd() {
        // At most one request at a time. None is made while a fresh ad is held, for premium users,
        // or without an id.
        if (loading || isAdAvailable() || isPremium() || TextUtils.isEmpty(getAppOpenAdId()))
            return;

        loading = true;
        AppOpenAd.load(application, getAppOpenAdId(), new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        loading = false;
                        appOpenAd = ad;
                        loadedAt = SystemClock.elapsedRealtime();
                        NbbLog.i(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // A failed load is retried only on the next return to the foreground or
                        // after an ad closes.
                        loading = false;
                        NbbLog.i(TAG, "onAdFailedToLoad " + loadAdError.getMessage());
                    }
                });
    }

    private void showAdIfAvailable() {
        // The skip is used up on the next return even when no ad would have shown.
        if (overlookNextAd) {
            overlookNextAd = false;
            return;
        }

        // showing blocks a second show over the first. A null currentActivity means no started
        // activity to show over.
        if (showing || currentActivity == null || isPremium() || isAdBlocked() || !notPermittedBy.isEmpty())
            return;

        if (!isAdAvailable()) {
            // A missing or expired ad only starts a load, for a later return.
            loadAd();
            return;
        }

        AppOpenAd ad = appOpenAd;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                showing = false;
                // After the ad closes, a new one is loaded for the next return.
                loadAd();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                showing = false;
                NbbLog.i(TAG, "onAdFailedToShowFullScreenContent " + adError.getMessage());
                loadAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                NbbLog.i(TAG, "onAdShowedFullScreenContent");
            }
        });
        // An app-open ad is shown once.
        appOpenAd = null;
        // Set before show() so the ad's own activity does not replace currentActivity.
        showing = true;
        ad.show(currentActivity);
    }

    // The app came to the foreground.
    @Override
    public void onStart(LifecycleOwner owner) {
        // The first foregrounding finds no ad and only starts the first load.
        showAdIfAvailable();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // While an ad is on screen its own activity is the current one; keep the app's.
        if (!showing)
            currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared so a destroyed activity is neither kept nor shown over.
        if (currentActivity == activity)
            currentActivity = null;
    }
}
