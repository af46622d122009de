package com.dalberex.iosdialer.appui.thirdparty;

import android.os.Bundle;
import android.view.View;

import app.databinding.DefaultDialerSettingsActivityBinding;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Static guide about the default dialer setting; its only action is closing. MainActivity opens it
 * before the call permissions are held, so it skips BaseActivity's restart without them.
 */
public class DefaultDialerGuideActivity extends AppCompatActivity {

  @Override
  protected void onCreate(
      Bundle savedInstanceState) {
    super.onCreate(
        savedInstanceState);
    DefaultDialerSettingsActivityBinding binding = DefaultDialerSettingsActivityBinding.inflate(
        getLayoutInflater());
    setContentView(
        binding.getRoot());
    binding.btnClose.setOnClickListener(this::onCloseClicked);
  }

  private void onCloseClicked(View view) {
    finish();
  }
}
