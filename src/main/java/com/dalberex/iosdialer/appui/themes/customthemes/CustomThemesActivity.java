/*
 * Hosts CustomThemesFragment and passes on the contact preference from the launching intent. A
 * back button closes the screen.
 */
package com.dalberex.iosdialer.appui.themes.customthemes;

import android.os.Bundle;
import android.view.View;

import app.databinding.CustomThemesActivityBinding;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;

/** Host of CustomThemesFragment, the list of the user's own themes. */
public class CustomThemesActivity extends BaseActivity {
    CustomThemesActivityBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = CustomThemesActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // On recreation the fragment manager restores the fragment, so it is added only the first
        // time.
        if (savedInstanceState == null) {
            // Null when the intent carries no preference, and the fragment receives that null.
            ContactSpecificPref csp = getIntent().getParcelableExtra("arg_csp");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.customThemesContainer, CustomThemesFragment.newInstance(csp))
                    .commit();
        }
        // Tapping the back image acts as the system back action.
        binding.imgBackToPrevious.setOnClickListener(this::onBackClicked);
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }
}
