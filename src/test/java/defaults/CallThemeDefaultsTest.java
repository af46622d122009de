/*
 * Runs CallThemeDefaults' static checks: the default theme id counts as default, an empty id or
 * null counts as empty, and isInvalidThemeId rejects both the empty and the default id while
 * accepting a named theme.
 */
package defaults;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallThemeDefaultsTest {

    @Test
    public void defaultThemeChecks() {
        assertTrue(CallThemeDefaults.isDefaultThemeId(CallThemeDefaults.DEFAULT_THEME));
        assertFalse(CallThemeDefaults.isDefaultTheme("blue_waves"));
        assertTrue(CallThemeDefaults.isEmpty(null));
        assertTrue(CallThemeDefaults.isEmpty(""));
        assertTrue(CallThemeDefaults.isInvalidThemeId(""));
        // The default id is treated as invalid just like an empty one; only other ids pass.
        assertTrue(CallThemeDefaults.isInvalidThemeId(CallThemeDefaults.DEFAULT_THEME));
        assertFalse(CallThemeDefaults.isInvalidThemeId("blue_waves"));
    }
}
