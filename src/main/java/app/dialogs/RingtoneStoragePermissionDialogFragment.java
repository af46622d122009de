/*
 * Walks the user through two grants in order: requestNext asks for the audio permissions, then
 * sends the user to this app's system write-settings page, and closes once both hold. A permission
 * result re-enters requestNext only when audio was granted, and onResume closes the sheet on
 * return from the settings page if everything is now granted. Whatever closes the sheet, onDismiss
 * reports from isGranted, not from the path taken.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.dalberex.iosdialer.R;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Map;

import app.util2.SystemUtils;

/**
 * Asks for what setting a ringtone needs: the right to change system settings (WRITE_SETTINGS,
 * granted on the system's settings page) and the audio read permissions. Reports under its event
 * id when it closes: 0 when both are held, -1 otherwise.
 */
public class RingtoneStoragePermissionDialogFragment extends BottomSheetDialogFragment {

    private static final String TAG = "RingtoneStoragePermissionDialogFragment";

    private String eventId;
    /**
     * Set only once the settings page has been opened, so onResume ignores ordinary resumes before
     * that.
     */
    private boolean waitingForSettings = false;

    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);

    public static RingtoneStoragePermissionDialogFragment newInstance(String eventId) {
        RingtoneStoragePermissionDialogFragment fragment = new RingtoneStoragePermissionDialogFragment();
        Bundle args = new Bundle();
        args.putString("event_id", eventId);
        fragment.setArguments(args);
        return fragment;
    }

    public static void showWhenActive(FragmentManager fm, LifecycleOwner owner, String eventId) {
        NbbUtils.runWhenActive(owner, () -> {
            // The tag check runs when the deferred show runs, not when it was asked for.
            if (fm.findFragmentByTag(TAG) == null) {
                newInstance(eventId).show(fm, TAG);
            }
        });
    }

    public static boolean isGranted(Context context) {
        // Both must hold; canWrite alone is not enough.
        return Settings.System.canWrite(context)
                && NbbUtils.checkAllPermissionGranted(context, SystemUtils.audioPermissions);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        eventId = requireArguments().getString("event_id");

        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(R.layout.dialog_ringtone_storage_permission);
        View rootView = dialog.findViewById(R.id.dialog_container);
        rootView.findViewById(R.id.btnOk).setOnClickListener(v -> requestNext());
        rootView.findViewById(R.id.btnCancel).setOnClickListener(v -> dismissAllowingStateLoss());
        return dialog;
    }

    /** Audio permissions first, then the system-settings page; closes once both are held. */
    private void requestNext() {
        Context context = requireContext();
        if (!NbbUtils.checkAllPermissionGranted(context, SystemUtils.audioPermissions)) {
            // The answer arrives in onPermissionsResult, which calls back here on success.
            permissionLauncher.launch(SystemUtils.audioPermissions);
        } else if (!Settings.System.canWrite(context)) {
            // Set before leaving, so the return trip through onResume is recognised.
            waitingForSettings = true;
            // The package URI opens the page for this app itself.
            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + context.getPackageName())));
        } else {
            // Reached when both were already held when OK was tapped, or after the audio grant
            // when write settings was already on.
            dismissAllowingStateLoss();
        }
    }

    private void onPermissionsResult(Map<String, Boolean> result) {
        // A denial leaves the sheet open, so the user can tap OK again or cancel.
        if (NbbUtils.checkAllPermissionGranted(requireContext(), SystemUtils.audioPermissions)) {
            // Example: audio is granted and write settings is still off, so this call moves on to
            // the settings page.
            requestNext();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back from the system's settings page: close when the grant is now in place.
        if (waitingForSettings && isGranted(requireContext())) {
            // If the grant is still missing, the sheet stays open and waitingForSettings stays
            // set.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Context context = getContext();
        // Posts 0 only when both grants hold at dismissal; a detached fragment posts -1.
        NbbEvent2.getInstance().setEvent(eventId, context != null && isGranted(context) ? 0 : -1);
    }
}
