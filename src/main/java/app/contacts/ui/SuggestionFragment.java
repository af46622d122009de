/*
 * Shows contacts that match dial-pad input in a sectioned list and opens a contact dialog when a
 * row is tapped. filterContacts hands the typed number to a shared ContactManager. Once the view
 * exists, the manager's dial-pad results are observed. Each emission is regrouped into sections
 * and stored in contactBundle, and the adapter reads that field for its count, rows and headers. A
 * parent fragment that implements ContactLogListener also receives each regrouped result. The
 * manager is fetched in onCreate, so filtering before onCreate meets a null manager.
 */
package app.contacts.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.SuggestionContactsBinding;
import app.dialogs.ContactBottomDialogFragment;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.ContactSectionBundler;
import com.dralevo.data.HeaderListBundle;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;

import java.util.List;

import listeners.ContactLogListener;

public class SuggestionFragment extends Fragment {
    private ContactAdapter adapter;
    private ContactManager contactManager;
    private String eventId;
    private SuggestionContactsBinding binding;
    /**
     * Starts as an empty bundle so the adapter reports zero rows until the first result arrives;
     * each emission replaces it wholesale.
     */
    private HeaderListBundle<ContactManager.ContactItem> contactBundle = new HeaderListBundle<>(new ContactManager.ContactItem[0],null,null);

    public static SuggestionFragment newInstance() {
        SuggestionFragment fragment = new SuggestionFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contactManager = ContactManager.getInstance(requireActivity());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SuggestionContactsBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NbbLog.i("onDestroyView");
        // The observer is tied to the view lifecycle owner and stops with it, so onChanged never
        // reaches these nulled references.
        adapter = null;
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new ContactAdapter(requireContext());

        // A fresh id for each created view, sent with every row tap to the contact dialog.
        this.eventId = NbbEvent2.newEventId();

        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(requireContext());
        binding.itemsRecyclerView.setLayoutManager(mLayoutManager);
        binding.itemsRecyclerView.setAdapter(adapter);
        binding.itemsEmptyText.setText(getString(R.string.error_list_empty));
        // Hidden until the first result decides whether the list is empty.
        binding.itemsEmptyText.setVisibility(View.GONE);

        contactManager.getDialPadResults().observe(getViewLifecycleOwner(), new Observer<List<ContactManager.ContactItem>>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onChanged(List<ContactManager.ContactItem> contactItems) {
                // A null emission leaves the list, the empty text and the parent untouched.
                if(contactItems == null)
                    return;

                ContactSectionBundler contactBundler = new ContactSectionBundler(contactItems.toArray(new ContactManager.ContactItem[0]));
                contactBundle = contactBundler.getAllBundle();

                if (contactBundler.getContacts().length > 0) {
                    binding.itemsEmptyText.setVisibility(View.GONE);
                } else {
                    binding.itemsEmptyText.setVisibility(View.VISIBLE);
                }

                // A whole-list refresh, since contactBundle was swapped for a new object rather
                // than edited in place.
                adapter.notifyDataSetChanged();
                // getParentFragment returns null when this fragment is not nested in another
                // fragment, so the instanceof check fails and the callback is skipped.
                Fragment parentFragment = getParentFragment();
                if(parentFragment instanceof ContactLogListener) {
                    ((ContactLogListener)parentFragment).onContactLogSelected(contactBundler);
                }
            }
        });
    }

    /**
     * Reads contactBundle on every call rather than keeping its own copy, so it always reflects
     * the latest emission.
     */
    public class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {
        private final Context context;

        public ContactAdapter(Context context) {
            this.context = context.getApplicationContext();
        }

        // Returns the section header when the position is the first item of a visible section
        public String headerAt(int position) {
            // Walks the sections, adding up counts to find where each one starts. With counts
            // {2,3} and visibility {true,false}, position 0 returns header 0. Position 2 is the
            // start of section 1, but that section is hidden, so it returns null. Position 1
            // starts no section and also gives null.
            int cur = 0;
            for (int i = 0; i < contactBundle.getHeadersCounts().length; i++) {
                if (position == cur) {
                    if (contactBundle.getVisibleTags()[i]) {
                        return contactBundle.getHeaders()[i];
                    } else {
                        return null;
                    }
                }

                cur += contactBundle.getHeadersCounts()[i];
            }
            return null;
        }

        @Override
        public void onBindViewHolder(ContactViewHolder holder, int position) {
            // The position indexes the flat item array, and headerAt assumes the section counts
            // add up over that same order.
            final ContactManager.ContactItem contact = contactBundle.getItems()[position];

            holder.titleView.setText(contact.displayName);
            holder.setHeader(headerAt(position));

            String caption = "";
            if (contact.getPhoneNumbers().size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (String phoneNumber : contact.getPhoneNumbers()) {
                    builder.append(phoneNumber).append(", ");
                }

                // Each number is followed by ", ", and deleting the character two from the end
                // removes the comma after the last number.
                caption = builder.deleteCharAt(builder.length() - 2).toString();
            }

            // A contact with no numbers gets an empty caption, and setCaption still shows it,
            // since only null hides it.
            holder.setCaption(caption);
            // Set again on every bind because holders are reused for other contacts.
            holder.itemView.setOnClickListener(view -> onItemClick(contact, view));
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = getLayoutInflater().inflate(R.layout.row_item_suggestion_contact, parent, false);
            return new ContactViewHolder(view);
        }

        private void onItemClick(ContactManager.ContactItem item, View view) {
            ContactBottomDialogFragment.showWhenActive(getChildFragmentManager(), SuggestionFragment.this, eventId, item.contactId);
        }

        @Override
        public int getItemCount() {
            return contactBundle.getItems().length;
        }
    }

    /**
     * Looks up the four row views once per holder, so binds do not search the layout again.
     */
    private static class ContactViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout headerLayout;
        private AppCompatTextView headerView;
        private AppCompatTextView titleView;
        private AppCompatTextView captionView;

        public ContactViewHolder(View itemView) {
            super(itemView);
            headerLayout = itemView.findViewById(R.id.linHeader);
            headerView = itemView.findViewById(R.id.txtHeader);
            titleView = itemView.findViewById(R.id.txtTitle);
            captionView = itemView.findViewById(R.id.txtCaption);
        }

        public void setCaption(String caption) {
            captionView.setText(caption == null ? "" : caption);
            captionView.setVisibility(caption == null ? View.GONE : View.VISIBLE);
        }

        public void setHeader(String header) {
            headerView.setText(header);
            // Hides the header row for a null or empty header, which headerAt returns for any
            // position that does not start a visible section.
            headerLayout.setVisibility(header == null || header.equals("") ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void filterContacts(String number) {
        // Only hands the input to the shared manager; the list changes when getDialPadResults next
        // emits.
        contactManager.setDialPadInput(number);
    }
}
