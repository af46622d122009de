/*
 * Shows the in-call dialpad as a full-height bottom sheet and passes its input to a listener
 * supplied by the caller. show() reuses the instance registered under TAG, or creates and attaches
 * one synchronously, then installs the listener. onCreateDialog builds the content and wires every
 * key. Each digit press vibrates, plays a tone, types into the input field and goes to the
 * listener, while the decline button sends KEYCODE_ENDCALL. Typed text is mirrored into an
 * activity-scoped view model, so a newly created sheet starts with the same text. On dismissal the
 * listener and text watcher are detached and eventValue is published under TAG.
 */
package incall;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.widgets.DialpadEditText;
import com.dalberex.iosdialer.appui.widgets.DialpadKey;
import com.dalberex.iosdialer.appui.widgets.IconButton;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;

import feedback.FeedbackUtils;

import viewmodels.InCallViewModel;

import ui.GradientHelper;

public class InCallDialpadFragment extends BottomSheetDialogFragment {
    /**
     * Registers the fragment with the FragmentManager and is also the event key published in
     * onDismiss, so show() and dismiss() find the same instance.
     */
    public static final String TAG = "InCallDialPadBottomDialogFragment";

    /**
     * Value published under TAG when the sheet is dismissed; onCancel resets it to 0 first.
     */
    private int eventValue = 0;
    private DialpadEditText dialpadInput;
    /**
     * Starts as a no-op, so key presses before setKeyListener do nothing instead of reaching a
     * null listener; onDismiss sets it to null.
     */
    private KeyListener keyListener = InCallDialpadFragment::ignoreKey;
    private InCallViewModel viewModel;

    /**
     * Dismisses the instance registered under TAG, and does nothing if there is none. State loss
     * is allowed, so the call also works after the host has saved its state.
     */
    public static void dismiss(FragmentManager supportFragmentManager) {
        InCallDialpadFragment f = (InCallDialpadFragment) supportFragmentManager.findFragmentByTag(TAG);
        if (f != null) {
            f.dismissAllowingStateLoss();
        }
    }

    /**
     * Handles every digit, star and hash key. After a 20 ms vibration and the key's dial tone, an
     * identical ACTION_DOWN event built from the key's code goes first to the input field, which
     * updates its text, and then to the listener.
     */
    private void onDialpadKeyClick(View v) {
        DialpadKey key = (DialpadKey) v;
        int keyCode = key.getKeyCode();

        FeedbackUtils.vibrate(requireContext(), 20L);
        FeedbackUtils.playDialTone(getContext(), keyCode);

        dialpadInput.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        keyListener.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /**
     * Runs from the show listener, once the sheet container exists. Forcing MATCH_PARENT height on
     * the design_bottom_sheet frame makes the expanded state cover the whole window rather than
     * just the height of the content.
     */
    private void expandSheet(BottomSheetDialog d) {
        FrameLayout bottomSheet = d.findViewById(com.dralevo.R.id.design_bottom_sheet);
        BottomSheetBehavior<FrameLayout> behaviour = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams params = bottomSheet.getLayoutParams();
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        bottomSheet.setLayoutParams(params);
        behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Creates the sheet only when none is registered under TAG; showNow attaches it synchronously,
     * so the fragment exists before the listener is set. A second call keeps the existing sheet
     * and only replaces its listener.
     */
    public static void show(FragmentManager fm, KeyListener keyListener) {
        InCallDialpadFragment bottomDialog = (InCallDialpadFragment) fm.findFragmentByTag(TAG);
        if (bottomDialog == null) {
            Bundle bundle = new Bundle();
            bottomDialog = new InCallDialpadFragment();
            bottomDialog.setArguments(bundle);
            bottomDialog.setCancelable(true);
            bottomDialog.showNow(fm, TAG);
        } else {
            NbbLog.i("InCallDialpadBottomDialogFragment Fragment is already existing!");
        }
        bottomDialog.setKeyListener(keyListener);
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Zeroes the value before onDismiss publishes it.
        eventValue = 0;
    }

    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {

        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(@NonNull DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                expandSheet(d);
            }
        });

        // Replaces the default bottom-sheet slide with the CenterPopInDialogStyle window
        // animation.
        bottomSheetDialog.getWindow().getAttributes().windowAnimations = R.style.CenterPopInDialogStyle;

        // activity-scoped view model
        viewModel = new ViewModelProvider(requireActivity()).get(InCallViewModel.class);

        bottomSheetDialog.setContentView(R.layout.fragment_incall_dialpad);
        BottomSheetBehavior bottomSheetBehavior = bottomSheetDialog.getBehavior();
        // Requests the expanded state as soon as the content is set; expandSheet requests it again
        // on show after stretching the container.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // Lets the window resize, rather than pan, when a soft keyboard opens.
        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View dialogContainer = bottomSheetDialog.findViewById(R.id.dialog_container);
        GradientHelper gradientHelper = new GradientHelper();
        // Paints the container with a gradient built from a fixed colour; the two boolean flags
        // are passed unchanged to GradientHelper.
        gradientHelper.applyGradient(dialogContainer, true, Color.parseColor("#522917"), true);

        // Input
        dialpadInput = dialogContainer.findViewById(R.id.dial_pad_edit_text);
        // Restores text typed in an earlier sheet. It is set before the text-changed listener is
        // attached, so the restore does not write back into the view model.
        dialpadInput.setText(viewModel.getDialpadText());

        // Buttons

        MaterialButton hideButton = dialogContainer.findViewById(R.id.dial_pad_button_hide);
        IconButton declineButton = dialogContainer.findViewById(R.id.btnDeclineCall);

        hideButton.setOnClickListener(this::onHideClick);
        declineButton.setOnClickListener(this::onDeclineClick);

        // Digits
        DialpadKey key0 = dialogContainer.findViewById(R.id.key_0);
        DialpadKey key1 = dialogContainer.findViewById(R.id.key_1);
        DialpadKey key2 = dialogContainer.findViewById(R.id.key_2);
        DialpadKey key3 = dialogContainer.findViewById(R.id.key_3);
        DialpadKey key4 = dialogContainer.findViewById(R.id.key_4);
        DialpadKey key5 = dialogContainer.findViewById(R.id.key_5);
        DialpadKey key6 = dialogContainer.findViewById(R.id.key_6);
        DialpadKey key7 = dialogContainer.findViewById(R.id.key_7);
        DialpadKey key8 = dialogContainer.findViewById(R.id.key_8);
        DialpadKey key9 = dialogContainer.findViewById(R.id.key_9);
        DialpadKey keyHex = dialogContainer.findViewById(R.id.key_hex);
        DialpadKey keyStar = dialogContainer.findViewById(R.id.key_star);

        // Every text change, including those caused by key presses, is copied into the view model.
        dialpadInput.setOnTextChangedListener(this::onTextChanged);

        // One shared handler serves all twelve keys and reads the key code from the clicked
        // DialpadKey, so no handler per key is needed.
        View.OnClickListener keyClick = this::onDialpadKeyClick;
        key0.setOnClickListener(keyClick);
        key1.setOnClickListener(keyClick);
        key2.setOnClickListener(keyClick);
        key3.setOnClickListener(keyClick);
        key4.setOnClickListener(keyClick);
        key5.setOnClickListener(keyClick);
        key6.setOnClickListener(keyClick);
        key7.setOnClickListener(keyClick);
        key8.setOnClickListener(keyClick);
        key9.setOnClickListener(keyClick);
        keyHex.setOnClickListener(keyClick);
        keyStar.setOnClickListener(keyClick);

        setCancelable(true);
        return bottomSheetDialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Publishes eventValue under TAG through the NbbEvent2 singleton.
        NbbEvent2.getInstance().setEvent(TAG, eventValue);
        // Drops the listener and the input's text watcher, so the closed sheet stops forwarding
        // keys and writing text into the view model.
        keyListener = null;
        dialpadInput.clearTextWatcher();

    }

    private static void ignoreKey(int keyCode, KeyEvent event) {
    }

    private void onHideClick(View v) {
        dismissAllowingStateLoss();
    }

    /**
     * Decline does not close the sheet; it only forwards an ACTION_DOWN end-call key to the
     * listener.
     */
    private void onDeclineClick(View v) {
        keyListener.onKeyDown(KeyEvent.KEYCODE_ENDCALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL));
    }

    private void onTextChanged(String s) {
        viewModel.setDialpadText(s);
    }

    public interface KeyListener {
        void onKeyDown(int keyCode, KeyEvent e);
    }

    /**
     * Called by show() after the sheet is attached; replaces any previous listener, including the
     * default no-op.
     */
    public void setKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }
}
