/*
 * Shows the device contacts as a searchable list split into lettered sections, with a fast
 * scroller and a rating/feedback card. Text typed in the search bar goes to the shared
 * ContactManager, whose search-results LiveData feeds the observer set up in onViewCreated. That
 * observer turns each result list into a HeaderListBundle and stores it in the contactBundle
 * field. The inner ContactAdapter reads that field for its item count, rows and section headers,
 * so the observer must replace it before notifying. The rating card starts hidden, and its buttons
 * swap panels, record a never-show-again preference, open the store page or open a feedback email
 * dialog.
 */
package com.dalberex.iosdialer.appui.contacts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.ContactsBinding;
import app.dialogs.ContactBottomDialogFragment;
import app.util2.SystemUtils;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.ContactSectionBundler;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.dalberex.iosdialer.remoteconfig.PolicyPaymentSupportConfig;
import com.dralevo.contactlog.contacts.NbbContactUtils;
import com.dralevo.data.HeaderListBundle;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.preference.NbbRatingPref2;
import com.reddit.indicatorfastscroll.FastScrollItemIndicator;
import com.reddit.indicatorfastscroll.FastScrollerView;

import settings.AnimationSettings;

import toast.ToastMaker;

import java.util.List;

public class ContactsFragment extends Fragment {

    /**
     * Set in onCreateView and cleared in onDestroyView, so view code here only works between those
     * two calls.
     */
    private ContactsBinding binding;
    /**
     * A fresh id is made each time the view is created and is passed to the contact bottom dialog
     * when a row is tapped.
     */
    private String eventId;
    private NbbRemoteConfigReader remoteConfigReader;

    private ContactAdapter contactAdapter;

    private ContactManager contactManager;
    /**
     * Starts as an empty bundle so the adapter reports zero items until the first search result
     * arrives; the observer then replaces it whole.
     */
    private HeaderListBundle<ContactManager.ContactItem> contactBundle = new HeaderListBundle<>(new ContactManager.ContactItem[0], null, null);
    private TextWatcher searchWatcher;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both are process-wide instances, fetched once per fragment instance rather than per
        // view.
        remoteConfigReader = NbbRemoteConfigReader.getInstance(requireContext());
        contactManager = ContactManager.getInstance(requireActivity());
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        binding = ContactsBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to the destroyed view hierarchy; a new adapter is built in the next
        // onViewCreated.
        contactAdapter = null;
        binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-sends the current search text so the manager publishes fresh results each time the
        // fragment resumes; an empty search bar sends an empty string.
        applySearchFilter();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contactAdapter = new ContactAdapter(requireContext());

        eventId = NbbEvent2.newEventId();

        binding.itemsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.itemsRecyclerView.setAdapter(contactAdapter);
        binding.itemsEmptyText.setText(getString(R.string.error_list_empty));
        binding.itemsEmptyText.setVisibility(View.GONE);

        // The spinner stays visible until the observer receives its first non-null result.
        binding.progressLoadData.setVisibility(View.VISIBLE);

        binding.addContactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NbbContactUtils.addContact(requireContext(),null);
            }
        });

        // Bound to the view lifecycle owner, so delivery stops after onDestroyView, when binding
        // and contactAdapter are already null.
        contactManager.getSearchResults().observe(getViewLifecycleOwner(), new Observer<List<ContactManager.ContactItem>>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onChanged(List<ContactManager.ContactItem> contactItems) {
                // A null list is ignored, so the spinner and the previous bundle stay as they
                // were.
                if(contactItems == null) return;

                binding.progressLoadData.setVisibility(View.GONE);
                ContactSectionBundler contactSectionBundler
                        = new ContactSectionBundler(contactItems.toArray(new ContactManager.ContactItem[0]));
                // The bundle is swapped before notifyDataSetChanged so the adapter's count, items
                // and headers all come from the same new data.
                contactBundle = contactSectionBundler.getHeadersOnlyBundle();
                // The empty-list message shows only when the bundler yields no contacts, for
                // example when the search matches nothing.
                if (contactSectionBundler.getContacts().length > 0) {
                    binding.itemsEmptyText.setVisibility(View.GONE);
                } else {
                    binding.itemsEmptyText.setVisibility(View.VISIBLE);
                }
                // A full refresh is used because the whole bundle was replaced, not single rows.
                contactAdapter.notifyDataSetChanged();
                NbbLog.i("Search return" + contactItems.size());
            }
        });

        searchWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change pushes the whole current text, not just the changed characters, so
                // the manager always filters on the full query.
                if (s != null) {
                    contactManager.setSearchInput(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };

        binding.itemsSearchBar.addTextChangedListener(searchWatcher);

        binding.itemsSearchBar.setHint(getString(R.string.hint_search_items));
        binding.itemsSearchBar.setVisibility(View.VISIBLE);

        AnimationSettings animationSettings = new AnimationSettings(requireContext());
        // The fast scroller is attached to the list only when animations are enabled; each
        // position gets a letter from getSectionIndicator, which gives null for rows that don't
        // start a section.
        if (animationSettings.isAnimationEnabled()) {
            ContactsBinding contactsBinding = binding;
            contactsBinding.itemsFastScroller.setupWithRecyclerView(binding.itemsRecyclerView,
                    positon -> getSectionIndicator(positon));
            contactsBinding.itemsFastScrollerThumb.setupWithFastScroller(contactsBinding.itemsFastScroller);
        }

        // The built-in scrolling is turned off; the callback below does the scrolling instead.
        binding.itemsFastScroller.setUseDefaultScroller(false);

        // Scrolls the chosen section's first row to the very top (offset 0), so its header shows
        // at the top edge.
        binding.itemsFastScroller.getItemIndicatorSelectedCallbacks().add(new FastScrollerView.ItemIndicatorSelectedCallback() {
            @Override
            public void onItemIndicatorSelected(@NonNull FastScrollItemIndicator indicator, int indicatorCenterY, int itemPosition) {
                ((LinearLayoutManager)binding.itemsRecyclerView.getLayoutManager()).scrollToPositionWithOffset(itemPosition, 0);
            }
        });

        // "No" records never-show-again and opens the feedback dialog, "Very much" swaps to the
        // store panel, OK opens the store page, and "maybe later" only hides the card.
        binding.askLoveOrNotLayout.btnNo.setOnClickListener(this::onRatingNeverAgainClick);
        binding.askLoveOrNotLayout.btnVeryMuch.setOnClickListener(this::showFeedbackPanel);
        binding.openGooglePlayLayout.btnOk.setOnClickListener(this::onRateNowClick);
        binding.openGooglePlayLayout.btnMayBeLater.setOnClickListener(this::onRatingCardCloseClick);

        // The card starts hidden, and no code in this class makes it visible again.
        binding.frameRating.setVisibility(View.GONE);
    }

    /**
     * Hides the card without saving any preference.
     */
    private void onRatingCardCloseClick(View view) {
        binding.frameRating.setVisibility(View.GONE);
    }

    private void onRatingNeverAgainClick(View view) {
        // The preference is saved first, so it is stored even if the feedback dialog is cancelled
        // with Not Now.
        NbbRatingPref2.getInstance(requireContext()).setRatingDialogNeverShowAgain();
        showFeedbackDialog();
        binding.frameRating.setVisibility(View.GONE);
    }

    /**
     * Swaps the question panel for the store panel inside the same rating card.
     */
    private void showFeedbackPanel(View view) {
        binding.askLoveOrNotLayout.rootLayout.setVisibility(View.GONE);
        binding.openGooglePlayLayout.container.setVisibility(View.VISIBLE);
    }

    private void onRateNowClick(View view) {
        // Rating now also counts as never-show-again.
        NbbRatingPref2.getInstance(requireContext()).setRatingDialogNeverShowAgain();
        final String appPackageName = requireContext().getPackageName(); // getPackageName() from Context or Activity object
        String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
        // An ACTION_VIEW intent with a web URL lets whichever app claims that link open the
        // listing.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        ToastMaker.makeText(requireContext(),
                getResources().getString(R.string.common_nbb_rate_most_starts_customer),
                Toast.LENGTH_LONG).show();
        binding.frameRating.setVisibility(View.GONE);
    }

    /**
     * Reads the bar's current text and hands it to the manager; a null Editable sends nothing.
     */
    private void applySearchFilter() {
        Editable editable = binding.itemsSearchBar.getText();
        if (editable != null) {
            String searchInput = editable.toString();
            contactManager.setSearchInput(searchInput);
        }
    }

    /**
     * Returns null for any position that is not the first row of a visible section, so the fast
     * scroller lists only one letter per section.
     */
    private FastScrollItemIndicator getSectionIndicator(Integer position) {
        String header = contactAdapter.getHeaderForPosition(position);
        return header == null ? null : new FastScrollItemIndicator.Text(header);
    }

    /**
     * Builds a non-cancellable dialog, so only Not Now or Submit close it. Submit turns enabled
     * and orange once the text is longer than one character, e.g. "a" keeps it disabled and silver
     * while "ab" enables it; its state before any typing comes from the layout.
     */
    public void showFeedbackDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(requireContext());

        // inflate the custom feedback dialog view
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_feedback,
                null);
        dialogBuilder.setView(dialogView);
        dialogBuilder.setCancelable(false);

        final EditText feedbackText = (EditText) dialogView
                .findViewById(R.id.edtFeedbackText);
        final Button notNowButton = (Button) dialogView
                .findViewById(R.id.btnNotNow);
        final Button submitButton = (Button) dialogView
                .findViewById(R.id.btnSubmit);

        final AlertDialog dialog = dialogBuilder.create();

        feedbackText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if(charSequence.toString().length() > 1) {
                    submitButton.setEnabled(true);
                    submitButton.setTextColor(
                            getResources().getColor(R.color.orange_foreground)
                    );
                } else {
                    submitButton.setEnabled(false);
                    submitButton.setTextColor(
                            getResources().getColor(R.color.color_silver)
                    );
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // if button is clicked, close the custom dialog
        notNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is dismissed before the email intent is built and launched.
                dialog.dismiss();
                PolicyPaymentSupportConfig policyPaymentSupportConfig
                        = remoteConfigReader.getPolicyPaymentSupportConfig();

                // The support address comes from remote config; when no config is loaded, the
                // recipient array holds an empty string instead.
                String sendEmailTo = (policyPaymentSupportConfig != null ? policyPaymentSupportConfig.support_email : "");

                String[] recipients = {sendEmailTo};
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:"));// only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, recipients);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback-"
                        + getResources().getString(R.string.common_nbb_app_name)
                        + "-v" + "3.6.5");
                // The trimmed feedback text comes first, then three line breaks, then the device
                // details from SystemUtils.
                intent.putExtra(Intent.EXTRA_TEXT, feedbackText.getText().toString().trim()
                        + "\n\n\n" + SystemUtils.getDeviceInfo());
                startActivity(intent);
            }
        });
        // Display the dialog
        dialog.show();
    }

    /**
     * Holds the views of one contact row: an optional section header above the contact's name.
     */
    private static class ContactViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout headerLayout;
        private AppCompatTextView headerText;
        private AppCompatTextView titleText;
        private int contactKey;

        public ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.linHeader);
            headerText = itemView.findViewById(R.id.txtHeader);
            titleText = itemView.findViewById(R.id.txtTitle);
        }

        /**
         * A null or empty header hides the whole header row, so only the first row of each visible
         * section shows a letter.
         */
        public void bindHeader(String header) {
            headerText.setText(header);
            headerLayout.setVisibility(
                    header == null || header.equals("") ?
                            View.GONE : View.VISIBLE
            );
        }

    }

    /**
     * A non-static inner class, so it reads the fragment's current contactBundle directly and
     * always shows whatever the observer stored last.
     */
    public class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {

        private final Context appContext;

        public ContactAdapter(Context context) {
            // Keeps the application context rather than the one passed in.
            this.appContext = context.getApplicationContext();
        }

        /**
         * Walks the sections, adding up their counts to find each section's first row. With counts
         * {3, 2}, row 0 starts section 0 and row 3 starts section 1, and rows 1, 2 and 4 get null.
         * A start row also gets null when that section's visible tag is false.
         */
        public String getHeaderForPosition(int position) {
            int i = 0;
            for (int j = 0; j < contactBundle.getHeadersCounts().length; j++) {
                if (position == i) {
                    return contactBundle.getVisibleTags()[j] ?
                            contactBundle.getHeaders()[j] : null;
                }
                i += contactBundle.getHeadersCounts()[j];
            }
            return null;
        }

        @Override
        public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
            // Positions index straight into the bundle's items array, the same array getItemCount
            // measures, so headers are not separate rows.
            ContactManager.ContactItem item = contactBundle.getItems()[position];
            holder.titleText.setText(item.displayName);
            holder.bindHeader(getHeaderForPosition(position));
            holder.contactKey = item.contactHash;
            // The listener is set again on every bind because recycled holders move between
            // contacts.
            holder.itemView.setOnClickListener(view -> this.onContactItemClick(item, view));
        }

        @NonNull
        @Override
        public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.row_item_contact,
                    parent, false);
            ContactViewHolder contactViewHolder = new ContactViewHolder(itemView);
            return contactViewHolder;
        }

        @Override
        public int getItemCount() {
            return contactBundle.getItems().length;
        }

        private void onContactItemClick(ContactManager.ContactItem item, View view) {
            // Opens the contact's bottom sheet through the child fragment manager, passing this
            // view's event id and the contact's id.
            ContactBottomDialogFragment.showWhenActive(ContactsFragment.this.getChildFragmentManager(),
                    ContactsFragment.this, eventId, item.contactId);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
