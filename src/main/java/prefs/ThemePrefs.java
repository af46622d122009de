/*
 * Lazily created singleton over the shared app preferences file, storing the active call theme id,
 * per-theme in-call background colors and lock flags under the "arrow_theme_" prefix. Default
 * themes, as decided by CallThemeDefaults.isDefaultTheme, always resolve to
 * ThemeManager.defaultBackground regardless of stored colors. The ThemeManager singleton is
 * fetched during construction.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import thememanager.ThemeManager;
import defaults.CallThemeDefaults;

public class ThemePrefs {

    private static ThemePrefs instance;
    private final SharedPreferences prefs;
    private final ThemeManager themeManager;
    private final String prefix = "arrow_theme_";
    private static final Object lock = new Object();

    private ThemePrefs(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        themeManager = ThemeManager.getInstance(context);
    }

    public static ThemePrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new ThemePrefs(context);
                }
            }
        }
        return instance;
    }

    // Get methods
    public int getThemeColor(String themeId) {
        // Reads nothing from preferences: the result depends only on whether the id is a default
        // theme.
        return CallThemeDefaults.isDefaultTheme(themeId) ? ThemeManager.defaultBackground : -1919;
    }

    public int getInCallBackground(String themeId) {
        int color = prefs.getInt(prefix + "in_call_bg_" + themeId, ThemeManager.defaultBackground);
        // The stored color is read first but discarded for default themes, so setInCallBackground
        // has no visible effect on them.
        return CallThemeDefaults.isDefaultTheme(themeId) ? ThemeManager.defaultBackground : color;
    }

    public String getActiveThemeId() {
        // Returns CallThemeDefaults.defaultThemeId until an id has been stored.
        return prefs.getString(prefix + "active_theme_id", CallThemeDefaults.defaultThemeId);
    }

    public boolean isThemeLocked(String themeId) {
        // Themes read as locked unless false has been stored for that id.
        return prefs.getBoolean(prefix + "theme_locked_" + themeId, true);
    }

    // Set methods
    public void setActiveThemeId(String activeThemeId) {
        prefs.edit().putString(prefix + "active_theme_id", activeThemeId).apply();
    }

    public void setInCallBackground(String themeId, int inCallBg) {
        prefs.edit().putInt(prefix + "in_call_bg_" + themeId, inCallBg).apply();
    }

}
