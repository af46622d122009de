/*
 * Hosts the call-theme screen full-screen, placing a CallThemeFragment for the theme id and
 * contact preference passed in the intent. Back presses, from the system or the on-screen back
 * button, go to the fragment first and close the activity only when it does not handle them. While
 * the activity is started, app-open ads are turned off under the key "CallThemeActivity" and
 * turned back on in onStop.
 */
package com.dalberex.iosdialer.appui.themes.callthemes;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.welvolix.CallThemeFragment;
import app.databinding.ThemeBinding2;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dralevo.ads.NbbAppOpenAd;
import com.dralevo.billing.NbbBilling;
import com.dralevo.log.NbbLog;

public class CallThemeActivity extends BaseActivity {
    ThemeBinding2 binding;

    @Override
    public void onBackPressed() {
        // The fragment decides through its own onBackPressed; a true result consumes the press.
        final Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (fragment instanceof CallThemeFragment
                && ((CallThemeFragment) fragment).onBackPressed()) {
            NbbLog.i("This back press has been handled by ArrowThemeFragment.");
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window calls come before setContentView, since a window feature must be requested
        // before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        binding = ThemeBinding2.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        final ContactSpecificPref csp = getIntent().getParcelableExtra("arg_csp");
        final boolean isFirstLaunch = savedInstanceState == null;

        // Only on first creation; after recreation the fragment manager restores the existing
        // fragment with its state, which a new replace would discard.
        if (isFirstLaunch) {
            String themeId = getIntent().getStringExtra("id");
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, CallThemeFragment.newInstance(themeId, csp))
                    .commit();
        }

        binding.btnBackToMain.setOnClickListener(this::onBackClicked);

        final NbbBilling billing = NbbBilling.getInstance(this);
        // Adds the billing object's observer to this activity's lifecycle.
        getLifecycle().addObserver(billing.billingFragmentViewLifecycleObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the click listener and the binding so the destroyed views are no longer
        // referenced from here.
        binding.btnBackToMain.setOnClickListener(null);
        this.binding = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        NbbAppOpenAd.setAdPermittedToShow("CallThemeActivity", false);
    }

    @Override
    public void onStop() {
        NbbAppOpenAd.setAdPermittedToShow("CallThemeActivity", true);
        super.onStop();
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }
}
