/*
 * Shows one call theme and lets the user apply it to all callers, to chosen contacts or to a
 * single contact preference, or open a ringtone dialog whose result sets or clears a wallpaper.
 * Clicks pick a mode in pendingMode, pass a write-settings and audio permission check where
 * needed, download the theme if it is not on disk yet, and then run that mode in applyPendingMode.
 * Dialogs report back through NbbEvent2 event ids that the fragment observes as LiveData for its
 * view lifecycle. themeApplying keeps the child player muted while a picker dialog is open. Banner
 * and interstitial ads are set up here and are left out for premium subscribers.
 */
package app.welvolix;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.CspDataSource;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.dalberex.iosdialer.appui.themes.ThemeRingtoneRepository;
import com.dalberex.iosdialer.appui.themes.preview.CallerBgPreviewActivity;
import com.dalberex.iosdialer.appui.themes.preview.InCallBgPreviewActivity;
import com.dalberex.iosdialer.calltheme.CallTheme;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dralevo.ads.NbbBannerAd;
import com.dralevo.ads.NbbInterstitialAd;
import com.dralevo.ads.NbbRewardedVideoAdPlus;
import com.dralevo.billing.NbbBilling;
import com.dralevo.billing.data.NbbSkuDetails;
import com.dralevo.log.NbbLog;
import com.dralevo.util.DownloadListener;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;

import toast.ToastMaker;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import app.dialogs.FlashLedDialogFragment;
import app.dialogs.PremiumActivityLauncher;
import app.dialogs.ProgressDialog;
import app.dialogs.RingtoneDialog;
import app.dialogs.RingtoneStoragePermissionDialogFragment;
import app.dialogs.SetThemeToContactsDialogFragment;
import app.dialogs.ThemeRingtonePickerDialogFragment;

import app.databinding.ThemeBinding;

import app.billing.ui.TitleCleaner;
import defaults.CallThemeDefaults;
import prefs.AppPrefs;
import prefs.ThemePrefs;
import wallpaper.WallpaperUtils;
import app.permission.PermissionUtils;
import app.util2.SystemUtils;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;

/**
 * Built through newInstance: argument "id" holds the theme id and the optional "arg_csp" holds one
 * contact preference. Results come back through observed LiveData and NbbEvent2 events, never
 * through return values.
 */
public class CallThemeFragment extends Fragment {
    /**
     * Valid only from onCreateView until onDestroyView sets it to null, so callbacks that arrive
     * later must not touch it.
     */
    ThemeBinding binding;
    /**
     * Theme id shown and applied here. It starts as the default theme's id, but becomes null if
     * arguments exist without an "id" entry.
     */
    private String callerId;
    /**
     * Replaced by onThemesChanged with the repository's entry for callerId, or with the default
     * theme when there is none.
     */
    private CallThemeDetail currentTheme;
    /**
     * Filled by onSkuDetails, which keeps the onCreate defaults when no recommendation arrives.
     */
    private String recommendedSkuTitle;
    private String recommendedPrice;
    private NbbBilling billing;
    private CallThemesRepository themesRepository;
    private ThemePrefs torchManager;
    private AdView bannerAd;
    private NbbInterstitialAd interstitialAd;
    private NbbRewardedVideoAdPlus rewardedAd;

    private ThemeRingtoneRepository ringtoneRepository;
    /**
     * A new id is made for each permission request, so each observer only receives its own
     * dialog's answer.
     */
    private String writeSettingsEventId;
    /**
     * The only event id kept in saved state, which keeps a restored ringtone picker linked to its
     * observer.
     */
    private String ringtoneEventId;
    /**
     * Id under which SetThemeToContactsDialogFragment reports; onContactsSetEvent handles it.
     */
    private String successEventId;
    /**
     * When non-null, the per-contact button is offered, and the modeDefault flow saves this
     * preference with the theme id.
     */
    private ContactSpecificPref contactPref;
    private boolean themeSet=false;
    private FirebaseAnalytics analytics;

    /**
     * Reads the global flash-alert preference on every call, so it can also be re-run after the
     * flash dialog closes.
     */
    private void updateFlashIcon() {
        if (AppPrefs.getInstance(requireContext()).isGlobalFlashAlertsOn()) {
            binding.imgFlashLED.setImageResource(R.drawable.flash_on_vector);
        } else {
            binding.imgFlashLED.setImageResource(R.drawable.flash_off_vector);
        }
    }

    /**
     * Exactly one of three controls ends up visible, checked in order. For example, when the theme
     * is accessible and contactPref is non-null, btnUnlock is shown and btnSetCallerShowCsp is
     * not.
     */
    private void updateThemeButtons() {
        // Reset visibility
        binding.btnUnlock.setVisibility(View.GONE);
        binding.btnSetCallerShowCsp.setVisibility(View.GONE);
        binding.relCommonCallerShowAndWallpaper.setVisibility(View.GONE);

        // Show based on state
        if (CallThemesRepository.isThemeAccessible(requireContext(), currentTheme)) {
            binding.btnUnlock.setVisibility(View.VISIBLE);
        } else if (contactPref != null) {
            binding.btnSetCallerShowCsp.setVisibility(View.VISIBLE);
        } else {
            binding.relCommonCallerShowAndWallpaper.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used after a successful set. The extra flag sets it apart from the plain preview that
     * openCallerPreview opens.
     */
    private void launchCallerPreview() {
        Intent in = new Intent(requireContext(), CallerBgPreviewActivity.class);
        in.putExtra("id", callerId);
        in.putExtra("auto_launch_after_theme_set", true);
        startActivity(in);
    }

    /**
     * Called from onResume and onThemesChanged. It returns early when no theme is known.
     */
    private void refreshUi() {
        if (currentTheme == null)
            return;
        updateFlashIcon();
        binding.frameCallerBg.setVisibility(View.VISIBLE);
        updateThemeButtons();
        updatePremiumBanner();
    }

    /**
     * Observes the repository's download status for callerId and sends it to onSetResult, which
     * closes the progress dialog and reports the outcome. Only the all-callers ringtone flow calls
     * it.
     */
    private void observeCurrentTheme() {
        themesRepository.downloadThemeStatus(callerId)
                .observe(getViewLifecycleOwner(), this::onSetResult);
    }

    /**
     * Changes contactPref in place and saves it as a one-element list. contactPref must be
     * non-null: the only entry path, btnSetCallerShowCsp, is made visible by updateThemeButtons
     * only when it is.
     */
    private void applyContactPreference() {
        contactPref.themeId = callerId;
        List<ContactSpecificPref> list = new LinkedList<>();
        list.add(contactPref);
        CspDataSource.getInstance(requireContext()).savePrefsAsync(list)
                .observe(getViewLifecycleOwner(), saved -> {
                    // Dismissed before the null check, so the progress dialog opened in
                    // onRingtoneEvent closes whatever the save result is.
                    ProgressDialog.dismissWhenActive(getChildFragmentManager(), this);
                    if (saved == null)
                        return;

                    ToastMaker.makeText(requireContext(),
                            getString(R.string.set_success), Toast.LENGTH_SHORT).show();
                    themeSet = true;
                });
    }
    /**
     * Remembers the mode so the download callback can finish the same action. For example, with
     * status NOT_DOWNLOADED a click goes downloadTheme, then postDownloadSuccess, then
     * applyPendingMode. Otherwise the mode runs at once.
     */
    private void selectMode(int mode) {
        pendingMode = mode;

        if (currentTheme.status == CallTheme.DownloadState.NOT_DOWNLOADED) {
            downloadTheme();
        } else {
            applyPendingMode();
        }
    }

    /**
     * No default branch, so noMode (-1) does nothing.
     */
    private void applyPendingMode() {
        switch (pendingMode) {
            // The player is muted while the ringtone picker is open. themeApplying stays true
            // until onRingtoneEvent clears it, so onResume cannot bring sound back meanwhile.
            case modeAllCallers:
                showMutedPlayer();
                ThemeRingtonePickerDialogFragment.show2(
                        getChildFragmentManager(), ringtoneEventId, callerId);
                themeApplying=true;
                analytics.logEvent("call_themes_set_for_all_callers_end",null);
                break;

            // RingtoneDialog answers under wallpaperEventId, so its result goes to
            // handleWallpaperResult: code 0 copies and sets the wallpaper, code 1 clears it.
            case modeRingtone:
                RingtoneDialog.showDialog(getChildFragmentManager(), wallpaperEventId);
                break;

            // The dialog reports under successEventId. onContactsSetEvent then clears
            // themeApplying and brings back the sounding player.
            case modeContacts:
                // saving the theme id into selected contacts
                showMutedPlayer();

                SetThemeToContactsDialogFragment.show4(
                        getChildFragmentManager(), successEventId, callerId);
                themeApplying=true;

                break;


            // Only restores the player with sound. Nothing else is applied.
            case modeMuted:
                NbbLog.i("Do nothing");
                showPlayerWithRingtone();
                break;

            // Same picker and event id as modeAllCallers. onRingtoneResult tells the two apart by
            // pendingMode and sends this mode to applyContactPreference instead.
            case modeDefault:
                // loading theme into single contact pref given through constructor/Bundle
                showMutedPlayer();
                ThemeRingtonePickerDialogFragment.show2(getChildFragmentManager(),ringtoneEventId,callerId);
                themeApplying=true;
                analytics.logEvent("call_themes_set_for_all_callers_end",null);
        }
    }

    /**
     * commitNow swaps the player before the dialog that follows appears. The AllowingStateLoss
     * variant does not throw if state was already saved. It passes an empty download URL and a
     * true flag, where showPlayerWithRingtone passes the real URL and false.
     */
    private void showMutedPlayer() {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.themePlayerContainer,
                        VideoBgmFragment.newInstance(currentTheme.path,
                                currentTheme.previewUrl, "",
                                -1919, true, currentTheme.hasBgm()))
                .commitNowAllowingStateLoss();
    }



    /**
     * Does nothing while a picker dialog is open, so onResume or a finished write does not unmute
     * the player under the dialog.
     */
    private void showPlayerWithRingtone() {
        if (themeApplying) {
            return;
        }
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.themePlayerContainer,
                        VideoBgmFragment.newInstance(
                                currentTheme.path,
                                currentTheme.previewUrl,
                                currentTheme.downloadUrl,
                                -1919, false, currentTheme.hasBgm()))
                .commitNowAllowingStateLoss();
    }
    /**
     * Download callbacks may arrive off the main thread. Each one posts through
     * NbbUtils.runOnUiThread before touching dialogs or views.
     */
    private void downloadTheme() {
        ProgressDialog.showWhenActive(getChildFragmentManager(),
                this, getString(R.string.downloading), false, false);
        themesRepository.downloadTheme(callerId, new DownloadListener() {
            @Override
            public void onCompleteBytes(byte[] bytes) {
            }

            @Override
            public void onCompleteFile(File file) {
                // Drops the result if the fragment was detached while downloading. runWhenActive
                // checks the fragment again after the thread hop.
                if (!isAdded())
                    return;
                // Move to UI thread if needed
                NbbUtils.runOnUiThread(this::postDownloadSuccess);
            }

            // Runs the mode stored by selectMode once the file exists.
            private void postDownloadSuccess() {
                NbbUtils.runWhenActive(CallThemeFragment.this, () -> {
                    ToastMaker.makeText(requireContext(),
                            getString(R.string.theme_successfully_download), Toast.LENGTH_SHORT).show();
                    ProgressDialog.dismissWhenActive(
                            getChildFragmentManager(), CallThemeFragment.this);
                    applyPendingMode();
                });
            }

            @Override
            public void onFailed(String msg) {
                NbbUtils.runOnUiThread(this::postDismissProgress);
            }

            private void postDismissProgress() {
                NbbUtils.runWhenActive(CallThemeFragment.this, () -> {
                    ProgressDialog.dismissWhenActive(
                            getChildFragmentManager(), CallThemeFragment.this);
                });
            }

            // Starts at 0, so the first progress callback always passes the 100 ms throttle.
            private long lastUpdateTime;

            @Override
            public void onProgress(float progress, long downloaded, long total) {
                NbbUtils.runOnUiThread(() -> updateProgress(progress));
            }

            // For example, progress 0.42 is shown as percentage_rate formatted with 42.0. A call
            // within 100 ms of the last update is dropped, even a final 1.0 that arrives 50 ms
            // after 0.97.
            private void updateProgress(float progress) {
                long now = System.currentTimeMillis();

                // update only once per 100 ms
                if (now - lastUpdateTime > 100) {
                    lastUpdateTime = now;

                    // lastUpdateTime was already advanced, so a detached fragment still uses up
                    // the throttle window.
                    if (!isAdded()) {
                        NbbLog.i("Finished but not added: " + progress);
                        return;
                    }

                    ProgressDialog.updateMessage(
                            getChildFragmentManager(),
                            getString(R.string.percentage_rate, progress * 100),
                            false
                    );
                }
            }
        });
    }



    /**
     * Needs both the system WRITE_SETTINGS grant and every permission in
     * SystemUtils.audioPermissions. Missing either one sends callers into the permission dialog.
     */
    private boolean canWriteSettings() {
        return Settings.System.canWrite(requireContext()) &&
                PermissionUtils.hasAllPermissions(requireContext(), SystemUtils.audioPermissions);
    }

    /**
     * Returns true and posts nextAction at once when permissions are held. Otherwise it shows the
     * permission dialog and returns false, and handlePermissionResult posts nextAction on grant.
     * The no-argument Handler binds to the calling thread's Looper; here that is the main thread
     * of a click listener.
     */
    private boolean ensureWriteSettings(Runnable nextAction) {
        if (!canWriteSettings()) {
            writeSettingsEventId = NbbEvent2.newEventId();
            // Observers for earlier ids stay registered, but they never see this request's answer
            // because the id differs.
            NbbEvent2.getInstance().getEvent(writeSettingsEventId)
                    .observe(getViewLifecycleOwner(),
                            event -> handlePermissionResult(nextAction, event));
            RingtoneStoragePermissionDialogFragment.showWhenActive(
                    getChildFragmentManager(), this, writeSettingsEventId);
            return false;
        } else {
            if (nextAction != null)
                new Handler().post(nextAction);
            return true;
        }
    }

    private void updatePremiumBanner() {
        if (billing.isPremiumSubsPurchased())
            binding.framePremium.setVisibility(View.GONE);
        else
            binding.framePremium.setVisibility(View.VISIBLE);
    }

    /**
     * Called with the repository's status. null means no result yet and only closes the progress
     * dialog. true toasts and opens the caller preview with the auto-launch flag. false shows the
     * failure toast.
     */
    private void onSetResult(Boolean ok) {
        ProgressDialog.dismissWhenActive(getChildFragmentManager(), this);
        if (ok == null)
            return;

        if (ok) {
            ToastMaker.makeText(requireContext(),getString(R.string.caller_show_set_success), Toast.LENGTH_LONG).show();
            themeSet=true;
            launchCallerPreview();
        } else { // failed
            ToastMaker.makeText(requireContext(), getString(R.string.set_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Event code 0 means granted and runs nextAction. -1 means refused and only shows a toast. Any
     * other code is only logged.
     */
    private void handlePermissionResult(Runnable nextAction, @Nullable Bundle event) {
        if (event == null)
            return;

        if (NbbEvent2.getInt(event) == 0) {
            ToastMaker.makeText(requireContext(), R.string.msg_permission_granted,
                    Toast.LENGTH_SHORT).show();
            if (nextAction != null)
                new Handler().post(nextAction);

        } else if (NbbEvent2.getInt(event) == -1) {
            ToastMaker.makeText(requireContext(), R.string.error_please_grant_permission,
                    Toast.LENGTH_SHORT).show();
        } else {
            NbbLog.i("Illegal statement: should not run here");
        }
    }

    /**
     * Picks the recommended product from all returned SKU details and keeps its title, cleaned by
     * TitleCleaner.stripTrailingParentheses, and its price. A null map or no recommendation keeps
     * the onCreate defaults.
     */
    private void onSkuDetails(LinkedHashMap<String, NbbSkuDetails> details) {
        if (details == null)
            return;

        NbbLog.i("ThemeFragment", details.toString());
        NbbSkuDetails data = NbbBilling.getRecommendedSkuDetailsFromSkuDetailsCollection(details.values());
        if (data == null)
            return;

        NbbLog.i("ThemeFragment", "Recommended Sku Title: " + data.skuDetails.getTitle());

        recommendedSkuTitle = TitleCleaner.stripTrailingParentheses(data.skuDetails.getTitle());
        recommendedPrice = data.price;
    }

    /**
     * The spinner is shown before the async work. onWallpaperChecked, hideProgress or
     * clearWallpaperMessage hides it, and cancelling never shows it.
     */
    private void handleWallpaperResult(@Nullable Bundle event) {
        if (event == null)
            return;

        if (NbbEvent2.getInt(event) == 0) {
            binding.loadingSpinner.setVisibility(View.VISIBLE);
            // Copies the file at currentTheme.path first. The live wallpaper is set only after the
            // copy reports back.
            WallpaperUtils.copyWallpaperFile(requireContext(), currentTheme.path)
                    .observe(getViewLifecycleOwner(), this::onWallpaperChecked);
        } else if (NbbEvent2.getInt(event) == 1) { // user cleared existing wallpaper
            binding.loadingSpinner.setVisibility(View.VISIBLE);
            WallpaperUtils.clearWallpaper(requireContext(), this::clearWallpaperMessage);
        } else {
            NbbLog.i("User canceled.");
        }
    }

    /**
     * With permissions already held, the interstitial runs first with willBypassAd true and then
     * applies. After a permission grant it applies with no ad. The start event is logged either
     * way.
     */
    private void onSetAllClicked(View v) {
        if (canWriteSettings()) {
            showAdThen(this::applyForAllCallers, true);
        } else {
            ensureWriteSettings(this::applyForAllCallersAfterPermission);
        }
        analytics.logEvent("call_themes_set_for_all_callers_start",null);
    }

    /**
     * null means the theme list is not loaded yet and is ignored. Otherwise the theme is looked up
     * again on every emission, so a download status change reaches the buttons.
     */
    private void onThemesChanged(LinkedHashMap<String, CallThemeDetail[]> themeDetailLinkedHashMap) {
        if (themeDetailLinkedHashMap == null)
            return;

        currentTheme = themesRepository.findThemeById(callerId);
        if (currentTheme == null) {
            currentTheme = CallThemeDefaults.getInstance(requireContext()).defaultTheme;
        }

        refreshUi();
    }

    /**
     * The same preview as launchCallerPreview, without the auto-launch extra.
     */
    private void openCallerPreview(View v) {
        Intent in = new Intent(requireContext(), CallerBgPreviewActivity.class);
        in.putExtra("id", callerId);
        startActivity(in);
    }

    private void openInCallPreview(View v) {
        Intent in = new Intent(requireContext(), InCallBgPreviewActivity.class);
        in.putExtra("id", callerId);
        startActivity(in);
    }

    /**
     * Answers to the "FlashLEDBottomDialogFragment" event key. Codes 0 and 1 both refresh the
     * flash icon so it matches the global preference.
     */
    private void onBackPressedEvent(Bundle event) {
        if (event == null)
            return;

        if (NbbEvent2.getInt(event) == 1 || NbbEvent2.getInt(event) == 0) {
            NbbLog.i("Back press cancel");
            updateFlashIcon();
        }
    }

    /**
     * Clears themeApplying first (onRingtoneEvent did this), so the player gets its sound back.
     * null closes the progress dialog. Otherwise the next step closes it: onSetResult for all
     * callers, the save observer for modeDefault.
     */
    private void onRingtoneResult(Boolean ok) {
        showPlayerWithRingtone();
        if (ok == null) {
            ProgressDialog.dismissWhenActive(getChildFragmentManager(), this);
            return;
        }

        if (pendingMode == modeAllCallers) {
            observeCurrentTheme();
        } else if (pendingMode == modeDefault) {
            applyContactPreference();
        }
    }

    private void onRingtoneEvent(@Nullable Bundle event) {
        // Cleared before anything else so the showPlayerWithRingtone calls below are not blocked.
        themeApplying = false;   // Unlock — dialog closed

        if (event == null) {
            showPlayerWithRingtone();
            return;
        }

        // An empty string means the picker closed without a choice. The user gets a prompt and the
        // player with sound, and nothing is written.
        String ringtone = NbbEvent2.getString(event);
        if (ringtone.equalsIgnoreCase("")) {
            ToastMaker.makeText(requireContext(), R.string.choose_ringtone_first, Toast.LENGTH_SHORT).show();
            showPlayerWithRingtone();
        } else {
            // Kept muted while the ringtone file is written. onRingtoneResult restores sound
            // afterwards.
            showMutedPlayer();
            ProgressDialog.showWhenActive(getChildFragmentManager(),
                    this, getString(R.string.processing), false, false);
            ringtoneRepository.writeRingtoneFileAsync(callerId, ringtone)
                    .observe(getViewLifecycleOwner(), this::onRingtoneResult);
        }
    }

    /**
     * Wired to btnChooseContacts. After the permission check it runs the contacts mode.
     */
    private void onWallpaperClick(View v) {
        ensureWriteSettings(this::applyWallpaper);
    }

    /**
     * Wired to btnSetAsWallpaper. It opens RingtoneDialog with no permission check.
     */
    private void onRingtoneClick(View v) {
        selectMode(modeRingtone);
    }

    private void applyWallpaper() {
        selectMode(modeContacts);
    }

    /**
     * Wired to btnSetCallerShowCsp. The permission check comes first, then
     * selectMode(modeDefault).
     */
    private void onDefaultClick(View v) {
        ensureWriteSettings(this::applyDefaultMode);
    }

    private void applyDefaultMode() {
        selectMode(modeDefault);
    }

    /**
     * Opens the same launcher as openTutorial, from btnUnlock instead of the ripple view.
     */
    private void openTutorialFromButton(View v) {
        PremiumActivityLauncher.showWhenActive(getChildFragmentManager(), this);
    }

    /**
     * Shows the flash dialog only if it is not already shown. Its result comes back through
     * onBackPressedEvent.
     */
    private void openFaq(View v) {
        FlashLedDialogFragment.showIfNotShown(getChildFragmentManager(), callerId);
    }

    /**
     * Whatever the outcome, the player gets its sound back. Only code 0 adds the success toast.
     */
    private void onContactsSetEvent(@Nullable Bundle event) {
        themeApplying=false;
        if (event == null) {
            showPlayerWithRingtone();
            return;
        }
        showPlayerWithRingtone();

        if (NbbEvent2.getInt(event)==0) {
            ToastMaker.makeText(requireContext(), R.string.themed_contacts_set_success, Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * Runs as a callback from WallpaperUtils.setLiveWallpaper, so it checks isAdded before
     * touching the view.
     */
    private void hideProgress() {
        if (!isAdded())
            return;

        binding.loadingSpinner.setVisibility(View.GONE);
    }

    /**
     * null stops and hides the spinner. Both true and false go on to set the live wallpaper.
     */
    private void onWallpaperChecked(Boolean ok) {
        if (ok == null) {
            binding.loadingSpinner.setVisibility(View.GONE);
            return;
        }

        WallpaperUtils.setLiveWallpaper(requireContext(), this::hideProgress);
    }

    private void clearWallpaperMessage() {
        if (isAdded()) {
            ToastMaker.makeText(requireContext(), R.string.existing_wallpaper_cleared, Toast.LENGTH_SHORT)
                    .show();
            binding.loadingSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Static, so the ad observer holds no extra fragment reference. true and false both continue
     * the flow; only null stops it.
     */
    private static void runAfterAd(Runnable nextAction, Boolean ok) {
        if (ok == null)
            return;
        if (ok) {
            NbbLog.i("Ad showed successfully and continue with app flow");
        } else {
            NbbLog.i("Ad load failed or premium member and continue with app flow");
        }
        if (nextAction != null)
            NbbUtils.runOnUiThread(nextAction);
    }

    /**
     * The contact preference is stored only when given, so getParcelable in onCreate gives null
     * for the all-callers case.
     */
    public static CallThemeFragment newInstance(String themeId, ContactSpecificPref contactPref) {
        CallThemeFragment f = new CallThemeFragment();
        Bundle args = new Bundle();
        args.putString("id", themeId);
        if (contactPref != null)
            args.putParcelable("arg_csp", contactPref);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setting the default first gives callerId a value when there are no arguments. The
        // arguments then override it.
        currentTheme = CallThemeDefaults.getInstance(requireContext()).defaultTheme;
        callerId = currentTheme.id;

        if (getArguments() != null) {
            callerId = getArguments().getString("id");
            contactPref = (ContactSpecificPref) getArguments().getParcelable("arg_csp");
        }
        // Shown values until onSkuDetails reports a recommended product.
        recommendedSkuTitle = getString(R.string.recommended_upgrade_premium);
        recommendedPrice = "";

        billing = NbbBilling.getInstance(requireContext());
        themesRepository = CallThemesRepository.getInstance(requireContext());
        ringtoneRepository = ThemeRingtoneRepository.getInstance(requireContext());

        torchManager = ThemePrefs.getInstance(requireContext());
        rewardedAd = NbbRewardedVideoAdPlus.getInstance(
                requireActivity(),
                getString(R.string.rewarded_video_premium_theme_admob),
                getString(R.string.rewarded_video_premium_theme_backup_interstitial_admob));

        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        binding = ThemeBinding.inflate(inflater);
        return binding.getRoot();
    }

    /**
     * The banner listener is removed before destroy so no ad callback runs against a null binding.
     * binding is cleared last, after the ripple animations stop.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (bannerAd != null) {
            bannerAd.setAdListener(null);      // Prevent callbacks after destroy
            bannerAd.destroy();
            binding.adContainer.removeAllViews();
        }

        binding.ripplePremiumUpgrade.stopRippleAnimation();
        binding.rippleThemePreview.stopRippleAnimation();
        binding = null;
    }

    /**
     * Removes the player so playback stops in the background. onResume adds it again.
     */
    @Override
    public void onPause() {
        super.onPause();

        Fragment player =
                getChildFragmentManager().findFragmentById(R.id.themePlayerContainer);

        if (player != null)
            getChildFragmentManager().beginTransaction()
                    .remove(player)
                    .commitNowAllowingStateLoss();
    }


    /**
     * Brings the player back with sound unless a picker dialog set themeApplying.
     */
    @Override
    public void onResume() {
        super.onResume();

        refreshUi();
        showPlayerWithRingtone();
    }

    /**
     * successEventId, wallpaperEventId and writeSettingsEventId are not saved. A dialog restored
     * after recreation keeps its old id, while the observers from onViewCreated are registered
     * under new ones.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("ringtone_event_id", ringtoneEventId);
    }

    /**
     * Every observer is bound to the view lifecycle, so each view creation registers it again. The
     * event observers are registered before the click listeners that open their dialogs.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        billing.getNbbSkuDetailsCollection().observe(getViewLifecycleOwner(),
                this::onSkuDetails);

        binding.rippleThemePreview.startRippleAnimation();
        binding.ripplePremiumUpgrade.setOnClickListener(this::openTutorial);
        binding.ripplePremiumUpgrade.startRippleAnimation();

        themesRepository.getThemesLiveData()
                .observe(getViewLifecycleOwner(),
                        this::onThemesChanged);

        NbbEvent2.getInstance().getEvent("FlashLEDBottomDialogFragment")
                .observe(getViewLifecycleOwner(), this::onBackPressedEvent);

        // Kept across restores; the ringtone picker reports back under this id.
        ringtoneEventId = savedInstanceState != null
                ? savedInstanceState.getString("ringtone_event_id", NbbEvent2.newEventId())
                : NbbEvent2.newEventId();
        NbbEvent2.getInstance().getEvent(ringtoneEventId)
                .observe(getViewLifecycleOwner(), this::onRingtoneEvent);
        successEventId = NbbEvent2.newEventId();
        NbbEvent2.getInstance().getEvent(successEventId)
                .observe(getViewLifecycleOwner(), this::onContactsSetEvent);

        wallpaperEventId = NbbEvent2.newEventId();
        NbbEvent2.getInstance().getEvent(wallpaperEventId)
                .observe(getViewLifecycleOwner(), this::handleWallpaperResult);


        binding.cardSetCallerShow.setOnClickListener(this::onSetAllClicked);
        binding.btnChooseContacts.setOnClickListener(this::onWallpaperClick);

        binding.btnSetAsWallpaper.setOnClickListener(this::onRingtoneClick);
        binding.btnSetCallerShowCsp.setOnClickListener(this::onDefaultClick);
        binding.btnUnlock.setOnClickListener(this::openTutorialFromButton);

        binding.frameCallerBg.setOnClickListener(this::openCallerPreview);
        binding.frameInCallBg.setOnClickListener(this::openInCallPreview);
        binding.frameFlash.setOnClickListener(this::openFaq);

        // Interval from remote config, cast to int and passed to the interstitial helper.
        int interstitialIntervalSec = (int) NbbRemoteConfigReader
                .getInstance(requireContext()).getInterstitialAdsInterval();

        interstitialAd = NbbInterstitialAd.getInstance(
                requireContext(),
                getString(R.string.admob_interstitial_theme),
                interstitialIntervalSec);

        // Ties the interstitial helper to the view lifecycle; it is not bound to the fragment's
        // own lifecycle.
        getViewLifecycleOwner().getLifecycle()
                .addObserver(interstitialAd.lifecycleObserver);

        FrameLayout layout = binding.adContainer;

        boolean premium = NbbBilling.getInstance(
                requireContext()).isPremiumSubsPurchased();

        // Premium users get no banner. An empty banner unit id also hides the container.
        if (!premium) {
            layout.setVisibility(View.VISIBLE);
            String adId = getString(R.string.admob_banner_theme);

            if (!TextUtils.isEmpty(adId)) {
                bannerAd = NbbBannerAd.newInstance(requireActivity(), adId, layout);
            } else {
                layout.setVisibility(View.GONE);
            }
        } else {
            layout.setVisibility(View.GONE);
        }

        // The singleUse key makes the guide appear only once. It points at the caller preview
        // frame after a 1000 ms delay.
        MaterialShowcaseView.Builder s = new MaterialShowcaseView.Builder(requireActivity()).setShape(new RectangleShape(
                        getResources().getDimensionPixelSize(R.dimen._210sdp)
                        , getResources().getDimensionPixelSize(R.dimen._105sdp))
                )
                .setTarget(binding.frameCallerBg).setDismissText(getString(R.string.got_it))
                .setContentText(getString(R.string.guide_preview_caller_theme)).setDelay(1000)
                .singleUse("preview_theme_first_nav_showcase_id");
        s.show();
    }

    /**
     * Passes the ad helper's result to runAfterAd, which runs nextAction unless the result is
     * null.
     */
    private void showAdThen(Runnable nextAction, boolean willBypassAd) {
        interstitialAd.showAd(requireActivity(), willBypassAd)
                .observe(getViewLifecycleOwner(), result ->
                        runAfterAd(nextAction, result));
    }

    private void openTutorial(View v) {
        PremiumActivityLauncher.showWhenActive(getChildFragmentManager(), this);
    }


    /**
     * Runs after the interstitial. applyForAllCallersAfterPermission calls the same thing after a
     * permission grant.
     */
    private void applyForAllCallers() {
        selectMode(modeAllCallers);
    }

    private void applyForAllCallersAfterPermission() {
        selectMode(modeAllCallers);
    }

    /**
     * true from opening a picker dialog until its event arrives. While true,
     * showPlayerWithRingtone does nothing.
     */
    private boolean themeApplying = false;

    /**
     * final with constant initialisers, so they count as compile-time constants and work as switch
     * case labels.
     */
    private final int noMode = -1;
    private final int modeAllCallers = 0;
    private final int modeRingtone = 1;
    private final int modeContacts = 2;
    private final int modeMuted = 3;
    private final int modeDefault = 4;
    /**
     * Set by selectMode and read after an async download or ringtone write, so the last selected
     * mode is the one that finishes.
     */
    private int pendingMode = noMode;
    private String wallpaperEventId;

    /**
     * Always returns false and only logs.
     */
    public boolean onBackPressed() {
        NbbLog.i("Back press happened.");
        return false;
    }
}
