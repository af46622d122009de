/*
 * Lets the user pick contacts to bind to one call theme and then choose a ringtone for that theme.
 * The contact list comes from a shared data source's LiveData. Each emission replaces the
 * adapter's list and syncs an ordered map of selected entries, and row taps toggle selection in
 * the data source rather than in the list. The confirm button opens a ringtone picker, which
 * replies under requestId. After the ringtone file is written, every selected entry gets themeId
 * and is saved. On dismiss, resultCode is published under the caller's eventId.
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
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.SetItemToContactsFragmentBinding;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.CspDataSource;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.MarkedContactSpecificPref;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.dalberex.iosdialer.appui.themes.ThemeRingtoneRepository;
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

import defaults.CallThemeDefaults;

import toast.ToastMaker;

import app.widgets.LoadingIndicator;

import app.loading.LoadingOverlay;

import app.util2.TextHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

public class SetThemeToContactsDialogFragment extends BottomSheetDialogFragment {

    private ContactAdapter adapter;
    private SetItemToContactsFragmentBinding binding;
    /**
     * Backing list for ContactAdapter, replaced wholesale on each data-source emission.
     */
    private List<MarkedContactSpecificPref> markedPrefs;
    private LoadingIndicator loadingHandle;
    private AdView adView;

    private String eventId;
    private String themeId = "";

    private CspDataSource dataSource;
    private String requestId;
    private ThemeRingtoneRepository ringtoneRepository;
    private CallThemesRepository themesRepository;
    /**
     * Kept so onDestroy can detach the same watcher instance.
     */
    private TextWatcher searchWatcher;

    // -1 reports a cancel to the caller, 0 a success
    private int resultCode = -1;

    /**
     * Keyed by contactId; insertion order is kept, and a re-selected contact replaces its entry in
     * place.
     */
    private LinkedHashMap<Long, MarkedContactSpecificPref> selectedPrefs = new LinkedHashMap<>();

    /**
     * Result of the last collectSelected run; it also drives whether the confirm button is
     * enabled.
     */
    private boolean hasSelection = false;

    /**
     * Only entries in selectedPrefs are saved, each with themeId overwritten. The progress view
     * stays up until the async save reports a non-null result, which marks success and closes the
     * sheet.
     */
    private void saveSelections() {
        binding.loadingProgress.setVisibility(View.VISIBLE);
        Collection<MarkedContactSpecificPref> values = selectedPrefs.values();
        LinkedList<ContactSpecificPref> prefsList = new java.util.LinkedList<>(values);

        // Set the chosen theme on every selected item
        for (ContactSpecificPref pref : prefsList) {
            pref.themeId = themeId;
        }

        dataSource.savePrefsAsync(prefsList)
                .observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean done) {
                if (done == null)
                    return;

                binding.loadingProgress.setVisibility(View.GONE);

                resultCode = 0;


                ToastMaker.create(
                        requireContext(),
                        getString(R.string.set_success),
                        Toast.LENGTH_SHORT
                ).show();

                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Reconciles the selection map with the current list. Selected rows are added or updated and
     * unselected rows are removed; rows absent from the list are left in the map. For example,
     * with 7 and 9 selected and 7 then cleared, the map ends as {9} and the method returns true.
     */
    private boolean collectSelected() {
        boolean hasAtLeastOne = false;
        for (MarkedContactSpecificPref pref : markedPrefs) {
            if (pref.isSelected) {
                // Add or update the entry in the map
                this.selectedPrefs.put(pref.contactId, pref);
                hasAtLeastOne = true;
            } else {
                this.selectedPrefs.remove(pref.contactId);
            }
        }

        return hasAtLeastOne;
    }

    /**
     * A null emission only shows the empty text and leaves the old list and adapter untouched.
     */
    private void onPrefsChanged(LinkedHashMap<Long, MarkedContactSpecificPref> markedPrefs) {
        NbbLog.i("CSP_ISSUE","cspDataSource getMarkedMergedCspList() LiveData observe call back");

        if (markedPrefs == null) {
            binding.itemsEmptyText.setVisibility(View.VISIBLE);
            return;
        }

        Collection<MarkedContactSpecificPref> values = markedPrefs.values();
        List<MarkedContactSpecificPref> filteredUiModels = new LinkedList<>(values);

        if (filteredUiModels.size() == 0) {
            binding.itemsEmptyText.setVisibility(View.VISIBLE);
        } else {
            binding.itemsEmptyText.setVisibility(View.GONE);
        }

        // The old size must be read before markedPrefs is replaced, because the choice of refresh
        // below compares it with the new size.
        int sourceNumber = this.markedPrefs.size();

        // CHANGED THE SOURCE FOR THE ADAPTER
        this.markedPrefs = filteredUiModels;

        // Runs against the new list, so the button state matches what is shown.
        this.hasSelection = collectSelected();
        if (this.hasSelection) {
            binding.btnSetItemToChooseContacts.setEnabled(true);
        } else {
            binding.btnSetItemToChooseContacts.setEnabled(false);
        }

        int targetNumber = filteredUiModels.size();

        // IF THE SIZE IS UNCHANGED, REFRESH THE ITEMS IN PLACE, ELSE NOTIFY RESET.
        if (sourceNumber != targetNumber) { // CHANGE ENTIRE LAYOUT STRUCTURE
            adapter.notifyDataSetChanged();
        } else { // INSTANCE REPLACE, BUT ARE STILL SAME IN SIZE
            adapter.notifyItemRangeChanged(0, markedPrefs.size());
        }
    }

    /**
     * The progress dialog is removed first in every case; a null result stops there without saving
     * contacts.
     */
    private void onSaveResult(Boolean aBool) {
        ProgressDialog.dismissWhenActive(getChildFragmentManager(), this);
        if (aBool == null)
            return;

        saveSelections();
    }

    /**
     * An empty ringtone id only shows a toast. Otherwise a non-cancelable progress dialog covers
     * the async write of the ringtone file for themeId, and its result continues in onSaveResult.
     */
    private void onRingtoneChosen(Bundle bundle) {
        if (bundle == null)
            return;

        String ringtoneId = NbbEvent2.getString(bundle);
        if (ringtoneId.equalsIgnoreCase("")) {
            ToastMaker.makeText(
                    requireContext(),
                    R.string.choose_ringtone_first,
                    Toast.LENGTH_SHORT).show();

            return;
        }

        ProgressDialog.showWhenActive(
                getChildFragmentManager(),
                this,
                getString(R.string.processing),
                false,
                false);

        ringtoneRepository
                .writeRingtoneFileAsync(this.themeId, ringtoneId)
                .observe(this, aBool -> onSaveResult(aBool));
    }

    private void onCancelClick(View v) {
        resultCode = -1;
        dismissAllowingStateLoss();
    }

    private static SetThemeToContactsDialogFragment newInstance(String eventId, String themeId) {
        final SetThemeToContactsDialogFragment result = new SetThemeToContactsDialogFragment();
        final Bundle args = new Bundle();
        args.putString("event_id", eventId);
        args.putString("theme_id", themeId);
        result.setArguments(args);
        return result;
    }

    /**
     * Does nothing if a sheet with this tag is already attached, so repeated taps do not stack
     * sheets.
     */
    public static void show4(FragmentManager fm, String eventId, String themeId) {
        final SetThemeToContactsDialogFragment existing =
                (SetThemeToContactsDialogFragment) fm.findFragmentByTag("SetThemeToContactsDialogFragment");
        if (existing == null) {
            final SetThemeToContactsDialogFragment f =
                    newInstance(eventId, themeId);
            f.setCancelable(true);
            f.showNow(fm, "SetThemeToContactsDialogFragment");
        }
    }

    /**
     * Re-sends the current search text to the data source, so the filter matches the search bar
     * after the fragment resumes.
     */
    private void applySearch() {
        Editable nullableEditable = binding.itemsSearchBar.getText();
        if (nullableEditable != null) {
            String searchKey = nullableEditable.toString();
            dataSource.updateFilter(searchKey);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        this.resultCode = -1;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            eventId = getArguments().getString("event_id");
            themeId = getArguments().getString("theme_id");
        }

        this.binding = SetItemToContactsFragmentBinding.inflate(getLayoutInflater());

        BottomSheetDialog dialog =
                new BottomSheetDialog(requireContext());
        dialog.setContentView(binding.getRoot());
        dialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        binding.txtTitle.setText(
                getString(R.string.choose_contacts_bound_to_theme)
        );

        this.dataSource = CspDataSource.getInstance(requireContext());
        this.themesRepository = CallThemesRepository.getInstance(requireContext());
        this.ringtoneRepository = ThemeRingtoneRepository.getInstance(requireContext());

        // Selection is cleared only on a fresh start, so a restored sheet keeps the user's picks.
        if (savedInstanceState == null) {
            dataSource.clearSelection();
        }

        this.markedPrefs = new ArrayList<>();

        binding.recyclerSpecificContacts.setLayoutManager(
                new LinearLayoutManager(requireContext())
        );

        binding.recyclerSpecificContacts.setItemAnimator(new DefaultItemAnimator());

        this.adapter = new ContactAdapter();
        binding.recyclerSpecificContacts.setAdapter(adapter);

        this.searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters in the data source; the list then updates through the
                // LiveData observer, not here.
                if (s != null)
                    dataSource.updateFilter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        binding.itemsSearchBar.addTextChangedListener(searchWatcher);


        // The observer is tied to this fragment's lifecycle; onDestroy also removes it explicitly.
        dataSource
                .getMarkedPrefs()
                .observe(this, markedPrefs -> onPrefsChanged(markedPrefs));

        // Kept across restores; the ringtone picker reports back under this id.
        this.requestId = savedInstanceState != null
                ? savedInstanceState.getString("request_id", NbbEvent2.newEventId())
                : NbbEvent2.newEventId();

        // SETUP ONCE
        NbbEvent2.getInstance()
                .getEvent(requestId)
                .observe(this, this::onRingtoneChosen);

        // The button opens the ringtone picker; saving happens only after a ringtone comes back.
        binding.btnSetItemToChooseContacts.setOnClickListener(this::pickRingtone);
        binding.imgClose.setOnClickListener(this::onCancelClick);

        // Attach the loading helper to the list
        this.loadingHandle = LoadingOverlay.show(getContext(), binding.recyclerSpecificContacts, 5000);

        FrameLayout adContainer = binding.adContainer;
        // Premium subscribers get no banner, and an empty ad unit id also hides the container.
        if (!NbbBilling.getInstance(requireContext()).isPremiumSubsPurchased()) {
            adContainer.setVisibility(View.VISIBLE);

            String loadAdUnitId = getString(R.string.admob_banner_theme);
            if (!TextUtils.isEmpty(loadAdUnitId)) {
                adView = NbbBannerAd.newInstance(requireActivity(), loadAdUnitId, adContainer);
            } else {
                adContainer.setVisibility(View.GONE);
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }

        setCancelable(true);
        return dialog;
    }

    @Override
    public void onDestroy() {
        // Every step below still uses binding, so binding is cleared only at the very end.
        super.onDestroy();

        // Clear data collections
        this.markedPrefs.clear();

        // Clean up ads
        if (adView != null) {
            this.adView.setAdListener(null);
            this.adView.destroy();
            binding.adContainer.removeAllViews();
        }

        // Clean up loading handle
        if (loadingHandle != null) {
            loadingHandle = null;
        }

        LoadingOverlay.hide(binding.recyclerSpecificContacts);

        // REMOVE OBSERVERS
        dataSource.getMarkedPrefs().removeObservers(this);

        // CLEANUP RECYCLER VIEW
        binding.recyclerSpecificContacts.setLayoutManager(null);
        binding.recyclerSpecificContacts.setItemAnimator(null);
        binding.recyclerSpecificContacts.setAdapter(null);

        adapter = null;

        binding.itemsSearchBar.removeTextChangedListener(this.searchWatcher);

        // Clean up binding
        binding = null;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);

        NbbEvent2
                .getInstance()
                .setEvent(this.eventId,
                        this.resultCode);
    }

    @Override
    public void onResume() {
        super.onResume();
        applySearch();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("request_id", requestId);
    }

    private void pickRingtone(View v) {
        ThemeRingtonePickerDialogFragment.show2(
                getChildFragmentManager(),
                requestId,
                themeId
        );
    }

    /**
     * Reads the fragment's markedPrefs directly, so the list swap in onPrefsChanged plus a notify
     * call is what refreshes the rows.
     */
    private class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_themed_contact, parent, false);
            return new ContactViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            // Selection shows through both the row background and the checkbox.
            MarkedContactSpecificPref pref = markedPrefs.get(position);

            String contactNameInitial = TextHelper.firstLetter(pref.contactName);
            holder.avatar.setText(contactNameInitial);
            holder.avatar.setAvatarBackgroundColor(pref.contactType);
            holder.nameText.setText(pref.contactName);

            if (pref.isSelected) {
                holder.itemView.setBackgroundResource(R.drawable.recording_item_selected_bg);
            } else {
                // Use 0 to remove the background resource
                holder.itemView.setBackgroundResource(0);
            }

            holder.checkBox.setChecked(pref.isSelected);

            String targetPath = themesRepository.getThemePath(pref.effectiveThemeId);

            // The thumbnail card is shown only for a valid effective theme id. Glide is tied to
            // the fragment's lifecycle, loads the theme path at 50×50 with a circle crop, and uses
            // a light grey placeholder.
            if (!CallThemeDefaults.isInvalidThemeId(pref.effectiveThemeId)) {
                holder.cardView.setVisibility(View.VISIBLE);
                Glide.with(SetThemeToContactsDialogFragment.this).load(targetPath)
                        .override(50, 50).circleCrop().placeholder(
                                new ColorDrawable(requireContext().getColor(R.color.light_grey_default)))
                        .into(holder.themeThumbnail);
            } else {
                // Hide the thumbnail
                holder.cardView.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(view1 -> toggleContact(pref, view1));
        }

        /**
         * The row itself is not changed here; the toggle comes back as a new emission handled by
         * onPrefsChanged.
         */
        private void toggleContact(
                MarkedContactSpecificPref pref, View view) {
            // delegate toggle to repository
            dataSource.toggleSelection(pref.contactId);
        }

        @Override
        public int getItemCount() {
            return markedPrefs.size();
        }
    }

    /**
     * Holds each row's views, found once per holder, so binding does not search the layout again.
     */
    public static class ContactViewHolder extends RecyclerView.ViewHolder {
        private final AvatarImageView avatar;
        private final AppCompatCheckBox checkBox;
        private final AppCompatTextView nameText;
        private final AppCompatImageView themeThumbnail;

        private final CardView cardView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.imgContactIcon);
            checkBox = itemView.findViewById(R.id.chkChooseContact);
            nameText = itemView.findViewById(R.id.txtContactName);

            themeThumbnail = itemView.findViewById(R.id.imgThemeThumbnail);
            cardView = itemView.findViewById(R.id.cardChooseTheme);
        }
    }
}
