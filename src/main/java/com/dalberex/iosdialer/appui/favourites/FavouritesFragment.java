/*
 * Shows the starred contacts from ContactManager's search results as a list that a search bar
 * filters. Typing in the bar, and every resume, pushes the current text to ContactManager, whose
 * search-results LiveData then delivers the matching contacts. Only the starred ones are kept, in
 * the contacts array that the adapter reads. Each row shows an initial at once and loads the
 * contact's photo in an AsyncTask, applying it only if the row still shows the same contact.
 * Tapping a row opens an options sheet for that contact, tagged with an event id that is created
 * for each view.
 */
package com.dalberex.iosdialer.appui.favourites;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.FavouritesFragmentBinding;
import app.dialogs.ContactBottomDialogFragment;
import app.util2.TextHelper;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.ContactSectionBundler;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.github.abdularis.civ.AvatarImageView;
import com.dralevo.contactlog.contacts.Contact;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;

import java.lang.ref.WeakReference;
import java.util.List;

public class FavouritesFragment extends Fragment {
    private FavouritesFragmentBinding binding;
    /**
     * Starts empty so the adapter reports zero rows until the first search result arrives, after
     * which each result replaces the whole array.
     */
    private ContactManager.ContactItem[] contacts = new ContactManager.ContactItem[0];
    private String eventId;
    private ContactAdapter adapter = null;
    private ContactManager contactManager = null;
    private NbbRemoteConfigReader remoteConfigReader = null;
    private TextWatcher searchWatcher = null;

    /**
     * Re-sends the bar's current text so the results match it after returning to the screen; null
     * text leaves the previous search in place.
     */
    private void applySearchText() {
        Editable text = this.binding.searchBar.getText();
        if (text != null) {
            String searchText = text.toString();
            this.contactManager.setSearchInput(searchText);
        }
    }

    public class ContactAdapter extends RecyclerView.Adapter<ContactViewHolder> {
        private final Context appContext;

        public ContactAdapter(Context context) {
            // Keeps the application context rather than the passed context for the photo tasks it
            // starts.
            this.appContext = context.getApplicationContext();
        }

        @Override
        public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {
            // Rows index directly into the fragment's current contacts array, so that array must
            // only be replaced together with a notify call, as onChanged does.
            ContactManager.ContactItem contactItem = FavouritesFragment.this.contacts[i];
            contactViewHolder.titleText.setText(contactItem.displayName);
            contactViewHolder.itemView.setOnClickListener(view -> showContactOptions(contactItem, view));
            // avatarColor must be set before bindAvatarText, which reads it for the background.
            // boundItem records which contact the row now shows, for the photo task's check.
            contactViewHolder.avatarColor = contactItem.contactHash;
            contactViewHolder.boundItem = contactItem;
            contactViewHolder.bindAvatarText(TextHelper.firstLetter(contactItem.displayName));
            // Each bind starts a new background lookup; a result from an earlier bind is ignored
            // once the holder shows another contact.
            new AvatarLoadTask(contactViewHolder, this.appContext, contactItem).execute();
        }

        @Override
        public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ContactViewHolder(FavouritesFragment.this.getLayoutInflater().inflate(R.layout.row_item_favourite_contact, viewGroup, false));
        }

        private void showContactOptions(ContactManager.ContactItem contactItem, View view) {
            // Passes the contact id so that the sheet acts on the tapped contact.
            ContactBottomDialogFragment.showWhenActive(FavouritesFragment.this.getChildFragmentManager(), FavouritesFragment.this, FavouritesFragment.this.eventId, contactItem.contactId);
        }

        @Override
        public int getItemCount() {
            return FavouritesFragment.this.contacts.length;
        }
    }

    /**
     * Being static and holding the row only weakly, the task keeps no reference to the fragment
     * and lets the row be collected before the lookup ends.
     */
    private static class AvatarLoadTask extends AsyncTask<Void, Void, Contact> {
        private final Context appContext;
        private final ContactManager.ContactItem contactItem;
        private final WeakReference<ContactViewHolder> holderRef;

        AvatarLoadTask(ContactViewHolder contactViewHolder, Context context, ContactManager.ContactItem contactItem) {
            this.holderRef = new WeakReference<>(contactViewHolder);
            this.appContext = context.getApplicationContext();
            this.contactItem = contactItem;
        }

        @Override
        protected Contact doInBackground(Void... params) {
            try {
                // Any failure in the lookup is printed and turned into null, which onPostExecute
                // treats as having no photo.
                return ContactManager.getInstance(this.appContext).loadContactDetails(this.contactItem.contactId);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Contact contact) {
            ContactViewHolder contactViewHolder = this.holderRef.get();
            // The photo is applied only if the row still exists, a contact came back, and the row
            // still shows the same item, compared by identity, so a recycled row never takes
            // another contact's photo.
            if (contactViewHolder != null && contact != null && contactViewHolder.boundItem == this.contactItem) {
                Context context = contactViewHolder.itemView.getContext();
                // Unwrap context wrappers until the hosting activity is reached
                while (true) {
                    if (!(context instanceof ContextWrapper) || (context instanceof Activity)) {
                        break;
                    }
                    context = ((ContextWrapper) context).getBaseContext();
                }
                // Sets the photo only while the hosting activity is not finishing and the contact
                // has a photo URI; a context chain that never reaches an Activity skips it.
                if ((context instanceof Activity) && !((Activity) context).isFinishing() && contact.getPhotoUri() != null) {
                    contactViewHolder.bindPhoto(Uri.parse(contact.getPhotoUri()));
                }
            }
        }
    }

    private static class ContactViewHolder extends RecyclerView.ViewHolder {
        /**
         * Background colour of the letter avatar, taken from the contact's hash in
         * onBindViewHolder.
         */
        private int avatarColor;
        private ContactManager.ContactItem boundItem;
        private AppCompatTextView titleText;
        private AvatarImageView avatarView;

        public ContactViewHolder(View view) {
            super(view);
            this.titleText = view.findViewById(R.id.txtTitle);
            this.avatarView = view.findViewById(R.id.imgItemIcon);
        }

        public void bindAvatarText(String text) {
            this.avatarView.setAvatarBackgroundColor(this.avatarColor);
            this.avatarView.setText(text);
            // The state is set to 1 only when there is text, so a null initial leaves the avatar
            // state as the recycled row had it.
            if (text != null) {
                this.avatarView.setState(1);
            }
        }

        public void bindPhoto(Uri uri) {
            this.avatarView.setImageURI(uri);
            // A null URI falls back to state 1, the same state the text path sets, instead of 2.
            this.avatarView.setState(uri != null ? 2 : 1);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.remoteConfigReader = NbbRemoteConfigReader.getInstance(requireContext());
        // requireActivity throws if the fragment is not attached, so this must run after attach.
        this.contactManager = ContactManager.getInstance(requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.binding = FavouritesFragmentBinding.inflate(layoutInflater);
        return this.binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The search observer is tied to the view lifecycle, so it stops before the adapter and
        // binding become null here.
        this.adapter = null;
        this.binding = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        applySearchText();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.adapter = new ContactAdapter(requireContext());
        // A new event id is made each time the view is created and passed to every options sheet
        // opened from it.
        this.eventId = NbbEvent2.newEventId();
        this.binding.itemsRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.binding.itemsRecycler.setAdapter(this.adapter);
        this.binding.emptyText.setText(getString(R.string.error_list_empty));
        // 8 is View.GONE, so the empty text stays hidden until a result arrives with no starred
        // contacts.
        this.binding.emptyText.setVisibility(8);
        this.contactManager.getSearchResults().observe(getViewLifecycleOwner(), new Observer<List<ContactManager.ContactItem>>() {
            @Override
            @SuppressLint({"NotifyDataSetChanged"})
            public void onChanged(List<ContactManager.ContactItem> list) {
                // A null list is ignored, which keeps the contacts that were last shown.
                if (list == null) {
                    return;
                }
                // The full result list goes to ContactSpecificBundler's starred filter, so for
                // example 10 results with 3 starred contacts give 3 rows.
                ContactSectionBundler contactSectionBundler = new ContactSectionBundler(list.toArray(new ContactManager.ContactItem[0]));
                FavouritesFragment.this.contacts = contactSectionBundler.getStarredContacts();
                // 0 is View.VISIBLE: an empty starred list shows the empty message and hides the
                // top line, and a non-empty list does the reverse.
                if (FavouritesFragment.this.contacts.length > 0) {
                    FavouritesFragment.this.binding.emptyText.setVisibility(8);
                    FavouritesFragment.this.binding.topLine.setVisibility(0);
                } else {
                    FavouritesFragment.this.binding.emptyText.setVisibility(0);
                    FavouritesFragment.this.binding.topLine.setVisibility(8);
                }
                // A full refresh is used because the array is replaced as a whole and no diff is
                // computed.
                FavouritesFragment.this.adapter.notifyDataSetChanged();
                NbbLog.i("Search return" + list.size());
            }
        });
        this.searchWatcher = new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each change sends the whole current text, so ContactManager always searches the
                // latest input rather than the edited span.
                if (charSequence != null) {
                    FavouritesFragment.this.contactManager.setSearchInput(charSequence.toString());
                }
            }
        };
        // The watcher is added once per view, and onDestroyView drops the binding that holds this
        // search bar.
        this.binding.searchBar.addTextChangedListener(this.searchWatcher);
        this.binding.searchBar.setHint(getString(R.string.hint_search_items));
        // 0 is View.VISIBLE, so the search bar is always shown on this screen.
        this.binding.searchBar.setVisibility(0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
