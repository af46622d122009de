/*
 * Opens a contact sheet at most once per FragmentManager, loads the contact by id when the dialog
 * is built, fills the header and a de-duplicated number list, wires each action button and puts
 * the contact's email list in a child fragment. Calls go through onCallClick: with several SIM
 * accounts it opens ChooseSimDialogFragment on a fresh event id, observes that event and calls on
 * the chosen slot in onSimChosen; otherwise it calls on slot 0. Any action that succeeds sets
 * resultCode to RESULT_OK, which onDismiss posts under eventId.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.PhoneAccountsFragmentBinding;
import app.permission.PermissionUtils;
import app.util2.RandomPaletteColors;
import app.util2.TextHelper;

import calling.CallLogRepository;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.ContactNumberUtils;
import com.dalberex.iosdialer.contactlog.PhoneAccountBundler;
import com.dalberex.iosdialer.contactlog.PhoneAccountItem;
import com.dralevo.contactlog.contacts.Contact;
import com.dralevo.contactlog.contacts.NbbContactUtils;
import com.dralevo.contactlog.contacts.PhoneAccount;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;
import com.github.abdularis.civ.AvatarImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import emailaccounts.EmailAccountFragment;

import toast.ToastMaker;

import java.util.List;

/**
 * Bottom sheet for one contact: its name, photo, numbers and emails, with call, message, edit,
 * open, favourite, delete and call-theme actions. Reports under eventId when dismissed:
 * Activity.RESULT_OK once an action ran, else Activity.RESULT_CANCELED.
 */
public class ContactBottomDialogFragment extends BottomSheetDialogFragment {
    private static final String TAG = "ContactBottomDialogFragment";
    /**
     * Named rather than referenced, so the sheet does not wait on the theme screens to build.
     */
    private static final String CALL_THEME_PICKER =
            "com.dalberex.iosdialer.appui.contactspecificpreference.CallThemePickerActivity";

    /**
     * Becomes RESULT_OK once any action succeeds and is never set back, so a later cancel still
     * reports OK.
     */
    private int resultCode = Activity.RESULT_CANCELED;
    private String eventId = "";
    /**
     * -1 stands for no id given in the arguments.
     */
    private long contactId = -1;
    private Contact contact = Contact.UNKNOWN;
    /**
     * Holds the number to dial while the SIM chooser is open; callNumber reads it when the answer
     * comes back.
     */
    private String selectedNumber = "";
    /**
     * A fresh id for each call attempt that needs a SIM choice, so each attempt observes its own
     * answer.
     */
    private String pendingEventId;

    /**
     * Opens the sheet once owner is started, unless one is already attached to fm.
     */
    public static void showWhenActive(FragmentManager fm, LifecycleOwner owner, String eventId, long contactId) {
        NbbUtils.runWhenActive(owner, () -> showDialog(fm, eventId, contactId));
    }

    private static void showDialog(FragmentManager fm, String eventId, long contactId) {
        // showNow commits at once, so a second request right after this one already finds the tag
        // and is only logged.
        if (fm.findFragmentByTag(TAG) == null) {
            Bundle args = new Bundle();
            args.putString("event_id", eventId);
            args.putLong("contact_id", contactId);

            ContactBottomDialogFragment f = new ContactBottomDialogFragment();
            f.setArguments(args);
            f.setCancelable(true);
            f.showNow(fm, TAG);
        } else {
            NbbLog.i("ContactBottomDialogFragment Fragment is already existing!");
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            eventId = args.getString("event_id");
            contactId = args.getLong("contact_id", -1);
        }
        // Loaded before any view is filled, since every field below reads contact.
        contact = ContactManager.getInstance(requireContext()).loadContactDetails(contactId);

        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        dialog.setContentView(R.layout.fragment_contact_bottom_dialog);
        // Opens fully expanded rather than at the peek height.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        View root = dialog.findViewById(R.id.contact_dialog_container);
        ImageView imgClose = root.findViewById(R.id.imgClose);
        AvatarImageView contactImage = root.findViewById(R.id.contact_image);
        AppCompatTextView contactName = root.findViewById(R.id.contact_text_name);
        MaterialButton btnCall = root.findViewById(R.id.btnCall);
        MaterialButton btnSms = root.findViewById(R.id.btn_sent_sms);
        MaterialButton btnEdit = root.findViewById(R.id.btnEditContact);
        MaterialButton btnOpen = root.findViewById(R.id.btnOpenContact);
        MaterialButton btnFavourite = root.findViewById(R.id.btnFavourite);
        MaterialButton btnTheme = root.findViewById(R.id.btnContactTheme);
        MaterialButton btnDelete = root.findViewById(R.id.btnDeleteContact);
        FrameLayout phoneContainer = root.findViewById(R.id.phoneAccountsContainer);

        contactName.setText(contact.getName());
        // A non-empty photo URI shows the image; otherwise the avatar shows the name's first
        // letter on a palette colour chosen from the hash of the contact id.
        if (contact.getPhotoUri() != null && !contact.getPhotoUri().isEmpty()) {
            contactImage.setImageURI(Uri.parse(contact.getPhotoUri()));
            contactImage.setState(AvatarImageView.SHOW_IMAGE);
        } else {
            contactImage.setAvatarBackgroundColor(
                    RandomPaletteColors.randomPaletteColor(Long.valueOf(contact.getId()).hashCode(), true));
            contactImage.setText(TextHelper.firstLetter(contact.getName()));
            contactImage.setState(AvatarImageView.SHOW_INITIAL);
        }
        // The label follows the starred state loaded above; onFavouriteClick flips that same
        // state.
        btnFavourite.setText(contact.getIsStarred()
                ? R.string.contact_action_remove_favourite
                : R.string.contact_action_add_favourite);

        bindPhoneAccounts(phoneContainer);

        imgClose.setOnClickListener(v -> dismissAllowingStateLoss());
        // The call button dials the first number as stored on the contact, not the de-duplicated
        // list, and goes through the same SIM choice as a row tap.
        btnCall.setOnClickListener(v -> onCallClick(firstNumber()));
        btnSms.setOnClickListener(this::onSmsClick);
        btnEdit.setOnClickListener(this::onEditClick);
        btnOpen.setOnClickListener(this::onOpenClick);
        btnFavourite.setOnClickListener(this::onFavouriteClick);
        btnTheme.setOnClickListener(this::onThemeClick);
        btnDelete.setOnClickListener(this::onDeleteClick);

        // The email list lives in the sheet's own container, so it goes with the sheet.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.emailAccountsContainer, EmailAccountFragment.newInstance(contactId))
                .commitNow();

        setCancelable(true);
        return dialog;
    }

    /**
     * Lists the contact's numbers, duplicates dropped, each under its type; a tap calls it.
     */
    private void bindPhoneAccounts(ViewGroup container) {
        // Attached to the container straight away, since the third argument is true.
        PhoneAccountsFragmentBinding phones =
                PhoneAccountsFragmentBinding.inflate(getLayoutInflater(), container, true);
        PhoneAccount[] accounts = new PhoneAccountBundler(contact.getPhoneAccounts())
                .buildBundle(requireContext(), true).getItems();
        phones.itemsEmptyText.setText(getString(R.string.no_number));
        // The no-number text shows only when the list is empty.
        phones.itemsEmptyText.setVisibility(accounts.length > 0 ? View.GONE : View.VISIBLE);
        phones.itemsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        phones.itemsRecyclerView.setAdapter(new PhoneAdapter(accounts));
    }

    private String firstNumber() {
        PhoneAccount[] accounts = contact.getPhoneAccounts();
        // An empty string stands for no number; both onCallClick and onSmsClick check for it and
        // show a toast.
        return accounts.length > 0 ? accounts[0].getNumber() : "";
    }

    /**
     * With more than one SIM the call waits for the chooser's answer; otherwise it goes out on the
     * first account.
     */
    private void onCallClick(String number) {
        if (number.isEmpty()) {
            ToastMaker.create(requireContext(), getString(R.string.no_number), Toast.LENGTH_SHORT).show();
            return;
        }
        selectedNumber = number;
        // Example: with two SIM accounts a new event id is made, this fragment observes it, and
        // the chooser's answer arrives in onSimChosen; with one or none, slot 0 is tried directly.
        if (CallLogRepository.hasMultipleSimAccounts(requireContext())) {
            pendingEventId = NbbEvent2.newEventId();
            NbbEvent2.getInstance().getEvent(pendingEventId).observe(this, this::onSimChosen);
            // The chooser is a child of this sheet and is shown once the sheet is active.
            ChooseSimDialogFragment.showWhenActive(getChildFragmentManager(), this, requireContext(), pendingEventId);
        } else {
            callNumber(0);
        }
    }

    private void onSimChosen(Bundle b) {
        // An event with no bundle carries no choice and is ignored.
        if (b == null) return;
        int which = NbbEvent2.getInt(b);
        // A cancelled chooser posts -1 and places no call; index 1 calls on the second account of
        // getPhoneAccounts.
        if (which >= 0) callNumber(which);
    }

    private void callNumber(int simSlotIndex) {
        List<PhoneAccountItem> simList = CallLogRepository.getPhoneAccounts(requireContext());
        // An index past the end of the current account list, or a blank number, places no call and
        // leaves resultCode as it was. The sheet stays open after a call.
        if (!selectedNumber.isEmpty() && simList.size() > simSlotIndex) {
            CallLogRepository.placeCall(requireContext(), simList.get(simSlotIndex), selectedNumber);
            resultCode = Activity.RESULT_OK;
        }
    }

    private void onSmsClick(View v) {
        String number = firstNumber();
        if (number.isEmpty()) {
            ToastMaker.create(requireContext(), getString(R.string.no_number), Toast.LENGTH_SHORT).show();
            return;
        }
        // Texts the first stored number; like a call, this leaves the sheet open.
        NbbContactUtils.smsNumber(requireContext(), number);
        resultCode = Activity.RESULT_OK;
    }

    private void onEditClick(View v) {
        NbbContactUtils.editContact(requireContext(), contactId);
        resultCode = Activity.RESULT_OK;
        dismissAllowingStateLoss();
    }

    private void onOpenClick(View v) {
        NbbContactUtils.openContact(requireContext(), contactId);
        resultCode = Activity.RESULT_OK;
        dismissAllowingStateLoss();
    }

    private void onFavouriteClick(View v) {
        // Writes the opposite of the starred state loaded when the sheet was built.
        ContactNumberUtils.setStarred(requireActivity(), contactId, !contact.getIsStarred());
        resultCode = Activity.RESULT_OK;
        dismissAllowingStateLoss();
    }

    /**
     * Opens the theme gallery for this contact alone; the picker saves the choice.
     */
    private void onThemeClick(View v) {
        // The activity is resolved by class name within this app's package, with the contact
        // passed as a ContactSpecificPref extra under arg_csp.
        Intent intent = new Intent().setClassName(requireContext(), CALL_THEME_PICKER);
        intent.putExtra("arg_csp", new ContactSpecificPref(contactId, ""));
        startActivity(intent);
        resultCode = Activity.RESULT_OK;
        dismissAllowingStateLoss();
    }

    private void onDeleteClick(View v) {
        // Deletion waits for a confirm dialog, whose answer comes back in onDeleteConfirmed.
        PermissionUtils.showConfirmDialog(requireContext(), R.string.contact_delete_confirm,
                this::onDeleteConfirmed);
    }

    /**
     * The answer can come after the sheet is gone, so it checks it is still attached.
     */
    private void onDeleteConfirmed(boolean confirmed) {
        // A no answer leaves the sheet open and resultCode unchanged.
        if (!isAdded() || !confirmed) return;
        ContactNumberUtils.deleteContact(requireActivity(), contactId);
        ToastMaker.create(requireContext(), getString(R.string.contact_deleted), Toast.LENGTH_SHORT).show();
        resultCode = Activity.RESULT_OK;
        dismissAllowingStateLoss();
    }

    /**
     * Always reports, so whoever waits on eventId is never left hanging.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // resultCode here is whatever the last action left, RESULT_CANCELED when none ran.
        NbbEvent2.getInstance().setEvent(eventId, resultCode);
    }

    /**
     * Backs the number list with the de-duplicated accounts from bindPhoneAccounts; each row dials
     * through onCallClick, so it takes the same SIM-choice path as the call button.
     */
    private class PhoneAdapter extends RecyclerView.Adapter<PhoneViewHolder> {
        private final PhoneAccount[] accounts;

        PhoneAdapter(PhoneAccount[] accounts) {
            this.accounts = accounts;
        }

        @NonNull
        @Override
        public PhoneViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PhoneViewHolder(getLayoutInflater().inflate(R.layout.row_item_phone_account, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PhoneViewHolder holder, int position) {
            PhoneAccount account = accounts[position];
            // The type goes in the row's header view and the number in its title view.
            holder.typeText.setText(account.getType());
            holder.numberText.setText(account.getNumber());
            // The listener captures this row's account, so rebinding a recycled holder replaces it
            // with the new row's number.
            holder.itemView.setOnClickListener(v -> onCallClick(account.getNumber()));
        }

        @Override
        public int getItemCount() {
            return accounts.length;
        }
    }

    private static class PhoneViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView typeText;
        private final AppCompatTextView numberText;

        PhoneViewHolder(View itemView) {
            super(itemView);
            typeText = itemView.findViewById(R.id.txtHeader);
            numberText = itemView.findViewById(R.id.txtTitle);
        }
    }
}
