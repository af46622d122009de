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
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.dralevo.billing.NbbBilling;
import com.dralevo.log.NbbLog;

import java.util.concurrent.ConcurrentHashMap;

public class NbbRewardedVideoAdPlus {


    private final Context appContext;
    private RewardedAd rewardedAd = null;
    private InterstitialAd interstitialAd = null;
    final String rewardedAdUnitId;
    final String interstitialAdUnitId;
    private boolean rewardedLoading = false;
    private boolean interstitialLoading = false;
    private boolean rewardEarned = false;

    private static final ConcurrentHashMap<String, NbbRewardedVideoAdPlus> instances = new ConcurrentHashMap<>();
    private static final Object instanceLock = new Object();

    public LifecycleObserver lifecycleObserver = new DefaultLifecycleObserver() {
        @Override
        public void onResume(LifecycleOwner owner) {

            loadAd();

        }

        @Override
        public void onDestroy(LifecycleOwner owner) {

        }
    };


    private NbbRewardedVideoAdPlus(Context context, String rewardedAdUnitId, String interstitialAdUnitId) {
        this.appContext = context.getApplicationContext();
        this.rewardedAdUnitId = rewardedAdUnitId;
        this.interstitialAdUnitId = interstitialAdUnitId;
    }

    private void loadInterstitial() {

        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                appContext,
                interstitialAdUnitId,
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialLoading = false;
                        interstitialAd = ad;
                        NbbLog.i("NbbRewardVideoAdPlus", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {

                        interstitialLoading = false;
                        interstitialAd = null;
                        NbbLog.i("NbbRewardVideoAdPlus", "onAdFailedToLoad");
                    }
                });

        interstitialLoading = true;

    }

    public static NbbRewardedVideoAdPlus getInstance(Context context, String rewardedAdUnitId, String interstitualAdUnitId) {
        ConcurrentHashMap<String, NbbRewardedVideoAdPlus> map = instances;
        NbbRewardedVideoAdPlus instance = map.get(rewardedAdUnitId);
        if (instance == null) {
            synchronized (instanceLock) {
                instance = map.get(rewardedAdUnitId);
                if (instance == null) {
                    instance = new NbbRewardedVideoAdPlus(context, rewardedAdUnitId, interstitualAdUnitId);
                    map.put(rewardedAdUnitId, instance);
                }
            }
        }

        return instance;
    }

    private void loadRewarded() {

        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(
                appContext,
                rewardedAdUnitId,
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        NbbLog.i("NbbRewardVideoAdPlus", loadAdError.getMessage());
                        rewardedLoading = false;
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd loadedAd) {
                        rewardedLoading = false;
                        rewardedAd = loadedAd;
                        NbbLog.i("NbbRewardVideoAdPlus", "Ad was loaded.");
                    }

                });

        rewardedLoading = true;
    }

    public void loadAd() {
        if (NbbBilling.getInstance(appContext).isPremiumSubsPurchased())
            return;

        if (!TextUtils.isEmpty(rewardedAdUnitId)) {

            if (rewardedAd == null && !rewardedLoading)
                loadRewarded();

        } else {
            return;
        }

        if (TextUtils.isEmpty(interstitialAdUnitId))
            return;

        if (rewardedAd == null && interstitialAd == null && !interstitialLoading)
            loadInterstitial();
    }


    public LiveData<Boolean> showAd(Activity activity) {

        MutableLiveData<Boolean> result = new MutableLiveData<>();

        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when ad is shown.
                    NbbLog.i("NbbRewardVideoAdPlus", "Ad was shown.");
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when ad fails to show.
                    NbbLog.i("NbbRewardVideoAdPlus", "Ad failed to show.");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when ad is dismissed.
                    // Set the ad reference to null so you don't show the ad a second time.
                    NbbLog.i("NbbRewardVideoAdPlus", "Ad was dismissed.");
                    rewardedAd = null;
                    result.setValue(rewardEarned);
                    rewardEarned = false;
                }
            });

            rewardedAd.show(
                    activity,
                    new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            NbbLog.i("NbbRewardVideoAdPlus", "The user earned the reward.");
                            int rewardAmount = rewardItem.getAmount();
                            String rewardType = rewardItem.getType();
                            rewardEarned = true;
                        }
                    }
            );

            return result;


        }

        if(interstitialAd != null) {
            interstitialAd.setFullScreenContentCallback(
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            {
                                NbbLog.i("TAG", "The ad was dismissed.");
                                interstitialAd = null;
                                result.setValue(true);
                                rewardEarned = false;
                            }
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            {
                                interstitialAd = null;
                                NbbLog.i("TAG", "The ad was shown.");
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            {
                                NbbLog.i("TAG", "The ad failed to show.");
                            }
                        }
                    });

            interstitialAd.show(activity);
            return result;


        }

        result.setValue(null);

        return result;
    }



}
