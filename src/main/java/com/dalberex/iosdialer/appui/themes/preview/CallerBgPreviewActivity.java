/*
 * Shows a full-screen preview of an incoming call for the theme whose id arrives in the "id"
 * extra. onCreate hides the title, status and navigation bars, closes at once on a missing or
 * empty id, may flash a formatted sample number as Morse code, then hosts an IncomingCallFragment
 * for that id. Back presses reach that fragment first, and onDestroy stops the flash.
 */
package com.dalberex.iosdialer.appui.themes.preview;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.calls.ui.IncomingCallFragment;
import app.databinding.CallerBgPreviewBinding;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.contactlog.ContactNumberUtils;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbUtils;
import lanvonex.MorseFlashManager;
import prefs.AppPrefs;

public class CallerBgPreviewActivity extends BaseActivity {

  CallerBgPreviewBinding binding;
  String themeId;

  private void hideSystemBars() {
    if (NbbUtils.nbbIsFinishing(this)) return;
    int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    getWindow().getDecorView().setSystemUiVisibility(flags);
  }

  @Override
  public void onBackPressed() {
    Fragment targetFragment = getSupportFragmentManager()
        .findFragmentById(R.id.fragmentContainer);
    // The fragment gets the first chance at back; the default handling runs only when it returns
    // false.
    if (targetFragment instanceof IncomingCallFragment fragment) {
      boolean handled = fragment.onBackPressed();
      if (handled) {
        NbbLog.i("This back press has been handled by ArrowThemeFragment.");
      } else {
        super.onBackPressed();
      }
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(
      Bundle savedInstanceState) {
    // Window features must be requested before any content is set, so this runs ahead of
    // setContentView.
    supportRequestWindowFeature(
        1);
    getWindow().setFlags(
        WindowManager.LayoutParams
            .FLAG_FULLSCREEN,
        WindowManager.LayoutParams
            .FLAG_FULLSCREEN);
    hideSystemBars();
    super.onCreate(
        savedInstanceState);
    binding = CallerBgPreviewBinding.inflate(
        getLayoutInflater());
    setContentView(
        binding.getRoot());
    // On older versions the fullscreen flag replaces the visibility flags that hideSystemBars set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      WindowInsetsController insetsController = getWindow().getInsetsController();
      if (insetsController != null) {
        insetsController.hide(WindowInsets.Type.statusBars());
      }
    } else {
      getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    themeId = getIntent().getExtras()
        .getString("id");
    // A null or empty id leaves nothing to preview, so the activity closes before any flash or
    // fragment work.
    if (themeId == null || themeId.equals(
        "")) {
      finish();
      return;
    }
    String fakeNumber = this.getString(
        R.string.fake_phone_number);
    String number = ContactNumberUtils.formatPhoneNumber(this, fakeNumber);
    boolean flashOn = AppPrefs.getInstance(this)
        .isGlobalFlashAlertsOn();
    // The Morse flash plays only while the global flash alert setting is on.
    if (flashOn) {
      MorseFlashManager.getInstance(this)
          .playCode(number, false);
    }
    binding.btnBackToPrevious.setOnClickListener(this::onCloseClicked);
    // After recreation the fragment manager restores the existing fragment, so the fragment is
    // added only on first creation.
    if (savedInstanceState == null) {
      getSupportFragmentManager()
          .beginTransaction()
          .replace(R.id.fragmentContainer, IncomingCallFragment.newInstance(
              themeId))
          .commitAllowingStateLoss();
    }
  }

  private void onCloseClicked(View view) {
    // The on-screen back button takes the same path as the system back key, fragment first.
    onBackPressed();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    MorseFlashManager.getInstance(this)
        .stop();
  }
}
