/*
 * Shows a bottom sheet for one call-log record that was passed in by id. From that sheet the user
 * can call, text, open or add a contact, or delete the record. The record is loaded in
 * onCreateDialog, which builds the header name and avatar, wires each button to its handler and
 * embeds the number's call history. When more than one SIM account exists, calling goes through a
 * SIM chooser that replies under a fresh event id. On dismiss, resultCode is published under the
 * caller's eventId.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;

import calling.CallLogRepository;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.contactlog.CallLogHelper;
import com.dalberex.iosdialer.contactlog.CallRecord;
import com.dalberex.iosdialer.contactlog.ContactNumberUtils;
import com.dalberex.iosdialer.contactlog.PhoneAccountItem;
import com.dalberex.iosdialer.contactlog.RecentManager;
import com.github.abdularis.civ.AvatarImageView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.dralevo.contactlog.contacts.NbbContactUtils;
import com.dralevo.contactlog.contacts.PhoneLookupAccount;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.PhoneLookupListener;

import toast.ToastMaker;

import java.util.List;

import app.permission.PermissionUtils;
import app.recents.RecentHistoryFragment;

import app.util2.RandomPaletteColors;
import app.util2.TextHelper;

public class RecentBottomDialogFragment extends BottomSheetDialogFragment {
    /**
     * Starts as RESULT_CANCELED and is reset to it by onCancel; onDismiss publishes whatever value
     * it holds.
     */
    private int resultCode = Activity.RESULT_CANCELED;

    private String eventId = "";
    /**
     * -1 marks a missing id; onCreateDialog refuses to build the sheet while it holds this value.
     */
    private long recentId = -1;

    private CallRecord recentItem;
    private PhoneLookupAccount lookupAccount;
    private String actionEventId;
    private boolean isContact;

    private String pendingEventId;
    /**
     * Filled by onCallClick and read by callNumber, possibly later once the SIM chooser replies,
     * so the number survives between the two calls.
     */
    private String selectedNumber = "";

    /**
     * Places the call through the account at simSlotIndex. Nothing happens if no number was
     * selected or the index is past the account list; for example, index 1 with one account does
     * nothing.
     */
    private void callNumber(int simSlotIndex) {
        List<PhoneAccountItem> simList = CallLogRepository.getPhoneAccounts(requireContext());
        if (!selectedNumber.equals("") && simList.size() > simSlotIndex) {
            CallLogRepository.placeCall(
                    requireContext(),
                    simList.get(simSlotIndex),
                    selectedNumber);
        }
    }

    private void onSmsClick(View v) {
        if (this.recentItem.getNumber() != null)
            NbbContactUtils.smsNumber(requireContext(), this.recentItem.getNumber());
    }

    /**
     * With several SIM accounts, the observer is registered on a new event id before the chooser
     * is shown, so the chooser's reply reaches onCallResult. With one account the call goes out on
     * account 0 directly.
     */
    private void onCallClick(View v) {
        if (this.recentItem.getNumber() != null) {
            selectedNumber = this.recentItem.getNumber();

            if (CallLogRepository.hasMultipleSimAccounts(requireContext())) {
                pendingEventId = NbbEvent2.newEventId();

                NbbEvent2.getInstance()
                        .getEvent(pendingEventId)
                        .observe(this, this::onCallResult);

                ChooseSimDialogFragment.showWhenActive(
                        getChildFragmentManager(),
                        this,
                        requireContext(),
                        pendingEventId);
            } else {
                callNumber(0);
            }
        } else
            ToastMaker.create(requireContext(), getString(R.string.no_number), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opening the contact sheet needs a lookup result with a real contact id; -1 means no contact,
     * and a toast is shown instead.
     */
    private void onContactClick(View v) {
        if (this.lookupAccount != null && (this.lookupAccount.getContactId() != -1))
            ContactBottomDialogFragment.showWhenActive(getChildFragmentManager(), this, this.actionEventId, this.lookupAccount.getContactId());
        else
            ToastMaker.create(requireContext(), getString(R.string.no_contact_associated), Toast.LENGTH_SHORT).show();
    }

    private void onAddContactClick(View v) {
        if (this.recentItem.getNumber() != null)
            NbbContactUtils.addContact(requireContext(), this.recentItem.getNumber());
    }

    /**
     * The confirm callback can arrive after the fragment is detached, when requireActivity and
     * requireContext would throw, so it returns early. A declined confirmation leaves the sheet
     * open.
     */
    private void onDeleteConfirmed(boolean confirmed) {
        if (!isAdded()) return;
        if (confirmed) {
            CallLogHelper.deleteCallLog(requireActivity(), this.recentItem.getId());
            ToastMaker.create(requireContext(), getString(R.string.recent_deleted_successfully), Toast.LENGTH_SHORT).show();
            dismissAllowingStateLoss();
        }
    }

    /**
     * Only the delete item is handled; it asks for confirmation before anything is removed.
     */
    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.delete_action_recent) {
            PermissionUtils.showConfirmDialog(
                    requireContext(),
                    R.string.common_nbb_delete_confirm_one_item,
                    delete -> onDeleteConfirmed(delete));
        }

        return false;
    }

    /**
     * A null bundle or a negative index means no SIM was picked, so no call is placed; otherwise
     * the index goes straight to callNumber.
     */
    private void onCallResult(Bundle b) {
        if (b == null)
            return;

        int which = NbbEvent2.getInt(b);
        if (which >= 0)
            callNumber(which);
    }

    private void showMenu(View view) {
        PopupMenu popup = new PopupMenu(requireContext(), view);
        popup.getMenuInflater().inflate(R.menu.recent_menu, popup.getMenu());
        popup.show();
        popup.setOnMenuItemClickListener(item -> onMenuItemClick(item));
    }

    /**
     * Looks up the tag first, so a second request while a sheet is attached is only logged and
     * does not stack another sheet. showNow adds the fragment synchronously.
     */
    public static void show3(FragmentManager fm, String eventId, long recentId) {
        final RecentBottomDialogFragment existing = (RecentBottomDialogFragment)
                fm.findFragmentByTag("RecentBottomDialogFragment");
        if (existing == null) {
            final Bundle args = new Bundle();
            args.putString("event_id", eventId);
            args.putLong("recent_id", recentId);

            final RecentBottomDialogFragment f = new RecentBottomDialogFragment();
            f.setArguments(args);
            f.setCancelable(true);
            f.showNow(fm, "RecentBottomDialogFragment");
        } else {
            NbbLog.i("RecentBottomDialogFragment Fragment is already existing!");
        }
    }

    /**
     * Draws the bitmap into a new ARGB_8888 bitmap of the same size through an SRC_IN color
     * filter. Each pixel takes tintColor scaled by that pixel's own alpha, so the icon's shape
     * stays while its colors are replaced; fully transparent pixels stay transparent.
     */
    public Bitmap tintBitmap(Bitmap bitmap, int tintColor) {
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(tintColor, PorterDuff.Mode.SRC_IN));
        Bitmap tinted = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tinted);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return tinted;
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        this.resultCode = Activity.RESULT_CANCELED;
    }

    @Override
    @SuppressLint("MissingPermission")
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // If arguments exist but lack "recent_id", Bundle.getLong yields 0, not -1. So the check
        // below only catches a null arguments bundle.
        final Bundle args = getArguments();
        if (args != null) {
            eventId = args.getString("event_id");
            recentId = args.getLong("recent_id");
        }

        // Validate required arguments
        if (recentId == -1) {
            // The toast is shown and then the exception aborts dialog creation, so no sheet
            // appears for an invalid id.
            ToastMaker.makeText(requireContext(),
                    R.string.invalid_item,
                    Toast.LENGTH_SHORT).show();

            throw new IllegalStateException(getString(R.string.invalid_item));
        }

        // Passed to the contact sheet opened from this one.
        actionEventId = NbbEvent2.newEventId();

        final BottomSheetDialog dialog =
                new BottomSheetDialog(requireContext());
        dialog.setContentView(R.layout.fragment_recent);
        // Forces the sheet fully open rather than peeking.
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        final RecentManager recentManager = RecentManager.getInstance(requireContext());
        recentItem = recentManager.getRecord(recentId);

        // isContact holds the result of ContactNumberUtils.isBlocked for the record's number.
        this.isContact = ContactNumberUtils.isBlocked(requireContext(), this.recentItem.getNumber());

        final View root = dialog.findViewById(R.id.dialog_container);
        ImageView imgClose = root.findViewById(R.id.imgClose);
        ImageView imgMenuSettings = root.findViewById(R.id.imgMenuSettings);
        AvatarImageView recentImage = root.findViewById(R.id.recent_image);
        AppCompatTextView recentTextName = root.findViewById(R.id.recent_text_name);

        MaterialButton btnContact = root.findViewById(R.id.btn_contact);
        MaterialButton btnAddContact = root.findViewById(R.id.btn_add_contact);
        MaterialButton btnSentSms = root.findViewById(R.id.btn_sent_sms);
        MaterialButton btnCall = root.findViewById(R.id.btnCall);
        MaterialCardView cardContact = root.findViewById(R.id.cardContact);
        MaterialCardView cardAddContact = root.findViewById(R.id.cardAddContact);

        // The listener sets lookupAccount from the first match and then shows either the
        // open-contact card or the add-contact card, never both.
        NbbContactUtils.lookupContactNumbers(requireContext(), recentItem.getNumber(), new PhoneLookupListener() {
            @Override
            public void onReturnPhoneLookupAccount(@NonNull PhoneLookupAccount[] checkContactResult) {
                if (checkContactResult.length > 0) {
                    lookupAccount = checkContactResult[0];
                }

                cardContact
                        .setVisibility((lookupAccount != null) ? View.VISIBLE : View.GONE);
                cardAddContact
                        .setVisibility((lookupAccount != null) ? View.GONE : View.VISIBLE);
            }
        });

        // HIDE DEFAULT VISIBILITY UNTIL THE CONTACT IS EXISTED
        cardContact.setVisibility(View.GONE);
        // Both cards start hidden and only the lookup listener reveals one of them.
        cardAddContact.setVisibility(View.GONE);

        final TelephonyManager tm = (TelephonyManager) requireContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The network country ISO is upper-cased for number formatting; a null value becomes an
        // empty string.
        String ccode = tm.getNetworkCountryIso();
        if (ccode != null)
            ccode = ccode.toUpperCase();

        String name = ContactNumberUtils.formatNumber(recentItem.getNumber(), ccode != null ? ccode : "");
        // A stored name replaces the formatted number as the header text.
        if (!recentItem.getName().isEmpty()) name = recentItem.getName();

        recentTextName.setText(name);
        // The photo is used only if the lookup listener has already set lookupAccount by this
        // point.
        if(lookupAccount != null && lookupAccount.getPhotoUri() !=null){
            recentImage.setImageURI(Uri.parse(lookupAccount.getPhotoUri()));
        }else if(!name.isEmpty()){
            // A name starting with a Latin letter gets a one-letter avatar on the record's color.
            // Any other first character gets a tinted person icon seeded from the name's hash; for
            // example, a formatted number starting with '+' takes this branch.
            char letter = name.toUpperCase().charAt(0);
            if ((letter >= 'a') && (letter <= 'z') || (letter >= 'A') && (letter <= 'Z')) {
                name = TextHelper.firstLetter(name);
                recentImage.setAvatarBackgroundColor(recentItem.getColorIndex());
                recentImage.setText(name);
                // 1 switches the avatar to showing its text
                recentImage.setState(1);
            } else {
                Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.person_recent);
                // Generate and set the random color int to picked drawable
                Bitmap tintedBitmap = tintBitmap(originalBitmap, RandomPaletteColors.randomPaletteColor(name.hashCode(),true));
                recentImage.setImageBitmap(tintedBitmap);
            }
        }else{
            // With no name at all, the tint seed comes from the record id's hash instead.
            Bitmap originalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.person_recent);
            // Generate and set the random color int to picked drawable
            Bitmap tintedBitmap = tintBitmap(originalBitmap, RandomPaletteColors.randomPaletteColor(recentItem.getId().hashCode(),true));
            recentImage.setImageBitmap(tintedBitmap);
        }

        btnSentSms.setOnClickListener(view1 -> onSmsClick(view1));
        imgClose.setOnClickListener(view1 -> onCloseClick(view1));
        imgMenuSettings.setOnClickListener(view1 -> showMenu(view1));
        btnCall.setOnClickListener(view1 -> onCallClick(view1));
        btnContact.setOnClickListener(view1 -> onContactClick(view1));
        btnAddContact.setOnClickListener(view1 -> onAddContactClick(view1));

        // commitNow attaches the call-history list for this number synchronously into the sheet's
        // container.
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.recentHistoryContainer,
                        RecentHistoryFragment.newInstance(recentItem.getNumber()))
                .commitNow();

        setCancelable(true);
        return dialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Publishes resultCode under the caller's eventId after every dismissal, whether from the
        // close button, a delete or a cancel.
        super.onDismiss(dialog);

        NbbEvent2
                .getInstance()
                .setEvent(this.eventId,
                        this.resultCode);
    }

    private void onCloseClick(View v) {
        dismissAllowingStateLoss();
    }

}
