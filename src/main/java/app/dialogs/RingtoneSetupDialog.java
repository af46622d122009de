/*
 * Shows a bottom sheet asking whether to save a ringtone to media or set it as an alarm, and
 * reports the answer through NbbEvent2 under an event id given by the caller. The id travels in
 * the fragment arguments, so it survives recreation, and onCreateDialog reads it back. Each button
 * stores a code in choice and dismisses; back or outside taps go through onCancel, which leaves
 * -1; onDismiss publishes choice in every case.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.dalberex.iosdialer.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;

public class RingtoneSetupDialog extends BottomSheetDialogFragment {

    private String eventId;
    private int choice = -1; //-1: Cancel, 0: SaveToLocal, 1: SetAlarm

    private void onSaveToMediaClicked(View view) {
        choice = 0;
        dismissAllowingStateLoss();
    }

    private void onSetAlarmClicked(View view) {
        choice = 1;
        dismissAllowingStateLoss();
    }

    private void onCancelClicked(View view) {
        choice = -1;
        dismissAllowingStateLoss();
    }

    /**
     * Uses a fixed tag, so while a sheet is registered a second request is ignored and the earlier
     * sheet keeps its own event id.
     */
    private static void showDialog(FragmentManager fm, String eventId) {
        RingtoneSetupDialog fragment = (RingtoneSetupDialog) fm.findFragmentByTag("ChooseSaveLocalOrAlarmDialogFragment");
        if (fragment == null) {
            fragment = RingtoneSetupDialog.newInstance(eventId);
            fragment.show(fm, "ChooseSaveLocalOrAlarmDialogFragment");
        }
    }

    public static RingtoneSetupDialog newInstance(String eventId) {
        RingtoneSetupDialog fragment = new RingtoneSetupDialog();
        Bundle args = new Bundle();
        args.putString("event_id", eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // Back press or outside tap reports cancel.
        choice = -1;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without arguments eventId stays null and becomes the key onDismiss publishes under.
        if (getArguments() != null) {
            eventId = getArguments().getString("event_id");
        }

        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext());
        bottomSheetDialog.setContentView(R.layout.bottom_dialog_ringtone_save_or_set_alarm);

        View rootView = bottomSheetDialog.findViewById(R.id.dialog_container);
        MaterialButton btnSaveToMedia = rootView.findViewById(R.id.btnSaveToMedia);
        MaterialButton btnSetAlarm = rootView.findViewById(R.id.btnSetAlarm);
        MaterialButton btnCancel = rootView.findViewById(R.id.btnCancel);

        btnSaveToMedia.setOnClickListener(this::onSaveToMediaClicked);
        btnSetAlarm.setOnClickListener(this::onSetAlarmClicked);

        btnCancel.setOnClickListener(this::onCancelClicked);

        return bottomSheetDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Listeners for eventId receive 0 for save to media, 1 for alarm, -1 for cancel.
        NbbEvent2.getInstance().setEvent(eventId, choice);
    }

    /**
     * Show a dialog from anywhere.
     * This method uses a name parameter to verify other dialogs.
     * If there is other with same TAG then it ignores request.
     * **
     * @param fm            fragment manager
     * @param lifecycleOwner to make is runs when is active
     */
    public static void showWhenActive(FragmentManager fm, LifecycleOwner lifecycleOwner, String eventId) {
        // Defers showDialog until lifecycleOwner is active.
        NbbUtils.runWhenActive(lifecycleOwner, () -> showDialog(fm, eventId));
    }
}
