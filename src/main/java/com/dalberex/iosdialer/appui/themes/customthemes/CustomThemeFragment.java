/*
 * Shows a theme's video preview and lets the user apply the theme in one of four ways: to all
 * callers with a chosen ringtone, to picked contacts, to one passed-in contact preference, or as a
 * live wallpaper. Each action opens a child dialog, and the dialog reports back through an
 * NbbEvent2 event id observed in onViewCreated, so every result arrives later in an on...Result,
 * on...Chosen or on...Selected callback. The pendingAction and isSetting fields carry state from
 * the moment a dialog opens until its result comes back. Actions that need system-settings write
 * access and audio permissions go through runIfPermitted, which holds the action until a
 * permission dialog reports success.
 */
package com.dalberex.iosdialer.appui.themes.customthemes;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.CspDataSource;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.dalberex.iosdialer.appui.themes.ThemeRingtoneRepository;
import com.dalberex.iosdialer.appui.themes.preview.CallerBgPreviewActivity;
import com.dalberex.iosdialer.appui.themes.preview.InCallBgPreviewActivity;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dralevo.ads.NbbInterstitialAd;
import com.dralevo.billing.NbbBilling;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;

import toast.ToastMaker;

import java.util.LinkedList;
import java.util.List;

import app.dialogs.FlashLedDialogFragment;
import app.dialogs.ProgressDialog;
import app.dialogs.RingtoneDialog;
import app.dialogs.RingtoneStoragePermissionDialogFragment;
import app.dialogs.SetThemeToContactsDialogFragment;
import app.dialogs.ThemeRingtonePickerDialogFragment;
import app.dialogs.PremiumActivityLauncher;

import app.databinding.ThemeBinding;

import wallpaper.WallpaperUtils;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;

import app.welvolix.VideoBgmFragment;

import defaults.CallThemeDefaults;

import prefs.AppPrefs;

import app.util2.SystemUtils;

public class CustomThemeFragment extends Fragment {
    /**
     * Holds the theme id read from the "id" argument, or the default theme's id. It is the key for
     * the theme lookup, ringtone writing, previews and the contact preference.
     */
    private String contactId;
    /**
     * Set only when the fragment is opened for a single contact. Its presence decides which set
     * buttons are visible, and saveContactPref does nothing while it is null.
     */
    private ContactSpecificPref contactPref;
    private NbbBilling billing;
    private CustomThemeManager customThemeManager;
    private NbbInterstitialAd interstitialAd;
    private ThemeBinding binding;
    private ThemeRingtoneRepository ringtoneRepository;
    private FirebaseAnalytics analytics;
    /**
     * Resolved in onViewCreated from contactId. Both player methods read its fields, so they must
     * not run before that lookup.
     */
    private CallThemeDetail theme;

    /**
     * Ids under which the child dialogs post their results. They are generated fresh for each
     * view, except ringtoneEventId, which is kept across saved state.
     */
    private String contactsSetEventId;
    private String wallpaperEventId;
    private String permissionEventId;

    private String ringtoneEventId;
    /**
     * Values for pendingAction. setThemeByAction records the last one, and onContactThemeSaved
     * uses it to choose between checking the download status (ACTION_ALL_CALLERS) and saving the
     * contact preference (ACTION_ALL_CALLERS_ALT).
     */
    private final int ACTION_NONE = -1;
    private final int ACTION_ALL_CALLERS = 0;
    private final int ACTION_WALLPAPER = 1;
    private final int ACTION_CONTACT = 2;

    private final int ACTION_ALL_CALLERS_ALT = 4;

    private int pendingAction = ACTION_NONE;
    /**
     * True from the moment the ringtone or contacts dialog opens until its result arrives. While
     * it is true, showPreviewWhenActive and showThemePlayerPreview return early, so the full
     * player stays in place.
     */
    private boolean isSetting = false;

    public CustomThemeFragment() {
    }

    /**
     * The csp argument is stored only when it is non-null, so onCreate's getParcelable returns
     * null and the fragment runs in all-callers mode.
     */
    public static CustomThemeFragment newInstance(String themeId, ContactSpecificPref csp) {
        CustomThemeFragment fragment = new CustomThemeFragment();
        Bundle args = new Bundle();
        args.putString("id", themeId);
        if (csp != null) args.putParcelable("arg_csp", csp);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(getArguments() != null) {
            contactId = getArguments().getString("id");
            contactPref = getArguments().getParcelable(
                    "arg_csp"
            );
        } else {
            // With no arguments the default theme from CallThemeDefaults is used, and contactPref
            // stays null.
            contactId =
                    CallThemeDefaults.getInstance(requireContext()).defaultTheme.id;
        }

        billing = NbbBilling.getInstance(requireContext());
        customThemeManager = CustomThemeManager.getInstance(requireContext());
        ringtoneRepository = ThemeRingtoneRepository.getInstance(requireContext());
        analytics = FirebaseAnalytics.getInstance(requireContext());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = ThemeBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        binding.rippleThemePreview.stopRippleAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();

        Fragment fragment = getChildFragmentManager()
                .findFragmentById(R.id.themePlayerContainer);

        // Remove the player fragment while paused
        if (fragment != null) {
            // commitNowAllowingStateLoss removes the player at once, even after state may already
            // be saved. onResume adds a preview back through showPreviewWhenActive.
            getChildFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes the flash icon and premium banner on every resume, so they show preference or
        // purchase changes made while the fragment was paused.
        updateFlashIcon();
        updatePremiumBanner();
        showPreviewWhenActive();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving this id lets a restored fragment observe the same event that an open ringtone
        // picker will post to.
        outState.putString("ringtone_event_id", ringtoneEventId);
    }

    private void updateFlashIcon(){
        if(AppPrefs.getInstance(requireContext()).isGlobalFlashAlertsOn()) {
            binding.imgFlashLED.setImageResource(R.drawable.flash_on_vector);
        }else{
            binding.imgFlashLED.setImageResource(R.drawable.flash_off_vector);
        }
    }

    private void updatePremiumBanner() {
        if (billing.isPremiumSubsPurchased()) {
            binding.framePremium.setVisibility(View.GONE);
        } else {
            binding.framePremium.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        binding.ripplePremiumUpgrade.startRippleAnimation();
        binding.ripplePremiumUpgrade.setOnClickListener(this::showThemeChooser);
        binding.rippleThemePreview.startRippleAnimation();

        // Both button groups are hidden first and then exactly one is shown: the single-contact
        // button when contactPref exists, otherwise the all-callers and wallpaper group.
        binding.btnSetCallerShowCsp.setVisibility(View.GONE);
        binding.relCommonCallerShowAndWallpaper.setVisibility(View.GONE);
        if (contactPref != null) {
            binding.btnSetCallerShowCsp.setVisibility(View.VISIBLE);
        } else {
            binding.relCommonCallerShowAndWallpaper.setVisibility(View.VISIBLE);
        }

        binding.cardSetCallerShow.setOnClickListener(this::onSetAllCallersClick);
        binding.btnSetAsWallpaper.setOnClickListener(this::onSetWallpaperClick);
        binding.btnChooseContacts.setOnClickListener(this::onSetContactsClick);
        binding.btnSetCallerShowCsp.setOnClickListener(this::onSetContactsPermissionClick);
        // All three observers are bound to the view lifecycle, so results are delivered only while
        // this view exists.
        contactsSetEventId = NbbEvent2.newEventId();
        NbbEvent2.getInstance()
                .getEvent(contactsSetEventId)
                .observe(getViewLifecycleOwner(), this::onContactSetResult);
        wallpaperEventId = NbbEvent2.newEventId();
        NbbEvent2.getInstance()
                .getEvent(wallpaperEventId)
                .observe(getViewLifecycleOwner(), this::onWallpaperOptionSelected);

        // Kept across restores; the ringtone picker reports back under this id.
        ringtoneEventId = savedInstanceState != null
                ? savedInstanceState.getString("ringtone_event_id", NbbEvent2.newEventId())
                : NbbEvent2.newEventId();
        NbbEvent2.getInstance()
                .getEvent(ringtoneEventId)
                .observe(getViewLifecycleOwner(), this::onRingtoneChosen);

        binding.frameCallerBg.setOnClickListener(this::openCallerPreview);
        binding.frameInCallBg.setOnClickListener(this::openInCallPreview);
        binding.frameFlash.setOnClickListener(this::openThemeInfo);

        // The flash dialog posts its result under this fixed event name instead of a generated id.
        NbbEvent2
                .getInstance()
                .getEvent("FlashLEDBottomDialogFragment")
                .observe(getViewLifecycleOwner(), this::onFlashDialogResult);

        // The remote-config interval is narrowed to int and passed to the interstitial. The ad's
        // lifecycle observer is then attached to the view lifecycle.
        int interval = (int)NbbRemoteConfigReader.getInstance(requireContext()).getInterstitialAdsInterval();
        interstitialAd = NbbInterstitialAd.getInstance(
                requireContext(),
                getString(R.string.admob_interstitial_theme_custom),
                interval
        );
        getViewLifecycleOwner().getLifecycle().addObserver(interstitialAd.lifecycleObserver);

        // This lookup must come before showPreviewWhenActive, because the player reads the name,
        // the URLs and the background-music flag from theme.
        theme = CallThemesRepository.getInstance(requireContext())
                .findThemeById(contactId);

        showPreviewWhenActive();

        // The guide points at the caller-background frame after a 1000 ms delay. singleUse with
        // this key limits it to being shown once.
        new MaterialShowcaseView.Builder(requireActivity())
                .setShape(new RectangleShape(
                        getResources().getDimensionPixelSize(R.dimen._210sdp),
                        getResources().getDimensionPixelSize(R.dimen._105sdp)
                )

                )
                .setTarget(binding.frameCallerBg)
                .setDismissText(getString(R.string.got_it))
                .setContentText(getString(R.string.guide_preview_caller_theme))
                .setDelay(1000)
                .singleUse("preview_theme_first_nav_showcase_id")
                .show();
    }

    private void showThemeChooser(View v) {
        PremiumActivityLauncher.showWhenActive(getChildFragmentManager(), this);
    }

    /**
     * Defers the preview until the view lifecycle is active. Nothing is scheduled while isSetting
     * is true.
     */
    private void showPreviewWhenActive() {
        if(isSetting) return;
        NbbUtils.runWhenActive(getViewLifecycleOwner(), this::showThemePlayerPreview);
    }


    /**
     * Differs from showThemePlayer only in passing the download URL and false, where
     * showThemePlayer passes an empty URL and true. This method also checks isSetting again,
     * because it runs after a deferral.
     */
    private void showThemePlayerPreview() {
        if(isSetting) return;
        FragmentManager manager = getChildFragmentManager();
        manager.beginTransaction()
                .replace(R.id.themePlayerContainer,
                        VideoBgmFragment.newInstance(
                                        theme.name, theme.previewUrl,
                                        theme.downloadUrl, -1919,
                                        false, theme.hasBgm()
                                )
                )
                .commitNowAllowingStateLoss();
    }

    /**
     * Has no isSetting check, so it replaces the preview even while a set action is in progress.
     */
    private void showThemePlayer() {
        FragmentManager manager = getChildFragmentManager();
        manager.beginTransaction()
                .replace(R.id.themePlayerContainer,
                        VideoBgmFragment.newInstance(
                                theme.name, theme.previewUrl,
                                "", -1919,
                                true,theme.hasBgm()
                        )
                )
                .commitNowAllowingStateLoss();
    }

    /**
     * Both helpers start ACTION_ALL_CALLERS. One is reached after the interstitial, the other
     * after a permission grant.
     */
    private void setThemeForAllCallersNow() {
        setThemeByAction(ACTION_ALL_CALLERS);
    }

    private void setThemeForAllCallersDirect() {
        setThemeByAction(ACTION_ALL_CALLERS);
    }


    /**
     * With both permissions, an interstitial is shown first (showLoad true) and the action
     * continues once the ad result arrives. Without them, the permission dialog is shown instead
     * and no ad is shown. The start event is logged in both cases, before any deferred step runs.
     */
    private void onSetAllCallersClick(View v) {
        if(canWriteSystemSettings()) {
            showInterstitialThen(this::setThemeForAllCallersNow,true);
        } else {
            runIfPermitted(this::setThemeForAllCallersDirect);
        }

        analytics.logEvent("custom_themes_set_for_all_callers_start",null);
    }

    /**
     * Opens the wallpaper option dialog directly, with no permission check.
     */
    private void onSetWallpaperClick(View v) {

        setThemeByAction(ACTION_WALLPAPER);

    }

    private void setThemeForContacts() {

        setThemeByAction(ACTION_CONTACT);

    }

    private void onSetContactsClick(View v) {

        runIfPermitted(this::setThemeForContacts);

    }

    /**
     * The single-contact button saves the preference directly once permitted, without picking a
     * ringtone.
     */
    private void onSetContactsPermissionClick(View v) {

        runIfPermitted(this::saveContactPref);

    }

    /**
     * Routes each action to its dialog. The all-callers actions switch to the full player, open
     * the ringtone picker under ringtoneEventId and set isSetting; the result arrives in
     * onRingtoneChosen. ACTION_CONTACT does the same with the contacts dialog, answered in
     * onContactSetResult. ACTION_WALLPAPER only opens the option dialog and leaves isSetting
     * unchanged. The "end" analytics event is logged when the picker opens, not when the ringtone
     * is saved.
     */
    private void setThemeByAction(int action) {
        pendingAction = action;

        if (action == ACTION_ALL_CALLERS
                || action == ACTION_ALL_CALLERS_ALT) {
            showThemePlayer();
            ThemeRingtonePickerDialogFragment.show2(
                    getChildFragmentManager(), ringtoneEventId,contactId
            );
            isSetting = true;
            analytics.logEvent("custom_themes_set_for_all_callers_end",null);
        } else if (action == ACTION_CONTACT) {

            showThemePlayer();
            SetThemeToContactsDialogFragment.show4(
                    getChildFragmentManager(), contactsSetEventId, contactId
            );
            isSetting = true;
        } else if (action == ACTION_WALLPAPER) {
            RingtoneDialog.showDialog(getChildFragmentManager(), wallpaperEventId);
        }
    }

    /**
     * Receives the result of writeRingtoneFileAsync. A null result only dismisses the progress
     * dialog. Any non-null value, true or false, goes on to the step chosen by pendingAction.
     */
    private void onContactThemeSaved(Boolean isSaved) {
        // isSetting was already cleared in onRingtoneChosen, so this request for the preview is
        // not suppressed.
        showPreviewWhenActive();

        if (isSaved == null) {
            ProgressDialog.dismissWhenActive(getChildFragmentManager(), this);
            return;
        }
        // For ACTION_ALL_CALLERS the progress dialog stays open until onThemeSetResult dismisses
        // it.
        if(pendingAction == ACTION_ALL_CALLERS) {
            observeContactTheme();
        } else if (pendingAction == ACTION_ALL_CALLERS_ALT) {
            saveContactPref();
        }
    }

    /**
     * Each emission of the theme's download status for contactId is handled by onThemeSetResult.
     */
    private void observeContactTheme() {
        CallThemesRepository
                .getInstance(requireContext())
                .downloadThemeStatus(contactId)
                .observe(getViewLifecycleOwner(), this::onThemeSetResult);
    }

    /**
     * Dismisses the progress dialog on every emission, including null. true shows the success
     * toast and opens the caller preview with auto-launch; false shows the failure toast.
     */
    private void onThemeSetResult(Boolean callerSet) {

        ProgressDialog.dismissWhenActive(getChildFragmentManager(), this);

        if (callerSet == null) return;

        if (callerSet) {
            ToastMaker.create(requireContext(),
                    getString(R.string.caller_show_set_success),
                    Toast.LENGTH_LONG).show();
            openPreviewAfterSet();
        } else {
            ToastMaker.create(requireContext(),
                    getString(R.string.set_failed),
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Writes the theme id into contactPref, wraps it in a one-element list and saves it
     * asynchronously. The success toast appears for any non-null result.
     */
    private void saveContactPref() {
        if (contactPref == null) {
            return;
        }
        contactPref.themeId = contactId;
        List<ContactSpecificPref> prefs = new LinkedList<>();
        prefs.add(contactPref);
        CspDataSource.getInstance(requireContext()).savePrefsAsync(prefs)
                .observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean saved) {
                        if (saved == null) return;
                        ToastMaker.create(
                                requireContext(),
                                getString(R.string.set_success),
                                Toast.LENGTH_SHORT
                        ).show();

                    }
                });
    }

    /**
     * Both are required: permission to write system settings (Settings.System.canWrite) and every
     * permission in SystemUtils.audioPermissions.
     */
    private boolean canWriteSystemSettings() {
        return android.provider.Settings.System.canWrite(requireContext())
                && app.permission.PermissionUtils.hasAllPermissions(requireContext(), SystemUtils.audioPermissions);
    }

    /**
     * If both permissions are present, block is posted to a Handler, so it runs on a later loop
     * pass after the click returns, and the method returns true. Otherwise it registers an
     * observer that captures block under a new event id, shows the permission dialog and returns
     * false.
     */
    private boolean runIfPermitted(Runnable block) {
        if (android.provider.Settings.System.canWrite(requireContext())
                &&
                app.permission.PermissionUtils.hasAllPermissions(requireContext(), SystemUtils.audioPermissions)) {
            if (block != null) {
                new Handler().post(block);
            }
            return true;
        }

        // The new id ties the dialog's answer to this call's block.
        permissionEventId = NbbEvent2.newEventId();
        NbbEvent2.getInstance()
                .getEvent(permissionEventId)
                .observe(getViewLifecycleOwner(),(bundle) -> onPermissionResult(block,bundle));

        RingtoneStoragePermissionDialogFragment.showWhenActive(
                getChildFragmentManager(),
                this,
                permissionEventId
        );

        return false;
    }

    /**
     * Code 0 means granted: it shows a toast and posts block. Code -1 asks the user to grant the
     * permission. Any other code is only logged.
     */
    private void onPermissionResult(Runnable block,Bundle b) {
        if (b == null) return;

        if(NbbEvent2.getInt(b) == 0) {
            ToastMaker.makeText(requireContext(),
                    R.string.msg_permission_granted,
                    Toast.LENGTH_SHORT).show();
            if (block != null) {
                new Handler().post(block);
            }
        } else if(NbbEvent2.getInt(b) == -1) {
            ToastMaker.makeText(requireContext(),
                    R.string.error_please_grant_permission,
                    Toast.LENGTH_SHORT).show();
        } else {
            NbbLog.i("Illegal statement: should not run here");
        }
    }

    /**
     * Code 0 copies the wallpaper file for theme.name and continues in onWallpaperResult. Code 1
     * clears the current wallpaper. Any other code is treated as a cancel. The spinner shown for
     * codes 0 and 1 is hidden in their callbacks.
     */
    private void onWallpaperOptionSelected(Bundle b) {
        if (b == null) return;

        if(NbbEvent2.getInt(b) == 0) {
            binding.loadingSpinner.setVisibility(View.VISIBLE);
            WallpaperUtils.copyWallpaperFile(
                    requireContext(),
                    theme.name)
                    .observe(getViewLifecycleOwner(), this::onWallpaperResult);
        } else if (NbbEvent2.getInt(b) == 1) {
            binding.loadingSpinner.setVisibility(View.VISIBLE);
            WallpaperUtils.clearWallpaper(
                    requireContext(),
                    this::onWallpaperCleared);
        } else {
            NbbLog.i("User canceled.");
        }
    }

    /**
     * The clear callback can arrive after the fragment is detached, and requireContext would throw
     * at that point, so it returns early.
     */
    private void onWallpaperCleared() {
        if (!isAdded()) return;

        ToastMaker.makeText(
                requireContext(),
                R.string.existing_wallpaper_cleared,
                Toast.LENGTH_SHORT
        ).show();
        binding.loadingSpinner.setVisibility(View.GONE);
    }

    /**
     * A null copy result hides the spinner and stops. Any non-null value continues to
     * setLiveWallpaper, with hideWallpaperView as its completion.
     */
    private void onWallpaperResult(Boolean isOk) {
        if (isOk == null) {
            binding.loadingSpinner.setVisibility(View.GONE);
            return;
        }
        WallpaperUtils.setLiveWallpaper(
                requireContext(),
                this::hideWallpaperView
        );
    }

    private void hideWallpaperView() {
        if (!isAdded()) return;
        binding.loadingSpinner.setVisibility(View.GONE);
    }

    /**
     * Clears isSetting first so the preview can return. The preview is restored on every path, and
     * the success toast appears only for code 0.
     */
    private void onContactSetResult(Bundle b) {
        isSetting = false;
        if (b == null) {
            showPreviewWhenActive();
            return;
        }
        showPreviewWhenActive();
        if (NbbEvent2.getInt(b) == 0) {
            ToastMaker.makeText(requireContext(),
                    R.string.themed_contacts_set_success,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * showAd returns an observable result, and continueAfterAd runs block once that result is
     * non-null.
     */
    private void showInterstitialThen(Runnable block, boolean showLoad) {
        this.interstitialAd.showAd(requireActivity(), showLoad).observe(
                getViewLifecycleOwner(),
                (showed) -> continueAfterAd(
                        block, showed
                )
        );
    }

    /**
     * A null bundle or an empty path restores the preview, and the empty path also shows a hint.
     * Otherwise the full player comes back, a progress dialog opens, and the ringtone file is
     * written for contactId, with the result going to onContactThemeSaved.
     */
    private void onRingtoneChosen(Bundle b) {
        isSetting = false;
        if (b == null) {
            showPreviewWhenActive();
            return;
        }

        String ringtonePath = NbbEvent2.getString(b);

        if(ringtonePath.equalsIgnoreCase("")) {
            ToastMaker.makeText(
                    requireContext(),
                    R.string.choose_ringtone_first,
                    Toast.LENGTH_SHORT
            ).show();
            showPreviewWhenActive();
            return;
        }

        // isSetting is already false here, but showThemePlayer ignores that flag and shows the
        // full player anyway.
        showThemePlayer();

        ProgressDialog.showWhenActive(
                getChildFragmentManager(), this, getString(R.string.processing), false, false
        );

        ringtoneRepository.writeRingtoneFileAsync(
                contactId, ringtonePath
        ).observe(getViewLifecycleOwner(),this::onContactThemeSaved);
    }

    /**
     * Ignores null emissions, then runs block on the UI thread whether or not the ad was shown, so
     * an ad failure or a premium user does not stop the action.
     */
    private static void continueAfterAd(Runnable block, Boolean showed) {
        if (showed == null) return;

        if (showed) {
            NbbLog.i("Ad showed successfully and continue with app flow");
        } else {
            NbbLog.i("Ad load failed or premium member and continue with app flow");
        }

        if (block != null) {
            NbbUtils.runOnUiThread(block);
        }
    }

    /**
     * Both preview activities receive the theme id under "id".
     */
    private void openCallerPreview(View v) {
        Intent callerPrevIntent = new Intent(requireContext(),
                CallerBgPreviewActivity.class);
        callerPrevIntent.putExtra("id",
                contactId);
        startActivity(callerPrevIntent);
    }

    private void openInCallPreview(View v) {
        Intent inCallPrevIntent = new Intent(requireContext(),
                InCallBgPreviewActivity.class);
        inCallPrevIntent.putExtra("id",
                contactId);
        startActivity(inCallPrevIntent);
    }

    /**
     * Opens the same caller preview as openCallerPreview and adds a flag telling it the theme was
     * just set.
     */
    private void openPreviewAfterSet() {
        Intent previewIntent = new Intent(
                requireContext(),
                CallerBgPreviewActivity.class
        );
        previewIntent.putExtra("id",
                contactId);
        previewIntent.putExtra(
                "auto_launch_after_theme_set", true
        );
        startActivity(previewIntent);
    }

    /**
     * Opens the flash dialog for this theme id, and only when it is not already showing.
     */
    private void openThemeInfo(View v) {
        FlashLedDialogFragment.showIfNotShown(
                getChildFragmentManager(), contactId
        );
    }
    /**
     * Codes 0 and 1 both refresh the flash icon, because the dialog may have changed the global
     * flash setting. Other codes are ignored.
     */
    private void onFlashDialogResult(Bundle b) {
        if (b == null) return;
        if(NbbEvent2.getInt(b) == 1 ||
                NbbEvent2.getInt(b) == 0)
        {
            NbbLog.i("Back press cancel");
            updateFlashIcon();
        }
    }
}
