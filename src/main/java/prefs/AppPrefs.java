/*
 * Lazily created singleton over the app's shared preferences file, exposing typed getters and
 * setters for app-wide flags and the theme mode. Every key is built as "app_pref_" plus a fixed
 * name, or plus a file name for the per-file indexed flags, so they cannot collide with the other
 * preference classes that open the same file under different prefixes. Setters write with apply(),
 * so the change is visible to the getters at once while the disk write happens in the background.
 * Several setters (call-made flags) have no matching getter here.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

public class AppPrefs {

    /**
     * volatile lets the unsynchronized first null check in getInstance see a fully constructed
     * object published by another thread.
     */
    private static volatile AppPrefs instance;
    private final SharedPreferences prefs;
    /**
     * Every key passes through this prefix; changing it orphans all values already stored.
     */
    private final String prefix = "app_pref_";
    private static final Object lock = new Object();

    private AppPrefs(Context context) {
        // The same file name is opened by ContactSpecificPrefs, RingtonePrefs and ThemePrefs; only
        // the key prefixes keep their entries apart.
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    // Only the context from the first call is used; contexts passed later are
                    // ignored once the instance exists.
                    instance = new AppPrefs(context);
                }
            }
        }
        return instance;
    }

    // Get methods
    public int getAppThemeMode() {
        // Returns AppCompatDelegate.MODE_NIGHT_YES until setAppThemeMode has stored a value.
        return prefs.getInt(prefix + "app_theme_mode", AppCompatDelegate.MODE_NIGHT_YES);
    }

    public boolean isCriticalBannerClicked() {
        return prefs.getBoolean(prefix + "critical_banner_clicked", false);
    }

    public boolean isGlobalFlashAlertsOn() {
        return prefs.getBoolean(prefix + "global_flash_alerts_switch", false);
    }

    public boolean isCallThemeTabClicked() {
        return prefs.getBoolean(prefix + "call_theme_tab_clicked", false);
    }

    /**
     * One boolean per file name, e.g. "tone.mp3" is stored under
     * "app_pref_ringtone_index_file_name_tone.mp3"; unknown names read as false.
     */
    public boolean isRingtoneIndexed(String fileName) {
        return prefs.getBoolean(prefix + "ringtone_index_file_name_" + fileName, false);
    }

    public boolean isThemeIndexed(String fileName) {
        // Must use exactly the same key text as setThemeIndexed, or stored flags will read back as
        // false.
        return prefs.getBoolean(prefix + "theme_index_file_name_v171_" + fileName, false);
    }

    public boolean isKeypadStyle() {
        // Defaults to true, unlike most flags here, which default to false.
        return prefs.getBoolean(prefix + "keypad_style", true);
    }

    public boolean shouldShowCriticalBannerTips() {
        return prefs.getBoolean(prefix + "show_critical_banner_tips", true);
    }

    public boolean isThemeEditorPinchGuideClicked() {
        return prefs.getBoolean(prefix + "theme_editor_pinch_guide_clicked", false);
    }

    public boolean shouldShowUmpPrivacyForm() {
        return prefs.getBoolean(prefix + "show_ump_privacy_form", false);
    }

    // Set methods
    public void setAppThemeMode(int mode) {
        // apply() updates the in-memory map immediately and persists asynchronously, so there is
        // no result to check.
        prefs.edit().putInt(prefix + "app_theme_mode", mode).apply();
    }

    public void setCallThemeTabClicked(boolean clicked) {
        prefs.edit().putBoolean(prefix + "call_theme_tab_clicked", clicked).apply();
    }

    public void setCriticalBannerClicked(boolean clicked) {
        prefs.edit().putBoolean(prefix + "critical_banner_clicked", clicked).apply();
    }

    public void setGlobalFlashAlertsOn(boolean on) {
        prefs.edit().putBoolean(prefix + "global_flash_alerts_switch", on).apply();
    }

    public void setHasCallMade(boolean hasCallMade) {
        prefs.edit().putBoolean(prefix + "has_call_made", hasCallMade).apply();
    }

    public void setIncomingCallEverMade(boolean incomingCallEverMade) {
        prefs.edit().putBoolean(prefix + "incoming_call_ever_made", incomingCallEverMade).apply();
    }

    public void setRingtoneIndexed(String fileName, boolean isIndexed) {
        prefs.edit().putBoolean(prefix + "ringtone_index_file_name_" + fileName, isIndexed).apply();
    }

    public void setThemeIndexed(String fileName, boolean isIndexed) {
        prefs.edit().putBoolean(prefix + "theme_index_file_name_v171_" + fileName, isIndexed).apply();
    }

    public void setKeypadStyle(boolean keypadStyle) {
        prefs.edit().putBoolean(prefix + "keypad_style", keypadStyle).apply();
    }

    public void setShowCriticalBannerTips(boolean show) {
        prefs.edit().putBoolean(prefix + "show_critical_banner_tips", show).apply();
    }

    public void setOutgoingCallEverMade(boolean outgoingCallEverMade) {
        prefs.edit().putBoolean(prefix + "outgoing_call_ever_made", outgoingCallEverMade).apply();
    }

    public void setThemeEditorPinchGuideClicked(boolean clicked) {
        prefs.edit().putBoolean(prefix + "theme_editor_pinch_guide_clicked", clicked).apply();
    }

    public void setShowUmpPrivacyForm(boolean show) {
        prefs.edit().putBoolean(prefix + "show_ump_privacy_form", show).apply();
    }

}
