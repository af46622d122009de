/*
 * Shows a static guide screen about display settings; both the continue button and the back button
 * only close it.
 */
package com.dalberex.iosdialer.appui.thirdparty;

import android.os.Bundle;
import android.view.View;

import app.databinding.OppoDisplaySettingsBinding;
import com.dalberex.iosdialer.appui.base.BaseActivity;

public class OppoGuideActivity
    extends BaseActivity {

  @Override
  protected void onCreate(
      Bundle savedInstanceState) {
    super.onCreate(
        savedInstanceState);
    OppoDisplaySettingsBinding binding = OppoDisplaySettingsBinding.inflate(
        getLayoutInflater());
    setContentView(
        binding.getRoot());
    // The continue button opens no settings; like the back button, it only finishes the activity.
    binding.closeButton.setOnClickListener(this::onContinueClicked);
    binding.backButton.setOnClickListener(this::onCloseClicked);
  }

  private void onContinueClicked(View view) {
    finish();
  }

  private void onCloseClicked(View view) {
    finish();
  }
}
