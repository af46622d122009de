/*
 * Shows one of two tabs, a call theme screen or ringtone categories, as a child fragment chosen by
 * a toggle group, with a banner ad below for users without a premium subscription. The binding is
 * created in onCreateView and used by onViewCreated, the toggle callback and onDestroyView, which
 * sets it to null. onViewCreated first fills the container for the button that starts checked,
 * then listens for later changes and shows a one-time guide over the toggle.
 */
package com.dalberex.iosdialer.appui.callPref;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.ringtones.RingtoneCategoriesFragment;
import com.google.android.gms.ads.AdView;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.dralevo.ads.NbbBannerAd;
import com.dralevo.billing.NbbBilling;

import sydarix.CallThemeFragment;

import app.databinding.CallPreferenceBinding;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;

import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;

public class CallPreferenceFragment extends Fragment {
    private AdView adView;

    /**
     * Kept in a field so the same listener object added in onViewCreated can be removed in
     * onDestroyView; a fresh this::onToggleChecked would be a different object and the removal
     * would not match it.
     */
    private MaterialButtonToggleGroup.OnButtonCheckedListener toggleListener = this::onToggleChecked;
    private CallPreferenceBinding binding;

    private void updateTabContent() {
        int checkedId = binding.toggleCallPreference.getCheckedButtonId();

        // If neither button is checked, the container is only emptied and no child fragment is
        // added.
        binding.fragmentContainer.removeAllViews();

        if (checkedId == R.id.btnTheme) {
            // commitAllowingStateLoss lets the swap run even after state has been saved, at the
            // cost that the change may not survive a restore.
            getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, CallThemeFragment.newInstance(null))
                .commitAllowingStateLoss();
        } else if (checkedId == R.id.btnRingtone) {
            getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.fragmentContainer, RingtoneCategoriesFragment.newInstance())
                .commitAllowingStateLoss();
        }
    }

    public CallPreferenceFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        this.binding = CallPreferenceBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 1. AdView 리스너 해제 및 파괴
        if (adView != null) {
            adView.setAdListener(null); // 리스너 제거
            adView.destroy();           // AdView 파괴
            binding.adContainer.removeAllViews(); // FrameLayout 내부 뷰 제거
        }

        // 2. Listener 콜백 제거
        if (toggleListener != null) {
            binding.toggleCallPreference.removeOnButtonCheckedListener(toggleListener);
        }

        // 3. 바인딩 해제 (onCreateView에서 받은 바인딩 객체)
        this.binding = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Fills the tab for the initially checked button before the listener is attached, so the
        // first screen does not depend on a check event.
        updateTabContent();
        binding.toggleCallPreference.addOnButtonCheckedListener(toggleListener);


        FrameLayout adContainer = binding.adContainer;

        // 구글 인앱 결재시 광고 삭제
        boolean isPurchased = NbbBilling.getInstance(requireContext()).isPremiumSubsPurchased();

        if (!isPurchased) {
            adContainer.setVisibility(View.VISIBLE);
            String adUnitId = getString(R.string.admob_banner_theme);

            // With an empty unit id adView stays null, so onDestroyView skips ad cleanup.
            if (!TextUtils.isEmpty(adUnitId)) {
                // 광고 로드 및 AdView 인스턴스 획득
                adView = NbbBannerAd.newInstance(this.requireActivity(), adUnitId, adContainer);
            } else {
                // ID가 없으면 컨테이너 숨김 처리
                adContainer.setVisibility(View.GONE);
            }
        } else {
            adContainer.setVisibility(View.GONE);
        }



        // singleUse ties the guide to this key so it appears only the first time.
        new MaterialShowcaseView.Builder(requireActivity())
                .setTarget(binding.toggleCallPreference)
                .setShape(new RectangleShape(
                        getResources().getDimensionPixelSize(R.dimen._580sdp),
                        getResources().getDimensionPixelSize(R.dimen._105sdp)

                ))
                .setDismissText(getString(R.string.got_it))
                .setContentText(getString(R.string.guide_calltheme_ringtone_tab))
                .setDelay(0)
                .singleUse("call_theme_ringtones_first_nav_showcase_id")
                .show();
    }

    private void onToggleChecked(MaterialButtonToggleGroup group, int checkedId, boolean isChecked) {
        // The listener also fires when a button is unchecked; reacting only to the checked one
        // rebuilds the tab once per switch.
        if (isChecked) {
            updateTabContent();
        }
    }
}
