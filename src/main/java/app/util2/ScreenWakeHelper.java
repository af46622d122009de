/*
 * Lets an Activity show over the lock screen and turn the screen on, and wraps a proximity wake
 * lock that switches the screen off while something is near the sensor. WakeLockHolder checks
 * isHeld before acquiring and releasing, so repeated calls do not stack the lock or release one
 * that is not held.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import android.view.WindowManager;

public class ScreenWakeHelper {

    public static void showOverLockscreen(Activity activity) {
        // API 27 added Activity methods for showing over the lock screen and turning the screen
        // on; older versions use the window flags below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setTurnScreenOn(true);
            activity.setShowWhenLocked(true);
            activity.getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        } else {
            int flags =
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                            WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON;
            activity.getWindow().addFlags(flags);
        }
    }

    public static class WakeLockHolder {
        private final PowerManager.WakeLock wakeLock;

        public WakeLockHolder(Context context) {
            PowerManager mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The tag string only labels the lock in system diagnostics.
            wakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "ColorPhone:CallScreenOffWakeLock");
        }

        /**
         * Acquired without a timeout, so the lock stays held until release is called.
         */
        @SuppressLint("WakelockTimeout")
        public void acquire() {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
            }
        }

        public void release() {
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }
}
