/*
 * Lists the call-log records for one number, newest first. The number travels in the fragment's
 * arguments. onViewCreated queries RecentManager once and stores the result in history, and the
 * adapter reads that field. Each row uses the platform's two-line layout. The binding lives only
 * between onCreateView and onDestroyView.
 */
package app.recents;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.contactlog.CallRecord;
import com.dalberex.iosdialer.contactlog.RecentManager;

import java.util.ArrayList;
import java.util.List;

import app.databinding.HistoryRecentsBinding;

/**
 * The call history of one number, shown inside RecentBottomDialogFragment: one row per call-log
 * entry whose number contains the given number (RecentManager.searchRecords), newest first.
 */
public class RecentHistoryFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the number and onViewCreated reads it back.
     */
    private static final String ARG_NUMBER = "number";

    private HistoryRecentsBinding binding;
    /**
     * Starts empty so the adapter reports 0 items until onViewCreated loads the records.
     */
    private List<CallRecord> history = new ArrayList<>();

    /**
     * The number is kept in the arguments Bundle rather than a field, so it is still there when
     * the system recreates the fragment.
     */
    public static RecentHistoryFragment newInstance(String number) {
        Bundle args = new Bundle();
        args.putString(ARG_NUMBER, number);
        RecentHistoryFragment f = new RecentHistoryFragment();
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        binding = HistoryRecentsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments, or without the key, the search string is the empty string.
        String number = getArguments() != null ? getArguments().getString(ARG_NUMBER, "") : "";
        // The list is loaded on each view creation, so returning to the fragment after its view is
        // destroyed re-reads the call log.
        history = RecentManager.getInstance(requireContext()).searchRecords(number == null ? "" : number);

        binding.itemsRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.itemsRecycler.setAdapter(new HistoryAdapter());
        binding.emptyText.setText(getString(R.string.error_list_empty));
        // Only the empty message toggles; the recycler stays in the layout and simply shows no
        // rows.
        binding.emptyText.setVisibility(history.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is dropped here to let the old views
        // be collected.
        binding = null;
    }

    private class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {
        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // simple_list_item_2 provides the text1 and text2 views that HistoryViewHolder looks
            // up.
            View v = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            return new HistoryViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            CallRecord record = history.get(position);
            // First line: when the call was; second line: its type and, when it lasted, how long.
            holder.whenText.setText(DateUtils.formatDateTime(requireContext(), record.getDate().getTime(),
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME));
            // getCallTypeLabel yields a string resource id, which getString resolves.
            String type = getString(RecentManager.getCallTypeLabel(record.getType()));
            // The duration is treated as seconds: formatElapsedTime turns 75 into "01:15", giving
            // for example a type label followed by " · 01:15". A call of 0 shows the type only.
            if (record.getDuration() > 0) {
                type = type + " · " + DateUtils.formatElapsedTime(record.getDuration());
            }
            holder.typeText.setText(type);
        }

        @Override
        public int getItemCount() {
            return history.size();
        }
    }

    private static class HistoryViewHolder extends RecyclerView.ViewHolder {
        final TextView whenText;
        final TextView typeText;

        HistoryViewHolder(View itemView) {
            super(itemView);
            whenText = itemView.findViewById(android.R.id.text1);
            typeText = itemView.findViewById(android.R.id.text2);
        }
    }
}
