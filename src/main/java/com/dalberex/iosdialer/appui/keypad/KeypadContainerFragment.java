/*
 * Hosts one of two keypad child fragments in the container `binding.layout`. It picks the keypad
 * from a stored preference when the view is created, and swaps to the other keypad when the style
 * button is clicked. Each child is added under a fixed tag, and `switchKeypad` reads that tag to
 * decide which keypad replaces it. After each swap it writes the matching preference, so the next
 * view creation starts with the same keypad. A one-time guide highlights the switch button.
 */
package com.dalberex.iosdialer.appui.keypad;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dalberex.iosdialer.R;
import com.dralevo.log.NbbLog;

import app.databinding.KeypadFragmentBinding;
import app.dialpad.DialpadFragment;
import app.dialpad.KeypadFragment;
import prefs.AppPrefs;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;

public class KeypadContainerFragment extends Fragment {
    /**
     * Valid only between onCreateView and onDestroyView.
     */
    private KeypadFragmentBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root itself.
        binding = KeypadFragmentBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the view references so they are not held after the view is destroyed.
        binding = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Default fragment is provided by appPrefs
        AppPrefs appPrefs = AppPrefs.getInstance(requireContext());
        // True selects DialpadFragment and false selects KeypadFragment, the same mapping
        // `switchKeypad` writes back.
        boolean isAndroidStyle = appPrefs.isKeypadStyle();

        Fragment fragment;
        String tag;
        if (isAndroidStyle) {
            fragment = DialpadFragment.newInstance();
            // These tag strings must match the ones `switchKeypad` compares against, or toggling
            // stops working.
            tag = "AndroidKeypadFragment";
        } else {
            fragment = KeypadFragment.newInstance();
            tag = "IOSKeypadFragment";
        }

        // Add initial default fragment
        if (getChildFragmentManager().findFragmentById(binding.layout.getId()) == null) {
            // Skipped when a child is already in the container, such as one the fragment manager
            // restored after recreation. commitNow adds the child synchronously, so `switchKeypad`
            // can find it at once.
            getChildFragmentManager().beginTransaction()
                    .replace(binding.layout.getId(), fragment, tag)
                    .commitNow();
        }


        // Switch keypad style btn
        binding.changeKeypadStyle.setOnClickListener(this::switchKeypad);

        // Showcase view for switch keypad style
        new MaterialShowcaseView.Builder(requireActivity())
                .setShape(new RectangleShape(
                                getResources().getDimensionPixelSize(R.dimen._105sdp),
                                getResources().getDimensionPixelSize(R.dimen._105sdp)
                        )
                )
                .setTarget(binding.changeKeypadStyle)
                .setDismissText(getString(R.string.got_it))
                .setContentText(getString(R.string.guide_change_keypad_style))
                .setDelay(10)
                .singleUse("showcase_change_keypad")
                .show();
    }

    /**
     * Toggles between the Android and the iOS keypad.
     * @param view clicked view
     */
    private void switchKeypad(View view) {
        // Looks up the child in the same container id used when adding it.
        Fragment currentFragment = getChildFragmentManager().findFragmentById(binding.layout.getId());
        if (currentFragment != null) {
            String currentTag = currentFragment.getTag();
            // A child without a tag cannot be identified, so nothing is swapped.
            if (currentTag == null) return;

            // Tags are compared case-insensitively; each branch replaces the child and then stores
            // the opposite style.
            if (currentTag.equalsIgnoreCase("AndroidKeypadFragment")) {
                // Replace with iOS keypad
                getChildFragmentManager().beginTransaction()
                        .replace(binding.layout.getId(), KeypadFragment.newInstance(), "IOSKeypadFragment")
                        .commitNow();

                // Update preference to use iOS keypad
                 AppPrefs.getInstance(requireContext()).setKeypadStyle(false);


            } else if (currentTag.equalsIgnoreCase("IOSKeypadFragment")) {
                // Replace with Android keypad
                getChildFragmentManager().beginTransaction()
                        .replace(binding.layout.getId(), DialpadFragment.newInstance(), "AndroidKeypadFragment")
                        .commitNow();

                // Update preference to use Android keypad
                 AppPrefs.getInstance(requireContext()).setKeypadStyle(true);

            } else {
                // A tag outside the two known values leaves the current child and the preference
                // unchanged.
                NbbLog.i("CurrentFragmentTag", "Neither iOS keypad nor Android");
            }
        } else {
            NbbLog.i("CurrentFragmentTag", "No fragment is currently added to the container.");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
