/*
 * Main dialer screen that keeps the real UI hidden behind a permission layout until the app is the
 * default dialer and holds the call permissions, plus the MIUI settings permission on Xiaomi
 * devices. onResume asks updatePermissionState whether that gate is passed. Only if it is does the
 * activity post the one-time startup (navigation, event observers, lifecycle observers) or, on
 * later resumes, a battery-banner refresh, and then check the remote version config. onCreate
 * installs the splash screen, the binding, the permission-button listeners and the UMP consent
 * request, which ends in a once-only ad start. Two handlers carry the delayed work, and onDestroy
 * clears both. Dial intents with a tel: number are decoded and passed on to DialPadActivity.
 */
package com.dalberex.iosdialer.appui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;
import androidx.core.splashscreen.SplashScreen;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.NavGraph;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.appui.call.CallActivity2;
import com.dalberex.iosdialer.appui.dialpad.DialPadActivity;
import com.dalberex.iosdialer.appui.rates.PopUpRatingDlgActivity2;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.dalberex.iosdialer.appui.thirdparty.BatterySaverGuideActivity;
import com.dalberex.iosdialer.appui.thirdparty.DefaultDialerGuideActivity;
import com.dalberex.iosdialer.appui.thirdparty.OppoGuideActivity;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.RecentManager;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.dalberex.iosdialer.remoteconfig.VersionUpdateConfig;
import com.bumptech.glide.Glide;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.badge.BadgeDrawable;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.navigation.NavigationBarView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.dralevo.billing.NbbBilling;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;
import com.dralevo.util.preference.NbbRatingPref2;

import app.ads.ExitDialogNativeAd;
import app.ads.MainActivityNativeAd;
import app.databinding.MainBinding;
import app.dialogs.CriticalBannerCloseConfirmationDialogFragment;
import app.dialogs.SettingsDialogFragment;
import exitdialog.ExitDialogFragment;
import listeners.StringListener;
import prefs.AppPrefs;
import app.util2.SystemUtils;
import toast.ToastMaker;
import app.permission.PermissionUtils;
import utils.StorageAccessChecker;
import app.permission.WriteSettingsHelper;
import viewmodel.DialerViewModel;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * As a StringListener it receives a chosen number in onStringChosen and opens the dial pad with
 * it.
 */
public class MainActivity extends BaseActivity implements StringListener {

    /**
     * Length in ms of one run of the left_right guide-card animation.
     */
    public final long animationDuration = 1000L;
    /**
     * Pause in ms before each guide-card run, so one cycle lasts about 1.5 s of waiting plus 1 s
     * of animation.
     */
    public final long guideDelay = 1500L;
    /**
     * Created during construction on the main thread, so its callbacks run on the main looper. It
     * holds both the 5 s MIUI re-check and the 2 s double-tap window, and clearing it for one also
     * drops the other.
     */
    private final Handler handler = new Handler();
    /**
     * getAndSet makes initAds do its work once, although both onCreate and the consent callback
     * call it.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);
    MainBinding binding;
    /**
     * Limits the non-mandatory update dialog to one showing per activity instance.
     */
    public boolean updateShown = false;

    /**
     * Assigned in onCreate, before any consent callback or isPrivacyOptionsRequired can read it.
     */
    private ConsentInformation consentForm;
    /**
     * Runs the delayed startup and resume work. Each onResume clears it before posting, so only
     * the latest post survives a quick pause and resume.
     */
    private Handler resumeHandler = new Handler();

    /**
     * Registered while the activity is constructed, because result launchers must be registered
     * before the activity reaches STARTED. It shows a toast only for RESULT_OK.
     */
    private final ActivityResultLauncher<IntentSenderRequest> deleteResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    ToastMaker.make(MainActivity.this, getString(R.string.items_deleted), Toast.LENGTH_SHORT).show();
                }
            });
    private NbbRemoteConfigReader remoteConfigReader;
    private String eventId;
    /**
     * True for 2 s after a tap on the default-dialer button, and a second tap in that window opens
     * the explanation guide.
     */
    private boolean explanationPending;
    private String pendingNumber = "";
    /**
     * Built once by showUpdateDialog and re-shown later instead of being rebuilt.
     */
    private AlertDialog updateDialog;

    /**
     * Set on the first onResume. The splash screen's keep condition reads it, so the splash stays
     * up until then.
     */
    private boolean initialized = false;
    /**
     * Set by onStartupDelayed, so later resumes take the lighter onResumeDelayed path.
     */
    private boolean setupDone = false;
    private DialerViewModel viewModel;

    /**
     * Result of the exit dialog posted through NbbEvent2. Only -1 finishes the activity, and any
     * other value, 0 included, leaves it open.
     */
    private void finishOnEvent(Bundle data) {
        if (data == null) {
            return;
        }

        int val = NbbEvent2.getInt(data);

        if (val != 0 && val == -1) {
            finish();
        }
    }

    /**
     * Checks whether the Play Store is installed by looking up its package. If it is, the market
     * URL is opened, otherwise the web URL. An empty chosen URL only gives an error toast.
     */
    private void openUpdateLink(String marketUrl, String webUrl, DialogInterface dialog, int id) {
        boolean playStore = false;

        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so playStore
            // then stays false.
            getPackageManager().getPackageInfo("com.android.vending", 0);
            playStore = true;
        } catch (PackageManager.NameNotFoundException NameNotFoundException) {
            NameNotFoundException.printStackTrace();
        }

        if (playStore) {
            if (marketUrl.equals("")) {
                ToastMaker.make(this, getString(R.string.error_empty_url), Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
            }
        } else {
            if (webUrl.equals("")) {
                ToastMaker.make(this, getString(R.string.error_empty_url), Toast.LENGTH_SHORT).show();
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
            }
        }
    }

    /**
     * Handles updating UI for MIUI permission hint
     *
     * @param i invoke request code
     */
    private void updatePermissionHint(int i) {
        // This runs from a 5 s delayed post, so the activity may already be finishing, and its
        // views must not be touched then.
        if (NbbUtils.nbbIsFinishing(this)) {
            return;
        }

        // The re-check has ended, so its spinner row is hidden whatever the result.
        binding.permissionLayout.relXiaomiProgress.setVisibility(View.GONE);
        // While the setting is still missing, code 2 shows a toast and a guide GIF picked by
        // locale. Once granted, code 2 confirms with a toast and the layout is re-evaluated.
        if (!WriteSettingsHelper.isPermissionGrantedSafe(this)) {
            if (i == 2) {
                // guide the user with an animated image
                ToastMaker.make(this, getResources().getString(R.string.please_permision_granted), Toast.LENGTH_SHORT).show();

                String url;

                // With no first locale in the configuration, no guide image is loaded at all.
                Locale current = ConfigurationCompat.getLocales(getResources().getConfiguration()).get(0);
                if (current != null) {
                    String lang = current.getLanguage().toLowerCase();
                    String country = current.getCountry().toLowerCase();

                    //noinspection IfCanBeSwitch
                    if (lang.equals(new Locale("en").getLanguage())) {
                        NbbLog.i("Locale is en, no need to launch remote res");
                        Glide.with(this)
                                .asGif()
                                .load(R.raw.miui_permission_en)
                                .listener(new EnGuideImageListener(this))
                                .into(binding.permissionLayout.imgPermissionsGif);
                    } else if (lang.equals(new Locale("zh").getLanguage())) {
                        // The Chinese guide is split by region. For example zh-HK and zh-TW give
                        // the format argument "zh_tw", and zh-CN or any other region gives
                        // "zh_cn". Other languages pass only the language, for example "fr".
                        if (country.equalsIgnoreCase("tw") || country.equalsIgnoreCase("hk")) {
                            url = String.format(Locale.US, getString(R.string.url_miui_background_pop_up_guide), lang + "_tw");
                        } else {
                            url = String.format(Locale.US, getString(R.string.url_miui_background_pop_up_guide), lang + "_cn");
                        }
                        launch(url);
                    } else {
                        url = String.format(Locale.US, getString(R.string.url_miui_background_pop_up_guide), lang);
                        launch(url);
                    }
                }
            }
        } else {
            if (i == 2) {
                ToastMaker.make(this, getResources().getString(R.string.permision_granted), Toast.LENGTH_SHORT).show();
            }
            // The setting is now granted, so this can hide the overlay and show the main view if
            // the other conditions also hold.
            updatePermissionState();
        }
    }

    /**
     * Loads the remote guide GIF for a locale and falls back to the bundled English GIF if the URL
     * fails. ZhGuideImageListener hides the spinner.
     */
    private void launch(String url) {
        NbbLog.i("Locale is not default en, need to launch remote res");
        Glide.with(this).asGif().load(url)
                .error(Glide.with(this).asGif().load(R.raw.miui_permission_en))
                .listener(new ZhGuideImageListener(this))
                .into(binding.permissionLayout.imgPermissionsGif);
    }

    /**
     * Wires the bottom bar to the NavController and sets the call-theme badge. It then picks the
     * OEM banner text and wires the banner clicks, then updates the battery banner.
     */
    private void setupNavigation() {
        viewModel = new ViewModelProvider(this).get(DialerViewModel.class);

        NbbLog.startTimer("CodeStart");
        final NavController navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        // Single-top plus popping back to the start destination (not inclusive) keeps the back
        // stack at the start screen plus the chosen tab, so tapping a tab again adds no copies.
        final NavOptions appBarConfiguration = new NavOptions.Builder()
                .setLaunchSingleTop(true)
                .setPopUpTo(navController.getGraph().getStartDestination(), false)
                .build();

        NavigationUI.setupWithNavController(binding.bottomNavView, navController);
        // Set after setupWithNavController, so this listener replaces the one NavigationUI
        // installed and every tab change goes through these NavOptions.
        binding.bottomNavView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                navController.navigate(item.getItemId(), null, appBarConfiguration);
                if (item.getItemId() == R.id.call_pref_fragment) {
                    AppPrefs.getInstance(MainActivity.this).setCallThemeTabClicked(true);
                }
                updateCallPrefBadge();
                // Returning true tells the bar to show the item as selected.
                return true;
            }
        });
        updateCallPrefBadge();

        boolean isXiaomi = StorageAccessChecker.isXiaomi();
        boolean isOppo = StorageAccessChecker.isOppo();
        boolean isSpecialBatteryPermLim = StorageAccessChecker.isSpecialBatteryPermLim();

        // Xiaomi and the battery-limited devices share the MIUI text, and Oppo gets its text only
        // when neither holds. Other devices keep the layout's default text.
        if (isXiaomi || isSpecialBatteryPermLim) {
            binding.actionRequiredText.setText(getString(R.string.action_required_miui));
        } else if (isOppo) {
            binding.actionRequiredText.setText(getString(R.string.action_required_oppo));
        }

        // The device flags are read once here, and both click handlers use these captured values.
        Runnable doAction = () -> openOemGuide(isXiaomi, isSpecialBatteryPermLim, isOppo);

        // A tap on the banner always opens the guide. The close icon opens it only on the first
        // tap and shows a confirmation dialog after that (see onOverlayClick).
        binding.criticalTipsBanner.setOnClickListener(view -> runClickAction(doAction, view));
        binding.criticalTipsCloseIcon.setOnClickListener(view -> onOverlayClick(doAction, view));

        updateBatteryHint();
    }

    /**
     * Shows a red badge with "1" on the call-theme tab until that tab has been tapped once. The
     * flag is kept in AppPrefs, so the badge stays gone across launches.
     */
    private void updateCallPrefBadge() {
        BadgeDrawable badge = binding.bottomNavView.getOrCreateBadge(R.id.call_pref_fragment);
        if (!AppPrefs.getInstance(this).isCallThemeTabClicked()) {
            badge.setVisible(true);
            badge.setNumber(1);
            badge.setBackgroundColor(ContextCompat.getColor(this, R.color.red_bg));
            badge.setBadgeTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            badge.setVisible(false);
        }
    }

    /**
     * Loops the guide card. After guideDelay the card is shown and animated. When the animation
     * ends the card is hidden and the same step is posted again, so it repeats while the activity
     * is alive.
     */
    private void startGuideAnimation() {
        if (NbbUtils.nbbIsFinishing(this)) {
            return;
        }

        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.left_right);
        animation.setDuration(animationDuration);
        binding.permissionLayout.cardViewImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NbbUtils.nbbIsFinishing(MainActivity.this)) {
                    return;
                }

                binding.permissionLayout.cardViewImage.setVisibility(View.VISIBLE);
                binding.permissionLayout.cardViewImage.startAnimation(animation);
            }
        }, guideDelay);
        // Attached right after the first delayed post. That post only fires 1.5 s later, so the
        // listener is in place before the first start.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (NbbUtils.nbbIsFinishing(MainActivity.this)) {
                    return;
                }

                binding.permissionLayout.cardViewImage.setVisibility(View.GONE);
                binding.permissionLayout.cardViewImage.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (NbbUtils.nbbIsFinishing(MainActivity.this)) {
                            return;
                        }

                        binding.permissionLayout.cardViewImage.setVisibility(View.VISIBLE);
                        binding.permissionLayout.cardViewImage.startAnimation(animation);
                    }
                }, guideDelay);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * A fresh event id is observed before the exit dialog is shown, so a result posted under that
     * id reaches finishOnEvent. The observer is bound to this activity's lifecycle.
     */
    private void showEventDialog() {
        eventId = NbbEvent2.newEventId();
        NbbEvent2.getInstance().getEvent(eventId).observe(this, bundle -> finishOnEvent(bundle));
        ExitDialogFragment.show(getSupportFragmentManager(), this, eventId);
    }

    /**
     * The dialog is built only on the first call, with that call's URLs and text. Later calls only
     * re-show it if it is hidden, so changed arguments have no effect. It cannot be cancelled, and
     * its only button opens the update link.
     */
    private void showUpdateDialog(String marketUrl, String webUrl, String description) {
        if (updateDialog == null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setTitle(getResources().getString(R.string.version_update_title));
            builder.setMessage(description);
            builder.setPositiveButton(getResources().getString(R.string.update),
                    (dialog123, id) -> openUpdateLink(marketUrl, webUrl, dialog123, id));
            updateDialog = builder.create();
            updateDialog.show();
        } else if (!updateDialog.isShowing()) {
            updateDialog.show();
        }
    }

    /**
     * Returns true only when the app is the default dialer, holds every call permission, and is
     * either not on Xiaomi or has the MIUI setting. Only then is the overlay hidden and the main
     * view shown. The checks run in that order. For example, a default dialer still missing a
     * permission shows the permission section, starts the guide animation and returns false.
     */
    private boolean updatePermissionState() {
        binding.permissionLayout.rootFrame.setVisibility(View.VISIBLE);
        if (PermissionUtils.isDefaultDialer(this)) {
            binding.permissionLayout.relDefaultCaller.setVisibility(View.GONE);

            if (!PermissionUtils.hasAllPermissions(this, SystemUtils.callPermissions)) {
                binding.permissionLayout.relAskedForPermission.setVisibility(View.VISIBLE);
                startGuideAnimation();
            } else {
                binding.permissionLayout.relAskedForPermission.setVisibility(View.GONE);
                binding.permissionLayout.cardViewImage.clearAnimation();

                if (StorageAccessChecker.isXiaomi() && !WriteSettingsHelper.isPermissionGrantedSafe(this)) {
                    binding.permissionLayout.relXiaomiPermission.setVisibility(View.VISIBLE);
                    binding.permissionLayout.relXiaomiProgress.setVisibility(View.VISIBLE);

                    // re-check the MIUI permission after a delay
                    handler.removeCallbacksAndMessages(null);
                    // Clearing first keeps one pending re-check. Five seconds later
                    // updatePermissionHint(2) checks the MIUI setting again.
                    handler.postDelayed(() -> updatePermissionHint(2), 5000);
                } else {
                    binding.permissionLayout.relXiaomiPermission.setVisibility(View.GONE);
                    binding.permissionLayout.rootFrame.setVisibility(View.GONE);
                    binding.mainView.setVisibility(View.VISIBLE);

                    return true;
                }
            }
        } else {
            // Only the default-caller section is made visible here, and the other sections keep
            // their current visibility.
            binding.permissionLayout.relDefaultCaller.setVisibility(View.VISIBLE);
        }

        return false;
    }

    /**
     * The grant and deny callbacks both re-evaluate the layout. A permanent denial leads to the
     * settings dialog instead. If everything is already granted, the layout is refreshed directly.
     */
    private void requestCallPermission() {
        if (!PermissionUtils.hasAllPermissions(this, SystemUtils.callPermissions)) {
            PermissionUtils.requestPermissions(this, SystemUtils.callPermissions, new PermissionCallback() {
                @SuppressLint("MissingPermission")
                @Override
                public void onPermissionsGranted() {
                    updatePermissionState();
                }

                @Override
                public void onPermissionDenied() {
                    updatePermissionState();
                }

                @Override
                public void onPermissionsPermanentlyDenied(String[] permissions) {
                    showPermissionSettingsDialog();
                }
            });

        } else {
            updatePermissionState();
        }
    }

    /**
     * Reads the remote version config, and nothing happens when there is none. A non-mandatory
     * update is offered once per instance. A mandatory one is offered on every call, and that
     * means every resume that passes the permission gate. In both cases an empty description is
     * replaced by the same default string.
     */
    private void checkVersionUpdate() {
        VersionUpdateConfig versionUpdateConfig = NbbRemoteConfigReader.getInstance(this).getVersionUpdateConfig();
        if (versionUpdateConfig != null) {
            boolean mandatory = versionUpdateConfig.mandatory;
            String marketUrl = versionUpdateConfig.market_url;
            String webUrl = versionUpdateConfig.web_url;
            String description = versionUpdateConfig.description;

            if (!mandatory) {
                if (!updateShown) {
                    updateShown = true;
                    if (description.equals("")) {
                        description = getResources().getString(R.string.version_update_not_mandatory);
                    }
                    showUpdateDialog(marketUrl, webUrl, description);
                }
            } else {
                if (description.equals("")) {
                    description = getResources().getString(R.string.version_update_not_mandatory);
                }
                showUpdateDialog(marketUrl, webUrl, description);
            }
        }
    }

    /**
     * Show prompt dialog to guide manually enabling permissions.
     * On MIUI the permission settings are opened instead.
     */
    private void showPermissionSettingsDialog() {
        // On Xiaomi the MIUI permission screen is opened directly, with no prompt.
        if (StorageAccessChecker.isXiaomi()) {
            WriteSettingsHelper.openPermissionSettings(this);
            return;
        }

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setMessage(getResources().getString(R.string.common_nbb_permission_setting));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("Permit Manually", (dialog, which) -> {
            dialog.dismiss();

            final Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package: URI with this app's name opens this app's details page in system
            // settings.
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        });
        alertDialogBuilder.setNegativeButton("Cancel", null);
        alertDialogBuilder.show();
    }

    /**
     * Shows a pulsing banner when a background-limit guide applies. There are three cases: Xiaomi
     * not on the battery whitelist; any Oppo device, whitelisted or not; and the limited devices
     * below API 30 that are not whitelisted. Each case also needs the banner preference to be on.
     * The method returns early while the internal flash screen is visible.
     */
    private void updateBatteryHint() {
        if (binding.internalFlashScreenView.getVisibility() == View.VISIBLE) {
            return;
        }

        boolean isXiaomi = StorageAccessChecker.isXiaomi();
        boolean isOppo = StorageAccessChecker.isOppo();
        boolean isSpecialBatteryPermLim = StorageAccessChecker.isSpecialBatteryPermLim();

        final String nbbPkgName = this.getPackageName();

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        boolean isBatteryWhitelist = pm.isIgnoringBatteryOptimizations(nbbPkgName);

        boolean isConfirmHintShown = AppPrefs.getInstance(this).shouldShowCriticalBannerTips();

        if ((isXiaomi && !isBatteryWhitelist && isConfirmHintShown) ||
                (isOppo && isConfirmHintShown) ||
                (isSpecialBatteryPermLim && Build.VERSION.SDK_INT < 30 &&
                        !isBatteryWhitelist && isConfirmHintShown)) {
            binding.criticalTipsBanner.setVisibility(View.VISIBLE);

            // Fades between 70% and full opacity over 500 ms, reversing without end until
            // clearAnimation.
            Animation animation = new AlphaAnimation(0.7f, 1.0f);
            animation.setDuration(500);
            animation.setRepeatMode(Animation.REVERSE);
            animation.setRepeatCount(Animation.INFINITE);
            binding.criticalTipsBanner.startAnimation(animation);

        } else {
            binding.criticalTipsBanner.setVisibility(View.GONE);
            binding.criticalTipsBanner.clearAnimation();
        }
    }

    /**
     * The launching intent is handled first, so a tel: intent opens the dial pad. Then come
     * navigation, the banner-confirmation observer and the lifecycle observers for billing,
     * contacts and recents. onResume reaches this once, through onStartupDelayed.
     */
    private void initMainComponents() {
        handleDialIntent(getIntent());
        setupNavigation();

        NbbEvent2.getInstance().getEvent(CriticalBannerCloseConfirmationDialogFragment.FRAGMENT_TAG).observe(this, data -> onMiuiTipResult(data));

        getLifecycle().addObserver(NbbBilling.getInstance(this).mainActivityLifecycleObserver);
        getLifecycle().addObserver(ContactManager.getInstance(this).lifecycleObserver);
        getLifecycle().addObserver(RecentManager.getInstance(this).lifecycleObserver);
    }

    /**
     * Starts the mobile ads SDK and preloads the two native ads. The atomic flag lets only the
     * first caller through.
     */
    private void initAds() {
        if (adsInitialized.getAndSet(true)) {
            return;
        }

        MobileAds.initialize(this); // Delay AdMob initialization until consent is obtained.

        ExitDialogNativeAd.getInstance(this).loadAd();
        MainActivityNativeAd.getInstance(this).loadAd();
    }

    /**
     * Result of the banner close-confirmation dialog. A value of 1 turns the banner off for good
     * and 0 only hides it for now. Any other value changes nothing.
     */
    private void onMiuiTipResult(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        if (NbbEvent2.getInt(bundle) == 1) { // Confirm button with Never asked again
            NbbLog.i("Confirm with Never asked again");
            AppPrefs.getInstance(this).setShowCriticalBannerTips(false);
            binding.criticalTipsBanner.setVisibility(View.GONE);
        } else if (NbbEvent2.getInt(bundle) == 0) { // Confirm button without Never asked again
            NbbLog.i("MiUiTips Confirm ");
            binding.criticalTipsBanner.setVisibility(View.GONE);
        } else {
            NbbLog.i("MiUiTips Cancel ");
        }
    }

    /**
     * Result of the rating pop-up. Only -1 finishes the activity.
     */
    private void onRatingResult(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        if (NbbEvent2.getInt(bundle) == -1) {
            finish();
        }
    }

    /**
     * The layout is refreshed at once. The real re-check comes from onResume when the user returns
     * from settings.
     */
    private void onMiuiClick(View view) {
        WriteSettingsHelper.openPermissionSettings(this);
        updatePermissionState();
    }

    /**
     * requestCallPermission refreshes the layout from its callbacks, and this call refreshes it
     * right away.
     */
    private void onPermissionClick(View view) {
        requestCallPermission();
        updatePermissionState();
    }

    /**
     * Each tap requests the dialer role. A second tap within 2 s of the one before also opens the
     * explanation guide. For example, taps at 0 s and 1.5 s open the guide, while taps at 0 s and
     * 2.5 s only request the role twice.
     */
    private void onDefaultDialerClick(View view) {
        requestDefaultDialer(this);

        if (explanationPending) {
            // second tap within the delay: open the guide
            NbbLog.i("Launch explanation webpage.");
            startActivity(new Intent(this, DefaultDialerGuideActivity.class));
            explanationPending = false;
        } else {
            explanationPending = true;
            // This also cancels any pending MIUI re-check, because the same handler holds it.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::clearExplanationPending, 2000);

            updatePermissionState();
        }
    }

    /**
     * Called once the consent form flow ends, whether a form was shown or not. Ads start if
     * consent now allows them, and whether a privacy-options entry is required is saved in
     * AppPrefs.
     */
    private void onConsentResult(FormError error) {
        if (error != null) {
            String.format("%s: %s", error.getErrorCode(), error.getMessage());
        }

        if (consentForm.canRequestAds()) {
            initAds();
        }

        if (isPrivacyOptionsRequired()) {
            AppPrefs.getInstance(this).setShowUmpPrivacyForm(true);
        } else {
            AppPrefs.getInstance(this).setShowUmpPrivacyForm(false);
        }
    }

    /**
     * Error callback of the consent info update. On this path loadConsentForm is not called.
     */
    private static void logConsentError(FormError error) {
        String.format("%s: %s", error.getErrorCode(), error.getMessage());
    }

    /**
     * Runs 300 ms after the first resume that passes the permission gate. The flash screen is
     * hidden before updateBatteryHint, because that method returns early while the flash screen is
     * visible.
     */
    private void onStartupDelayed() {
        if (NbbUtils.nbbIsFinishing(this)) {
            return;
        }

        initMainComponents();
        binding.internalFlashScreenView.setVisibility(View.GONE);
        updateBatteryHint();
        setupDone = true;
        NbbLog.endTimer("CodeStart");
    }

    /**
     * On later gated resumes, for example after coming back from the battery guide, only the
     * banner is refreshed, 600 ms later.
     */
    private void onResumeDelayed() {
        if (NbbUtils.nbbIsFinishing(this)) {
            return;
        }
        updateBatteryHint();
    }

    /**
     * Xiaomi and the limited devices go to the battery-saver guide first, and Oppo goes to its own
     * guide only if neither applies. On other devices nothing is opened.
     */
    private void openOemGuide(boolean isXiaomi, boolean isSpecialBatteryPermLim, boolean isOppo) {
        if (isXiaomi || isSpecialBatteryPermLim) {
            startActivity(new Intent(this, BatterySaverGuideActivity.class));
        } else if (isOppo) {
            startActivity(new Intent(this, OppoGuideActivity.class));
        }
    }

    /**
     * The first tap on the close icon runs the guide action and records that. Later taps show the
     * confirmation dialog, and its answer arrives in onMiuiTipResult.
     */
    private void onOverlayClick(Runnable runnable, View view) {
        if (!AppPrefs.getInstance(this).isCriticalBannerClicked()) {
            runnable.run();
            AppPrefs.getInstance(this).setCriticalBannerClicked(true);
        } else {
            CriticalBannerCloseConfirmationDialogFragment.show(getSupportFragmentManager());
        }
    }

    /**
     * The view is ignored, and the action is run as is.
     */
    private static void runClickAction(Runnable runnable, View view) {
        runnable.run();
    }

    /**
     * Request permission to set default dialer of phone. app will ask for
     * confirmation as dialog.
     *
     * @param activity indicate invoking activity
     */

    public void requestDefaultDialer(Activity activity) {
        // Both paths use request code 120, which onActivityResult checks. If starting either
        // request throws, the user is sent to the web guide instead.
        boolean launchFailed = false;
        // request ROLE via dialog
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final RoleManager roleManager = (RoleManager) activity.getSystemService(Context.ROLE_SERVICE);
            try {
                activity.startActivityForResult(roleManager.createRequestRoleIntent(RoleManager.ROLE_DIALER), 120);
            } catch (Exception e) {
                launchFailed = true;
            }
        } else {
            // request default dialer change via intent
            final Intent intent = new Intent(TelecomManager.ACTION_CHANGE_DEFAULT_DIALER);
            intent.putExtra(TelecomManager.EXTRA_CHANGE_DEFAULT_DIALER_PACKAGE_NAME, activity.getPackageName());
            try {
                activity.startActivityForResult(intent, 120);
            } catch (Exception e) {
                launchFailed = true;
            }
        }

        if (launchFailed) {
            // launch webguide flow
            startActivity(new Intent(this, DefaultDialerGuideActivity.class));
        }
    }

    /**
     * Accepts DIAL, CALL or VIEW with a data string. "tel:" must appear, and the first 4
     * characters are then stripped, e.g. "tel:%2B123" and "tel:+123" become "+123".
     */
    void handleDialIntent(Intent intent) {
        final String action = intent.getAction();
        final String uri = intent.getDataString();
        // Both the action and the data string must be present, and the action must be DIAL, CALL
        // or VIEW.
        if ((action != null && uri != null) && (action.equals(Intent.ACTION_DIAL) ||
                action.equals(Intent.ACTION_CALL) || action.equals(Intent.ACTION_VIEW))) {
            String phone = "";
            final String data = intent.getDataString();
            // The check looks for "tel:" anywhere, but the cut always drops the first four
            // characters.
            if (data.contains("tel:")) {
                final String path = data.substring(4);
                try {
                    // URLDecoder turns a bare '+' into a space, so it is encoded as %2B first to
                    // keep the plus of an international number.
                    phone = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    NbbLog.e("UnsupportedEncodingException ! = " + e);
                } catch (IllegalArgumentException e) {
                    NbbLog.e("IllegalArgumentException ! = " + e);
                }

                // If decoding fails, phone stays "" and the dial pad still opens, with an empty
                // number.
                onStringChosen(phone);
            } else {
                showToast("No phone number detected :(");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 120 is the default-dialer request. Any result other than RESULT_OK shows a denial
        // toast. The layout is refreshed for every result.
        super.onActivityResult(requestCode, resultCode, data);

        // handle activity flow for request default dialer permission
        if ((requestCode == 120) && (resultCode != RESULT_OK)) {
            ToastMaker.make(this, getResources().getString(R.string.request_denied), Toast.LENGTH_SHORT).show();
        }

        updatePermissionState();
    }

    /**
     * True when UMP says a privacy-options entry point must be offered. consentForm must already
     * be set by onCreate.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentForm.getPrivacyOptionsRequirementStatus() ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

    @Override
    public void onBackPressed() {
        // Back is intercepted only once the app is fully set up. The rating pop-up comes first
        // when it may still be shown, otherwise the exit dialog, for non-premium users only.
        // Premium subscribers get neither, and the activity stays open.
        if (PermissionUtils.isDefaultDialer(this) && PermissionUtils.hasAllPermissions(this, SystemUtils.callPermissions)) {
            if (NbbRatingPref2.getInstance(this).isStillPossibleToShowPopUpRatingDialog()) {
                final String eventId = NbbEvent2.newEventId();
                NbbEvent2.getInstance().getEvent(eventId).observe(this, bundle -> onRatingResult(bundle));
                final Intent intent = new Intent(this, PopUpRatingDlgActivity2.class);
                intent.putExtra(PopUpRatingDlgActivity2.eventIdExtraKey, eventId);
                startActivity(intent);
            } else {
                if (!NbbBilling.getInstance(this).isPremiumSubsPurchased()) {
                    showEventDialog();
                }
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SuppressLint({"StringFormatInTimber", "LogNotTimber"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The splash stays on screen until the first onResume sets initialized.
        SplashScreen.installSplashScreen(this).setKeepOnScreenCondition(this::isNotInitialized);

        binding = MainBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        if (savedInstanceState != null) {
            NbbLog.i("MainActivity: savedInstanceState != null");
        } else {
            NbbLog.i("MainActivity: savedInstanceState == null");
        }

        // On small screens the bottom bar shows icons without labels.
        if (SystemUtils.isSmallScreen(this)) {
            binding.bottomNavView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_UNLABELED);
        } else {
            binding.bottomNavView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        }
        binding.bottomNavView.setSelectedItemId(R.id.recents_fragment);

        remoteConfigReader = NbbRemoteConfigReader.getInstance(this);
        // The remote config reader follows this activity's lifecycle through its observer.
        getLifecycle().addObserver(remoteConfigReader.lifecycleObserver);

        String requiredText = getString(R.string.default_caller_desc, getString(R.string.common_nbb_app_name));
        binding.permissionLayout.txtDefaultDialerTextDescription.setText(requiredText);

        binding.permissionLayout.btnXiaomiPermissionCheck.setOnClickListener(view -> onMiuiClick(view));
        binding.permissionLayout.btnAllowMustHavePermission.setOnClickListener(view -> onPermissionClick(view));
        binding.permissionLayout.btnDefaultCallerApp.setOnClickListener(view -> onDefaultDialerClick(view));

        binding.menuSettingsIcon.setOnClickListener(view -> onDialerTabClick(view));

        // Set tag for under age of consent. false means users are not under age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();

        // A successful update goes on to load the form if needed, and errors go to
        // logConsentError.
        consentForm = UserMessagingPlatform.getConsentInformation(this);
        consentForm.requestConsentInfoUpdate(
                this,params,
                this::loadConsentForm,
                MainActivity::logConsentError
        );

        // canRequestAds reflects consent stored earlier, so a returning user's ads can start
        // before the update completes.
        if (consentForm.canRequestAds()) {
            initAds();
        }
    }

    private void onDialerTabClick(View view) {
        SettingsDialogFragment.show5(getSupportFragmentManager());
    }

    /**
     * The form appears only when UMP requires it, and onConsentResult runs either way.
     */
    private void loadConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(this, this::onConsentResult);
    }

    /**
     * Removing the pending posts keeps the MIUI re-check, the double-tap reset and the delayed
     * startup from touching views after destroy. The update dialog is dismissed so its window does
     * not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        NbbLog.i("CSP_ISSUE", "Main activity onDestroy");
        handler.removeCallbacksAndMessages(null);

        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }

        resumeHandler.removeCallbacksAndMessages(null);
        binding.criticalTipsBanner.clearAnimation();
        binding.permissionLayout.cardViewImage.clearAnimation();
        viewModel = null;
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new dial intent is handled only while the permission gate passes. Otherwise it is
        // dropped, not kept for later.
        if (!updatePermissionState()) {
            return;
        }

        handleDialIntent(intent);
        NbbLog.i("activity_cycle", "Main activity onNewIntent");
    }

    /**
     * The first resume releases the splash and schedules the call-theme prefetch 2 s later. If the
     * permission gate fails, the method returns before startup, the version check and the in-call
     * check. Otherwise the first pass posts the full startup after 300 ms and later passes post a
     * banner refresh after 600 ms.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (!initialized) {
            initialized = true;

            new Handler().postDelayed(this::prefetchCallThemes, 2000);
        }

        if (!updatePermissionState()) {
            return;
        }

        if (!setupDone) {
            resumeHandler.removeCallbacksAndMessages(null);
            resumeHandler.postDelayed(this::onStartupDelayed, 300);
        } else {
            resumeHandler.removeCallbacksAndMessages(null);
            resumeHandler.postDelayed(this::onResumeDelayed, 600);
        }

        checkVersionUpdate();
        CallActivity2.launchIfInCall(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * The number goes to DialPadActivity under the "number" extra. Both handleDialIntent and this
     * listener use this path.
     */
    @Override
    public void onStringChosen(String number) {
        final Intent intent = new Intent(this, DialPadActivity.class);
        intent.putExtra("number", number);
        startActivity(intent);
    }

    /**
     * Keep condition for the splash screen, which keeps it visible while this returns true.
     */
    private boolean isNotInitialized() {
        return !initialized;
    }

    /**
     * Ends the 2 s window, so the next default-dialer tap counts as a first tap again.
     */
    private void clearExplanationPending() {
        explanationPending = false;
    }

    /**
     * Starts loading the call-theme index in the background, ahead of the user opening the theme
     * tab.
     */
    private void prefetchCallThemes() {
        CallThemesRepository themesRepository = CallThemesRepository.getInstance(this);
        themesRepository.loadIndexAsync();
    }
}
