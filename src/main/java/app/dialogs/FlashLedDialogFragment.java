/*
 * Shows a single flash-alerts sheet per FragmentManager. The switch starts from AppPrefs and
 * writes each change back at once, and dismissal reads the stored value back and posts it as the
 * event.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.dalberex.iosdialer.R;
import com.dralevo.util.NbbEvent2;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import prefs.AppPrefs;

/**
 * Bottom sheet with the flash-alerts switch (AppPrefs global flash alerts, used by CallService
 * for incoming calls). On dismissal it posts under the event "FlashLEDBottomDialogFragment":
 * 1 when flash alerts are on, 0 when off.
 */
public class FlashLedDialogFragment extends BottomSheetDialogFragment {

    /**
     * Also serves as the event id in onDismiss, so listeners wait on this fixed name rather than
     * an id passed in.
     */
    public static final String TAG = "FlashLEDBottomDialogFragment";

    public static FlashLedDialogFragment newInstance(String themeId) {
        FlashLedDialogFragment f = new FlashLedDialogFragment();
        Bundle args = new Bundle();
        args.putString("theme_id", themeId);
        f.setArguments(args);
        return f;
    }

    public static void showIfNotShown(FragmentManager fragmentManager, String themeId) {
        if (fragmentManager.findFragmentByTag(TAG) == null) {
            // showNow commits at once, so a repeated call finds the tag and does nothing.
            newInstance(themeId).showNow(fragmentManager, TAG);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(R.layout.fragment_flash_led_bottom_dialog);
        CompoundButton flashSwitch = dialog.findViewById(R.id.switchFlashAlerts);
        flashSwitch.setChecked(AppPrefs.getInstance(requireContext()).isGlobalFlashAlertsOn());
        // Each toggle is stored immediately; there is no save step, so closing the sheet any way
        // keeps the last position.
        flashSwitch.setOnCheckedChangeListener((button, checked) ->
                AppPrefs.getInstance(requireContext()).setGlobalFlashAlertsOn(checked));
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Reads the stored preference, not the switch, so the posted 1 or 0 matches what was
        // saved.
        boolean on = AppPrefs.getInstance(requireContext()).isGlobalFlashAlertsOn();
        NbbEvent2.getInstance().setEvent(TAG, on ? 1 : 0);
    }
}
