/*
 * Shows a preview of the call theme chosen by an id argument. It fills in caller photo and name,
 * finds the theme or falls back to the default one, and reads a colour index from the in-call
 * background preference. Two child fragments, a video player and a colour picker, are built from
 * that state. The player is removed on every pause, and both children are rebuilt on every resume.
 * The button's click reports position -1919 to a host that implements PositionListener.
 */
package app.calls.ui;

import colorpicker.ColorPickerFragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.bumptech.glide.Glide;

import app.databinding.ThemePreviewFragmentBinding;

import app.welvolix.VideoBgmFragment;

import listeners.PositionListener;
import defaults.CallThemeDefaults;
import callerinfo.CallerInfo;
import callerinfo.CallerInfoRepository;
import prefs.ThemePrefs;

public class CallThemeFragment extends Fragment {

    /**
     * Read from the "id" argument and must be non-null before onCreateView, which hashes it for
     * the caller-info lookup and uses it for the theme and preference lookups.
     */
    private String callId;
    private CallThemeDetail theme;
    private int colorIndex;

    /**
     * Replaces both child containers with new fragments built from theme and colorIndex, so theme
     * must already be set. Synchronous commits mean the children exist when this returns, and
     * allowing state loss keeps the call from failing after state has been saved.
     */
    private void updateThemeViews() {
        getChildFragmentManager().beginTransaction()
                .replace(R.id.themePlayerContainer,
                        VideoBgmFragment.newInstance(
                                theme.name, theme.previewUrl, theme.downloadUrl,
                                colorIndex, true, theme.hasBgm()
                        )
                )
                .commitNowAllowingStateLoss();
        getChildFragmentManager().beginTransaction()
                .replace(R.id.colorPickerContainer,
                        ColorPickerFragment.newInstance(colorIndex)
                )
                .commitNowAllowingStateLoss();
    }

    /**
     * If the host activity does not implement PositionListener, the click has no effect.
     */
    private void onBackClicked(View view) {
        FragmentActivity activityCal = requireActivity();
        if (activityCal instanceof PositionListener) {
            ((PositionListener) activityCal).onPositionChanged(-1919);
        }
    }

    /**
     * The id is stored under the "id" key, and onCreate reads it back from that key.
     */
    public static CallThemeFragment newInstance(String callId) {
        CallThemeFragment fragment = new CallThemeFragment();
        Bundle args = new Bundle();
        args.putString("id", callId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            callId = getArguments().getString("id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ThemePreviewFragmentBinding binding = ThemePreviewFragmentBinding.inflate(inflater);

        // Caller Info
        CallerInfoRepository callerInfoRepository = CallerInfoRepository.getInstance(requireContext());
        // Caller records are keyed by the int hash of the id. When no record is found, the
        // layout's own image and name stay in place.
        CallerInfo callerInfo = callerInfoRepository.getCallerInfo(callId.hashCode());
        if (callerInfo != null) {
            Glide
                    .with(this)
                    .load(callerInfo.photo)
                    .placeholder(R.drawable.person_recent)
                    .centerCrop()
                    .into(binding.fakePersonProfileImage);
            binding.fakeNameOfCaller.setText(callerInfo.name);
        }

        // Fetch call theme.
        theme = CallThemesRepository.getInstance(requireContext()).findThemeById(callId);
        if (theme == null) {
            // Fall back to default.
            theme = CallThemeDefaults.getInstance(requireActivity()).defaultTheme;
        }
        // The button's clicks go to onBackClicked.
        binding.btnSetThemeVideoAsInCallBackground.setOnClickListener(this::onBackClicked);

        // Unlike the incoming-call preview, the colour index here comes from the in-call
        // background preference. It is read on every creation, and onResume rebuilds the children
        // with it; on recreation the default-theme hide is skipped.
        colorIndex = ThemePrefs.getInstance(requireActivity()).getInCallBackground(callId);
        if (savedInstanceState == null) {
            if (CallThemeDefaults.isDefaultTheme(callId)) {
                binding.btnSetThemeVideoAsInCallBackground.setVisibility(View.GONE);
            }
            updateThemeViews();
        }
        return binding.getRoot();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the player child is removed, which ends its playback while paused. The colour
        // picker stays, and onResume replaces both.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.themePlayerContainer);
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateThemeViews();
    }
}
