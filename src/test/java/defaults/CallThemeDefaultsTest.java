package defaults;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import prefs.ThemePrefs;
import thememanager.ThemeManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CallThemeDefaultsTest {

    @Test
    public void defaultThemeChecks() {
        assertTrue(CallThemeDefaults.isDefaultThemeId(CallThemeDefaults.DEFAULT_THEME));
        assertFalse(CallThemeDefaults.isDefaultTheme("blue_waves"));
        assertTrue(CallThemeDefaults.isEmpty(null));
        assertTrue(CallThemeDefaults.isEmpty(""));
        assertTrue(CallThemeDefaults.isInvalidThemeId(""));
        assertTrue(CallThemeDefaults.isInvalidThemeId(CallThemeDefaults.DEFAULT_THEME));
        assertFalse(CallThemeDefaults.isInvalidThemeId("blue_waves"));
    }

    @Test
    public void theDefaultThemeKeepsItsMusicUnderDefaultBgm() {
        Context ctx = RuntimeEnvironment.getApplication();
        String bgm = CallThemeDefaults.getInstance(ctx).defaultTheme.downloadUrl;
        assertTrue(bgm.endsWith("default_bgm/" + CallThemeDefaults.DEFAULT_THEME + ".mp3"));
    }

    /** F12: after a reset the active theme is the default one, shown on the default background. */
    @Test
    public void resetToDefaultIsReadBack() {
        ThemePrefs prefs = ThemePrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setActiveThemeId("blue_waves");
        prefs.setInCallBackground("blue_waves", 5);
        assertEquals(5, prefs.getInCallBackground("blue_waves"));
        assertEquals(-1919, prefs.getThemeColor("blue_waves"));

        prefs.setActiveThemeId(CallThemeDefaults.DEFAULT_THEME);
        assertEquals(CallThemeDefaults.DEFAULT_THEME, prefs.getActiveThemeId());
        assertEquals(ThemeManager.defaultBackground, prefs.getThemeColor(CallThemeDefaults.DEFAULT_THEME));
        assertEquals(ThemeManager.defaultBackground, prefs.getInCallBackground(CallThemeDefaults.DEFAULT_THEME));
    }
}
