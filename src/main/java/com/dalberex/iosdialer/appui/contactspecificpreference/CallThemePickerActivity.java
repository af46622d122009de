/*
 * Hosts the call-theme picker for one contact's preferences, which arrive as a ContactSpecificPref
 * parcelable under "arg_csp". The activity places CallThemeFragment in its container and, when the
 * contact can be found, puts the contact's name into the title and description. It also ties the
 * theme repository's lifecycle observer to the activity's lifecycle.
 */
package com.dalberex.iosdialer.appui.contactspecificpreference;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.databinding.PickThemeBinding;

import sydarix.CallThemeFragment;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dalberex.iosdialer.appui.themes.CallThemesRepository;
import com.dralevo.contactlog.contacts.NbbContactUtils;

public class CallThemePickerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PickThemeBinding binding = PickThemeBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent intent = getIntent();
        ContactSpecificPref csp = intent.getParcelableExtra("arg_csp");
        // The fragment is added only on first creation; after recreation the fragment manager
        // restores the existing one, so a second copy is not stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragmentContainer, CallThemeFragment.newInstance(csp))
                    .commit();
        }

        // The texts from the layout stay in place when no preference was passed or the contact
        // lookup returns null.
        if(csp != null) {
            final NbbContactUtils.ContactUriNameRingtone
                    contactUriNameRingtone = NbbContactUtils.getContactUriNameCustomRingtoneFromId(
                            this, csp.contactId);
            if (contactUriNameRingtone != null) {
                String name = contactUriNameRingtone.displayName;
                // The contact name fills the format placeholder in both strings.
                String title = String.format(getString(R.string.choose_a_theme), name);
                String descriptionText = String.format(getString(R.string.choose_a_theme_description)
                        , name);
                binding.titleText.setText(title);
                binding.descriptionText.setText(descriptionText);
            }
        }
        binding.backToPreviousIcon.setOnClickListener(this::onCloseClick);

        // The repository reacts to this activity's lifecycle events for as long as the activity
        // lives.
        getLifecycle().addObserver(
                CallThemesRepository.getInstance(this).lifecycleObserver
        );
    }

    private void onCloseClick(View view) {
        finish();
    }
}
