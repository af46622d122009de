/*
 * Shows an incoming-call screen built from the theme chosen by an id argument. A video player
 * child is built from the theme or the default and from the stored theme colour. It is removed on
 * pause and rebuilt on resume. Fixed caller text is shown, with the name and photo replaced when
 * caller info exists. A reject button opens a popup listing four messages, and choosing one only
 * closes the popup and shows a toast. A CallView in the bottom container finishes the host
 * activity when its call button is clicked.
 */
package app.calls.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.bumptech.glide.Glide;
import com.dralevo.log.NbbLog;

import app.welvolix.VideoBgmFragment;
import app.databinding.IncomingCallThemePreviewBinding;

import callbutton.CallView;
import callbutton.CallButtonClickListener;
import callerinfo.CallerInfo;
import callerinfo.CallerInfoRepository;
import defaults.CallThemeDefaults;
import toast.ToastMaker;
import prefs.ThemePrefs;

public class IncomingCallFragment extends Fragment {

    /**
     * The array order is the list order in the popup. Position 0 gets a different toast from
     * positions 1 to 3.
     */
    private final int[] rejectMessageIds = new int[]{
            R.string.reject_message_00,
            R.string.reject_message_01,
            R.string.reject_message_02,
            R.string.reject_message_03,
    };

    private String callId;
    private CallView callView;
    /**
     * Valid only between onCreateView and onDestroyView, where it is set to null.
     */
    private IncomingCallThemePreviewBinding binding;

    /**
     * Created in onViewCreated. dismissPopup nulls it, after which showPopup does nothing until
     * createPopup runs again.
     */
    private PopupWindow popupWindow;

    private CallThemeDetail theme;
    private int colorIndex;

    /**
     * Passes false for the flag that CallThemeFragment passes as true. Requires theme to be set.
     */
    private void updateThemePlayer() {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.themePlayerContainer,
                        VideoBgmFragment.newInstance(
                                theme.name, theme.previewUrl, theme.downloadUrl,
                                colorIndex, false, theme.hasBgm()
                        )
                )
                .commitNowAllowingStateLoss();
    }

    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    public static IncomingCallFragment newInstance(String callId) {
        IncomingCallFragment fragment = new IncomingCallFragment();
        Bundle args = new Bundle();
        args.putString("id", callId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The content is inflated with no parent, and the final true makes the window focusable.
     */
    private void createPopup() {
        final LayoutInflater layoutInflater = LayoutInflater.from(requireContext());
        final View view = layoutInflater.inflate(R.layout.popup_window_reject_messages, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * A new adapter is attached on each show. The content is then measured unconstrained so its
     * height is known before positioning.
     */
    private void showPopup(View anchor) {
        if (popupWindow == null) return;
        View view = popupWindow.getContentView();
        RecyclerView srv = view.findViewById(R.id.recyclerViewEmailAccounts);
        srv.setLayoutManager(new LinearLayoutManager(requireContext()));
        srv.setAdapter(new RejectMessageAdapter());
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = view.getMeasuredWidth();
        int popupHeight = view.getMeasuredHeight();
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // Place the popup directly above the anchor.
        int y = -popupHeight - anchor.getHeight();

        // For a 200px popup and a 60px anchor, y = -260. The popup's top lands 200px above the
        // anchor's top, so its bottom edge meets the anchor's top edge.
        popupWindow.showAsDropDown(anchor, 0, y);
    }

    /**
     * Unlike dismissPopup, this keeps the window so it can be shown again.
     */
    private void hidePopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            callId = getArguments().getString("id");
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = IncomingCallThemePreviewBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This reads through binding, so it must come before binding is set to null. It cancels
        // any pending photo load into the image view.
        Glide.with(this).clear(binding.callDetailLayout.callImage);
        dismissPopup();
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the player is removed here. onResume puts a new one in its place.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.themePlayerContainer);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateThemePlayer();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both the theme lookup and the preference lookup below use the argument id.
        theme = CallThemesRepository.getInstance(requireContext()).findThemeById(callId);
        // Fall back to default.
        if (theme == null) {
            theme = CallThemeDefaults.getInstance(requireContext()).defaultTheme;
        }

        // colorIndex is read on every creation, and onResume rebuilds the player with it.
        colorIndex = ThemePrefs.getInstance(requireContext()).getThemeColor(callId);
        if (savedInstanceState == null) {
            updateThemePlayer();
        }

        // Runs on every view creation. The previous window, if any, was dismissed in
        // onDestroyView.
        createPopup();
        binding.callDetailLayout.callStateText.setText(R.string.call_status_incoming);
        // These fixed texts stay unless caller info below replaces the name.
        binding.callDetailLayout.callNameText.setText("Captain America");
        binding.callDetailLayout.callNumberText.setText("(650) 555-1212");
        binding.callDetailLayout.callLocationText.setText(R.string.location_name);
        CallerInfoRepository callerInfoRepository = CallerInfoRepository.getInstance(requireContext());
        // This lookup hashes theme.id, unlike the argument id used in CallThemeFragment. When the
        // default theme is the fallback, the default's id becomes the key.
        CallerInfo callerInfo = callerInfoRepository.getCallerInfo(theme.id.hashCode());
        if (callerInfo != null) {
            binding.callDetailLayout.callImage.setVisibility(View.VISIBLE);
            Glide
                    .with(this)
                    .load(callerInfo.photo)
                    .placeholder(R.drawable.person_recent)
                    .centerCrop()
                    .into(binding.callDetailLayout.callImage);
            binding.callDetailLayout.callNameText.setText(callerInfo.name);
        }

        // showPopup receives the clicked button as its anchor.
        binding.btnRejectCallWithReplySms.setOnClickListener(this::showPopup);
        setupCallView();
    }

    /**
     * Any previous CallView is stopped and detached before a new one is created. Together with
     * removeAllViews, this leaves exactly one running view in the container after each call.
     */
    private void setupCallView() {
        if (callView != null) {
            callView.setCallButtonClickListener(null);
            callView.stop();
            callView = null;
        }

        callView = new CallView(requireContext());
        callView.setClickable(true);
        callView.setFocusable(true);

        callView.setCallButtonClickListener(new CallButtonClickListener() {
            @Override
            public void onCallButtonClicked() {
                // This reads binding, so it assumes the view still exists when the click arrives.
                binding.incomingCallAnimationContainer.setVisibility(View.GONE);
                requireActivity().finish();
            }
        });

        binding.frameBottomCallAnimationContainer.removeAllViews();
        binding.frameBottomCallAnimationContainer.addView(callView);
        callView.start();
    }

    /**
     * Logs the event and always returns false.
     */
    public boolean onBackPressed() {
        NbbLog.i("Back press happened.");
        return false;
    }

    private static class RejectMessageViewHolder extends RecyclerView.ViewHolder {
        private final AppCompatTextView textView;

        public RejectMessageViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.txtTitle);
        }
    }

    /**
     * An inner class, so it can read rejectMessageIds, call getString and close the enclosing
     * fragment's popup.
     */
    private class RejectMessageAdapter extends RecyclerView.Adapter<RejectMessageViewHolder> {

        /**
         * Both branches close the popup before showing a long toast. Only the message differs.
         */
        private void onMessageClicked(int position, View view) {
            if (position == 0) {
                hidePopup();
                ToastMaker
                        .makeText(requireContext(),
                                R.string.in_real_call_will_reject,
                                Toast.LENGTH_LONG
                        ).show();
            } else {
                hidePopup();
                ToastMaker
                        .makeText(requireContext(),
                                R.string.in_real_call_will_reject_reply_with_sms,
                                Toast.LENGTH_LONG
                        ).show();
            }
        }

        @Override
        public void onBindViewHolder(RejectMessageViewHolder holder, int position) {
            String message = getString(rejectMessageIds[position]);
            holder.textView.setText(message);
            // The lambda captures the bound position, which stays correct because the list is
            // fixed.
            holder.itemView.setOnClickListener(view -> onMessageClicked(position, view));
        }

        @Override
        public RejectMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = getLayoutInflater().inflate(R.layout.row_item_reject_message, parent, false);
            return new RejectMessageViewHolder(root);
        }

        @Override
        public int getItemCount() {
            // With four entries, positions 0 to 3 always index rejectMessageIds in range.
            return rejectMessageIds.length;
        }
    }
}
