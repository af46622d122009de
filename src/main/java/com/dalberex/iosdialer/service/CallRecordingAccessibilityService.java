package com.dalberex.iosdialer.service;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;

/**
 * Accessibility service the user can switch on in the system settings so calls can be recorded;
 * isEnabled tells whether it is switched on.
 */
public class CallRecordingAccessibilityService extends AccessibilityService {

    /** True when the system's list of enabled accessibility services holds this service. */
    public static boolean isEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting is null or empty when no service is enabled.
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName self = new ComponentName(context, CallRecordingAccessibilityService.class);
        // The setting holds flattened component names separated by ':'. Comparing as ComponentName
        // matches both the short ".Class" and the full form.
        for (String service : enabled.split(":")) {
            // A malformed entry unflattens to null and never matches.
            if (self.equals(ComponentName.unflattenFromString(service))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Events are ignored. Only the enabled state is used.
     */
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
    }

    @Override
    public void onInterrupt() {
    }
}
