/*
 * Shows a phone dial pad in which each key tap is sent into a custom edit text as a synthetic key
 * event. The edit text's text-change callback stores the number in dialedNumber, shows or hides
 * the erase button and the add-contact label, and passes the input to the shared ContactManager.
 * ContactManager's dial-pad results LiveData then drives the matched-name and "more" labels. Calls
 * go through onCallClick. An empty number recalls the last outgoing number; otherwise, if call
 * permission is held, a SIM chooser is shown, and its chosen index comes back through an NbbEvent2
 * event keyed by a fresh id. The binding only exists between onCreateView and onDestroyView, so
 * view-touching methods must run within that window.
 */
package com.dalberex.iosdialer.appui.keypad;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.appui.widgets.DialpadKey;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.RecentManager;
import com.dalberex.iosdialer.contactlog.PhoneAccountItem;
import com.dralevo.contactlog.contacts.NbbContactUtils;
import com.dralevo.util.NbbEvent2;

import toast.ToastMaker;

import java.util.List;

import app.dialogs.ChooseSimDialogFragment;
import app.dialogs.SuggestionDialog;

import app.databinding.IosKeypadBinding;

import feedback.FeedbackUtils;

import calling.CallLogRepository;

// Phone number pad with live contact suggestions.
public class KeypadFragment extends Fragment {
    /**
     * Set in onCreateView and cleared in onDestroyView; every method that reaches a view through
     * it must run while the view exists.
     */
    private IosKeypadBinding binding;

    /**
     * Kept non-null by onNumberChanged, which stores "" for a null input; the call, contact and
     * SMS actions all read it.
     */
    private String dialedNumber = "";

    /**
     * Obtained once in onCreate; it receives every new number and publishes the results that
     * onViewCreated observes.
     */
    private ContactManager contactManager;

    /**
     * Regenerated each time the suggestion dialog opens and passed to it with the current number.
     */
    private String dialogEventId;

    /**
     * Each call attempt gets a fresh id, and a new observer is attached to that id's event.
     */
    private String contactEventId;

    /**
     * Picks the phone account at index from CallLogRepository.getPhoneAccounts and places the call
     * with dialedNumber. Nothing happens when the number is empty or no account is listed, and
     * callers must pass an index below the list size.
     */
    private void dialContactAt(int index) {
        List<PhoneAccountItem> entries = CallLogRepository.getPhoneAccounts(requireContext());
        if (!dialedNumber.equals("") && entries.size() > 0) {
            CallLogRepository.placeCall(requireContext(), entries.get(index), dialedNumber);
        }
    }

    /**
     * Runs for every text change in the edit text. Both the erase button and the add-contact label
     * are visible only while the text is non-empty, and the number is then forwarded to
     * ContactManager for matching.
     */
    private void onNumberChanged(String number) {
        setEraseVisible(number != null && !number.isEmpty());
        setAddContactVisible(number != null && !number.isEmpty());

        // A null input is normalised to "" so that the isEmpty checks elsewhere never see null.
        if (number == null) number = "";
            dialedNumber = number;
        contactManager.setDialPadInput(dialedNumber);
    }

    /**
     * Shared tap handler for all twelve keys: it vibrates, plays the key's tone, then injects the
     * key so the character enters through the edit text's own key handling.
     */
    private void onKeyClick(View view) {
        int keyCode = ((DialpadKey) view).getKeyCode();
        vibrateKey();
        playTone(keyCode);
        sendKey(keyCode);
    }

    private boolean onKeyLongClick(View view) {
        // Long-pressing 0 enters a plus sign, long-pressing 1 calls openSettings().
        int keyCode = ((DialpadKey) view).getKeyCode();
        // Only keys 1 and 0 have long-press actions. Returning true for every key marks the long
        // press as handled, so Android does not also deliver a click for the same press.
        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
                openSettings();
                return true;
            case KeyEvent.KEYCODE_0:
                vibrateKey();
                // The plus goes through the same tone and injection path as a tap, replacing the 0
                // that a tap would have entered.
                playTone(KeyEvent.KEYCODE_PLUS);
                sendKey(KeyEvent.KEYCODE_PLUS);
                return true;
        }
        return true;
    }

    /**
     * Opened by tapping the suggestion count label; the dialog gets the current number and a new
     * event id.
     */
    private void showSuggestionDialog(View view) {
        dialogEventId = NbbEvent2.newEventId();
        SuggestionDialog.show(getChildFragmentManager(), dialogEventId, dialedNumber);
    }

    /**
     * Maps the three item ids of the create-contact menu to their actions; any other id does
     * nothing, and false is returned in every case.
     */
    private boolean onContextMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.create_new_contact) {
            addContact();
        } else if (item.getItemId() == R.id.add_to_existing) {
            addToExistingContact();
        } else if (item.getItemId() == R.id.sent_message) {
            NbbContactUtils.smsNumber(requireContext(), dialedNumber);
        }
        return false;
    }

    /**
     * Receives the SIM chooser's event. A null bundle or a negative index places no call;
     * otherwise the index selects the phone account in dialContactAt.
     */
    private void onContactPicked(Bundle bundle) {
        if (bundle == null) return;

        int index = NbbEvent2.getInt(bundle);

        if (index >= 0) {
            dialContactAt(index);
        }
    }

    /**
     * The popup is anchored to the tapped add-contact label, and its item clicks go to
     * onContextMenuItemClick.
     */
    private void showCreateMenu(View view) {
        PopupMenu menu = new PopupMenu(requireContext(), view);
        menu.getMenuInflater().inflate(R.menu.keypad_create_contact_menu, menu.getMenu());
        menu.show();
        menu.setOnMenuItemClickListener(item -> onContextMenuItemClick(item));
    }

    @SuppressLint("MissingPermission")
    public void onCallClick() {
        // An empty number only fills the field with the last outgoing number and returns, so a
        // second press is needed to call it. When no recent number exists, an error toast is shown
        // instead.
        if (dialedNumber.isEmpty()) {
            String lastNumber = RecentManager.getInstance(requireContext()).getLastOutgoingNumber();
            if (lastNumber != null && !lastNumber.isEmpty()) {
                binding.keypadEditText.setText(lastNumber);
            } else {
                ToastMaker.makeText(requireContext(), getString(R.string.error_enter_number),
                        0).show();
            }
            return;
        }

        // With call permission, the chooser decides the account. The observer is registered with
        // the view lifecycle owner before the chooser is shown, and it reports the pick through
        // onContactPicked.
        if (CallLogRepository.hasCallPermission(requireContext())) {
            contactEventId = NbbEvent2.newEventId();

            NbbEvent2.getInstance()
                    .getEvent(contactEventId)
                    .observe(getViewLifecycleOwner(), bundle -> onContactPicked(bundle));

            ChooseSimDialogFragment.showWhenActive(getChildFragmentManager(), getViewLifecycleOwner(), requireContext(), contactEventId);
            return;
        }

        // Reached only when the permission check fails; it dials the first listed account
        // directly.
        dialContactAt(0);
    }

    /**
     * GONE removes the label from layout rather than just hiding it.
     */
    public void setAddContactVisible(boolean visible) {
        if (visible) {
            binding.txtContactName2.setVisibility(View.VISIBLE);
            return;
        }

        binding.txtContactName2.setVisibility(View.GONE);
    }

    public void setEraseVisible(boolean visible) {
        if (visible) {
            binding.dialPadDeleteButton.setVisibility(View.VISIBLE);
            return;
        }

        binding.dialPadDeleteButton.setVisibility(View.GONE);
    }

    /**
     * contactManager must be set here, because onViewCreated observes it right away.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getArguments();
        contactManager = ContactManager.getInstance(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = IosKeypadBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references; binding stays null until the next onCreateView.
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs for each new result list. Both labels are hidden first so stale results disappear,
        // and nothing is shown while the number is empty. Example: three matches show the first
        // match's name and a count of 2.
        contactManager.getDialPadResults().observe(getViewLifecycleOwner(), new Observer<List<ContactManager.ContactItem>>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onChanged(List<ContactManager.ContactItem> items) {
                binding.txtContactName.setVisibility(View.GONE);
                binding.txtSuggestionCounts.setVisibility(View.GONE);

                if (dialedNumber.isEmpty()) {
                    return;
                }
                if (items != null && items.size() != 0) {
                    binding.txtContactName.setVisibility(View.VISIBLE);
                    binding.txtContactName.setText(items.get(0).displayName);
                    if (items.size() > 1) {
                        binding.txtSuggestionCounts.setVisibility(View.VISIBLE);
                        binding.txtSuggestionCounts.setText(getString(R.string.suggestion_more, items.size() - 1));
                    }
                }
            }
        });
        // Keeps a visible cursor and lets the field be tapped and long-pressed while the keys feed
        // it.
        binding.keypadEditText.setClickable(true);
        binding.keypadEditText.setCursorVisible(true);
        binding.keypadEditText.setLongClickable(true);
        binding.keypadEditText.setFocusableInTouchMode(true);
        binding.keypadEditText.setOnTextChangedListener(number -> onNumberChanged(number));

        // One click and one long-click listener are created once and attached to every key below.
        View.OnClickListener dialpadKeyListener = v -> onKeyClick(v);
        View.OnLongClickListener dialpadKeyListenerLong = v -> onKeyLongClick(v);

        // All twelve dial keys share the same tap and long-press actions.
        binding.key1.setOnClickListener(dialpadKeyListener);
        binding.key2.setOnClickListener(dialpadKeyListener);
        binding.key3.setOnClickListener(dialpadKeyListener);
        binding.key4.setOnClickListener(dialpadKeyListener);
        binding.key5.setOnClickListener(dialpadKeyListener);
        binding.key6.setOnClickListener(dialpadKeyListener);
        binding.key7.setOnClickListener(dialpadKeyListener);
        binding.key8.setOnClickListener(dialpadKeyListener);

        binding.key9.setOnClickListener(dialpadKeyListener);
        binding.keyStar.setOnClickListener(dialpadKeyListener);
        binding.key0.setOnClickListener(dialpadKeyListener);
        binding.keyHex.setOnClickListener(dialpadKeyListener);

        binding.key1.setOnLongClickListener(dialpadKeyListenerLong);
        binding.key2.setOnLongClickListener(dialpadKeyListenerLong);
        binding.key3.setOnLongClickListener(dialpadKeyListenerLong);
        binding.key4.setOnLongClickListener(dialpadKeyListenerLong);
        binding.key5.setOnLongClickListener(dialpadKeyListenerLong);
        binding.key6.setOnLongClickListener(dialpadKeyListenerLong);
        binding.key7.setOnLongClickListener(dialpadKeyListenerLong);
        binding.key8.setOnLongClickListener(dialpadKeyListenerLong);

        binding.key9.setOnLongClickListener(dialpadKeyListenerLong);
        binding.keyStar.setOnLongClickListener(dialpadKeyListenerLong);
        binding.key0.setOnLongClickListener(dialpadKeyListenerLong);
        binding.keyHex.setOnLongClickListener(dialpadKeyListenerLong);

        binding.txtContactName2.setOnClickListener(v -> showCreateMenu(v));
        // The call button, the erase button (tap erases one character, long press clears all) and
        // the suggestion count are wired to their handlers.
        binding.btnCall.setOnClickListener(v -> onCallButtonClick(v));
        binding.dialPadDeleteButton.setOnClickListener(v -> onEraseClick(v));
        binding.dialPadDeleteButton.setOnLongClickListener(v -> onEraseLongClick(v));
        binding.txtSuggestionCounts.setOnClickListener(v -> showSuggestionDialog(v));
    }

    /**
     * Requires a non-empty number; otherwise it shows the same error toast as onCallClick.
     */
    public void addContact() {
        if (!dialedNumber.isEmpty()) {
            NbbContactUtils.addContact(requireContext(), dialedNumber);
        } else {
            ToastMaker.makeText(requireContext(), getString(R.string.error_enter_number), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same empty-number rule as addContact.
     */
    public void addToExistingContact() {
        if (!dialedNumber.isEmpty()) {
            NbbContactUtils.addToExistingContact(requireContext(), dialedNumber);
        } else {
            ToastMaker.makeText(requireContext(), getString(R.string.error_enter_number), Toast.LENGTH_SHORT).show();
        }
    }

    private void onCallButtonClick(View view) {
        onCallClick();
    }

    private void onEraseClick(View view) {
        eraseDigit();
    }

    /**
     * Clears the whole field through setText, so onNumberChanged runs with an empty number.
     */
    private boolean onEraseLongClick(View view) {
        setNumberText("");
        return true;
    }

    public void eraseDigit() {
        // A DEL key-down removes one character the way a hardware backspace does.
        binding.keypadEditText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    public void openSettings() {
        // The host activity must be a BaseActivity, or the cast throws ClassCastException.
        CallLogRepository.callVoicemail((BaseActivity) requireActivity());
    }

    public void sendKey(int keyCode) {
        // Only a key-down event is sent, and it is delivered straight to the edit text's
        // onKeyDown.
        binding.keypadEditText.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    public void playTone(int keyCode) {
        FeedbackUtils.playTone(requireContext(), keyCode);
    }

    public void setNumberText(String text) {
        binding.keypadEditText.setText(text);
    }

    public void vibrateKey() {
        FeedbackUtils.vibrate(requireContext(), 20L);
    }
}
