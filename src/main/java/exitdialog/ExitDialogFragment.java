/*
 * Builds a full-screen, title-less dialog from dialog_exit and asks ExitDialogNativeAd for an ad
 * to put in its ad container. The exit button sets result before dismissing, and onDismiss passes
 * result to NbbEvent2 under the event id stored in the arguments. Callers go through show, which
 * waits for the owner to start and adds the fragment under FRAGMENT_TAG.
 */
package exitdialog;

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
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.dalberex.iosdialer.R;
import com.dralevo.ads.NbbNativeAd2;
import com.dralevo.ads.NbbNativeAdUtils;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;
import com.google.android.material.button.MaterialButton;

import app.ads.ExitDialogNativeAd;

/**
 * Asks whether to leave the app, with the exit dialog's native-ad slot, and reports the choice
 * through NbbEvent2 under the caller's event id when it goes away: -1 exit, 0 stay.
 */
public class ExitDialogFragment extends DialogFragment {

    /**
     * show uses this one tag both to add the fragment and to find one already added.
     */
    public static final String FRAGMENT_TAG = ExitDialogFragment.class.getSimpleName();
    private static final String ARG_EVENT_ID = "event_id";

    /**
     * Stays 0 unless the exit button is pressed.
     */
    private int result = 0;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window leaves only the layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_exit);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        View rootView = dialog.findViewById(R.id.dialog_container);
        ViewGroup adContainer = rootView.findViewById(R.id.ad_container);
        ExitDialogNativeAd.getInstance(requireContext()).loadAd(requireActivity(), new NbbNativeAd2.OnAdLoadedListener() {
            @Override
            public void onAdLoaded(com.google.android.gms.ads.nativead.NativeAd ad) {
                // The ad can arrive after the fragment is removed, when requireActivity would
                // throw.
                if (!isAdded()) return;
                NbbNativeAdUtils.showAd(requireActivity(), adContainer, ad, true);
            }
        });
        MaterialButton btnExit = rootView.findViewById(R.id.btnExit);
        MaterialButton btnCancel = rootView.findViewById(R.id.btnCancel);
        btnExit.setOnClickListener(v -> {
            // Set before dismiss because onDismiss reads it.
            result = -1;
            dismiss();
        });
        btnCancel.setOnClickListener(v -> dismiss());
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dismissal caused by a configuration change reports nothing; the event goes out only
        // when the dialog really closes.
        if (getActivity() != null && getActivity().isChangingConfigurations()) {
            return;
        }
        // show always sets these arguments, so requireArguments finds them.
        NbbEvent2.getInstance().setEvent(requireArguments().getString(ARG_EVENT_ID), result);
    }

    /** Shows the dialog once the owner is active, unless one is already showing. */
    public static void show(@NonNull FragmentManager fragmentManager, LifecycleOwner owner, String eventId) {
        NbbUtils.runWhenActive(owner, () -> {
            // A second show while one is added does nothing.
            if (fragmentManager.findFragmentByTag(FRAGMENT_TAG) != null) {
                return;
            }
            ExitDialogFragment fragment = new ExitDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARG_EVENT_ID, eventId);
            fragment.setArguments(args);
            // showNow adds the fragment at once, so the next show finds it by tag straight away.
            fragment.showNow(fragmentManager, FRAGMENT_TAG);
        });
    }
}
