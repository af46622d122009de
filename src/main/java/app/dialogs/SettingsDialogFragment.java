/*
 * Settings bottom sheet: a theme mode picker, a flash-alert switch, links to rating, guide and
 * billing screens, a theme reset, a wallpaper clear and an optional privacy-options form.
 * onCreateDialog inflates the binding, opens the sheet fully, seeds the controls from AppPrefs and
 * wires every row to a handler. The three mode rows all go through applyNightMode, which stores
 * the mode, applies it app-wide and moves the check mark. binding lives from onCreateDialog until
 * onDestroyView, and on dismissal result is published under the fixed key
 * "SettingsDialogFragment".
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.FragmentManager;

import defaults.CallThemeDefaults;

import app.databinding.BottomDialogSettingsBinding;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.billing.ToolXBillingActivity;
import com.dalberex.iosdialer.appui.rates.PopUpRatingDlgActivity2;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.dalberex.iosdialer.appui.thirdparty.BatterySaverGuideActivity;
import com.dalberex.iosdialer.appui.thirdparty.OppoGuideActivity;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dralevo.util.NbbEvent2;

import toast.ToastMaker;

import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import prefs.AppPrefs;

import wallpaper.WallpaperUtils;

public class SettingsDialogFragment extends BottomSheetDialogFragment {
    /**
     * Set in onCreateDialog and cleared in onDestroyView; handlers reach views only through it.
     */
    private BottomDialogSettingsBinding binding;

    /**
     * Every assignment in the class is 0, so listeners of the event always receive 0.
     */
    private int result = 0;

    public SettingsDialogFragment(){
    }
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        binding = BottomDialogSettingsBinding.inflate(getLayoutInflater());
        final com.google.android.material.bottomsheet.BottomSheetDialog dialog =
                new com.google.android.material.bottomsheet.BottomSheetDialog(requireContext(), getTheme());

        dialog.setContentView(binding.getRoot());
        // 3 is BottomSheetBehavior's expanded state, so the sheet opens at full height instead of
        // at its peek height.
        dialog.getBehavior().setState(3);
        // Resizes the window rather than panning it when the soft keyboard shows.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Marks the stored mode before any click, so the check mark matches what AppPrefs holds.
        updateThemeSelection(AppPrefs.getInstance(requireContext()).getAppThemeMode());

        binding.settingsClose.setOnClickListener(this::onCloseClicked);
        boolean isFlashOn = AppPrefs.getInstance(requireContext()).isGlobalFlashAlertsOn();
        // The switch is set before its listener is attached, so seeding it does not write the
        // value back to AppPrefs.
        binding.switchFlashAlerts.setChecked(isFlashOn);
        binding.switchFlashAlerts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isFlashOn) {
                // Each flip is saved at once, with no confirm step, and result is untouched.
                AppPrefs.getInstance(requireContext()).setGlobalFlashAlertsOn(isFlashOn);
            }
        });
        binding.relRateUs.setOnClickListener(this::onRatingClicked);
        binding.relMustReadSamsung.setOnClickListener(this::onBatterySaverGuideClicked);
        binding.relMustReadOppo.setOnClickListener(this::onOppoGuideClicked);
        binding.relPremiumZon.setOnClickListener(this::onToolXBillingClicked);
        binding.relResetDefault.setOnClickListener(this::onThemesClicked);
        binding.relResetDefaultWallpaper.setOnClickListener(this::onClearWallpaperClicked);
        binding.relLightMode.setOnClickListener(this::onLightModeClicked);
        binding.relDarkMode.setOnClickListener(this::onDarkModeClicked);
        binding.relSystemMode.setOnClickListener(this::onSystemModeClicked);
        boolean showUMP = AppPrefs.getInstance(requireContext()).shouldShowUmpPrivacyForm();
        // The privacy row is GONE unless AppPrefs says the form should be offered.
        binding.relUMP.setVisibility(showUMP ? View.VISIBLE : View.GONE);
        binding.relUMP.setOnClickListener(this::onPermissionResultRequest);
        setCancelable(true);
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the binding with the view; onWallpaperCleared guards its later binding access with
        // isAdded.
        binding = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        NbbEvent2.getInstance().setEvent("SettingsDialogFragment", result);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        result = 0;
    }

    /**
     * Completion callback for the privacy options form; any FormError passed in is ignored.
     */
    private static void onPermissionResult(FormError consentResult) {

    }

    private void onCloseClicked(View v) {
        dismissAllowingStateLoss();
    }

    /**
     * Each mode row passes its AppCompatDelegate constant to applyNightMode.
     */
    private void onLightModeClicked(View v) {
        applyNightMode(requireContext(), AppCompatDelegate.MODE_NIGHT_NO);
    }

    private void onSystemModeClicked(View v) {
        applyNightMode(requireContext(), AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private void onDarkModeClicked(View v) {
        applyNightMode(requireContext(), AppCompatDelegate.MODE_NIGHT_YES);
    }

    private void onRatingClicked(View v) {
        startActivity(new Intent(requireContext(), PopUpRatingDlgActivity2.class));
    }
    private void onPermissionResultRequest(View view) {
        // Shows the User Messaging Platform privacy options form over the host activity; its
        // completion goes to onPermissionResult.
        UserMessagingPlatform
                .showPrivacyOptionsForm(requireActivity(), SettingsDialogFragment::onPermissionResult);
    }
    private void onBatterySaverGuideClicked(View v) {
        startActivity(new Intent(getActivity(), BatterySaverGuideActivity.class));
    }

    private void onOppoGuideClicked(View v) {
        startActivity(new Intent(getActivity(), OppoGuideActivity.class));
    }

    private void onToolXBillingClicked(View v) {
        startActivity(new Intent(getActivity(), ToolXBillingActivity.class));
    }
    /**
     * Receives emissions of the default theme's download status: null is skipped, while true and
     * false each show a short toast.
     */
    private void onWallpaperResult(Boolean success) {
        if (success == null) {
            return;
        }
        if (success) {
            ToastMaker.makeToast(requireContext(),
                    getString(R.string.set_success), Toast.LENGTH_SHORT).show();
        } else {
            ToastMaker.makeToast(requireContext(),
                    getString(R.string.set_failed), Toast.LENGTH_SHORT).show();
        }
    }

    private void onThemesClicked(View v) {
        CallThemesRepository cr = CallThemesRepository.getInstance(requireContext());
        // Observes with this fragment as lifecycle owner, so LiveData stops delivering once the
        // fragment is destroyed.
        cr.downloadThemeStatus(CallThemeDefaults.DEFAULT_THEME).
                observe(this, this::onWallpaperResult);
    }
    private void onWallpaperCleared() {
        // The clear callback can arrive after the sheet has closed; requireContext throws once the
        // fragment is detached, hence the check.
        if (isAdded()) {
            ToastMaker.makeText(requireContext(),
                    R.string.existing_wallpaper_cleared, Toast.LENGTH_SHORT).show();
            binding.loadingSpinner.setVisibility(View.GONE);
        }
    }
    private void onClearWallpaperClicked(View v) {
        // The spinner goes up before the clear starts and comes down in onWallpaperCleared.
        binding.loadingSpinner.setVisibility(View.VISIBLE);
        WallpaperUtils.clearWallpaper(requireContext(), this::onWallpaperCleared);
    }
    public static void show5(FragmentManager fragmentManager) {
        SettingsDialogFragment setAsWallpaperOrClearExistingDialogFragment =
                (SettingsDialogFragment) fragmentManager
                        .findFragmentByTag("SettingsDialogFragment");

        // Shows only when no fragment holds the tag; showNow commits at once so an immediate
        // repeat call finds it.
        if (setAsWallpaperOrClearExistingDialogFragment == null) {

            Bundle arguments = new Bundle();

            setAsWallpaperOrClearExistingDialogFragment = new SettingsDialogFragment();
            setAsWallpaperOrClearExistingDialogFragment.setArguments(arguments);

            setAsWallpaperOrClearExistingDialogFragment.setCancelable(true);
            setAsWallpaperOrClearExistingDialogFragment
                    .showNow(fragmentManager, "SettingsDialogFragment");
        }
    }
    /**
     * Exactly one mark shows for the three known modes, e.g. MODE_NIGHT_YES shows only the dark
     * mark; any other value hides all three.
     */
    private void updateThemeSelection(int mode) {
        binding.imgLightModeSelected.setVisibility(mode == AppCompatDelegate.MODE_NIGHT_NO ? View.VISIBLE : View.GONE);
        binding.imgDarkModeSelected.setVisibility(mode == AppCompatDelegate.MODE_NIGHT_YES ? View.VISIBLE : View.GONE);
        binding.imgSystemModeSelected.setVisibility(mode == AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM ? View.VISIBLE : View.GONE);
    }
    /**
     * The mode is stored in AppPrefs, then applied through setDefaultNightMode, which affects the
     * app's AppCompat activities and may recreate them, then reflected in the marks.
     */
    public void applyNightMode(@NonNull Context context, int mode) {
        AppPrefs.getInstance(context).setAppThemeMode(mode);
        AppCompatDelegate.setDefaultNightMode(mode);
        updateThemeSelection(mode);
    }

}
