/*
 * Shows a full-screen preview of the in-call screen for the theme whose id comes in the "id"
 * extra, hosting a CallThemeFragment for it. As a PositionListener it stores each newly chosen
 * background position for that theme in ThemePrefs and swaps in a fresh fragment. A missing or
 * empty id closes the activity at once.
 */
package com.dalberex.iosdialer.appui.themes.preview;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.calls.ui.CallThemeFragment;
import app.databinding.InCallPreviewActivityBinding;
import app.util2.SystemUtils;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import listeners.PositionListener;
import prefs.ThemePrefs;

public class InCallBgPreviewActivity extends BaseActivity
    implements PositionListener {

  InCallPreviewActivityBinding binding;
  String themeId;

  @Override
  protected void onCreate(
      Bundle savedInstanceState) {
    super.onCreate(
        savedInstanceState);
    requestWindowFeature(
        Window.FEATURE_NO_TITLE);
    getWindow().setFlags(
        WindowManager.LayoutParams
            .FLAG_FULLSCREEN,
        WindowManager.LayoutParams
            .FLAG_FULLSCREEN);

    binding = InCallPreviewActivityBinding.inflate(
        getLayoutInflater());
    setContentView(
        binding.getRoot());
    // Any nonzero screenshot mode hides the back button, so the preview shows without it.
    if (SystemUtils.getScreenshotMode(this) != 0) {
      binding.btnBackToPrevious.setVisibility(
          View.GONE);
    }

    themeId = getIntent().getExtras()
        .getString("id");
    if (themeId == null || themeId.equals(
        "")) {
      finish();
      return;
    }
    binding.btnBackToPrevious.setOnClickListener(this::onCloseClicked);
    // Only the first creation adds the fragment; after recreation the restored one is kept.
    if (savedInstanceState == null) {
      getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.fragmentContainer, CallThemeFragment.newInstance(
              themeId))
          .commitNowAllowingStateLoss();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    binding = null;
  }

  @Override
  public void onPositionChanged(
      int position) {
    // The position is saved before the new fragment is built, so the replacement is created after
    // the choice is stored.
    ThemePrefs.getInstance(this)
        .setInCallBackground(
            themeId, position);
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.fragmentContainer, CallThemeFragment.newInstance(
            themeId))
        .commitNowAllowingStateLoss();
  }

  private void onCloseClicked(View view) {
    finish();
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
}
