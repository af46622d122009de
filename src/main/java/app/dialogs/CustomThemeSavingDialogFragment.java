/*
 * Shows a full-screen dialog with a transparent background, a progress bar with percentage text
 * and a native ad, and reports how it ended through NbbEvent2 under dialogTag. Callers open it
 * with showSavingDialog, feed progress from any thread through updateProgress, which throttles and
 * posts to the main looper, and close it with dismissOnUiThread, which records success. Every
 * static entry point finds the instance through the fragment manager by dialogTag, and
 * showSavingDialog creates one only when none is found. saveResult stays -1 unless dismissDialog
 * sets it to 0, and onDismiss publishes it.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.ads.SavingDialogNativeAd;

import com.dalberex.iosdialer.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.dralevo.ads.NbbNativeAd2;
import com.dralevo.ads.NbbNativeAdUtils;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;

import java.util.Locale;

/**
 * Shows the saving progress together with a native ad.
 */
public class CustomThemeSavingDialogFragment extends DialogFragment {
    public static String dialogTag = "CustomThemeSavingDialogFragment";
    private final static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Static, so the 300 ms throttle window is shared by every instance and caller and is not
     * reset when a new dialog is shown.
     */
    private static long lastUpdateTime = 0;

    TextView txtProgress;
    private ProgressBar pbProgress;

    private SavingDialogNativeAd nbbNativeAdLoader;
    /**
     * Read only by onDismiss, which publishes it as the outcome of the save.
     */
    private int saveResult = -1; // -1: cancel 0: success

    /**
     * Close button handler; the reported result is cancel (-1).
     */
    private void onCloseClicked(View view) {
        dismiss();
        saveResult = -1;
    }

    /**
     * Runs on the main looper and quietly returns when the fragment is gone, not added or being
     * removed, because a posted update can arrive after dismissal. progress is a fraction: 0.4567
     * becomes 45.67, shown as "45.7", with the bar set to 45 because the cast truncates.
     */
    private static void applyProgress(FragmentManager fm, float progress) {
        CustomThemeSavingDialogFragment fragment = (CustomThemeSavingDialogFragment) fm.findFragmentByTag(dialogTag);
        if (fragment == null || !fragment.isAdded() || fragment.isRemoving()) {
            return;
        }
        fragment.txtProgress.setVisibility(View.VISIBLE);
        float percentage = progress * 100;
        String formattedProgress = String.format(Locale.US, "%.1f", percentage);
        fragment.txtProgress.setText(formattedProgress);
        fragment.pbProgress.setProgress((int) percentage);
    }

    /**
     * A call within 300 ms of the last accepted one is dropped rather than queued, so the bar
     * shows the last accepted value until a later call gets through.
     */
    public static void updateProgress(FragmentManager fm, float progress) {
        long now = System.currentTimeMillis();
        //Update UI at most once every 300 ms
        if (now - lastUpdateTime > 300) {
            lastUpdateTime = now;
            mainHandler.post(() -> applyProgress(fm, progress));
        }
    }

    /**
     * An existing dialog only has its cancelable flag updated; showNow commits at once, so a
     * following findFragmentByTag, as in updateProgress, already finds the new fragment.
     */
    public static void showSavingDialog(FragmentManager fm, boolean isCancellable) {
        CustomThemeSavingDialogFragment fragment = (CustomThemeSavingDialogFragment) fm.findFragmentByTag(dialogTag);
        if (fragment != null) {
            fragment.setCancelable(isCancellable);
        } else {
            fragment = CustomThemeSavingDialogFragment.newInstance();
            fragment.setCancelable(isCancellable);
            fragment.showNow(fm, dialogTag);
        }
    }

    /**
     * Marks success before dismissing so onDismiss publishes 0; allowing state loss lets this run
     * even after the host has saved its state.
     */
    private static void dismissDialog(FragmentManager fm) {
        CustomThemeSavingDialogFragment fragment = (CustomThemeSavingDialogFragment) fm.findFragmentByTag(dialogTag);
        if (fragment != null) {
            fragment.saveResult = 0;
            fragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog customDialog = new Dialog(requireContext());
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //Keep transparent background
        customDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        customDialog.setContentView(R.layout.dialog_custom_theme_saving);

        //Make width, height of custom dialog
        customDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View rootView = customDialog.findViewById(R.id.dialog_container);
        // These fields are what applyProgress writes to, so progress updates only take effect
        // after onCreateDialog has run.
        txtProgress = rootView.findViewById(R.id.txtVideoSavingProgress);
        pbProgress = rootView.findViewById(R.id.pbSaveVideo);

        nbbNativeAdLoader = SavingDialogNativeAd.getInstance(requireContext());
        ViewGroup adContainer = rootView.findViewById(R.id.ad_container);
        nbbNativeAdLoader.loadAd(this, new NbbNativeAd2.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                // The ad can arrive after the dialog is gone, when requireActivity would throw.
                if (!isAdded()) return;
                NbbNativeAdUtils.showAd(requireActivity(), adContainer, ad, true);
            }
        });

        ImageView imgClose = rootView.findViewById(R.id.imgClose);
        imgClose.setOnClickListener(this::onCloseClicked);

        return customDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Publishes -1 for close or cancel, 0 when closed through dismissDialog.
        NbbEvent2.getInstance().setEvent(dialogTag, saveResult);
    }

    public static CustomThemeSavingDialogFragment newInstance() {
        return new CustomThemeSavingDialogFragment();
    }

    /**
     * Dismiss a dialog from anywhere.
     * Doesn't need any lifecycle. Runs on UI thread no matter what.
     *
     * @param fm fragment manager
     */
    public static void dismissOnUiThread(FragmentManager fm) {
        NbbUtils.runOnUiThread(() -> dismissDialog(fm));
    }

    /**
     * True whenever a fragment is registered under dialogTag, whether or not its dialog is on
     * screen yet.
     */
    public static boolean isShowing(FragmentManager fm) {
        return (CustomThemeSavingDialogFragment) fm.findFragmentByTag(dialogTag) != null;
    }
}
