/*
 * Builds one label per phone account from CallLogRepository, then waits until the lifecycle owner
 * is active and shows a single AlertDialog list under TAG. A tap stores the row index in choice
 * and dismisses, and a cancel resets choice. Every close, by tap or cancel, ends in onDismiss,
 * which posts choice under the eventId read from the arguments.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import calling.CallLogRepository;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.contactlog.PhoneAccountItem;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;

import java.util.List;

/**
 * Lists the phone accounts that can place a call and lets the user pick one. On dismissal it
 * posts under the caller's eventId the index of the chosen account in
 * CallLogRepository.getPhoneAccounts, or -1 when none was chosen (back press, outside tap).
 */
public class ChooseSimDialogFragment extends DialogFragment {
    private static final String TAG = "ChooseSimDialogFragment";

    private String eventId;
    /**
     * Stays -1 unless a row is tapped, so a dialog closed any other way reports -1.
     */
    private int choice = -1;

    public static ChooseSimDialogFragment newInstance(String eventId, String[] labels) {
        ChooseSimDialogFragment fragment = new ChooseSimDialogFragment();
        Bundle args = new Bundle();
        args.putString("event_id", eventId);
        args.putStringArray("labels", labels);
        fragment.setArguments(args);
        return fragment;
    }

    private static void showDialog(FragmentManager fm, String eventId, String[] labels) {
        // When a chooser already sits under TAG, the request is dropped and its new eventId and
        // labels are not used.
        ChooseSimDialogFragment fragment = (ChooseSimDialogFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = ChooseSimDialogFragment.newInstance(eventId, labels);
            fragment.show(fm, TAG);
        }
    }

    /**
     * Shows the chooser once lifecycleOwner is started, with the accounts context can call from.
     */
    public static void showWhenActive(FragmentManager fm, LifecycleOwner lifecycleOwner, Context context, String eventId) {
        List<PhoneAccountItem> accounts = CallLogRepository.getPhoneAccounts(context);
        String[] labels = new String[accounts.size()];
        for (int i = 0; i < labels.length; i++) {
            String label = accounts.get(i).getLabel();
            // A blank label falls back to a 1-based slot name: an empty label at index 0 becomes
            // choose_sim_slot formatted with 1.
            labels[i] = label.isEmpty() ? context.getString(R.string.choose_sim_slot, i + 1) : label;
        }
        // The labels are built now; only showing the dialog waits for the owner.
        NbbUtils.runWhenActive(lifecycleOwner, () -> showDialog(fm, eventId, labels));
    }

    private void onAccountClicked(DialogInterface dialog, int which) {
        // which is the row index, and the rows follow the order of getPhoneAccounts, so it indexes
        // that same list.
        choice = which;
        dismissAllowingStateLoss();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Without arguments the list is empty and eventId stays unset.
        String[] labels = new String[0];
        if (getArguments() != null) {
            eventId = getArguments().getString("event_id");
            labels = getArguments().getStringArray("labels");
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.choose_sim_title)
                .setItems(labels, this::onAccountClicked)
                .create();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        choice = -1;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        NbbEvent2.getInstance().setEvent(eventId, choice);
    }
}
