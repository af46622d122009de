/*
 * Shows CustomThemeFragment full screen without a title bar, for the theme id and the optional
 * contact preference carried in the launching intent. A back button sends the user back.
 * NbbAppOpenAd's permission flag for this activity is set to false from onStart until onStop.
 */
package com.dalberex.iosdialer.appui.themes.customthemes;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.databinding.CustomThemeActivityBinding;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dralevo.ads.NbbAppOpenAd;

/** Full-screen host of CustomThemeFragment for the custom theme given as extra "id". */
public class CustomThemeActivity extends BaseActivity {
    CustomThemeActivityBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, which is why this comes
        // ahead of inflating the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        binding = CustomThemeActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // After a recreation the fragment manager restores the fragment by itself, so it is only
        // added on the first creation.
        if (savedInstanceState == null) {
            // The extra is missing when the caller did not pass one, and the fragment then
            // receives null.
            ContactSpecificPref csp = getIntent().getParcelableExtra("arg_csp");
            String themeId = getIntent().getStringExtra("id");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, CustomThemeFragment.newInstance(themeId, csp))
                    .commit();
        }
        binding.btnBackToMain.setOnClickListener(this::onBackClicked);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag is keyed by this activity's name and stays false while the activity is started.
        NbbAppOpenAd.setAdPermittedToShow("CustomThemeActivity", false);
    }

    @Override
    public void onStop() {
        // Set back to true before super.onStop, so the flag is restored each time the activity
        // stops.
        NbbAppOpenAd.setAdPermittedToShow("CustomThemeActivity", true);
        super.onStop();
    }

    private void onBackClicked(View view) {
        // The on-screen back button behaves like the system back action.
        onBackPressed();
    }
}
