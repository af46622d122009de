/*
 * Shows a guide screen about battery optimisation. Its main button leads to the system's
 * battery-optimisation exemption settings, and its back button just closes it.
 */
package com.dalberex.iosdialer.appui.thirdparty;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import app.databinding.BatterySaverSettingsBinding;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.base.BaseActivity;
import toast.ToastMaker;

public class BatterySaverGuideActivity extends BaseActivity {

  private void openBatterySettings(View view) {
    Intent intent = new Intent();
    String packageName = getPackageName();
    PowerManager pm = (PowerManager) getSystemService(
        Context.POWER_SERVICE);
    // If the app is already exempt there is nothing to change, so a toast says so and the screen
    // closes.
    if (pm.isIgnoringBatteryOptimizations(
        packageName)) {
      ToastMaker.makeText(this, getString(R.string.already_not_restricted_by_battery_saver),
          Toast.LENGTH_LONG)
          .show();
    } else {
      intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
      // When no activity handles the settings action, a toast explains it and the return keeps the
      // guide open instead of reaching finish.
      try {
        startActivity(intent);
      } catch (ActivityNotFoundException e) {
        ToastMaker.makeText(this, getString(R.string.cannot_launch_battery_saving_ui),
            Toast.LENGTH_LONG)
            .show();
        return;
      }
    }
    // Reached after the toast for an exempt app, or after the settings screen starts.
    finish();
  }

  @Override
  protected void onCreate(
      Bundle savedInstanceState) {
    super.onCreate(
        savedInstanceState);

    BatterySaverSettingsBinding binding = BatterySaverSettingsBinding.inflate(
        getLayoutInflater());
    setContentView(
        binding.getRoot());
    binding.closeButton.setOnClickListener(this::openBatterySettings);
    binding.backButton.setOnClickListener(this::onCloseClicked);
  }

  private void onCloseClicked(View view) {
    finish();
  }
}
