/*
 * Shows the call history list with an All or Missed filter, an in-place rating prompt and per-row
 * call, info and menu actions. RecentManager supplies the records as LiveData; the observer stores
 * them in recentItems, and updateRecentList filters and groups them into recentBundle, which the
 * inner adapter reads for both its count and its rows. Each resume starts a worker thread that
 * marks missed calls read, guarded by the isSyncing flag and retried through the handler. A call
 * goes through pendingNumber: callContact stores it, an optional SIM chooser reports an account
 * index through an NbbEvent2 event, and callFromList places the call on that account.
 */
package com.dalberex.iosdialer.appui.recents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.databinding.RecentsFragmentBinding;
import app.dialogs.ChooseSimDialogFragment;
import app.dialogs.RecentBottomDialogFragment;
import app.util2.RelativeDateFormatter;
import app.util2.SystemUtils;

import calling.CallLogRepository;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.contactlog.CallLogHelper;
import com.dalberex.iosdialer.contactlog.CallRecord;
import com.dalberex.iosdialer.contactlog.CallRecordBundler;
import com.dalberex.iosdialer.contactlog.ContactNumberUtils;
import com.dalberex.iosdialer.contactlog.PhoneAccountItem;
import com.dalberex.iosdialer.contactlog.RecentManager;
import com.dalberex.iosdialer.remoteconfig.NbbRemoteConfigReader;
import com.dalberex.iosdialer.remoteconfig.PolicyPaymentSupportConfig;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.dralevo.contactlog.contacts.NbbContactUtils;
import com.dralevo.data.HeaderListBundle;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.preference.NbbRatingPref2;

import toast.ToastMaker;

import java.util.ArrayList;
import java.util.List;

import app.permission.PermissionUtils;

import model.ListEntry;

public class RecentsFragment extends Fragment {
    private RecentsAdapter adapter;
    private RecentsFragmentBinding binding;
    private boolean isRefreshing = false;
    private String infoEventId;
    private String callEventId;
    private ListEntry[] items = new ListEntry[]{};
    private boolean hasLoaded = false;

    /**
     * Latest unfiltered list from the RecentManager observer; it is replaced as a whole on each
     * emission, never merged.
     */
    private List<CallRecord> recentItems = new ArrayList<>();
    /**
     * Starts empty so the adapter reports zero rows before the first data arrives;
     * updateRecentList replaces it on every filter or data change.
     */
    private HeaderListBundle<CallRecord> recentBundle = new HeaderListBundle<>(new CallRecord[0], null, null);
    /**
     * Written by callContact and read later by callFromList, possibly after the SIM chooser
     * answers; an empty string blocks the call.
     */
    private String pendingNumber = "";
    private RecentManager recentManager;
    private TextWatcher searchTextWatcher;
    /**
     * True while the rating frame should be shown. Rate and feedback answers clear it, but "maybe
     * later" does not, so the frame returns on the next resume. It is saved under
     * "localShowRatingDlg".
     */
    private boolean showRatingDialog = false;
    private NbbRemoteConfigReader remoteConfigReader;
    /**
     * Held in a field so that the same instance can be removed from the toggle group in
     * onDestroyView.
     */
    private final MaterialButtonToggleGroup.OnButtonCheckedListener checkedListener = (toggleButton, checkedId, isChecked) ->
            onFilterChanged(toggleButton, checkedId, isChecked);


    public RecentsFragment() {
        NbbLog.i("Default");
    }

    /**
     * Volatile because the worker thread clears it while the main thread reads it in
     * scheduleBackgroundTask.
     */
    private volatile boolean isSyncing = false;

    /**
     * Only used to post delayed retries of scheduleBackgroundTask; all pending posts are cleared
     * in onDestroy.
     */
    private final Handler handler = new Handler();

    /**
     * Runs on its own thread at background priority. It skips marking when the fragment is no
     * longer attached, and it clears isSyncing at the end so that the next schedule can start a
     * new thread.
     */
    private void runBackgroundCleanup() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        synchronized (handler) {
            if (getContext() != null) {
                CallLogHelper.markMissedCallsRead(requireContext());
            }
        }
        this.isSyncing = false;
    }

    /**
     * Handles the "No" answer: it permanently suppresses the rating prompt, opens the feedback
     * email dialog and hides the frame.
     */
    private void onFeedbackClicked(View v) {
        NbbRatingPref2.getInstance(requireContext()).setRatingDialogNeverShowAgain();
        showRatingDialog = false;
        showFeedbackDialog();
        binding.frameRating.setVisibility(View.GONE);
    }

    // Switches the rating prompt from the first step to the store rating step
    private void onRateLaterClicked(View v) {
        binding.askLoveOrNotLayout.rootLayout.setVisibility(View.GONE);
        binding.openGooglePlayLayout.container.setVisibility(View.VISIBLE);
    }

    /**
     * Records "never show again" before leaving the app, so the prompt does not come back after
     * returning. It then opens the store listing and shows a toast.
     */
    private void onRateNowClicked(View v) {
        NbbRatingPref2.getInstance(requireContext()).setRatingDialogNeverShowAgain();
        showRatingDialog = false;
        String appUrl = "https://play.google.com/store/apps/details?id=" + requireContext().getPackageName();
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
        ToastMaker.makeText(requireContext(), getResources().getString(R.string.common_nbb_rate_most_starts_customer), Toast.LENGTH_LONG).show();
        binding.frameRating.setVisibility(View.GONE);
    }

    // Retries after a short delay while a previous run is still active
    private void scheduleBackgroundTask() {
        // For example, if two resumes arrive while a run is active, the second one clears any
        // queued retry first, so at most one retry is pending; it retries every 300 ms until the
        // worker clears the flag.
        if (this.isSyncing) {
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this::scheduleBackgroundTask, 300);
            return;
        }

        Thread backgroundTask = new Thread(this::runBackgroundCleanup);
        // The flag is set before start so that any schedule arriving while the thread runs sees it
        // as busy.
        this.isSyncing = true;
        backgroundTask.start();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remoteConfigReader = NbbRemoteConfigReader.getInstance(requireContext());
        recentManager = RecentManager.getInstance(requireActivity());
        // Restores the rating flag saved in onSaveInstanceState, so that a prompt already on
        // screen survives recreation.
        if (savedInstanceState != null) {
            showRatingDialog = savedInstanceState.getBoolean("localShowRatingDlg");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = RecentsFragmentBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NbbLog.i("onDestroy");
        // Drops queued retries so that none runs after destruction; a worker thread already
        // started still finishes, and it checks getContext itself.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        NbbLog.i("onDestroyView");
        if (checkedListener != null) {
            binding.toggleFilterRecent.removeOnButtonCheckedListener(checkedListener);
        }
        // From here on binding is null; the LiveData observer stops with the view because it is
        // tied to getViewLifecycleOwner.
        binding = null;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void updateRecentList() {

        // Any checked id other than btnAll, including no checked button, selects the missed-only
        // filter.
        boolean isAllChecked = binding.toggleFilterRecent.getCheckedButtonId() == R.id.btnAll;
        List<CallRecord> filteredList = new ArrayList<>();

        if (isAllChecked) {
            // "All" reuses the same list reference; only the missed filter builds a new list.
            filteredList = recentItems;
        } else {
            for (CallRecord item : recentItems) {
                if (item.getType() == CallLog.Calls.MISSED_TYPE) {
                    filteredList.add(item);
                }
            }

        }
        // Emptiness is judged from the bundler's records, not from the grouped bundle items the
        // adapter displays.
        CallRecordBundler bundler = new CallRecordBundler(filteredList.toArray(new CallRecord[0]));
        recentBundle = bundler.getGroupedBundle();

        if (bundler.getRecords().length > 0) {
            binding.itemsEmptyText.setVisibility(View.GONE);
        } else {
            binding.itemsEmptyText.setVisibility(View.VISIBLE);
        }

        // A full refresh is used because recentBundle is replaced wholesale rather than edited.
        adapter.notifyDataSetChanged();


    }

    private void onFilterChanged(MaterialButtonToggleGroup materialButtonToggleGroup, int checkedId, boolean isChecked) {
        updateRecentList();
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleBackgroundTask();
        // The frame shows if it was already pending or the preference asks for it; setting the
        // flag keeps it pending across recreation until an answer clears it.
        if (showRatingDialog || NbbRatingPref2.getInstance(requireContext()).isNeededToShowNativeRatingDialog()) {
            binding.frameRating.setVisibility(View.VISIBLE);
            showRatingDialog = true;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putBoolean("localShowRatingDlg", showRatingDialog);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NbbLog.i("PermissionCheck", "RecentsFragment onSetup");
        // The adapter must exist before the observer is registered, because updateRecentList calls
        // notifyDataSetChanged on it.
        adapter = new RecentsFragment.RecentsAdapter(requireContext());
        binding.itemsRecyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.itemsRecyclerView.setAdapter(adapter);

        binding.itemsEmptyText.setText(getString(R.string.error_list_empty));
        binding.itemsEmptyText.setVisibility(View.GONE);
        // The spinner stays visible until the first non-null record list arrives.
        binding.progressLoadData.setVisibility(View.VISIBLE);


        recentManager.getFilteredRecords().observe(getViewLifecycleOwner(), records -> {
            // A null emission is ignored, leaving the spinner and the current list unchanged.
            if (records == null) return;
            binding.progressLoadData.setVisibility(View.GONE);
            recentItems = records;
            updateRecentList();
        });

        // Forwards each text change to RecentManager as the search query; the filtered result then
        // comes back through the records observer above.
        searchTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null) {
                    recentManager.setSearchQuery(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };

        // "No" opens feedback; "very much" moves to the store step; OK opens the store; "maybe
        // later" only hides the frame.
        binding.askLoveOrNotLayout.btnNo.setOnClickListener(this::onFeedbackClicked);
        binding.askLoveOrNotLayout.btnVeryMuch.setOnClickListener(this::onRateLaterClicked);
        binding.openGooglePlayLayout.btnOk.setOnClickListener(this::onRateNowClicked);
        binding.openGooglePlayLayout.btnMayBeLater.setOnClickListener(this::onDismissRatingClicked);
        // Hidden here; onResume, which runs after this, decides whether to show it.
        binding.frameRating.setVisibility(View.GONE);

        binding.toggleFilterRecent.addOnButtonCheckedListener(checkedListener);
    }

    /**
     * Hides the frame without touching the flag or the preference, so the prompt appears again on
     * the next resume.
     */
    private void onDismissRatingClicked(View v) {
        binding.frameRating.setVisibility(View.GONE);
    }


    /**
     * Builds a non-cancelable dialog, so only its two buttons close it. Submit sends the typed
     * text by email to the remotely configured support address.
     */
    public void showFeedbackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_feedback, null);
        builder.setView(dialogView);
        builder.setCancelable(false);

        EditText edtFeedback = dialogView.findViewById(R.id.edtFeedbackText);
        Button btnNotNow = dialogView.findViewById(R.id.btnNotNow);
        Button btnSubmit = dialogView.findViewById(R.id.btnSubmit);


        AlertDialog dialog = builder.create();
        edtFeedback.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than one character is required: "a" keeps Submit disabled and grey, while
                // "ab" enables it and turns it orange.
                if (s.toString().length() > 1) {
                    btnSubmit.setEnabled(true);
                    btnSubmit.setTextColor(getResources().getColor(R.color.orange_foreground));
                } else {
                    btnSubmit.setEnabled(false);
                    btnSubmit.setTextColor(getResources().getColor(R.color.color_silver));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String strTo;
                // If remote config has no support settings, the recipient is an empty string.
                PolicyPaymentSupportConfig supportModel = remoteConfigReader.getPolicyPaymentSupportConfig();
                if (supportModel != null) {
                    strTo = supportModel.support_email;
                } else {
                    strTo = "";
                }
                String[] to = {strTo};
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps. The
                // recipients, subject and body go in extras, and the body is the trimmed text
                // followed by device info.
                emailIntent.setData(Uri.parse("mailto:"));
                emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback-" + getResources().getString(R.string.common_nbb_app_name) + "-v3.6.5");
                emailIntent.putExtra(Intent.EXTRA_TEXT, edtFeedback.getText().toString().trim() + "\n\n\n" + SystemUtils.getDeviceInfo());
                startActivity(emailIntent);
            }
        });

        dialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public class RecentsAdapter extends RecyclerView.Adapter<RecentViewHolder> {

        /**
         * The application context is kept rather than the activity, since the adapter can outlive
         * a view.
         */
        private final Context appContext;
        private String countryCode;

        public RecentsAdapter(Context context) {
            appContext = context.getApplicationContext();
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(
                    Context.TELEPHONY_SERVICE);
            String iso = telephonyManager.getNetworkCountryIso();
            // The uppercase network country ISO is used when formatting unnamed numbers; it falls
            // back to an empty string if the ISO is null.
            countryCode = (iso != null) ? iso.toUpperCase() : "";
        }

        @Override
        public int getItemCount() {
            // The count comes from recentBundle, so it changes only when updateRecentList replaces
            // the bundle and notifies.
            return recentBundle.getItems().length;
        }

        @Override
        public RecentViewHolder onCreateViewHolder(ViewGroup parent, int typeInt) {
            View itemLayoutView = getLayoutInflater().inflate(R.layout.recent_item, parent,
                    false);
            return new RecentViewHolder(itemLayoutView);
        }

        private void onCallInfoClicked(CallRecord item, View view) {
            // A fresh event id is created on each click; the bottom sheet gets this id and the
            // record id, and its result reaches onCallResult while the view lives.
            infoEventId = NbbEvent2.newEventId();
            NbbEvent2.getInstance()
                    .getEvent(infoEventId)
                    .observe(getViewLifecycleOwner(), RecentsAdapter::onCallResult);
            RecentBottomDialogFragment.show3(getChildFragmentManager(), infoEventId, item.getId());
        }

        private void callFromItemClick(CallRecord item, View view) {
            callContact(item);
        }

        private static void onCallResult(Bundle callBundle) {
            if (callBundle == null) return;
            // A result of 0 is logged as OK; every other value is logged as an illegal statement.
            int callType = NbbEvent2.getInt(callBundle);
            if (callType == 0) {
                NbbLog.i("RESULT_OK");
            } else {
                NbbLog.i("Illegal Statement");
            }
        }


        @SuppressLint("MissingPermission")
        private void callContact(CallRecord item) {
            if (item.getNumber() == null) {
                ToastMaker.makeText(requireContext(), getString(R.string.no_number),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            pendingNumber = item.getNumber();
            if (CallLogRepository.hasCallPermission(requireContext())) {
                callEventId = NbbEvent2.newEventId();
                NbbEvent2.getInstance()
                        .getEvent(callEventId)
                        .observe(getViewLifecycleOwner(), this::onCallEventResult);
                ChooseSimDialogFragment.showWhenActive(getChildFragmentManager(),
                        getViewLifecycleOwner(), requireContext(), callEventId);
            } else {
                callFromList(0);
            }
        }

        private void onCallEventResult(Bundle callBundle) {
            if (callBundle == null) return;
            int callType = NbbEvent2.getInt(callBundle);
            // Negative values are ignored; zero and above are treated as phone account indexes.
            if (callType >= 0) {
                callFromList(callType);
            }
        }

        private void callFromList(int callType) {
            List<PhoneAccountItem> items = CallLogRepository.getPhoneAccounts(requireContext());

            // For example, with two accounts index 1 dials on the second one, while index 2 or an
            // empty pending number places no call.
            if (!pendingNumber.equals("") && items.size() > callType) {
                CallLogRepository.placeCall(requireContext(), items.get(callType), pendingNumber);
            }
        }

        private void showItemMenu(View view, CallRecord item) {
            PopupMenu popup = new PopupMenu(requireContext(), view);
            popup.getMenuInflater().inflate(R.menu.recents_item_menu, popup.getMenu());

            Menu menu = popup.getMenu();
            // "Add to contact" is offered only for records without a name.
            if (!item.getName().isEmpty()) {
                menu.removeItem(R.id.add_to_contact_action_recent);
            }
            popup.show();

            // The listener is attached after show, but that is still before any user click can
            // reach it.
            popup.setOnMenuItemClickListener(menuItem -> {
                return this.onMenuItemSelected(item, menuItem);
            });
        }

        private boolean onMenuItemSelected(CallRecord item, MenuItem menuItem) {
            if (menuItem.getItemId() == R.id.call_action_recent) {
                callContact(item);
            } else if (menuItem.getItemId() == R.id.delete_action_recent) {
                PermissionUtils.showConfirmDialog(requireContext(), R.string.common_nbb_delete_confirm_one_item,
                        answer -> {
                            onDeleteConfirmed(item, answer);
                        });
            } else if (menuItem.getItemId() == R.id.add_to_contact_action_recent) {
                if (item.getNumber() != null) {
                    NbbContactUtils.addContact(requireContext(), item.getNumber());
                }

            } else if (menuItem.getItemId() == R.id.send_sms_action_recent && item.getNumber() != null) {
                NbbContactUtils.smsNumber(requireContext(), item.getNumber());
            }
            // Returns false for every item, including those handled above.
            return false;
        }

        // Removes supplementary characters such as emoji
        public String stripNonBmp(String value) {
            // The range U+10000 to U+10FFFF lies outside the Basic Multilingual Plane; Java regex
            // matches by code point, so each surrogate pair is removed whole.
            value = value.replaceAll("[\\x{10000}-\\x{10FFFF}]", "");
            return value;
        }

        private void onDeleteConfirmed(CallRecord item, boolean answer) {
            // The confirm answer may arrive after the fragment is detached; without this check,
            // requireActivity would throw.
            if (!isAdded()) return;
            if (answer) {
                // Only the call log entry is deleted here; recentItems changes only when the
                // observer delivers new records.
                CallLogHelper.deleteCallLog(requireActivity(), item.getId());
                ToastMaker.makeText(requireContext(), getString(R.string.recent_deleted_successfully),
                        Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        public void onBindViewHolder(RecentViewHolder holder, int pos) {
            // Rows index into the grouped bundle, not into recentItems.
            CallRecord item = recentBundle.getItems()[pos];
            String titleText = item.getName();
            if (titleText.isEmpty()) {
                // Unnamed records show the number formatted with the network country code.
                titleText = ContactNumberUtils.formatNumber(item.getNumber(), countryCode);
            }
            titleText = stripNonBmp(titleText);

            holder.titleText.setText(titleText);

            if (item.getType() == CallLog.Calls.MISSED_TYPE) {
                // Missed calls are drawn in red; the else branch resets the color because holders
                // are recycled.
                holder.titleText.setTextColor(ContextCompat.getColor(requireContext(), R.color.red_foreground));
            } else {
                holder.titleText.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_title));
            }
            RelativeDateFormatter relativeDate = new RelativeDateFormatter(item.getDate());
            holder.callTimeText.setText(relativeDate.toString());

            int typeNameRes = RecentManager.getCallTypeLabel(item.getType());
            // The caption is always non-null here, so setCaption keeps it visible.
            holder.setCaption(getString(typeNameRes));
            holder.callType = item.getColorIndex();

            if (item.getType() == CallLog.Calls.OUTGOING_TYPE) {
                // Outgoing calls show the icon. Others use INVISIBLE rather than GONE, which keeps
                // the icon's space so rows stay aligned.
                holder.callIcon.setVisibility(View.VISIBLE);
            } else {
                holder.callIcon.setVisibility(View.INVISIBLE);
            }

            // Listeners are rebound on every bind because recycled holders would otherwise act on
            // a previous record.
            holder.infoButton.setOnClickListener(v -> onCallInfoClicked(item, v));
            holder.itemView.setOnClickListener(v -> callFromItemClick(item, v));
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showItemMenu(v, item);
                    // Returning true consumes the long press, so the normal click does not also
                    // fire.
                    return true;
                }
            });
        }
    }

    /**
     * Looks up each row view once, when the holder is created, instead of on every bind.
     */
    private static class RecentViewHolder extends RecyclerView.ViewHolder {
        private AppCompatImageView callIcon;
        private AppCompatImageView infoButton;
        private AppCompatTextView callTimeText;
        private AppCompatTextView titleText;
        private AppCompatTextView captionText;

        private int callType;

        public RecentViewHolder(View itemView) {
            super(itemView);
            callIcon = itemView.findViewById(R.id.imgCallIcon);
            infoButton = itemView.findViewById(R.id.imgRecentInfo);
            callTimeText = itemView.findViewById(R.id.txtCallTime);
            titleText = itemView.findViewById(R.id.txtTitle);
            captionText = itemView.findViewById(R.id.txtCaption);
        }

        public void setCaption(String caption) {
            // A null caption clears the text and hides the view; any other value, including empty,
            // makes it visible.
            captionText.setText(caption == null ? "" : caption);
            captionText.setVisibility(caption == null ? View.GONE : View.VISIBLE);
        }
    }
}
