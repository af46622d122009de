/*
 * Hosts the dial-pad fragment in a single frame, can show it over the lock screen, and sends the
 * user on to the call screen when a call is active unless this screen was opened from there.
 */
package com.dalberex.iosdialer.appui.dialpad;

import android.annotation.SuppressLint;
import android.os.Bundle;

import app.databinding.KeypadActivityBinding;
import app.dialpad.DialpadFragment;
import app.util2.ScreenWakeHelper;

import com.dalberex.iosdialer.appui.base.BaseActivity;
import com.dalberex.iosdialer.appui.call.CallActivity2;
import com.dralevo.log.NbbLog;

public class DialPadActivity extends BaseActivity {
    private KeypadActivityBinding binding;

    @Override
    @SuppressLint("MissingPermission")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.binding = KeypadActivityBinding.inflate(getLayoutInflater());
        setContentView(this.binding.getRoot());
        // getExtras is read without a null check, so the launching intent must carry extras. The
        // unlock_screen flag is applied again in onResume.
        if (getIntent().getExtras().getBoolean("unlock_screen")) {
            ScreenWakeHelper.showOverLockscreen(this);
        }
        // commitNow attaches the fragment synchronously, so it exists before onCreate returns, and
        // replace keeps a single dial-pad fragment in the frame.
        getSupportFragmentManager().beginTransaction().replace(this.binding.frameLayout.getId(), DialpadFragment.newInstance(), "AndroidKeypadFragment").commitNow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NbbLog.i("DialPadActivity onDestroy()");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getIntent().getExtras().getBoolean("unlock_screen")) {
            ScreenWakeHelper.showOverLockscreen(this);
        }
        // When the screen was opened from the call screen, this returns early so that the call
        // screen is not launched again on top of it.
        if (getIntent().getBooleanExtra("start_from_callactivity", false)) {
            return;
        }
        CallActivity2.launchIfInCall(this);
    }
}
