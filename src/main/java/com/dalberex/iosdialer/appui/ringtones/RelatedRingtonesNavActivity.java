/*
 * Shows the ringtones of one category as swipeable pages, with native ad pages mixed in, and lets
 * the user set the selected ringtone as the phone ringtone, as a notification sound, save it, or
 * assign it to contacts. Ringtones arrive asynchronously from the repository; onRingtonesLoaded
 * rotates them to start at the requested one, and rebuildPages turns them into the shared
 * pageItems list that the pager adapter, the page callback and the color animation all read.
 * Selecting a page updates the view model, plays the ringtone and animates the background. The
 * bottom buttons run permission checks, then startPendingAction, which records the mode, offers an
 * ad-or-premium dialog for locked ringtones, downloads the ringtone if needed, and finally runs
 * executePendingAction. Dialog results come back through NbbEvent2 events keyed by ids created in
 * onCreate or per request.
 */
package com.dalberex.iosdialer.appui.ringtones;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.ads.RingtoneNativeAdGroup;
import app.billing.ui.TitleCleaner;
import app.databinding.SimilarRingtonesNavBinding;
import app.dialogs.RingtoneSetupDialog;
import app.dialogs.RingtoneStoragePermissionDialogFragment;
import app.dialogs.SetRingtoneToContactsDialog;
import app.dialogs.PremiumActivityLauncher;
import app.dialogs.WatchAdOrBuyPremiumDialogFragment;
import model.Ringtone;
import app.permission.PermissionUtils;
import prefs.RingtonePrefs;
import toast.ToastMaker;
import app.util2.RingtoneColors;
import app.util2.SystemUtils;
import viewmodel.RingtoneStateViewModel;
import listeners.NativeAdProvider;
import listeners.RingtonePlayerProvider;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.material.snackbar.Snackbar;
import com.dralevo.ads.NbbBannerAd;
import com.dralevo.ads.NbbInterstitialAd;
import com.dralevo.ads.NbbNativeAdGroup2;
import com.dralevo.ads.NbbRewardedVideoAdPlus;
import com.dralevo.billing.NbbBilling;
import com.dralevo.billing.data.NbbSkuDetails;
import com.dralevo.core.Core;
import com.dralevo.log.NbbLog;
import com.dralevo.util.DownloadListener;
import com.dralevo.util.MediaStoreUtils;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Supplies native ads and the shared ringtone player to its page fragments through the two
 * provider interfaces it implements.
 */
public class RelatedRingtonesNavActivity extends BaseActivity implements NativeAdProvider, RingtonePlayerProvider {
    /**
     * Seeded with the current time. Used only to pick which loaded native ad each ad page shows.
     */
    private Random random = new Random(new Date().getTime());
    private SimilarRingtonesNavBinding binding;
    private RingtoneStateViewModel viewModel;
    private NbbRingtoneRepository repository;
    /**
     * Position in pageItems whose color the background last animated to. -1 means nothing was
     * selected yet, so the first animation starts and ends on the same color.
     */
    private int selectedIndex = -1;
    private NbbBilling billing;
    private String recommendedSkuTitle, recommendedPrice;
    private NbbRingtonePlayer player;
    private NbbRewardedVideoAdPlus rewardedVideoAd;
    private NbbInterstitialAd interstitialAd;
    private AdView bannerAdView;
    private RingtonePrefs storageHelper;

    private RingtoneNativeAdGroup nativeAdGroup;
    /**
     * Empty until the ad group loads. While empty, rebuildPages inserts no ad pages and
     * createNativeAd returns null.
     */
    private NativeAd[] nativeAds = new NativeAd[0];
    private ValueAnimator colorAnimator;
    /**
     * Mixed list of Ringtone objects and Integer indices into nativeAds, one entry per pager page.
     * It is cleared and refilled by rebuildPages.
     */
    private List<Object> pageItems = new LinkedList<>();
    private RelatedRingtonesPagerAdapter pagerAdapter;

    /**
     * Action modes stored in pendingAction, so the action chosen by a button survives the
     * asynchronous unlock, download and permission steps before executePendingAction runs it.
     */
    private final int unsetMode = -1;
    private final int ringtoneMode = 0;
    private final int notificationMode = 1;
    private final int contactMode = 2;
    private int pendingAction = unsetMode;
    /**
     * Ringtones of the category, rotated to start at the requested one. countRingtonesBefore maps
     * a page position back to an index in this array.
     */
    private Ringtone[] ringtones = {};

    /**
     * Ids of NbbEvent2 events that carry dialog results back to this activity. The permission id
     * is regenerated on each request.
     */
    private String watchAdEventId;
    private String permissionEventId;
    private String setRingtoneEventId;
    private String setContactEventId;


    /**
     * Keeps the selection, bottom menu, background color and playback in step with the visible
     * page.
     */
    private ViewPager2.OnPageChangeCallback pageChangeListener = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            Object item = pageItems.get(position);
            if (item instanceof Ringtone) {
                // Ad pages are skipped when counting. For pages [R0,R1,R2,ad,R3], position 4 has
                // three ringtones before it, so ringtones[3] is played.
                int ringtoneIndex = countRingtonesBefore(position);
                RelatedRingtonesNavActivity.this.viewModel.getSelectedRingtone().setValue((Ringtone) item);
                binding.linBottomRingtoneOperationMenu.setVisibility(View.VISIBLE);
                animateBackgroundColor(position);

                String path = repository.getRingtoneUri(ringtones[ringtoneIndex].id);
                player.play(ringtones[ringtoneIndex].id, path);
            } else {
                // INVISIBLE rather than GONE, so the menu keeps its layout space on ad pages.
                binding.linBottomRingtoneOperationMenu.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            super.onPageScrollStateChanged(state);
            NbbLog.i("", "");
        }
    };

    /**
     * Clamps the index into the loaded ads. With two ads, index 5 returns nativeAds[1] and -1
     * returns nativeAds[0].
     */
    @Override
    public NativeAd createNativeAd(int itemIndex) {
        if (nativeAds.length == 0) return null;

        if (itemIndex < 0) itemIndex = 0;
        if (itemIndex >= nativeAds.length) itemIndex = nativeAds.length - 1;

        return nativeAds[itemIndex];
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideSystemUi();
        setContentView((binding = SimilarRingtonesNavBinding.inflate(getLayoutInflater())).getRoot());
        viewModel = new ViewModelProvider(this).get(RingtoneStateViewModel.class);
        storageHelper = RingtonePrefs.getInstance(this);

        // Get Ringtones by Category Id
        repository = NbbRingtoneRepository.getInstance(this);
        // The repository, rewarded ad, interstitial and player each receive this activity's
        // lifecycle events through their observers.
        getLifecycle().addObserver(repository.lifecycleObserver);
        // The pager stays empty until this delivers; onRingtonesLoaded then fills ringtones and
        // builds the pages.
        repository.getGroupedRingtones().observe(this, this::onRingtonesLoaded);

        // Turning off clipping, together with the scale transformer, lets neighbouring pages show
        // shrunken at the sides. Three offscreen pages are kept alive on each side.
        binding.viewPagerRingtones.setClipToPadding(false);
        binding.viewPagerRingtones.setClipChildren(false);
        binding.viewPagerRingtones.setOffscreenPageLimit(3);
        binding.viewPagerRingtones.setOverScrollMode(View.OVER_SCROLL_NEVER);
        binding.viewPagerRingtones.setPageTransformer((page, position) -> {
            scalePage(page, position);
        });
        pagerAdapter = new RelatedRingtonesPagerAdapter(getSupportFragmentManager(), getLifecycle());
        binding.viewPagerRingtones.setAdapter(pagerAdapter);
        binding.viewPagerRingtones.registerOnPageChangeCallback(pageChangeListener);

        // Defaults shown in the unlock dialog until onSkuDetailsLoaded replaces them with the
        // recommended product's title and price.
        recommendedSkuTitle = getString(R.string.recommended_upgrade_premium);
        recommendedPrice = "";
        billing = NbbBilling.getInstance(this);
        billing.getNbbSkuDetailsCollection().observe(this, this::onSkuDetailsLoaded);

        nativeAdGroup = RingtoneNativeAdGroup.getInstance(this);
        nativeAdGroup.loadAdGroup(this, new NbbNativeAdGroup2.OnAdGroupLoadedListener() {
            @Override
            public void onAdLoaded(NativeAd[] newNativeAds) {
                // The ad group may answer after the activity starts finishing; rebuilding the
                // pages then is skipped.
                if (NbbUtils.nbbIsFinishing(RelatedRingtonesNavActivity.this))
                    return;

                nativeAds = newNativeAds;

                // Rebuild pages
                rebuildPages();
            }
        });

        binding.imgBackToPrevious.setOnClickListener(this::onBackClick);
        binding.btnDownloadRingtone.setOnClickListener(this::onNotificationClick);
        binding.btnSetRingtoneForAll.setOnClickListener(this::onSetRingtoneClick);
        binding.btnSetRingtoneForChooseContacts.setOnClickListener(this::onContactClick);

        // Each id is observed for this activity's lifetime; the matching dialogs post their result
        // bundles under it.
        watchAdEventId = NbbEvent2.newEventId();
        NbbEvent2
                .getInstance()
                .getEvent(watchAdEventId)
                .observe(this, this::onAdOrPremiumEvent);

        setRingtoneEventId = NbbEvent2.newEventId();
        NbbEvent2
                .getInstance()
                .getEvent(setRingtoneEventId)
                .observe(this, this::handleSaveOptionResult);

        setContactEventId = NbbEvent2.newEventId();
        NbbEvent2
                .getInstance()
                .getEvent(setContactEventId)
                .observe(this, this::handleContactSetResult);

        // Created with a rewarded video unit id and a backup interstitial unit id.
        rewardedVideoAd = NbbRewardedVideoAdPlus.getInstance(this,
                getString(R.string.rewarded_video_premium_ringtone_admob),
                getString(R.string.rewarded_video_premium_ringtone_backup_interstitial_admob));
        getLifecycle().addObserver(rewardedVideoAd.lifecycleObserver);

        // Init interstitial
        int interval = (int) NbbRemoteConfigReader.getInstance(this).getLessOftenInterstitialAdsInterval();
        interstitialAd = NbbInterstitialAd.getInstance(this,
                getString(R.string.admob_interstitial_ringtone),
                interval);
        // Add to lifecycle observer
        getLifecycle().addObserver(interstitialAd.lifecycleObserver);

        // Init / create banner
        FrameLayout bannerAdContainer = binding.adContainer;
        // A banner is shown only to non-premium users, and only when the banner unit id string is
        // non-empty; otherwise the container is hidden.
        boolean premiumPurchased = NbbBilling.getInstance(this).isPremiumSubsPurchased();

        if (!premiumPurchased) {
            bannerAdContainer.setVisibility(View.VISIBLE);
            String adId = getString(R.string.admob_banner_ringtone);

            if (!TextUtils.isEmpty(adId)) {
                bannerAdView = NbbBannerAd.newInstance(this, adId, bannerAdContainer);
            } else {
                bannerAdContainer.setVisibility(View.GONE);
            }

        } else {
            bannerAdContainer.setVisibility(View.GONE);
        }

        player = new NbbRingtonePlayer(this);
        getLifecycle().addObserver(player.lifecycleObserver);

    }

    /**
     * Result of the notification setup dialog: 0 saves the file to media storage, 1 sets it as the
     * notification sound, anything else is a cancel. A ringtone that is not selected or not yet
     * downloaded is ignored.
     */
    private void handleSaveOptionResult(Bundle bundle) {
        if (bundle == null) return;

        Ringtone ringtone = viewModel.getSelectedRingtone().getValue();
        if (ringtone == null || !repository.isDownloaded(ringtone)) return;

        if (NbbEvent2.getInt(bundle) == 0) { // Save
            // The daily limit is checked here but only incremented in onRingtoneSaved after a
            // successful save.
            if (!storageHelper.canDownloadToday()) {
                ToastMaker.make(this, getString(R.string.sorry_save_to_media_storage_over_limit_failed), Toast.LENGTH_SHORT)
                        .show();
                return;
            }

            // Start saving
            new Thread(() -> saveRingtoneToMediaStore(ringtone)).start();
        } else if (NbbEvent2.getInt(bundle) == 1) { // Set as notification sound
            repository
                    .exportToMediaStore(ringtone, RingtoneManager.TYPE_NOTIFICATION)
                    .observe(this, this::onSetResult);
        } else {
            NbbLog.i("User canceled.");
        }
    }

    /**
     * Only result 0 shows a message; other results pass silently.
     */
    private void handleContactSetResult(Bundle bundle) {
        if (bundle == null) return;

        if (NbbEvent2.getInt(bundle) == 0) {
            ToastMaker.makeText(this, R.string.ringtone_contacts_set_success, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Releases the banner, the page callback and any running color animation, so they no longer
     * reference the destroyed views.
     */
    @Override protected void onDestroy() {
        super.onDestroy();

        if (bannerAdView != null){
            bannerAdView.setAdListener(null);
            bannerAdView.destroy();
            binding.adContainer.removeAllViews();
        }

        if (pageChangeListener != null){
            binding.viewPagerRingtones.unregisterOnPageChangeCallback(pageChangeListener);
            pageChangeListener = null;
        }

        pagerAdapter = null;

        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }
    }

    /**
     * Replaces the default unlock-dialog title and price with the recommended product. The title
     * has its trailing parenthesized part stripped first.
     */
    private void onSkuDetailsLoaded(LinkedHashMap<String, NbbSkuDetails> data) {
        if (data == null) return;

        NbbLog.i("RelatedRingtonesNavActivity", data.toString());
        NbbSkuDetails nsd = NbbBilling.getRecommendedSkuDetailsFromSkuDetailsCollection(data.values());
        if (nsd != null) {
            NbbLog.i("RelatedRingtonesNavActivity", "Recommended Sku Title: " + nsd.skuDetails.getTitle());
            recommendedSkuTitle = TitleCleaner.stripTrailingParentheses(nsd.skuDetails.getTitle());
            recommendedPrice = nsd.price;
        }
    }

    /**
     * With permissions already granted, an interstitial is offered first. Otherwise the permission
     * dialog is shown, and a granted permission goes straight to setup with no interstitial.
     */
    private void onSetRingtoneClick(View view) {
        if (hasSystemPermissions()) {
            showInterstitialThen(this::startRingtoneSetup, true);
        } else {
            requestPermissionThen(this::startRingtoneSetupAfterPermission);
        }
    }

    private void startRingtoneSetupAfterPermission() {
        startPendingAction(ringtoneMode);
    }

    /**
     * A null value means the ad flow has not finished yet, so nothing runs. Both a shown and a
     * skipped ad continue with the app flow.
     */
    private static void onAdFlowFinished(Runnable runAfterAdFinished, Boolean adShowed) {
        if (adShowed == null) return;

        if (adShowed) NbbLog.i("Ad showed successfully and continue with app flow");
        else NbbLog.i("Ad load failed or premium member and continue with app flow");

        if (runAfterAdFinished != null)
            runAfterAdFinished.run(); // Normal app flow
    }

    /**
     * Skipped while finishing, so a delayed post cannot write into the view model after close.
     */
    private void setSelectedRingtone(Ringtone ringtone) {
        if (NbbUtils.nbbIsFinishing(this))
            return;

        viewModel.getSelectedRingtone().setValue(ringtone);
    }

    /**
     * null means the rewarded ad did not load. true marks the ringtone as favorite, then downloads
     * it if needed and runs the pending action. false only shows a toast. The selection is
     * re-posted after 300 ms to refresh observers of the view model.
     */
    private void onRewardResult(@Nullable Boolean earned) {
        if (earned == null) {
            ToastMaker.make(this, getString(R.string.reward_not_load_try_again), Toast.LENGTH_SHORT).show();
            NbbLog.i("Ad load failed or premium member");
        } else if (earned) { // earned
            ToastMaker.make(this, getString(R.string.reward_success_start_download), Toast.LENGTH_SHORT).show();
            Ringtone needToDownload = viewModel.getSelectedRingtone().getValue();
            if (needToDownload == null) return;

            repository.setFavorite(needToDownload);
            handleRingtoneAction(); // Download if needed, then run the pending action

            // Set selected ringtone then update UI
            (new Handler()).postDelayed(() -> setSelectedRingtone(needToDownload), 300);
        } else { // not earned
            ToastMaker.make(this, getString(R.string.reward_not_earned), Toast.LENGTH_SHORT).show();
        }
    }

    private void hideSystemUi() {
        if (NbbUtils.nbbIsFinishing(this)) return;

        // Sticky immersive mode hides the navigation bar until the user swipes, and hides it again
        // afterward.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    /**
     * The mode is stored before the null check, so it is recorded even when no ringtone is
     * selected.
     */
    private void startPendingAction(int mode) {
        pendingAction = mode;
        Ringtone ringtone = viewModel.getSelectedRingtone().getValue();
        if (ringtone == null) return;

        // Locked ringtones open the watch-ad-or-buy dialog. Its answer arrives through
        // watchAdEventId in onAdOrPremiumEvent, and a watched ad later resumes via onRewardResult.
        if (repository.isPremiumLocked(ringtone)) {
            WatchAdOrBuyPremiumDialogFragment.showWhenActive(getSupportFragmentManager(), this,
                    watchAdEventId,
                    getString(R.string.watch_ad_unlock_ringtone_dlg_title),
                    recommendedSkuTitle,
                    recommendedPrice,
                    true);
        } else {
            handleRingtoneAction();
        }
    }

    private void showRewardedAd() {
        Observer<Boolean> observer = this::onRewardResult;
        rewardedVideoAd.showAd(this)
                .observe(this, observer);
    }

    /**
     * Animates from the previously selected ringtone's color to this page's color over one second.
     * Colors are derived from the CRC32 of the ringtone id bytes, so a given ringtone always gets
     * the same color. A running animation is cancelled first so two animators never fight over the
     * background.
     */
    private void animateBackgroundColor(int position) {
        Object item = pageItems.get(position);
        if (!(item instanceof Ringtone))
            return;

        Ringtone ringtone = (Ringtone) item;
        if (colorAnimator != null) {
            colorAnimator.cancel();
            colorAnimator = null;
        }

        int endColor = RingtoneColors.getColor(this, true, Core.CRC32(ringtone.id.getBytes(StandardCharsets.UTF_8)), true);

        int startColor = endColor;
        // If the previous page was an ad, or nothing was selected yet, the start color equals the
        // end color.
        if (selectedIndex != -1) {
            Object previousItem = pageItems.get(selectedIndex);
            if (previousItem instanceof Ringtone) {
                Ringtone previousRingtone = (Ringtone) previousItem;
                startColor = RingtoneColors.getColor(this, true, Core.CRC32(previousRingtone.id.getBytes(StandardCharsets.UTF_8)), true);
            }
        }

        selectedIndex = position;

        // Animates the root view's backgroundColor property. ArgbEvaluator blends each color
        // channel separately, whereas plain int interpolation would pass through unrelated colors.
        colorAnimator = ObjectAnimator.ofInt(
                binding.getRoot(),
                "backgroundColor",
                startColor,
                endColor
        );

        colorAnimator.setDuration(1000);
        colorAnimator.setEvaluator(new ArgbEvaluator());
        colorAnimator.start();
    }

    /**
     * Runs the mode recorded by startPendingAction on a downloaded ringtone. Ringtone mode exports
     * it directly as the phone ringtone. Notification mode opens the save-or-notification dialog.
     * Contact mode opens the contact picker. unsetMode does nothing.
     */
    private void executePendingAction() {
        Ringtone ringtone = viewModel.getSelectedRingtone().getValue();
        if (ringtone == null) return;

        if (pendingAction == ringtoneMode) {
            showProcessing(getString(R.string.in_setting), false);
            repository.exportToMediaStore(ringtone, RingtoneManager.TYPE_RINGTONE)
                    .observe(RelatedRingtonesNavActivity.this, (value) -> RelatedRingtonesNavActivity.this.onSetRingtoneResult(ringtone, value));
        } else if (pendingAction == notificationMode) {
            RingtoneSetupDialog.showWhenActive(getSupportFragmentManager(), this, setRingtoneEventId);
        } else if (pendingAction == contactMode) {
            SetRingtoneToContactsDialog.showWhenActive(getSupportFragmentManager(), this, setContactEventId, ringtone.id);
        }
    }

    /**
     * Downloading finishes by calling executePendingAction, so both branches end in the same
     * action.
     */
    private void handleRingtoneAction() {
        Ringtone ringtone = viewModel.getSelectedRingtone().getValue();
        if (ringtone == null) return;

        if (!repository.isDownloaded(ringtone)) {
            downloadRingtone();
        } else {
            executePendingAction(); // Execute pending action
        }
    }

    /**
     * Listener callbacks are moved onto the UI thread. Completion and failure are further deferred
     * with runWhenActive until the activity is active, so dialogs are not shown while it is
     * paused.
     */
    private void downloadRingtone() {
        Ringtone ringtoneToDownload = viewModel.getSelectedRingtone().getValue();
        if (ringtoneToDownload == null) return;

        showProcessing(getString(R.string.downloading), true);
        repository.downloadRingtone(ringtoneToDownload.id, new DownloadListener() {
            private long lastUpdateMillis;

            private void onDownloadSuccess() {
                ToastMaker.make(RelatedRingtonesNavActivity.this, getString(R.string.theme_successfully_download), Toast.LENGTH_SHORT)
                        .show();
                hideProcessing();
                executePendingAction();
            }

            private void showProgress(long bytesWritten, float bytesRate) {
                if (NbbUtils.nbbIsFinishing(RelatedRingtonesNavActivity.this)) {
                    NbbLog.i("Finished but not added: " + bytesWritten);
                    return;
                }
                // The rate is multiplied by 100 for the percent text, so 0.42 shows as 42.
                updateProcessingMessage(getString(R.string.percentage_rate, bytesRate * 100f));
            }

            @Override
            public void onProgress(float bytesRate, long totalBytesWritten, long totalBytesExpectedToWrite) {
                // Starts at zero, so the first callback always passes. Callbacks at 0, 50 and 120
                // ms after it give two updates: the first and the one at 120 ms.
                long currentTimeMillis = System.currentTimeMillis();
                // Throttle progress updates to one per 100 ms
                if (currentTimeMillis - lastUpdateMillis > 100) {
                    lastUpdateMillis = currentTimeMillis;
                    NbbUtils.runOnUiThread(() -> showProgress(totalBytesWritten, bytesRate));
                }
            }

            private void notifyCompleteWhenActive() {
                NbbUtils.runWhenActive(RelatedRingtonesNavActivity.this, this::onDownloadSuccess);
            }

            @Override
            public void onCompleteFile(@NonNull File file) {
                NbbUtils.runOnUiThread(this::notifyCompleteWhenActive);
            }

            @Override
            public void onCompleteBytes(@NonNull byte[] bytes) {

            }

            // On failure only the progress view is closed; the pending action is not run.
            private void onDownloadFailed() {
                hideProcessing();
            }

            private void notifyFailedWhenActive() {
                NbbUtils.runWhenActive(RelatedRingtonesNavActivity.this, this::onDownloadFailed);
            }

            @Override
            public void onFailed(String errorReason) {
                NbbUtils.runOnUiThread(this::notifyFailedWhenActive);
            }
        });
    }

    /**
     * Needs both the write-settings grant and every audio permission in
     * SystemUtils.audioPermissions.
     */
    private boolean hasSystemPermissions() {
        return Settings.System.canWrite(this) && PermissionUtils.hasAllPermissions(this, SystemUtils.audioPermissions);
    }

    /**
     * When everything is already granted, the runnable is queued on the UI thread and true is
     * returned. Otherwise a fresh event id is observed for the permission dialog's answer and
     * false is returned; the runnable then runs only after a granted result.
     */
    private boolean requestPermissionThen(@Nullable Runnable runAfterPermissionGranted) {
        if (Settings.System.canWrite(this) && PermissionUtils.hasAllPermissions(this, SystemUtils.audioPermissions)) {
            if (runAfterPermissionGranted != null)
                NbbUtils.runOnUiThread(runAfterPermissionGranted);
            return true;
        }

        permissionEventId = NbbEvent2.newEventId();
        NbbEvent2.getInstance()
                .getEvent(permissionEventId)
                .observe(this, bundle -> onPermissionResult(runAfterPermissionGranted, bundle));

        RingtoneStoragePermissionDialogFragment.showWhenActive(getSupportFragmentManager(), this, permissionEventId);
        return false;
    }

    /**
     * Rebuilds pageItems, adding an ad page before ringtones 3, 6, 9 and so on when ads exist, and
     * keeps the same ringtone on screen. With 7 ringtones and the user on ringtone 4, the pages
     * are [R0,R1,R2,A,R3,R4,R5,A,R6]. The new position counts 4 earlier ringtones plus 1 ad placed
     * at or before index 4, giving 5, which is R4.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void rebuildPages() {
        int currentPosition = binding.viewPagerRingtones.getCurrentItem();
        int indexOfCurrentRingtone = countRingtonesBefore(currentPosition);
        int newCurrentPosition = 0;

        pageItems.clear();

        // Insert a native ad page before every third ringtone
        for (int i = 0; i < ringtones.length; i++) {
            if (i != 0 && i % 3 == 0) {
                if (nativeAds.length > 0) {
                    int randomIndex = random.nextInt(nativeAds.length);
                    // Stores a random ad index as an Integer page item. The same ad may appear on
                    // several pages.
                    pageItems.add(randomIndex);
                    if (i <= indexOfCurrentRingtone) {
                        newCurrentPosition += 1;
                    }
                }
            }
            pageItems.add(ringtones[i]);
            if (i < indexOfCurrentRingtone) {
                newCurrentPosition += 1;
            }
        }

        // Rebuild the adapter to apply changes
        binding.viewPagerRingtones.setAdapter(null);
        pagerAdapter = new RelatedRingtonesPagerAdapter(getSupportFragmentManager(), getLifecycle());
        binding.viewPagerRingtones.setAdapter(pagerAdapter);

        // false jumps straight to the page without a smooth scroll.
        binding.viewPagerRingtones.setCurrentItem(newCurrentPosition, false);
    }

    /**
     * null only closes the progress view. Success also shows a snackbar and records the ringtone
     * as recent; failure shows a toast.
     */
    private void onSetRingtoneResult(Ringtone ringtone, Boolean successful) {
        if (successful == null) {
            hideProcessing();
            return;
        }

        if (successful) {
            Snackbar.make(binding.getRoot(), getString(R.string.set_success), Snackbar.LENGTH_LONG).show();
            repository.addRecent(ringtone.id);
        } else {
            ToastMaker.make(this, getString(R.string.set_failed), Toast.LENGTH_SHORT).show();
        }

        hideProcessing();
    }

    /**
     * 0 means granted and runs the continuation on the UI thread; -1 means denied. Other values
     * are only logged.
     */
    private void onPermissionResult(@Nullable Runnable runAfterPermissionGranted, Bundle bundle) {
        if (bundle == null) return;

        if (NbbEvent2.getInt(bundle) == 0) {
            ToastMaker.makeText(this, R.string.msg_permission_granted, Toast.LENGTH_SHORT).show();
            if (runAfterPermissionGranted != null)
                NbbUtils.runOnUiThread(runAfterPermissionGranted);
        } else if (NbbEvent2.getInt(bundle) == -1) {
            ToastMaker.makeText(RelatedRingtonesNavActivity.this,
                    R.string.error_please_grant_permission, Toast.LENGTH_SHORT).show();
        } else {
            NbbLog.i("Illegal statement: should not run here");
        }
    }

    /**
     * Needs both the category_id and ringtone_id intent extras, and throws if either is missing or
     * empty, or if the category is absent. The list is rotated to begin at the requested ringtone:
     * [A,B,C,D] with id C becomes [C,D,A,B]. Ids match case-insensitively. If no id matches, the
     * flag never turns on and the original order is kept.
     */
    private void onRingtonesLoaded(LinkedHashMap<String, Ringtone[]> categories) {
        if (categories == null || categories.size() == 0) return;


        NbbLog.i("" + categories.size());
        // Get params
        String categoryId = getIntent().getStringExtra("category_id");
        String itemId = getIntent().getStringExtra("ringtone_id");

        if (categoryId == null || categoryId.isEmpty() || itemId == null || itemId.isEmpty())
            throw new IllegalArgumentException("Item Id cannot be empty");

        Ringtone[] ringtones = categories.get(categoryId);
        if (ringtones == null) {
            throw new IllegalStateException("This category doesn't exist!");
        }

        // Start the list at the selected ringtone and move the earlier ones to the end
        LinkedList<Ringtone> list1 = new LinkedList<>();
        LinkedList<Ringtone> anotherList = new LinkedList<>();
        LinkedList<Ringtone> finalList = new LinkedList<>();
        boolean flag = false;
        for (Ringtone ringtone : ringtones) {
            if (ringtone.id.equalsIgnoreCase(itemId))
                flag = true;
            if (!flag) {
                list1.add(ringtone);
            } else {
                anotherList.add(ringtone);
            }
        }

        finalList.addAll(anotherList);
        finalList.addAll(list1);
        RelatedRingtonesNavActivity.this.ringtones = finalList.toArray(new Ringtone[0]);
        rebuildPages();
    }

    /**
     * Scale is 1.0 for the centered page (position 0), 0.85 at one page away, and keeps shrinking
     * further out; position 2 gives 0.85 + (1 - 2) * 0.15 = 0.7.
     */
    private static void scalePage(View page, float position) {
        // 设置缩放因子
        float scaleFactor = 0.85f + (1 - Math.abs(position)) * 0.15f;
        // 应用缩放变换
        page.setScaleX(scaleFactor);
        page.setScaleY(scaleFactor);
    }

    /**
     * Reads the activity's pageItems directly, so it is replaced by a new instance whenever
     * rebuildPages changes that list.
     */
    public class RelatedRingtonesPagerAdapter extends FragmentStateAdapter {

        public RelatedRingtonesPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
            super(fragmentManager, lifecycle);
        }

        @NonNull @Override public Fragment createFragment(int position) {

            Object item = pageItems.get(position);
            if (item instanceof Ringtone) {
                Ringtone ringtone = (Ringtone) item;
                return RingtoneDetailFragment.newInstance(ringtone.id); // 使用 Ringtone 的 itemId 进行初始化
            } else {
                // Non-ringtone items are the Integer ad indices added by rebuildPages.
                return NativeAdFragment.newInstance((Integer) pageItems.get(position));
            }
        }

        @Override public int getItemCount() {
            return pageItems.size();
        }
    }

    /**
     * Answer from the watch-ad-or-buy dialog: 1 shows the rewarded ad, 0 opens the premium screen.
     * Other values come from a cancel or a recreation and do nothing.
     */
    private void onAdOrPremiumEvent(Bundle bundle) {
        if (bundle == null) return;

        if (NbbEvent2.getInt(bundle) == 1) { // Watch ad
            NbbLog.i("Watch ad");
            showRewardedAd();
        } else if (NbbEvent2.getInt(bundle) == 0) { // Premium
            NbbLog.i("open premium");
            PremiumActivityLauncher.showWhenActive(getSupportFragmentManager(), this);
        } else {
            NbbLog.i("User cancel or rotation recreate");
        }
    }

    /**
     * Only a successful save counts toward the daily download limit checked in
     * handleSaveOptionResult.
     */
    private void onRingtoneSaved(Uri newUri) {
        if (newUri != null) {
            ToastMaker.make(this, getString(R.string.saved_successfully), Toast.LENGTH_SHORT).show();
            storageHelper.incrementDailyDownloadCount();
        } else {
            ToastMaker.make(this, getString(R.string.set_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs on a worker thread. The file name joins the app name, the ringtone name and the source
     * size in bytes; a 12345-byte "Bell" gives "<app name>_Bell_12345.mp3". The returned Uri is
     * handed back to the UI thread after 100 ms.
     */
    private void saveRingtoneToMediaStore(Ringtone ringtone) {
        String srcPath = repository.getRingtoneUri(ringtone.id);

        File srcFile = new File(srcPath);
        String fileSize = Long.toString(srcFile.length());
        String fileName = getString(R.string.common_nbb_app_name) + "_" + ringtone.name + "_" + fileSize + ".mp3";

        Uri newUri = MediaStoreUtils.copyAudioFileToMediaStoreAndSetAsRingtone(RelatedRingtonesNavActivity.this,
                srcFile, getString(R.string.common_nbb_app_name), fileName,
                false, 0, null);

        NbbUtils.runOnUiThread(() -> onRingtoneSaved(newUri), 100);
    }

    /**
     * null is ignored; true or false shows a toast only.
     */
    private void onSetResult(@Nullable Boolean successful) {
        if (successful == null) return;

        if (successful) {
            // Set success message
            ToastMaker.make(this, getString(R.string.set_success), Toast.LENGTH_SHORT).show();
        } else {
            ToastMaker.make(this, getString(R.string.set_failed), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public NbbRingtonePlayer getRingtonePlayer() {
        return player;
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Unlike the ringtone button, this path and the contact path never show an interstitial.
     */
    private void onNotificationClick(View view) {
        requestPermissionThen(this::startNotificationSetup);
    }

    private void startNotificationSetup() {
        startPendingAction(notificationMode);
    }

    /**
     * The interstitial's LiveData result decides when the continuation runs; see onAdFlowFinished.
     */
    private void showInterstitialThen(Runnable runAfterAdFinished, boolean includeRewarded) {
        interstitialAd.showAd(this, includeRewarded)
                .observe(this, adShowed -> onAdFlowFinished(runAfterAdFinished, adShowed));
    }

    private void startRingtoneSetup() {
        startPendingAction(ringtoneMode);
    }

    private void onContactClick(View view) {
        requestPermissionThen(this::startContactSetup);
    }

    private void startContactSetup() {
        startPendingAction(contactMode);
    }

    /**
     * Counts ringtone pages strictly before the position, which equals the index of that page's
     * ringtone in ringtones. The scan is linear in the position.
     */
    private int countRingtonesBefore(int position) {
        int count = 0;
        for (int i = 0; i < position; i++) {
            if (pageItems.get(i) instanceof Ringtone) {
                count++;
            }
        }
        return count;
    }
}
