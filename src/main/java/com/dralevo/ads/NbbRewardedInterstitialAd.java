package com.dralevo.ads;

import android.app.Activity;
import android.content.Context;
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
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.dralevo.billing.NbbBilling;
import com.dralevo.log.NbbLog;

import java.util.concurrent.ConcurrentHashMap;

public class NbbRewardedInterstitialAd {


    private final Context appContext;
    private RewardedInterstitialAd rewardedAd = null;
    private boolean loading = false;
    final String adUnitId;
    private boolean rewardEarned = false;

    private static final ConcurrentHashMap<String, NbbRewardedInterstitialAd> instances = new ConcurrentHashMap<>();
    private static final Object instanceLock = new Object();

    public LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(LifecycleOwner owner) {

            loadAdIfNeeded();

        }

        @Override
        public void onDestroy(LifecycleOwner owner) {

        }
    };


    private NbbRewardedInterstitialAd(Context context, String adUnitId) {
        this.appContext = context.getApplicationContext();
        this.adUnitId = adUnitId;
    }




    private void loadAdIfNeeded() {
        if (NbbBilling.getInstance(appContext).isPremiumSubsPurchased())
            return;

        if(TextUtils.isEmpty(adUnitId)) {
            return;
        }

        if (rewardedAd == null && !loading) {

            requestAd();
        }
    }

    private void requestAd() {

        AdRequest adRequest = new AdRequest.Builder().build();
        RewardedInterstitialAd.load(appContext, adUnitId, adRequest, new RewardedInterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {

                loading = false;
                NbbLog.i("NbbRewardInterstitialAd", "onAdFailedToLoad");

            }

            @Override
            public void onAdLoaded(RewardedInterstitialAd ad) {

                loading = false;
                rewardedAd = ad;
                NbbLog.i("NbbRewardInterstitialAd", "onAdLoaded");
            }
        });
        loading = true;
    }

    public static NbbRewardedInterstitialAd getInstance(Context context, String adUnitId) {
        ConcurrentHashMap<String, NbbRewardedInterstitialAd> map = instances;
        NbbRewardedInterstitialAd instance = map.get(adUnitId);
        if (instance == null) {
            synchronized (instanceLock) {
                instance = map.get(adUnitId);
                if (instance == null) {
                    instance = new NbbRewardedInterstitialAd(context, adUnitId);
                    map.put(adUnitId, instance);
                }
            }
        }

        return instance;
    }


    public LiveData<Boolean> showAd(Activity activity) {

        MutableLiveData<Boolean> result = new MutableLiveData<>();

        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {

                    NbbLog.i("NbbRewardInterstitialAd", "onAdDismissedFullScreenContent");
                    rewardedAd = null;
                    result.setValue(rewardEarned);
                    rewardEarned = false;

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    NbbLog.i("NbbRewardInterstitialAd", "onAdFailedToShowFullScreenContent");

                }

                @Override
                public void onAdShowedFullScreenContent() {

                    NbbLog.i("NbbRewardInterstitialAd", "onAdShowedFullScreenContent");

                }
            });

            rewardedAd.show(activity,new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {

                    NbbLog.i("NbbRewardInterstitialAd", "onUserEarnedReward");
                    rewardEarned = true;
                }
            });
        } else
            result.setValue(null);

        return result;
    }


    public boolean hasValidAd() {
        return rewardedAd != null;
    }

}
