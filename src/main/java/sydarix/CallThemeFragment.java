/*
 * Shows a theme picker made of a tab strip and a ViewPager2 whose pages are CallThemeTabFragment
 * instances, one per entry in CallThemesRepository.TAB_KEYS, each given the optional
 * contact-specific preference that onCreate reads from the arguments. onViewCreated wires the
 * adapter, the tab mediator, a tab listener and a page callback onto the binding, and
 * onDestroyView detaches them and drops the binding. Swiping is turned off, so the selected tab
 * decides which page is shown. The back button reports an empty string to a host activity that
 * implements StringListener.
 */
package sydarix;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import app.databinding.ThemesBinding;
import app.util2.SystemUtils;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.dralevo.log.NbbLog;
import listeners.StringListener;

public class CallThemeFragment extends Fragment {
    /**
     * Bundle key for the ContactSpecificPref; it is absent when newInstance gets null, so
     * getParcelable returns null and contactPref stays null.
     */
    private static final String ARG_CSP = "arg_csp";

    private CallThemesRepository themesRepository;
    private ThemesBinding binding;

    private ThemePagerAdapter pagerAdapter;
    private TabLayout.OnTabSelectedListener tabSelectedListener;
    private TabLayoutMediator tabLayoutMediator;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    private ContactSpecificPref contactPref;

    /**
     * Signals going back by passing an empty string to the host; nothing happens if the activity
     * does not implement StringListener.
     */
    private void onBackClicked(View view) {
        FragmentActivity activity = requireActivity();
        if (activity instanceof StringListener) {
            StringListener listener = (StringListener) requireActivity();
            listener.onStringChosen("");
        }
    }

    public static CallThemeFragment newInstance(ContactSpecificPref contactPref){
        CallThemeFragment fragment = new CallThemeFragment();
        Bundle args = new Bundle();
        // A null pref is left out of the bundle, so an empty Bundle still reaches setArguments and
        // getArguments in onCreate is not null.
        if (contactPref != null)
            args.putParcelable(ARG_CSP, contactPref);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null)
            contactPref = getArguments().getParcelable(ARG_CSP);
        themesRepository = CallThemesRepository.getInstance(requireContext());
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = ThemesBinding.inflate(inflater);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The mediator is detached first so it stops syncing tabs and pages before the listener
        // and callback below are removed.
        if (tabLayoutMediator != null) {
            tabLayoutMediator.detach();
            tabLayoutMediator = null;
        }
        // Listeners are removed and the fields nulled so the fragment keeps no references to the
        // destroyed view hierarchy.
        binding.themeCategoryTabs.removeOnTabSelectedListener(tabSelectedListener);
        tabSelectedListener = null;
        binding.themeCategoryViewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        pageChangeCallback = null;
        binding.themeCategoryViewPager.removeAllViews();
        pagerAdapter = null;
        // binding is null from here until the next onCreateView, so any code using it must run
        // only while a view exists.
        binding = null;
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState
    ) {
        // add the repository's observer to the lifecycle
        // of this fragment
        getLifecycle().addObserver(
                CallThemesRepository.getInstance(requireContext()).lifecycleObserver);

        // The adapter uses the child FragmentManager and the view lifecycle, so page fragments are
        // tied to this fragment's current view.
        pagerAdapter = new ThemePagerAdapter(
                getChildFragmentManager(),
                getViewLifecycleOwner().getLifecycle()
        );

        tabSelectedListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // false jumps without a scroll animation; since user input is disabled on the
                // pager, tab selection is how pages change.
                binding.themeCategoryViewPager.setCurrentItem(position, false);
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}
        };

        pageChangeCallback = new ViewPager2.OnPageChangeCallback(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                NbbLog.i("SelectThemePager", ""+position);
            }
        };

        // The adapter must be set before the mediator is attached, because TabLayoutMediator
        // builds its tabs from the pager's adapter.
        binding.themeCategoryViewPager.setAdapter(pagerAdapter);

        tabLayoutMediator = new TabLayoutMediator(binding.themeCategoryTabs, binding.themeCategoryViewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // position indexes both resource arrays, so TAB_TITLE_RES and TAB_ICON_RES need at
                // least as many entries as TAB_KEYS, which sets the tab count.
                tab.setText(CallThemesRepository.TAB_TITLE_RES[position]);
                tab.setIcon(CallThemesRepository.TAB_ICON_RES[position]);
            }
        });
        tabLayoutMediator.attach();

        binding.themeCategoryViewPager.registerOnPageChangeCallback(pageChangeCallback);
        binding.themeCategoryViewPager.setUserInputEnabled(false);

        binding.themeCategoryTabs.addOnTabSelectedListener(tabSelectedListener);

        // hide the back button in screenshot mode or for a contact-specific preference
        if (SystemUtils.getScreenshotMode(requireContext()) != 0 || contactPref != null) {
            // Hidden when screenshot mode returns any nonzero value or when a contact-specific
            // preference was passed in.
            binding.mainDialpadButton.setVisibility(View.GONE);
        }

        binding.mainDialpadButton.setOnClickListener(this::onBackClicked);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        super.onResume();
    }

    public class ThemePagerAdapter extends FragmentStateAdapter {

        public ThemePagerAdapter(
                FragmentManager fm,
                Lifecycle lifecycle
        ) {
            super(fm, lifecycle);
        }

        @Override
        public Fragment createFragment(int position) {
            // The inner class reads contactPref from the enclosing fragment each time a page is
            // created; it may be null.
            return CallThemeTabFragment.newInstance(CallThemesRepository.TAB_KEYS[position], CallThemeFragment.this.contactPref);
        }

        @Override
        public int getItemCount() {
            // Page count follows TAB_KEYS, so tabs and pages stay equal in number.
            return CallThemesRepository.TAB_KEYS.length;
        }
    }
}
