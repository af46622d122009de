/*
 * Shows a full-screen dialog with no title, offering hide and cancel buttons and a never-ask-again
 * check box, then reports the choice when it closes. Each button sets result and dismisses.
 * onDismiss then passes FRAGMENT_TAG and result to NbbEvent2.getInstance().setEvent, so closing by
 * button, back or outside touch all end in that call. show adds the fragment only if none with
 * that tag is already present.
 */
package app.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.dalberex.iosdialer.R;
import com.google.android.material.button.MaterialButton;
import com.dralevo.util.NbbEvent2;

public class CriticalBannerCloseConfirmationDialogFragment extends DialogFragment {

    public static String FRAGMENT_TAG = CriticalBannerCloseConfirmationDialogFragment.class.getSimpleName();

    /**
     * Result codes: 0 means hide was confirmed with the box unchecked, 1 means hide with
     * never-ask-again checked, and 2 means cancelled. It starts at 2, so a close with no button
     * press reports cancel.
     */
    private int result = 2;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());


        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_crictical_banner_close_confirmation);

        // setLayout is called after setContentView so the window stretches to MATCH_PARENT both
        // ways once its content is in place.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View viewContainer = dialog.findViewById(R.id.dialog_container);
        AppCompatCheckBox chkNeverAskAgain = ((AppCompatCheckBox) viewContainer.findViewById(R.id.chkNeverAskAgain));
        MaterialButton btnHide = ((MaterialButton) viewContainer.findViewById(R.id.btnHide));
        MaterialButton btnCancel = ((MaterialButton) viewContainer.findViewById(R.id.btnCancel));


        btnHide.setOnClickListener(v -> {
            onHideConfirmed(chkNeverAskAgain, v);
        });
        btnCancel.setOnClickListener(v -> {
            onCancelClicked(v);

        });

        return dialog;

    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // onCancel runs before onDismiss, so resetting to 2 here makes back and outside-touch
        // closes report cancel.
        result = 2;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        NbbEvent2.getInstance().setEvent(FRAGMENT_TAG, result);
    }


    private void onHideConfirmed(AppCompatCheckBox chkNeverAskAgain, View view) {
        // A ticked box gives 1 and an unticked box gives 0. dismiss then triggers onDismiss, which
        // sends this value.
        result = chkNeverAskAgain.isChecked() ? 1 : 0;
        dismiss();
    }

    private void onCancelClicked(View view) {
        result = 2;
        dismiss();
    }


    public static void show(@NonNull FragmentManager fragmentManager) {

        CriticalBannerCloseConfirmationDialogFragment fragment = ((CriticalBannerCloseConfirmationDialogFragment) fragmentManager
                .findFragmentByTag(FRAGMENT_TAG));

        // showNow commits at once, so a second call right after finds the fragment by tag and does
        // nothing instead of stacking a second dialog.
        if (fragment == null){

            fragment = new CriticalBannerCloseConfirmationDialogFragment();

            fragment.showNow(fragmentManager, FRAGMENT_TAG);
        }

    }
}
