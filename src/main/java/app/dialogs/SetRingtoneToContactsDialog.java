/*
 * Shows a bottom sheet where the user picks contacts and binds one ringtone to them. The ringtone
 * and event ids come from the fragment arguments, and the contact rows come from the shared
 * CspDataSource's marked-prefs LiveData. Each emission replaces the displayed list and is merged
 * into the selectedPrefs map. Row taps and search text go back into the data source instead of
 * editing the list directly, so the list changes only through those emissions. Saving sends the
 * selected prefs to the ringtone repository, and every dismissal publishes the event id with a
 * result code through NbbEvent2.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.LifecycleOwner;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.SetItemToContactsFragmentBinding;
import app.loading.LoadingOverlay;
import model.Ringtone;
import defaults.CallThemeDefaults;
import toast.ToastMaker;
import app.util2.TextHelper;
import app.widgets.LoadingIndicator;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.CspDataSource;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.MarkedContactSpecificPref;
import com.dalberex.iosdialer.appui.ringtones.NbbRingtoneRepository;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.bumptech.glide.Glide;
import com.github.abdularis.civ.AvatarImageView;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dralevo.ads.NbbBannerAd;
import com.dralevo.billing.NbbBilling;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.NbbUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class SetRingtoneToContactsDialog extends BottomSheetDialogFragment {

    /**
     * Created in onCreateDialog and set to null at the end of onDestroy, so view access is valid
     * only between those two calls.
     */
    private SetItemToContactsFragmentBinding binding;
    private CallThemesRepository themesRepository;
    private CspDataSource cspDataSource;
    private TextWatcher searchWatcher;
    /**
     * Read from the arguments and published together with resultCode on every dismissal.
     */
    private String eventId;
    // -1 when the dialog closes without applying, 0 after the ringtone was applied
    private int resultCode = -1;
    /**
     * The last value returned by syncSelection; it matches whether the set button is enabled.
     */
    private boolean hasSelection = false;
    private AdView adView;
    /**
     * Resolved once from the ringtone id argument and passed unchanged to applyToContacts on save.
     */
    private Ringtone selectedRingtone;
    private NbbRingtoneRepository ringtoneRepository;

    private LoadingIndicator loadingIndicator;

    /**
     * Copies the selected prefs into a list and observes the LiveData returned by applyToContacts
     * with this fragment as owner. Null emissions are skipped, so the progress view stays visible
     * until a non-null value arrives. That value hides the progress, shows the toast, marks the
     * result as applied and closes the sheet.
     */
    private void applyRingtoneToContacts() {
        binding.loadingProgress.setVisibility(View.VISIBLE);
        Collection<MarkedContactSpecificPref> values = selectedPrefs.values();
        // The order follows the LinkedHashMap, which is the order in which contacts first entered
        // selectedPrefs; re-selecting an already present contact keeps its position.
        List<ContactSpecificPref> applyingList = new LinkedList<>(values);
        ringtoneRepository.applyToContacts(selectedRingtone, applyingList)
                .observe(this, new Observer<Boolean>() {
                    @Override
                    public void onChanged(Boolean aBoolean) {
                        if (aBoolean == null) {
                            return;
                        }
                        binding.loadingProgress.setVisibility(View.GONE);
                        ToastMaker.makeText(requireContext(), getString(R.string.set_success),
                                Toast.LENGTH_SHORT).show();
                        resultCode = 0;
                        // Allows the dismissal even when the result arrives after the fragment's
                        // state has been saved.
                        dismissAllowingStateLoss();
                    }
                });
    }

    /**
     * Runs for back presses and outside taps before onDismiss, so the dismissal reports -1.
     */
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        resultCode = -1;
    }

    /**
     * Adds each selected row of the current list to selectedPrefs by contactId and removes each
     * unselected one. Contacts missing from the current list, for example ones hidden by the
     * search filter, keep their entries. Example: with A selected, a search showing only an
     * unselected B returns false and disables the button, while A stays in the map.
     */
    private boolean syncSelection() {
        // A local that shadows the field; the caller stores the result in the field.
        boolean hasSelection = false;
        for (MarkedContactSpecificPref mcsp : markedMergedCspList) {
            if (mcsp.isSelected) {
                selectedPrefs.put(mcsp.contactId, mcsp);
                hasSelection = true;
            } else {
                selectedPrefs.remove(mcsp.contactId);
            }
        }
        return hasSelection;
    }

    private void onContactsChanged(LinkedHashMap<Long, MarkedContactSpecificPref> hashMap) {
        NbbLog.i("CSP_ISSUE", "cspDataSource getMarkedMergedCspList() LiveData observe call back");
        // A null emission only shows the empty text and keeps the previous rows and selection.
        if (hashMap == null) {
            binding.itemsEmptyText.setVisibility(View.VISIBLE);
            return;
        }
        Collection<MarkedContactSpecificPref> values = hashMap.values();
        List<MarkedContactSpecificPref> list = new LinkedList<>(values);
        if (list.size() == 0) {
            binding.itemsEmptyText.setVisibility(View.VISIBLE);
        } else {
            binding.itemsEmptyText.setVisibility(View.GONE);
        }
        // Compared before the reassignment below, and only by size. Example: 10 rows becoming 3
        // after a search triggers a full refresh, while 10 rows staying 10 after a toggle rebinds
        // rows 0 to 9.
        boolean listChanged = markedMergedCspList.size() != list.size();
        markedMergedCspList = list;
        hasSelection = syncSelection();
        if (hasSelection) {
            binding.btnSetItemToChooseContacts.setEnabled(true);
        } else {
            binding.btnSetItemToChooseContacts.setEnabled(false);
        }

        if (listChanged) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.notifyItemRangeChanged(0, markedMergedCspList.size());
        }
    }

    private void onCancelClick(View view) {
        resultCode = -1;
        dismissAllowingStateLoss();
    }

    /**
     * Returns early if a fragment with the tag is already attached, so repeated calls do not stack
     * sheets.
     */
    private static void showDialog(FragmentManager fragmentManager, String eventId, String ringtoneId) {
        SetRingtoneToContactsDialog dialog =
                (SetRingtoneToContactsDialog) fragmentManager.findFragmentByTag(DIALOG_TAG);
        if (dialog != null) {
            return;
        }
        dialog = newInstance(eventId, ringtoneId);
        dialog.setCancelable(true);
        dialog.show(fragmentManager, DIALOG_TAG);
    }

    /**
     * The ids go into the arguments bundle, which the fragment framework restores when the dialog
     * is recreated.
     */
    private static SetRingtoneToContactsDialog newInstance(String eventId, String ringtoneId) {
        SetRingtoneToContactsDialog dialog = new SetRingtoneToContactsDialog();
        Bundle bundle = new Bundle();
        bundle.putString("event_id", eventId);
        bundle.putString("ringtone_id", ringtoneId);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Pushes the current search text into the data source's filter again when the dialog resumes.
     */
    private void applySearchQuery() {
        Editable editable = binding.itemsSearchBar.getText();
        if (editable != null) {
            String query = editable.toString();
            cspDataSource.updateFilter(query);
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The binding is inflated here and used as the sheet's content, so this dialog is built in
        // onCreateDialog instead of onCreateView.
        binding = SetItemToContactsFragmentBinding.inflate(getLayoutInflater());
        BottomSheetDialog sheetDialog = new BottomSheetDialog(requireContext());
        sheetDialog.setContentView(binding.getRoot());
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = sheetDialog.getBehavior();
        // Opens the sheet fully expanded so the list and search bar are visible at once.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        Window window = sheetDialog.getWindow();
        // Resizes the window when the keyboard opens for the search bar.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        binding.txtTitle.setText(getString(R.string.choose_contacts_bound_to_ringtone));

        cspDataSource = CspDataSource.getInstance(requireContext());
        themesRepository = CallThemesRepository.getInstance(requireContext());
        ringtoneRepository = NbbRingtoneRepository.getInstance(requireContext());

        // newInstance always sets arguments; a fragment created any other way fails here.
        if (getArguments() == null) {
            throw new IllegalStateException();
        }
        eventId = getArguments().getString("event_id");
        String ringtoneId = getArguments().getString("ringtone_id");
        selectedRingtone = ringtoneRepository.getRingtone(ringtoneId);

        // Selection is cleared only on a fresh start, so selections held by the data source are
        // kept when the dialog is recreated.
        if (savedInstanceState == null) {
            cspDataSource.clearSelection();
        }
        // An empty list exists before the adapter is attached, so getItemCount works before the
        // first emission.
        markedMergedCspList = new ArrayList<>();
        binding.recyclerSpecificContacts.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.recyclerSpecificContacts.setItemAnimator(new DefaultItemAnimator());
        adapter = new ContactAdapter();
        binding.recyclerSpecificContacts.setAdapter(adapter);

        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    // The filter is updated on every text change, not only when editing finishes.
                    cspDataSource.updateFilter(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        binding.itemsSearchBar.addTextChangedListener(searchWatcher);
        // Registered after the adapter and list exist, because onContactsChanged uses both.
        cspDataSource.getMarkedPrefs().observe(this, this::onContactsChanged);
        binding.btnSetItemToChooseContacts.setOnClickListener(this::onSaveClick);
        binding.imgClose.setOnClickListener(this::onCancelClick);
        loadingIndicator = LoadingOverlay.show(getContext(), binding.recyclerSpecificContacts, 5_000);

        FrameLayout adContainer = binding.adContainer;
        NbbBilling nbbBilling = NbbBilling.getInstance(requireContext());
        boolean isPremium = nbbBilling.isPremiumSubsPurchased();
        // The banner is created only for non-premium users with a non-empty ad unit id; in every
        // other case the container is hidden.
        if (!isPremium) {
            adContainer.setVisibility(View.VISIBLE);
            String bannerAdId = getString(R.string.admob_banner_ringtone);
            if (!TextUtils.isEmpty(bannerAdId)) {
                adView = NbbBannerAd.newInstance(requireActivity(), bannerAdId, adContainer);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }
        setCancelable(true);
        return sheetDialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        applySearchQuery();
    }

    /**
     * Runs for cancel, the close button and a successful apply alike; resultCode tells them apart.
     */
    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        NbbEvent2.getInstance().setEvent(eventId, resultCode);
    }

    /**
     * Releases the ad, the overlay, the observer, the recycler wiring and the text watcher while
     * the binding is still set, and clears the binding only at the end.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        markedMergedCspList.clear();
        if (adView != null) {
            adView.setAdListener(null);
            adView.destroy();
            binding.adContainer.removeAllViews();
        }
        if (loadingIndicator != null) {
            loadingIndicator = null;
        }
        LoadingOverlay.hide(binding.recyclerSpecificContacts);
        cspDataSource.getMarkedPrefs().removeObservers(this);
        binding.recyclerSpecificContacts.setLayoutManager(null);
        binding.recyclerSpecificContacts.setItemAnimator(null);
        binding.recyclerSpecificContacts.setAdapter(null);
        adapter = null;
        binding.itemsSearchBar.removeTextChangedListener(searchWatcher);
        binding = null;
    }

    /**
     * Selected contacts keyed by contactId. Entries last across search filter changes because
     * syncSelection only touches contacts in the current list.
     */
    private LinkedHashMap<Long, MarkedContactSpecificPref> selectedPrefs = new LinkedHashMap<>();
    /**
     * The rows currently displayed; each emission from the data source replaces it.
     */
    private List<MarkedContactSpecificPref> markedMergedCspList;
    private ContactAdapter adapter;

    private void onSaveClick(View view) {
        applyRingtoneToContacts();
    }

    /**
     * The public way to open the dialog; showDialog is passed to NbbUtils.runWhenActive with the
     * given lifecycle owner.
     */
    public static void showWhenActive(
            FragmentManager fragmentManager, LifecycleOwner lifecycleOwner,
            String eventId, String ringtoneId) {
        NbbUtils.runWhenActive(lifecycleOwner, () -> showDialog(fragmentManager, eventId, ringtoneId));
    }

    private class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {
        @NonNull
        @Override
        public ContactViewHolder onCreateViewHolder (@NonNull ViewGroup parent,
                                                                             int viewType){
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_item_set_ringtone_for_contact, parent, false);

            return new ContactViewHolder(itemView);
        }

        /**
         * Toggles the contact's selection in the shared data source by contactId. The row itself
         * is not touched here; its checkbox and background change only when onContactsChanged
         * triggers a rebind.
         */
        private void removeContact(MarkedContactSpecificPref mcp, View view) {
            cspDataSource.toggleSelection(mcp.contactId);
        }

        @Override
        public void onBindViewHolder (@NonNull ContactViewHolder holder,
                                                          int position){
            MarkedContactSpecificPref mcp = markedMergedCspList.get(position);
            holder.avatar.setText(TextHelper.firstLetter(mcp.contactName));
            holder.avatar.setAvatarBackgroundColor(mcp.contactType);
            holder.nameText.setText(mcp.contactName);
            // Holders are recycled, so the unselected branch must clear the highlight that a
            // previous binding may have set.
            if (mcp.isSelected) {
                holder.itemView.setBackgroundResource(R.drawable.recording_item_selected_bg);
            } else {
                holder.itemView.setBackgroundResource(0);
            }
            holder.checkBox.setChecked(mcp.isSelected);
            String thumbPath = themesRepository.getThemePath(mcp.effectiveThemeId);

            // The thumbnail card is shown only for a non-default effective theme. It is hidden
            // explicitly for the same recycling reason.
            if (!CallThemeDefaults.isDefaultTheme(mcp.effectiveThemeId)) {
                holder.cardView.setVisibility(View.VISIBLE);

                // Loading with the fragment ties the request to the fragment's lifecycle. The
                // image is cropped to a 50 by 50 circle, with a grey placeholder shown until it
                // loads.
                Glide.with(SetRingtoneToContactsDialog.this)
                        .load(thumbPath)
                        .override(50, 50)
                        .circleCrop()
                        .placeholder(new ColorDrawable(
                                requireContext().getColor(R.color.light_grey_default)))
                        .into(holder.thumbnail);
            } else {
                holder.cardView.setVisibility(View.GONE);
            }

            // The click listener is set again on every bind so it captures the contact now shown
            // in this holder.
            holder.itemView.setOnClickListener(view -> removeContact(mcp, view));

        }

        @Override
        public int getItemCount () {
            return markedMergedCspList.size();
        }

    }

    /**
     * Looks up the row's views once per inflated item so binding does not repeat findViewById.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        private final AvatarImageView avatar;
        private final AppCompatCheckBox checkBox;
        private final AppCompatTextView nameText;
        private final AppCompatImageView thumbnail;
        private final CardView cardView;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imgContactIcon);
            checkBox = itemView.findViewById(R.id.chkChooseContact);
            nameText = itemView.findViewById(R.id.txtContactName);
            thumbnail = itemView.findViewById(R.id.imgThemeThumbnail);
            cardView = itemView.findViewById(R.id.cardChooseTheme);
        }

    }

    /**
     * Used both to show the dialog and to detect an already attached instance in showDialog.
     */
    private static final String DIALOG_TAG = "SetRingtoneToContactsDialogFragment";

}
