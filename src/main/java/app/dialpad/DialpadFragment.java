/*
 * Runs a dial pad screen. Twelve DialpadKey views send key events into an edit field, and the
 * field's text listener formats the number, stores it in enteredNumber and in an activity-scoped
 * DialerViewModel, toggles the clear and add buttons and filters a child SuggestionFragment. When
 * the field is empty, the call button fills in the last outgoing number; otherwise it dials. With
 * several SIM accounts it first asks through ChooseSimDialogFragment, whose choice returns as an
 * event bundle to onEventResult. A number passed in the activity intent is loaded at view
 * creation, and contact-log results arrive through onContactLogSelected, which decides whether the
 * add button and the create-contact menu show.
 */
package app.dialpad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import calling.CallLogRepository;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.appui.widgets.DialpadKey;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.ContactNumberUtils;
import com.dalberex.iosdialer.contactlog.ContactSectionBundler;
import com.dalberex.iosdialer.contactlog.PhoneAccountItem;
import com.dalberex.iosdialer.contactlog.RecentManager;
import com.dralevo.contactlog.contacts.NbbContactUtils;
import com.dralevo.util.NbbEvent2;

import app.databinding.FragmentAndroidKeypadBinding;

import app.dialogs.ChooseSimDialogFragment;

import feedback.FeedbackUtils;

import java.util.List;

import listeners.ContactLogListener;

import app.contacts.ui.SuggestionFragment;

import toast.ToastMaker;

import app.util2.AnimationHelper;

import viewmodel.DialerViewModel;

/**
 * Implements ContactLogListener so contact-log results reach onContactLogSelected, which drives
 * the add button and the create-contact menu.
 */
public class DialpadFragment extends Fragment implements ContactLogListener {
    /**
     * Set in onCreateView and cleared in onDestroyView, so every handler that touches it must run
     * while the view exists.
     */
    private FragmentAndroidKeypadBinding binding;
    /**
     * Event id for the SIM chooser shown when a number arrives with the intent; its answer goes to
     * onEventResult.
     */
    private String dialEventId;
    /**
     * Event id for the SIM chooser opened by the call button; both ids route their result to the
     * same onEventResult.
     */
    private String lookupEventId;

    /**
     * Last formatted number, mirrored into dialerViewModel; it starts empty so the isEmpty checks
     * hold before any input, and calls, SMS and contact actions all read it.
     */
    private String enteredNumber = "";
    private String countryIso;
    private DialerViewModel dialerViewModel;
    /**
     * Set from the start_from_callactivity intent extra; when true the host activity finishes
     * after a call is placed.
     */
    private boolean fromCallActivity;
    /**
     * Runs the bounce-in and fade animations for the clear and add buttons; it is created in
     * onViewCreated, so setAddVisible and setClearVisible need that to have run.
     */
    private AnimationHelper fadeHelper;

    /**
     * Places a call to enteredNumber through the account at index in CallLogRepository's list:
     * index 0 for a single account, the chooser's pick otherwise. Nothing happens when the number
     * is empty or no accounts are listed.
     */
    private void dialContactAt(int index) {
        List<PhoneAccountItem> phoneAccounts = CallLogRepository.getPhoneAccounts(requireContext());
        if (!enteredNumber.equals("")) {
            if (phoneAccounts.size() > 0) {
                PhoneAccountItem phoneAccountItem = phoneAccounts.get(index);
                CallLogRepository.placeCall(requireContext(), phoneAccountItem, enteredNumber);
            }
        }
    }

    /**
     * Text-change handler for the edit field. The visibility and suggestion steps at the end use
     * the raw text parameter, while the view model gets the formatted enteredNumber.
     */
    private void onNumberChanged(String number) {
        // Remembers whether the user typed the plus, so only a plus that formatting introduced is
        // rewritten below.
        boolean orig = number.startsWith("+");

        String formatted = ContactNumberUtils.formatNumber(number, countryIso);

        // A "+" added by formatting is shown as the 00 prefix
        if (!orig && formatted.startsWith("+")) {
            // For example, if formatting returns "+1 555 0100" for digits typed without a plus,
            // substring(1) drops the plus and the field shows "00 1 555 0100".
            formatted = "00 " + formatted.substring(1);
        }

        // Writes back only when the formatted text differs from the stored one, compared ignoring
        // case, so the field is not reset with identical text.
        if (enteredNumber != null && !enteredNumber.equalsIgnoreCase(formatted)) {
            enteredNumber = formatted;
            setNumberText(formatted);
        }
        // Runs on every change, even when nothing was rewritten, so the view model keeps the
        // current number that onViewCreated reads back when the view is recreated.
        dialerViewModel.setNumber(enteredNumber);

        // isNumberEditable returns true, so this block runs on every change; clearing the field
        // hides both buttons and refilters with an empty constraint.
        if (isNumberEditable()) {
            setClearVisible(!number.isEmpty());
            setAddVisible(!number.isEmpty());
            updateSuggestions(number);
        }
    }

    /**
     * Each press gives haptic feedback and plays the key's tone before the key code is sent to the
     * edit field, which types the character.
     */
    private void onKeyClick(View view) {
        DialpadKey key = (DialpadKey) view;
        int keyCode = key.getKeyCode();

        vibrate();
        playTone(keyCode);
        sendKeyEvent(keyCode);
    }

    /**
     * A long press on 1 calls openCallScreen and one on 0 types a plus. The method returns true
     * for every key, so each long press is consumed and the short-press handler does not also
     * fire.
     */
    private boolean onKeyLongClick(View view) {
        boolean handled = true;

        DialpadKey key = (DialpadKey) view;
        int keyCode = key.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
                if (isNumberEditable()) {
                    openCallScreen();
                }
                handled = isNumberEditable();
                break;

            case KeyEvent.KEYCODE_0:
                // Long press on 0 types a plus sign
                vibrate();
                playTone(KeyEvent.KEYCODE_PLUS);
                sendKeyEvent(KeyEvent.KEYCODE_PLUS);
                break;

            default:
                break;
        }

        return handled;
    }

    /**
     * Creates the fragment with an empty arguments bundle.
     */
    public static DialpadFragment newInstance() {
        DialpadFragment fragment = new DialpadFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Receives the SIM chooser's answer for either event id; a negative index is treated as no
     * selection and dials nothing. After a call from a valid choice, a screen opened from the call
     * activity closes.
     */
    private void onEventResult(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        int choose = NbbEvent2.getInt(bundle);
        if (choose >= 0) {
            dialContactAt(choose);
            if (fromCallActivity) {
                requireActivity().finish();
            }
        }
    }

    /**
     * Reached by a long press on 1; the voicemail call needs a BaseActivity, so any other host
     * activity is ignored.
     */
    public void openCallScreen() {
        if (requireActivity() instanceof BaseActivity) {
            CallLogRepository.callVoicemail(((BaseActivity) requireActivity()));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned root to
        // container itself.
        binding = FragmentAndroidKeypadBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding and view model stops views being held past the view lifecycle;
        // handlers using them must not run after this point.
        binding = null;
        dialerViewModel = null;
    }

    /**
     * Wires the view in order: country code for formatting, the suggestion child, buttons, the
     * text listener, the number restored from the view model, any intent number, then the keys and
     * menu rows.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        TelephonyManager telMan = (TelephonyManager) requireContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The network ISO code comes in lower case, e.g. "de", so it is upper-cased to "DE" for
        // formatNumber; a null code becomes an empty string.
        countryIso = telMan.getNetworkCountryIso();
        if (countryIso != null) {
            countryIso = countryIso.toUpperCase();
        } else {
            countryIso = "";
        }
        fadeHelper = new AnimationHelper(requireContext());
        // commitNow adds the suggestion child synchronously under the tag that updateSuggestions
        // looks up, so it can be found as soon as the first text change arrives.
        getChildFragmentManager().beginTransaction().replace(binding.dialPadSuggestionsContainer.getId(), SuggestionFragment.newInstance(), "SuggestionContactFragment").commitNow();
        binding.dialPadAddContactButton.setOnClickListener(this::onAddClick);
        binding.dialPadCallButton.setVisibility(View.VISIBLE);
        binding.dialPadCallButton.setOnClickListener(this::onRecentClick);
        binding.dialPadDeleteButton.setOnClickListener(this::onDeleteClick);
        // Long press on delete clears the whole number.
        binding.dialPadDeleteButton.setOnLongClickListener(this::onClearLongClick);

        if (requireActivity().getIntent().getBooleanExtra("start_from_callactivity", false)) {
            fromCallActivity = true;
        }

        binding.dialPadEditText.setClickable(true);
        binding.dialPadEditText.setCursorVisible(true);
        binding.dialPadEditText.setLongClickable(true);
        binding.dialPadEditText.setFocusableInTouchMode(true);
        // onNumberChanged writes to dialerViewModel, which is assigned on the next line, so the
        // first setText must come after that assignment.
        binding.dialPadEditText.setOnTextChangedListener(this::onNumberChanged);
        dialerViewModel = new ViewModelProvider(requireActivity()).get(DialerViewModel.class);
        // get entered number from ViewModel
        enteredNumber = dialerViewModel.getNumber();
        binding.dialPadEditText.setText(enteredNumber);
        // A number passed by the launching intent replaces the restored one.
        String number = requireActivity().getIntent().getStringExtra("number");
        if (number != null && !number.equals("")) {
            // Without phone-state permission the SIM chooser is skipped and only the number is
            // shown.
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                    && CallLogRepository.hasMultipleSimAccounts(requireContext())) {
                // The chooser is registered before the field is filled, and its answer goes to
                // onEventResult, which dials enteredNumber.
                dialEventId = NbbEvent2.newEventId();
                NbbEvent2.getInstance().getEvent(dialEventId).observe(getViewLifecycleOwner(), this::onEventResult);
                ChooseSimDialogFragment.showWhenActive(getChildFragmentManager(), getViewLifecycleOwner(), requireContext(), dialEventId);
            }
            // Filled whether or not the chooser was shown, so with one SIM or without phone-state
            // permission the number waits for the call button.
            binding.dialPadEditText.setText(number);
        }
        // One click handler and one long-click handler serve all twelve keys; each key supplies
        // its own key code.
        View.OnClickListener keyOnClickListener = this::onKeyClick;
        View.OnLongClickListener keyOnLongClickListener = this::onKeyLongClick;
        binding.key0.setOnClickListener(keyOnClickListener);
        binding.key1.setOnClickListener(keyOnClickListener);
        binding.key2.setOnClickListener(keyOnClickListener);
        binding.key3.setOnClickListener(keyOnClickListener);
        binding.key4.setOnClickListener(keyOnClickListener);
        binding.key5.setOnClickListener(keyOnClickListener);
        binding.key6.setOnClickListener(keyOnClickListener);
        binding.key7.setOnClickListener(keyOnClickListener);
        binding.key8.setOnClickListener(keyOnClickListener);
        binding.key9.setOnClickListener(keyOnClickListener);
        binding.keyHex.setOnClickListener(keyOnClickListener);
        binding.keyStar.setOnClickListener(keyOnClickListener);
        binding.key0.setOnLongClickListener(keyOnLongClickListener);
        binding.key1.setOnLongClickListener(keyOnLongClickListener);
        binding.key2.setOnLongClickListener(keyOnLongClickListener);
        binding.key3.setOnLongClickListener(keyOnLongClickListener);
        binding.key4.setOnLongClickListener(keyOnLongClickListener);
        binding.key5.setOnLongClickListener(keyOnLongClickListener);
        binding.key6.setOnLongClickListener(keyOnLongClickListener);
        binding.key7.setOnLongClickListener(keyOnLongClickListener);
        binding.key8.setOnLongClickListener(keyOnLongClickListener);
        binding.key9.setOnLongClickListener(keyOnLongClickListener);
        binding.keyHex.setOnLongClickListener(keyOnLongClickListener);
        binding.keyStar.setOnLongClickListener(keyOnLongClickListener);
        // These rows belong to the create-contact menu that onContactLogSelected shows when no
        // contact is listed; each acts on enteredNumber.
        binding.linAddNewContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewContact();
            }
        });
        binding.linAddToExisting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToExistingContact();
            }
        });
        binding.linSendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NbbContactUtils.smsNumber(requireContext(), enteredNumber);
            }
        });
    }

    /**
     * Both contact actions need a number; with an empty field they only show the enter-number
     * error.
     */
    public void addNewContact() {
        if (!enteredNumber.isEmpty()) {
            NbbContactUtils.addContact(requireContext(), enteredNumber);
        } else {
            showErrorToast(R.string.error_enter_number);
        }
    }

    public void addToExistingContact() {
        if (!enteredNumber.isEmpty()) {
            NbbContactUtils.addToExistingContact(requireContext(), enteredNumber);
        } else {
            showErrorToast(R.string.error_enter_number);
        }
    }

    /**
     * Call button action. With an empty field it fills in RecentManager's last outgoing number, or
     * shows the error if there is none. Otherwise several SIM accounts open the chooser and the
     * call happens in onEventResult, while a single account is dialled at index 0 at once.
     */
    @SuppressLint("MissingPermission")
    public void fillLastCalledNumber() {
        if (enteredNumber.isEmpty()) {
            String number = RecentManager.getInstance(requireContext()).getLastOutgoingNumber();
            if (number != null && !number.isEmpty()) {
                // This only fills the field; a second press on the call button places the call.
                setNumberText(number);
            } else {
                showErrorToast(R.string.error_enter_number);
            }
        } else {
            if (CallLogRepository.hasMultipleSimAccounts(requireContext())) {
                lookupEventId = NbbEvent2.newEventId();
                NbbEvent2.getInstance().getEvent(lookupEventId).observe(getViewLifecycleOwner(), this::onEventResult);
                ChooseSimDialogFragment.showWhenActive(getChildFragmentManager(), getViewLifecycleOwner(), requireContext(), lookupEventId);
            } else {
                dialContactAt(0);
                // Mirrors onEventResult: a screen opened from the call activity closes once the
                // call is placed.
                if (fromCallActivity) {
                    requireActivity().finish();
                }
            }

        }
    }

    private void onAddClick(View view) {
        addNewContact();
    }

    private void onRecentClick(View view) {
        fillLastCalledNumber();
    }

    private void onDeleteClick(View view) {
        deleteLastDigit();
    }

    /**
     * Returning true consumes the long press so the single-delete click does not also run.
     */
    private boolean onClearLongClick(View view) {
        setNumberText("");
        return true;
    }

    public boolean isAddVisible() {
        return binding.dialPadAddContactButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Animates only on a real change, so repeated calls with the same value do not restart the
     * bounce or the fade.
     */
    public void setAddVisible(boolean value) {
        if (value && !isAddVisible()) {
            fadeHelper.showBounceIn(binding.dialPadAddContactButton);
        } else if (!value && isAddVisible()) {
            fadeHelper.fadeToggle(binding.dialPadAddContactButton, false);
        }
    }

    public boolean isClearVisible() {
        return binding.dialPadDeleteButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Sends a synthetic DEL key-down so the field deletes the way a hardware backspace would.
     */
    public void deleteLastDigit() {
        binding.dialPadEditText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }


    public boolean isNumberEditable() {
        return true;
    }

    public void sendKeyEvent(int keyCode) {
        binding.dialPadEditText.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    public void playTone(int keyCode) {
        FeedbackUtils.playTone(requireContext(), keyCode);
    }

    public void setNumberText(String number) {
        binding.dialPadEditText.setText(number);
    }

    public void showErrorToast(int id) {
        showToast(getString(id));
    }

    public void showToast(String message) {
        ToastMaker.makeText(requireContext(), message, Toast.LENGTH_SHORT).show();
    }

    public void vibrate() {
        FeedbackUtils.vibrate(requireContext(), 20L);
    }

    public void setClearVisible(boolean value) {
        if (value && !isClearVisible()) {
            fadeHelper.showBounceIn(binding.dialPadDeleteButton);
        } else if (!value && isClearVisible()) {
            fadeHelper.fadeToggle(binding.dialPadDeleteButton, false);
        }
    }

    /**
     * Returns the first stored phone number of any contact that ContactNumberUtils.isSameNumber
     * counts as equal to number. It returns null for an empty list, an empty number or no match,
     * and callers only test the result against null.
     */
    public String findMatchingName(ContactManager.ContactItem[] list, String number) {
        if (list.length != 0 && number.length() != 0) {
            // Check the numbers of all contact items against the given number.
            // If one matches, return that contact number.
            for (ContactManager.ContactItem item : list) {
                for (String numberToCheck : item.getPhoneNumbers()) {
                    if (ContactNumberUtils.isSameNumber(number, numberToCheck)) {
                        return numberToCheck;
                    }
                }
            }
        }

        // If nothing found, return null
        return null;
    }

    /**
     * Passes the raw constraint to the child found by its tag; if that child is absent, no
     * filtering happens.
     */
    public void updateSuggestions(String constraint) {
        SuggestionFragment suggestionFragment = (SuggestionFragment) getChildFragmentManager().findFragmentByTag("SuggestionContactFragment");
        if (suggestionFragment != null) {
            suggestionFragment.filterContacts(constraint);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onContactLogSelected(ContactSectionBundler item) {
        ContactManager.ContactItem[] contactItems = item.getContacts();
        if(contactItems.length == 0 && enteredNumber.length() > 1){
            binding.linBottomCreateContactMenu.setVisibility(View.VISIBLE);
        }else{
            binding.linBottomCreateContactMenu.setVisibility(View.GONE);
        }
        // Nothing to match against an empty number
        if (enteredNumber.isEmpty()) {
            return;
        }
        String match = findMatchingName(contactItems, enteredNumber);
        setAddVisible(match == null);
    }

}
