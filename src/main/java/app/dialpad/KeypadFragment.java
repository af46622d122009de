/*
 * Runs a keypad screen. Twelve DialpadKey views send key events into an edit field, and its text
 * listener formats the number, stores it in number and in an activity-scoped DialerViewModel,
 * toggles the delete and add buttons and pushes the text to the shared ContactManager. Dial-pad
 * results observed from that manager show the first matching contact and a count of further
 * matches that opens SuggestionDialog, and they decide whether the add button stays. When the
 * field is empty, the call button fills in the last outgoing number; otherwise it dials, asking
 * for a SIM through ChooseSimDialogFragment when several accounts exist. The layout is tightened
 * on small screens.
 */
package app.dialpad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import calling.CallLogRepository;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.appui.widgets.DialpadKey;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.ContactNumberUtils;
import com.dalberex.iosdialer.contactlog.PhoneAccountItem;
import com.dalberex.iosdialer.contactlog.RecentManager;
import com.dralevo.contactlog.contacts.NbbContactUtils;
import com.dralevo.util.NbbEvent2;

import app.databinding.IosKeypadBinding;

import app.dialogs.ChooseSimDialogFragment;
import app.dialogs.SuggestionDialog;

import feedback.FeedbackUtils;

import java.util.List;

import toast.ToastMaker;

import app.util2.SystemUtils;

import viewmodel.DialerViewModel;

public class KeypadFragment extends Fragment {
    private IosKeypadBinding binding;
    /**
     * Obtained in onCreate, before onViewCreated observes its results and before onNumberChanged
     * and onResume pass it the typed number.
     */
    private ContactManager contactManager;
    private String countryIso;
    /**
     * Event id for the SIM chooser opened by the call button; its answer goes to onEventResult.
     */
    private String eventId;
    /**
     * Event id handed to SuggestionDialog each time it is opened.
     */
    private String suggestEventId;

    /**
     * Formatted current number; it starts empty so the isEmpty checks hold before input.
     * Parameters of the same name shadow it in onNumberChanged and setNumberText, hence the this.
     * prefix there.
     */
    private String number = "";
    private DialerViewModel viewModel;

    /**
     * Places a call to number through the account at index choose in CallLogRepository's list;
     * nothing happens when the number is empty or no accounts are listed.
     */
    private void dialContactAt(int choose) {
        List<PhoneAccountItem> phoneAccounts = CallLogRepository.getPhoneAccounts(requireContext());
        if (!number.equals("")) {
            if (phoneAccounts.size() > 0) {
                PhoneAccountItem phoneAccountItem = phoneAccounts.get(choose);
                CallLogRepository.placeCall(requireContext(), phoneAccountItem, number);
            }
        }
    }

    /**
     * Each change also pushes the formatted number to contactManager, which feeds the observed
     * suggestion results. Button visibility follows the raw text parameter, while the view model
     * and contact manager get this.number.
     */
    private void onNumberChanged(String number) {
        // Only a plus that formatting adds is rewritten; a typed one stays.
        boolean orig = number.startsWith("+");

        String formatted = ContactNumberUtils.formatNumber(number, countryIso);

        // A "+" added by formatting is shown as the 00 prefix
        if (!orig && formatted.startsWith("+")) {
            // For example, a formatted "+1 555 0100" from digits typed without a plus is shown as
            // "00 1 555 0100".
            formatted = "00 " + formatted.substring(1);
        }

        // Writes back only when the formatted text differs, ignoring case, so identical text is
        // not set again.
        if (this.number != null && !this.number.equalsIgnoreCase(formatted)) {
            this.number = formatted;
            setNumberText(formatted);
        }
        viewModel.setNumber(this.number);
        setClearButtonVisible(!number.isEmpty());
        setAddButtonVisible(!number.isEmpty());
        contactManager.setDialPadInput(this.number);
    }

    private void onKeyClick(View view) {
        DialpadKey key = (DialpadKey) view;
        int keyCode = key.getKeyCode();

        vibrate();
        playTone(keyCode);
        sendKeyEvent(keyCode);
    }

    /**
     * Returns true for every key, so each long press is consumed and no click follows; only 1 and
     * 0 act.
     */
    private boolean onKeyLongClick(View view) {
        boolean handled = true;

        DialpadKey key = (DialpadKey) view;
        int keyCode = key.getKeyCode();

        switch (keyCode) {
            case KeyEvent.KEYCODE_1:
                openCallScreen();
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
     * Opens the suggestion dialog for the current formatted number under a fresh event id; reached
     * by tapping the match-count text.
     */
    private void openContactSuggestions(View view) {
        suggestEventId = NbbEvent2.newEventId();
        SuggestionDialog.show(getChildFragmentManager(), suggestEventId, this.number);
    }

    /**
     * Maps the three popup entries to creating a contact, adding to an existing one and sending an
     * SMS, all with the current number. Returning false reports the item as not consumed.
     */
    private boolean onMenuItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.create_new_contact) {
            addNewContact();
        } else if (item.getItemId() == R.id.add_to_existing) {
            addToExistingContact();
        } else if (item.getItemId() == R.id.sent_message) {
            NbbContactUtils.smsNumber(requireContext(), this.number);
        }
        return false;
    }

    public static KeypadFragment newInstance() {
        KeypadFragment fragment = new KeypadFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    /**
     * Receives the SIM chooser's answer; a negative index dials nothing, and the host activity is
     * never finished here.
     */
    private void onEventResult(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        int choose = NbbEvent2.getInt(bundle);
        if (choose >= 0) {
            dialContactAt(choose);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        contactManager = ContactManager.getInstance(requireContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned root to
        // container itself.
        binding = IosKeypadBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The text listener is cleared while the binding still exists; after that, the binding and
        // view model are dropped so views are not held past the view lifecycle.
        binding.keypadEditText.clearTextWatcher();
        binding = null;
        viewModel = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes the field's current text to contactManager again on resume, so the observed
        // results match what is shown.
        CharSequence editable = binding.keypadEditText.getText();
        if (editable != null) {
            String text = editable.toString();
            contactManager.setDialPadInput(text);
        }
    }

    /**
     * Shows the create-contact popup anchored to the tapped view; setting the listener right after
     * show() still catches every selection, because item clicks arrive later on the main thread.
     */
    private void showContactMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(requireContext(), view);
        popupMenu.getMenuInflater().inflate(R.menu.keypad_create_contact_menu, popupMenu.getMenu());
        popupMenu.show();
        popupMenu.setOnMenuItemClickListener(this::onMenuItemSelected);
    }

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
        // The top guideline sits at 22% of the height on small screens and at 28% otherwise.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) binding.guidelineTop.getLayoutParams();
        if (SystemUtils.isSmallScreen(requireActivity())) {
            params.guidePercent = 0.22f;
            // Small screens also shrink the add text to 12sp and halve the bottom margins with int
            // truncation, e.g. 25 px becomes 12 px.
            binding.txtContactName2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            ConstraintLayout.LayoutParams addButtonParams = (ConstraintLayout.LayoutParams) binding.txtContactName2.getLayoutParams();
            addButtonParams.topMargin = 0;
            addButtonParams.bottomMargin = (int) (addButtonParams.bottomMargin * 0.5);
            binding.txtContactName2.setLayoutParams(addButtonParams);
            ConstraintLayout.LayoutParams isClearButtonParams = (ConstraintLayout.LayoutParams) binding.btnCall.getLayoutParams();
            isClearButtonParams.bottomMargin = (int) (isClearButtonParams.bottomMargin * 0.5);
            binding.btnCall.setLayoutParams(isClearButtonParams);
        } else {
            params.guidePercent = 0.28f;
        }
        // Reassigning the edited params makes the guideline lay out again at its new percent.
        binding.guidelineTop.setLayoutParams(params);

        // Runs whenever the dial-pad results change, for as long as the view lives.
        contactManager.getDialPadResults().observe(getViewLifecycleOwner(), new Observer<List<ContactManager.ContactItem>>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onChanged(List<ContactManager.ContactItem> contactItems) {
                // clear always
                binding.txtContactName.setVisibility(View.GONE);
                binding.txtSuggestionCounts.setVisibility(View.GONE);

                // With an empty number both labels stay hidden, and the add button is left as
                // onNumberChanged set it.
                if (number.isEmpty()) {
                    return;
                }
                if (contactItems != null && !contactItems.isEmpty()) {
                    // The add button stays only if no result holds a number equal to the typed
                    // one.
                    String match = findMatchingName(contactItems, number);
                    setAddButtonVisible(match == null);
                    binding.txtSuggestionCounts.setVisibility(View.VISIBLE);
                    binding.txtContactName.setVisibility(View.VISIBLE);
                    binding.txtContactName.setText(contactItems.get(0).displayName);

                    // Counts the results beyond the one named. For example, three results show the
                    // first name and format suggestion_more with 2, while a single result shows
                    // suggestion_view.
                    int remaining = contactItems.size() - 1;
                    if (remaining > 0) {
                        binding.txtSuggestionCounts.setText(getString(R.string.suggestion_more, remaining));
                    } else {
                        binding.txtSuggestionCounts.setText(R.string.suggestion_view);
                    }
                }
            }
        });

        binding.keypadEditText.setClickable(true);
        binding.keypadEditText.setCursorVisible(true);
        binding.keypadEditText.setLongClickable(true);
        binding.keypadEditText.setFocusableInTouchMode(true);
        // onNumberChanged writes to viewModel, which is assigned on the next line, so the first
        // setText must come after that assignment.
        binding.keypadEditText.setOnTextChangedListener(this::onNumberChanged);
        viewModel = new ViewModelProvider(requireActivity()).get(DialerViewModel.class);
        // get entered number from ViewModel
        number = viewModel.getNumber();
        binding.keypadEditText.setText(number);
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
        // Tapping the add text opens the create-contact popup rather than adding a contact
        // directly.
        binding.txtContactName2.setOnClickListener(this::showContactMenu);
        binding.btnCall.setOnClickListener(this::onRecentClick);
        binding.dialPadDeleteButton.setOnClickListener(this::onDeleteClick);
        binding.dialPadDeleteButton.setOnLongClickListener(this::onClearLongClick);
        binding.txtSuggestionCounts.setOnClickListener(this::openContactSuggestions);
    }

    /**
     * Both contact actions need a number; with an empty one they only show the enter-number error
     * toast.
     */
    public void addNewContact() {
        if (!number.isEmpty()) {
            NbbContactUtils.addContact(requireContext(), this.number);
        } else {
            ToastMaker.makeText(requireContext(), getString(R.string.error_enter_number), Toast.LENGTH_SHORT).show();
        }
    }


    public void addToExistingContact() {
        if (!number.isEmpty()) {
            NbbContactUtils.addToExistingContact(requireContext(), this.number);
        } else {
            ToastMaker.makeText(requireContext(), getString(R.string.error_enter_number), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Call button action. With an empty field it fills in the last outgoing number, or shows the
     * error when there is none. Otherwise several SIM accounts open the chooser and the call
     * happens in onEventResult, while a single account is dialled at index 0 at once.
     */
    @SuppressLint("MissingPermission")
    public void fillLastCalledNumber() {
        if (number.isEmpty()) {
            RecentManager recentManager = RecentManager.getInstance(requireContext());
            String lastOutgoingNumber = recentManager.getLastOutgoingNumber();
            if (lastOutgoingNumber != null && !lastOutgoingNumber.isEmpty()) {
                // This only fills the field; a second press places the call.
                binding.keypadEditText.setText(lastOutgoingNumber);
            } else {
                ToastMaker.makeText(requireContext(), getString(R.string.error_enter_number), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (CallLogRepository.hasMultipleSimAccounts(requireContext())) {
                eventId = NbbEvent2.newEventId();
                NbbEvent2.getInstance().getEvent(eventId).observe(getViewLifecycleOwner(), this::onEventResult);
                ChooseSimDialogFragment.showWhenActive(getChildFragmentManager(), getViewLifecycleOwner(), requireContext(), eventId);
            } else {
                dialContactAt(0);
            }

        }
    }

    private void onRecentClick(View view) {
        fillLastCalledNumber();
    }

    private void onDeleteClick(View view) {
        deleteLastDigit();
    }

    /**
     * Returns true so the long press clears the field without also deleting a single character.
     */
    private boolean onClearLongClick(View view) {
        setNumberText("");
        return true;
    }

    /**
     * A plain visibility switch with no animation; GONE also removes the view from the layout.
     */
    public void setAddButtonVisible(boolean visible) {
        if (visible) {
            binding.txtContactName2.setVisibility(View.VISIBLE);
        } else {
            binding.txtContactName2.setVisibility(View.GONE);
        }
    }

    public void setClearButtonVisible(boolean visible) {
        if (visible) {
            binding.dialPadDeleteButton.setVisibility(View.VISIBLE);
        } else {
            binding.dialPadDeleteButton.setVisibility(View.GONE);
        }
    }

    public void deleteLastDigit() {
        binding.keypadEditText.onKeyDown(KeyEvent.KEYCODE_DEL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
    }

    /**
     * Casts the host to BaseActivity without a check, so this fragment expects to be hosted by
     * that activity type.
     */
    public void openCallScreen() {
        CallLogRepository.callVoicemail((BaseActivity) requireActivity());
    }

    public void sendKeyEvent(int keyCode) {
        binding.keypadEditText.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    public void playTone(int keyCode) {
        FeedbackUtils.playTone(requireContext(), keyCode);
    }

    public void setNumberText(String number) {
        binding.keypadEditText.setText(number);
    }

    public void vibrate() {
        // Every key press vibrates for the same fixed length of 20.
        FeedbackUtils.vibrate(requireContext(), 20);
    }

    /**
     * Returns the first contact phone number that isSameNumber matches against number, searching
     * contacts in list order. It returns null for an empty list, an empty number or no match.
     */
    public String findMatchingName(List<ContactManager.ContactItem> list, String number) {
        if (list.size() != 0 && number.length() != 0) {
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

}
