/*
 * Sets a non-default active theme, opens the settings sheet on a bare activity and clicks the
 * reset row. The result is then checked twice: in ThemePrefs, and through CspDataSource's theme
 * lookup for one number, which answers through a callback that the test waits for.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.util.Pair;

import androidx.appcompat.app.AppCompatActivity;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.CspDataSource;
import com.dalberex.iosdialer.appui.themes.ThemeHost;
import com.dalberex.iosdialer.calltheme.CallThemeDetail;
import com.dalberex.iosdialer.contactlog.TestContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import prefs.ThemePrefs;

/** The settings sheet's "reset to default theme" row puts every caller back on the default theme. */
@RunWith(RobolectricTestRunner.class)
public class SettingsResetThemeTest {

    @Test
    public void resetRowRestoresTheDefaultTheme() throws Exception {
        Application app = ThemeHost.prepare();
        TestContactsProvider.register();
        ThemePrefs.getInstance(app).setActiveThemeId("blue_waves");
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The sheet is looked up and clicked without idling, so show5 has already committed it by
        // the time it returns.
        SettingsDialogFragment.show5(activity.getSupportFragmentManager());
        SettingsDialogFragment sheet = (SettingsDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SettingsDialogFragment");

        sheet.requireDialog().findViewById(R.id.relResetDefault).performClick();

        assertEquals("default_theme", ThemePrefs.getInstance(app).getActiveThemeId());
        AtomicReference<Pair<CallThemeDetail, Boolean>> theme = new AtomicReference<>();
        // The callback receives a pair whose first item is the theme detail. The AtomicReference
        // carries the pair from whichever thread calls back.
        CspDataSource.getInstance(app).requestTheme("+15550001111", theme::set);
        // Waits until the callback has set the reference.
        ThemeHost.waitFor("the in-call theme lookup", () -> theme.get() != null);
        // A number the test never gave a theme also resolves to default_theme after the reset.
        assertEquals("default_theme", theme.get().first.id);
    }
}
