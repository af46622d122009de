/*
 * Bottom sheet with three buttons whose choice is reported as an int through NbbEvent2 under the
 * event id the caller passes in. Each button sets result to 0, 1 or -1 and dismisses; every
 * dismissal, a cancel included, publishes result from onDismiss, so a caller observing that id
 * learns which button, if any, was pressed.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.dalberex.iosdialer.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.dralevo.util.NbbEvent2;

public class RingtoneDialog extends BottomSheetDialogFragment {

    /**
     * Starts at -1, so closing the sheet without pressing a button reports the same value as
     * Cancel.
     */
    private int result;
    private String eventId;
    public RingtoneDialog() {
        result = -1;
    }


    private void onSetWallpaperClicked(View v) {
        result = 0;
        // Allowing state loss keeps a tap that lands after the activity saved its state from
        // throwing.
        dismissAllowingStateLoss();
    }

    private void onClearExistingClicked(View v) {
        result = 1;
        dismissAllowingStateLoss();
    }

    private void onCancelClicked(View v) {
        result = -1;
        dismissAllowingStateLoss();
    }

    public static RingtoneDialog newInstance(String eventId2) {
        RingtoneDialog f = new RingtoneDialog();
        Bundle args = new Bundle();
        args.putString("event_id", eventId2);
        f.setArguments(args);
        return f;
    }

    public static void showDialog(FragmentManager fragmentManager, String eventId) {
        RingtoneDialog setAsWallpaperOrClearExistingDialogFragment =
                (RingtoneDialog) fragmentManager
                        .findFragmentByTag("SetAsWallpaperOrClearExistingDialogFragment");

        // showNow runs the transaction at once, so a second call right after finds this tag and is
        // skipped, along with its eventId.
        if (setAsWallpaperOrClearExistingDialogFragment == null) {
            setAsWallpaperOrClearExistingDialogFragment = RingtoneDialog.newInstance(eventId);
            setAsWallpaperOrClearExistingDialogFragment
                    .showNow(fragmentManager, "SetAsWallpaperOrClearExistingDialogFragment");
        }
    }
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        result = -1;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            // Without arguments eventId stays null and onDismiss publishes under a null key.
            eventId = getArguments().getString("event_id");
        }

        BottomSheetDialog bottomSheetDialog = new
                BottomSheetDialog(requireContext());
        bottomSheetDialog.setContentView(R.layout.fragment_set_as_wallpaper_or_clear_existing_bottom_dialog);

        // The button lookups assume the layout holds dialog_container with all three buttons
        // inside it.
        View layout = bottomSheetDialog.findViewById(R.id.dialog_container);
        MaterialButton btnSetAsWallpaper = layout.findViewById(R.id.btnSetAsWallpaper);
        MaterialButton btnClearExisting = layout.findViewById(R.id.btnClearExisting);
        MaterialButton btnCancel = layout.findViewById(R.id.btnCancel);
        btnSetAsWallpaper.setOnClickListener(this::onSetWallpaperClicked);
        btnClearExisting.setOnClickListener(this::onClearExistingClicked);
        btnCancel.setOnClickListener(this::onCancelClicked);

        return bottomSheetDialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        NbbEvent2.getInstance().setEvent(eventId, result);
    }
}
