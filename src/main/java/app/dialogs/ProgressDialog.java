/*
 * Shows one progress dialog at a time, keyed by TAG, with an animated image and a message, and
 * publishes an int outcome through NbbEvent2 when it closes. Callers go through showWhenActive and
 * dismissWhenActive, which hand the work to NbbUtils.runWhenActive with the given owner. The show
 * path stores fullscreen, message and cancelable in the fragment arguments, and onCreateDialog
 * reads them back to build the window. updateMessage edits a dialog that is already up, and
 * onDismiss sends result (0, or -1 after a cancel) under TAG.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.dalberex.iosdialer.R;
import com.bumptech.glide.Glide;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;

public class ProgressDialog extends DialogFragment {
    /**
     * Serves as both the fragment tag and the NbbEvent2 key; it is not final, so reassigning it
     * changes both.
     */
    public static String TAG = "ProcessDialogFragment";
    /**
     * 0 when dismissed normally, -1 once cancelled; read only in onDismiss.
     */
    private int result;

    /**
     * Does nothing when no fragment is found under TAG; if the fragment exists but its dialog is
     * not built yet, only cancelability changes.
     */
    public static void updateMessage(FragmentManager fragmentManager, String message, boolean cancelable) {
        ProgressDialog processDialogFragment = (ProgressDialog) fragmentManager
            .findFragmentByTag(TAG);
        if (processDialogFragment != null) {
            Dialog dialog = processDialogFragment.getDialog();
            if (dialog != null) {
                TextView textView = dialog.findViewById(R.id.txtMessage);
                textView.setText(message);
            }
            processDialogFragment.setCancelable(cancelable);
        }
    }
    private static void dismissProcessDialog(FragmentManager fragmentManager) {
        // Runs any pending show transaction first, so a dialog just shown by showProcessDialog is
        // found and dismissed instead of being missed and staying open.
        fragmentManager.executePendingTransactions();
        ProgressDialog processDialogFragment = (ProgressDialog) fragmentManager
                .findFragmentByTag(TAG);
        if (processDialogFragment != null) {
            processDialogFragment.dismiss();
        }
    }

    private static void showProcessDialog(FragmentManager fragmentManager, boolean fullScreen, String message, boolean cancelable) {
        ProgressDialog processDialogFragment = (ProgressDialog) fragmentManager
                .findFragmentByTag(TAG);
        // If a dialog is already shown, the new message and cancelable flag are ignored;
        // updateMessage is the way to change them.
        if (processDialogFragment == null) {
            Bundle arguments = new Bundle();
            arguments.putBoolean("fullscreen", fullScreen);
            arguments.putString("message", message);
            arguments.putBoolean("cancelable", cancelable);

            processDialogFragment = new ProgressDialog();
            processDialogFragment.setArguments(arguments);
            processDialogFragment.setCancelable(cancelable);
            processDialogFragment.show(fragmentManager, TAG);
        }
    }

    public ProgressDialog(){
        result = 0;
    }


    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // On a cancel, onCancel runs ahead of onDismiss, so this -1 is the value onDismiss
        // publishes.
        result = -1;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Fallbacks when there are no arguments: normal size, empty message, not cancelable.
        boolean fullscreen = false;
        String msg = "";
        boolean cancelable = false;

        if (args != null) {
            fullscreen = args.getBoolean("fullscreen");
            msg = args.getString("message");
            cancelable = args.getBoolean("cancelable");
        }

        // init dialog view
        Dialog dialog = new Dialog(requireContext());
        // The title feature must be requested before setContentView; the transparent background
        // leaves only the layout's own drawing visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.process_dialog);
        if (fullscreen){
            // Fullscreen stretches the window to match the parent in both directions, and the
            // spinner box loses its background further down.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        View layout = dialog.findViewById(R.id.dialog_container);

        ImageView imgDownloading = layout.findViewById(R.id.imgDownloading);
        TextView txtMessage = layout.findViewById(R.id.txtMessage);

        LinearLayout linSpinner = layout.findViewById(R.id.linSpinner);

        Glide.with(this).load(R.drawable.processing).into(imgDownloading);

        txtMessage.setText(msg);
        if (fullscreen){
            linSpinner.setBackgroundResource(0);
        }


        // Re-applied from the arguments so a fragment rebuilt by the system keeps the cancelable
        // flag given at show time.
        setCancelable(cancelable);

        return dialog;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        NbbEvent2.getInstance().setEvent(TAG, result);
    }

    public static void dismissWhenActive(@NonNull final FragmentManager fragmentManager,
                                         @NonNull final LifecycleOwner owner) {
        NbbUtils.runWhenActive(owner, () -> ProgressDialog.dismissProcessDialog(fragmentManager));
    }

    public static void showWhenActive(@NonNull final FragmentManager fragmentManager,
                                      @NonNull final LifecycleOwner owner, String message, boolean cancelable, boolean fullScreen) {
        // The parameters arrive as message, cancelable, fullScreen but are passed on as
        // fullScreen, message, cancelable.
        NbbUtils.runWhenActive(owner, () -> ProgressDialog.showProcessDialog(fragmentManager,fullScreen, message, cancelable));
    }
}
