/*
 * Shows at most one sheet per FragmentManager. OK launches a system request for the video
 * permissions, and Cancel just closes. Any result of that request closes the sheet, and onDismiss
 * then checks the permissions themselves and posts 0 or -1, so the outcome does not depend on how
 * the sheet was closed.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.FragmentManager;

import com.dalberex.iosdialer.R;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.Map;

import app.util2.SystemUtils;

/**
 * Asks for the photo and video read permissions a custom theme needs. Reports under its event id
 * when it closes: 0 when they are held, -1 otherwise.
 */
public class PhotoVideoStoragePermissionDialogFragment extends BottomSheetDialogFragment {

    private static final String TAG = "PhotoVideoStoragePermissionDialogFragment";

    private String eventId;

    /**
     * Registered as a field initialiser so the launcher exists before the fragment is created, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), this::onPermissionsResult);

    public static PhotoVideoStoragePermissionDialogFragment newInstance(String eventId) {
        PhotoVideoStoragePermissionDialogFragment fragment = new PhotoVideoStoragePermissionDialogFragment();
        Bundle args = new Bundle();
        args.putString("event_id", eventId);
        fragment.setArguments(args);
        return fragment;
    }

    public static void showIfNotShown(FragmentManager fm, String eventId) {
        if (fm.findFragmentByTag(TAG) == null) {
            newInstance(eventId).show(fm, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requireArguments throws when the fragment was built without newInstance.
        eventId = requireArguments().getString("event_id");

        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(R.layout.dialog_photo_video_storage_permission);
        View rootView = dialog.findViewById(R.id.dialog_container);
        rootView.findViewById(R.id.btnOk).setOnClickListener(v -> permissionLauncher.launch(SystemUtils.videoPermissions));
        // Cancel closes without asking; onDismiss still reports, with 0 if the permissions were
        // already held.
        rootView.findViewById(R.id.btnCancel).setOnClickListener(v -> dismissAllowingStateLoss());
        return dialog;
    }

    private void onPermissionsResult(Map<String, Boolean> result) {
        // The result map is ignored; onDismiss rechecks, so granting only some of the permissions
        // still reports -1.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Context context = getContext();
        // A detached fragment has no context and reports -1.
        boolean granted = context != null && NbbUtils.checkAllPermissionGranted(context, SystemUtils.videoPermissions);
        NbbEvent2.getInstance().setEvent(eventId, granted ? 0 : -1);
    }
}
