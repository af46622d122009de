/*
 * Bottom sheet listing contacts that match a dial-pad filter, grouped under section headers.
 * onCreateDialog hands the filter to ContactManager, then observes getDialPadResults; each
 * non-null list is regrouped by ContactSectionBundler into groups, which the inner adapter reads
 * for its count, rows and headers. Tapping a row opens ContactBottomDialogFragment as a child with
 * a fresh resultEventId and watches that event; a non-null Bundle there closes this sheet.
 * Whatever the cause, dismissal publishes 0 under the caller's eventId.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.ContactManager.ContactItem;
import com.dalberex.iosdialer.contactlog.ContactSectionBundler;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dralevo.data.HeaderListBundle;
import com.dralevo.util.NbbEvent2;

import java.util.List;

public class SuggestionDialog extends BottomSheetDialogFragment {


    private String filter;
    /**
     * Starts empty so the adapter reports zero rows until the first result arrives; replaced
     * wholesale on every emission.
     */
    private HeaderListBundle<ContactItem> groups;
    private ContactManager contactManager;
    private String eventId;

    public SuggestionDialog(){
        groups = new HeaderListBundle<>(new ContactItem[0], null, null);
    }


    private static SuggestionDialog newInstance(String eventId, String filter) {
        SuggestionDialog f = new SuggestionDialog();
        Bundle args = new Bundle();
        args.putString("event_id", eventId);
        args.putString("filter", filter);
        f.setArguments(args);
        return f;
    }

    public static void show(FragmentManager fragmentManager, String eventId, String filter) {
        SuggestionDialog suggestionContactsBottomDialog = (SuggestionDialog) fragmentManager
                .findFragmentByTag("SuggestionContactsBottomDialogFragment");

        // Only one sheet per tag; when one is showing, the new eventId and filter are ignored.
        // showNow commits at once so a repeat call finds it.
        if (suggestionContactsBottomDialog == null) {
            suggestionContactsBottomDialog = SuggestionDialog.newInstance(eventId, filter);
            suggestionContactsBottomDialog.setCancelable(true);
            suggestionContactsBottomDialog.showNow(fragmentManager, "SuggestionContactsBottomDialogFragment");
        }
    }

    /**
     * Event key the child contact sheet reports to; regenerated each time the dialog is built.
     */
    private String resultEventId;
    @SuppressLint("NotifyDataSetChanged")
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            eventId = getArguments().getString("event_id");
            filter = getArguments().getString("filter");
        }
        contactManager = ContactManager.getInstance(requireActivity());
        // The filter goes to ContactManager, whose getDialPadResults LiveData feeds the list
        // below.
        contactManager.setDialPadInput(filter);
        BottomSheetDialog bottomSheetDialog = new
                BottomSheetDialog(requireContext());
        bottomSheetDialog.setContentView(R.layout.fragment_suggestion_contacts_bottom_dialog);
        // 3 is the expanded bottom-sheet state, so the list opens at full height.
        bottomSheetDialog.getBehavior().setState(3);
        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View layout = bottomSheetDialog.findViewById(R.id.dialog_container);
        RecyclerView itemsRecyclerView = layout.findViewById(R.id.items_recycler_view);
        TextView emptyListTextView = layout.findViewById(R.id.items_empty_text);
        // The adapter must exist before the observer is registered, since each emission calls
        // notifyDataSetChanged on it.
        adapter = new SuggestionContactsAdapter(requireContext());

        resultEventId = NbbEvent2.newEventId();

        itemsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        itemsRecyclerView.setAdapter(adapter);
        emptyListTextView.setText(getString(R.string.error_list_empty));
        emptyListTextView.setVisibility(View.GONE);

        contactManager.getDialPadResults().observe(this, new Observer<List<ContactItem>>() {
            @SuppressLint("NotifyDataSetChanged")
            @Override
            public void onChanged(List<ContactItem> contactItems) {
                // A null emission leaves the previous list on screen.
                if (contactItems == null) {
                    return;
                }
                ContactSectionBundler bundler =
                        new ContactSectionBundler(contactItems.toArray(new ContactItem[0]));
                // The whole data set is swapped, so a full notifyDataSetChanged is used rather
                // than item-level updates, which is what the lint suppression covers.
                groups = bundler.getAllBundle();
                // Emptiness is judged from the bundler's contacts, not from the grouped items.
                if (bundler.getContacts().length > 0) {
                    emptyListTextView.setVisibility(View.GONE);
                } else {
                    emptyListTextView.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        });
        setCancelable(true);
        return bottomSheetDialog;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Sends 0 whether the sheet was cancelled, closed by a child result or dismissed
        // otherwise.
        NbbEvent2.getInstance().setEvent(eventId, 0);
    }
    private SuggestionContactsAdapter adapter;
    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public class SuggestionContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> {

        private final Context appContext;


        public SuggestionContactsAdapter(@NonNull final Context context) {
            this.appContext = context.getApplicationContext();
        }
        private void onItemClicked(@NonNull final ContactItem contact, @NonNull final View view) {

            // The child sheet gets resultEventId and the contact id; its answer is observed below
            // with this sheet as lifecycle owner.
            ContactBottomDialogFragment
                    .showWhenActive(getChildFragmentManager(), SuggestionDialog.this,
                            resultEventId, contact.contactId);


            NbbEvent2.getInstance().getEvent(resultEventId).observe(SuggestionDialog.this,
                    this::onResultReceived);
        }
        /**
         * Walks running section offsets and returns a header only at the first row of a visible
         * section. With counts [2, 3], row 0 gives header 0, row 2 gives header 1, and rows 1, 3
         * and 4 give null; a hidden section's first row also gives null.
         */
        public String getHeaderForPosition(int position) {
            int cursor = 0;
            for (int i = 0; i < groups.getHeadersCounts().length; i++) {
                if (position == cursor) {
                    if (groups.getVisibleTags()[i]) return groups.getHeaders()[i];
                    else return null;
                }
                cursor += groups.getHeadersCounts()[i];
            }
            return null;
        }
        @Override
        public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
            ContactItem contact = groups.getItems()[position];

            holder.titleText.setText(contact.displayName);
            holder.setHeader(getHeaderForPosition(position));
            String phoneText = "";

            // Each number is followed by ", " and then the comma of the last separator is removed:
            // ["123", "456"] builds "123, 456, " and ends as "123, 456 ".
            if (contact.getPhoneNumbers().size() > 0) {
                StringBuilder phoneBuilder = new StringBuilder();
                for (String phoneNo: contact.getPhoneNumbers()) {
                    phoneBuilder.append(phoneNo);
                    phoneBuilder.append(", ");
                }
                phoneBuilder.deleteCharAt(phoneBuilder.length() - 2);
                phoneText = phoneBuilder.toString();
            }
            // With no numbers the caption is an empty string, so its view stays visible but blank;
            // only null hides it.
            holder.setCaption(phoneText);

            // Set on every bind so a recycled holder always opens the contact now shown in it.
            holder.itemView.setOnClickListener(view -> onItemClicked(contact, view));
        }

        @NonNull
        @Override
        public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = getLayoutInflater().inflate(R.layout.row_item_suggestion_contact,
                    parent, false);
            return new ContactViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return groups.getItems().length;
        }

        /**
         * Any non-null Bundle from the child sheet closes this sheet too.
         */
        private void onResultReceived(Bundle data) {
            if (data == null) {
                return;
            }
            dismissAllowingStateLoss();
        }
    }

    private static class ContactViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout headerLayout;
        private AppCompatTextView headerText;
        private AppCompatTextView titleText;
        private AppCompatTextView captionText;
        public ContactViewHolder(@NonNull final View view) {
            super(view);
            headerLayout = view.findViewById(R.id.linHeader);
            headerText = view.findViewById(R.id.txtHeader);
            titleText = view.findViewById(R.id.txtTitle);
            captionText = view.findViewById(R.id.txtCaption);
        }

        /**
         * A null or empty header hides the whole header row, so only section-start rows show one.
         */
        public void setHeader(String header) {
            headerText.setText(header);
            headerLayout.setVisibility(
                    header == null || header.equals("") ? View.GONE:View.VISIBLE);
        }

        /**
         * Null hides the caption view; any other string, empty included, keeps it visible.
         */
        public void setCaption(String caption) {
            captionText.setText(caption == null ? "" : caption);
            captionText.setVisibility(caption == null ? View.GONE : View.VISIBLE);
        }
    }


}
