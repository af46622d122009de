/*
 * Lazily created singleton over the shared app preferences file, reading contact-specific values
 * under the "contact_specific_pref_" prefix. It only reads the flash speed, normalizing the stored
 * number into a 1–10 range for non-negative values.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class ContactSpecificPrefs {

    private static ContactSpecificPrefs instance;
    private final SharedPreferences prefs;
    private final String prefix = "contact_specific_pref_";
    private static final Object lock = new Object();

    private ContactSpecificPrefs(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static ContactSpecificPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ContactSpecificPrefs(context);
                }
            }
        }
        return instance;
    }

    // Get methods
    public int getCspFlashSpeed() {
        // Falls back to 10 when nothing is stored.
        int cspFlashSpeed = prefs.getInt(prefix + "unknown_csp_flash_speed", 10);
        // Keeps the last digit: stored 23 gives 3, 20 gives 0, default 10 gives 0.
        int flashSpeed = cspFlashSpeed % 10;
        // A zero remainder maps to 10, so non-negative values yield 1 to 10; a negative stored
        // value stays negative.
        return flashSpeed == 0 ? 10 : flashSpeed;
    }

}
