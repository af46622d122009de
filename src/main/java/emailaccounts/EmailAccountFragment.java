/*
 * Shows one contact's email addresses in a list split into header groups. Tapping a row opens an
 * email app addressed to that address, and a long press copies the address to the clipboard. The
 * contact id travels in the fragment arguments from newInstance. onCreate gets the ContactManager
 * that onViewCreated later uses to load the contact's accounts. onViewCreated turns those accounts
 * into a header bundle, shows or hides the empty text, and attaches the inner adapter. That
 * adapter reads the fragment's accountBundle field directly, and it calls back into sendEmail and
 * copyEmail.
 */
package emailaccounts;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.contactlog.ContactManager;
import com.dalberex.iosdialer.contactlog.EmailAccountBundler;
import com.dralevo.contactlog.contacts.EmailAccount;
import com.dralevo.data.HeaderListBundle;

import toast.ToastMaker;

import app.databinding.PhoneAccountsFragmentBinding;

public class EmailAccountFragment extends Fragment {
    /**
     * Key under which newInstance stores the contact id and onViewCreated reads it back.
     */
    private static final String ARG_CONTACT_ID = "contact_id";

    private ContactManager contactManager;

    private PhoneAccountsFragmentBinding binding;
    private EmailAdapter adapter;
    /**
     * Starts as an empty array so it is never null before onViewCreated replaces it.
     */
    private EmailAccount[] emailAccounts = new EmailAccount[0];
    private ClipboardManager clipboardManager;
    /**
     * The adapter reads items, headers, header counts and visible tags from this bundle, so it
     * must be built before the adapter is attached.
     */
    private HeaderListBundle<EmailAccount> accountBundle;

    public EmailAccountFragment() {
        // Required empty public constructor
    }

    /**
     * The id goes into the arguments Bundle because the framework restores arguments when it
     * recreates a fragment through the empty constructor.
     */
    public static EmailAccountFragment newInstance(long contactId) {
        EmailAccountFragment fragment = new EmailAccountFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_CONTACT_ID, contactId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * ACTION_SENDTO with a bare mailto: URI limits the handlers to mail apps, and the recipient
     * goes in EXTRA_EMAIL as a one-element array. If no activity can handle the intent, a toast is
     * shown instead.
     */
    private void sendEmail(String email) {
        String[] TO = {email};
        try {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
            emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(emailIntent);
        } catch (ActivityNotFoundException e) {
            ToastMaker.makeText(requireContext(), R.string.error_email_chooser, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched here so that it is ready when onViewCreated loads the contact.
        contactManager = ContactManager.getInstance(requireActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The binding is held only between onCreateView and onDestroyView.
        binding = PhoneAccountsFragmentBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the adapter and binding stops the fragment from keeping the destroyed view
        // hierarchy reachable while the fragment itself lives on.
        adapter = null;
        binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        clipboardManager = (ClipboardManager) requireContext().getSystemService(Context.CLIPBOARD_SERVICE);

        // With no arguments, getLong returns 0, so the load runs with contact id 0. The load runs
        // here on the main thread, during view creation.
        emailAccounts = contactManager.loadContactDetails(getArgumentsOrEmpty().getLong(ARG_CONTACT_ID)).getEmailAccounts();
        accountBundle = new EmailAccountBundler(emailAccounts).buildBundle(requireContext(), true);
        binding.itemsEmptyText.setText(getString(R.string.error_list_empty));
        // Visibility depends on the raw account array, not on the bundle items that the adapter
        // counts.
        if (emailAccounts.length > 0) {
            binding.itemsEmptyText.setVisibility(View.GONE);
        } else {
            binding.itemsEmptyText.setVisibility(View.VISIBLE);
        }

        adapter = new EmailAdapter(requireContext());
        binding.itemsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.itemsRecyclerView.setAdapter(adapter);
    }

    /**
     * Returns a fresh empty Bundle when no arguments were set, so callers can read from it without
     * a null check.
     */
    public Bundle getArgumentsOrEmpty() {
        Bundle arguments = getArguments();
        if (arguments == null) return new Bundle();
        return arguments;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Not static, so it can reach the fragment's accountBundle, sendEmail and copyEmail.
     */
    public class EmailAdapter extends RecyclerView.Adapter<EmailViewHolder> {
        private final Context appContext;

        public EmailAdapter(Context ctx) {
            // Keeps the application context, so the adapter holds no reference to the activity.
            appContext = ctx.getApplicationContext();
        }

        @Override
        public int getItemCount() {
            return accountBundle.getItems().length;
        }

        /**
         * Walks the groups while adding up their counts to find the row where each group starts.
         * It returns a header only for a row that starts a group whose visible tag is true. For
         * example, with counts {2, 3} the groups start at rows 0 and 2. Row 2 gets headers[1], and
         * rows 1, 3 and 4 get null.
         */
        public String getHeaderForPosition(int position) {
            int pos = 0;
            for (int j = 0; j < accountBundle.getHeadersCounts().length; j++) {
                if (position == pos) {
                    if (accountBundle.getVisibleTags()[j]) {
                        return accountBundle.getHeaders()[j];
                    } else {
                        return null;
                    }
                }
                // When a group has a count of 0, it shares its start with the next group, and the
                // earlier group wins the match.
                pos += accountBundle.getHeadersCounts()[j];
            }
            return null;
        }

        @Override
        public void onBindViewHolder(EmailViewHolder holder, int position) {
            // Position indexes the bundle's items, the same list getItemCount counts.
            EmailAccount account = accountBundle.getItems()[position];
            holder.titleView.setText(account.getEmail());
            holder.setHeader(getHeaderForPosition(position));
            // The lambda captures the account for this bind, so a recycled row gets a new listener
            // each time it is bound.
            holder.itemView.setOnClickListener(view -> onEmailClick(account, view));
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    copyEmail(account.getEmail());
                    // Returning true consumes the long press, so the click does not also fire
                    // after the copy.
                    return true;
                }
            });
        }

        @Override
        public EmailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing the parent supplies the layout params, and false leaves attaching the row to
            // the RecyclerView.
            View view = getLayoutInflater().inflate(R.layout.row_item_email_account, parent, false);
            return new EmailViewHolder(view);
        }

        private void onEmailClick(EmailAccount acc, View view) {
            sendEmail(acc.getEmail());
        }
    }

    /**
     * Relies on clipboardManager, which is set in onViewCreated. The clip's label is "Copied
     * email".
     */
    public void copyEmail(String email) {
        clipboardManager.setPrimaryClip(ClipData.newPlainText("Copied email", email));
    }

    /**
     * Looks up the header and title views once for each inflated row.
     */
    private static class EmailViewHolder extends RecyclerView.ViewHolder {
        private AppCompatTextView headerView;
        private AppCompatTextView titleView;

        public EmailViewHolder(View itemView) {
            super(itemView);

            headerView = itemView.findViewById(R.id.txtHeader);
            titleView = itemView.findViewById(R.id.txtTitle);
        }

        public void setHeader(String s) {
            headerView.setText(s);
            // A null or empty header hides the view, so rows that start no group take no header
            // space.
            headerView.setVisibility((s != null && !s.equals("")) ? View.VISIBLE : View.GONE);
        }
    }
}
