package com.dalberex.iosdialer.appui.themes.customthemes;

import android.content.Intent;
import android.os.Bundle;

import app.databinding.MediaPickerBinding;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref;
import com.dalberex.iosdialer.appui.mediapicker.MediaPickerFragment2;
import com.dralevo.util.MediaStoreUtils;

import java.util.ArrayList;

import listeners.MediaListListener;

/**
 * Host of the media picker for a new custom theme (photos and videos); the picked items go on to
 * ThemeEditorActivity, with the contact preference it was opened for.
 */
public class MediaPickEditActivity extends BaseActivity implements MediaListListener {
    MediaPickerBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = MediaPickerBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // On recreation the picker fragment is restored, so it is added only on first creation.
        if (savedInstanceState == null) {
            // Mode 3: the photo and video tabs.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragmentContainer, MediaPickerFragment2.newInstance(3))
                    .commit();
        }
    }

    @Override
    public void onMediaLoaded(ArrayList<MediaStoreUtils.PhotoVideoItem> photoVideoItems) {
        Intent intent = new Intent(this, ThemeEditorActivity.class);
        intent.putParcelableArrayListExtra("selected_items", photoVideoItems);
        ContactSpecificPref csp = getIntent().getParcelableExtra("arg_csp");
        // The contact preference is passed on only when this screen was opened with one.
        if (csp != null) {
            intent.putExtra("arg_csp", csp);
        }
        startActivity(intent);
        finish();
    }
}
