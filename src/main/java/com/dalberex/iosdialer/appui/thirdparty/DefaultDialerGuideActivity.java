package com.dalberex.iosdialer.appui.thirdparty;

import android.os.Bundle;
import android.view.View;

import app.databinding.DefaultDialerSettingsActivityBinding;
import com.dalberex.iosdialer.appui.base.BaseActivity;

/**
 * Static guide about the default dialer setting; its only action is closing.
 */
public class DefaultDialerGuideActivity extends BaseActivity {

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
