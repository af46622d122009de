package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.rates.PopUpRatingDlgActivity2;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import prefs.AppPrefs;

/**
 * A8: the settings sheet opened from the main screen's options button (SettingsDialogFragment.show5)
 * and its own rows: light/dark mode, the flash alert switch, rate the app, the privacy row.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogFragmentTest {

    private Application app;
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private Dialog show() {
        SettingsDialogFragment.show5(activity.getSupportFragmentManager());
        SettingsDialogFragment fragment = (SettingsDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SettingsDialogFragment");
        assertNotNull(fragment);
        return fragment.requireDialog();
    }

    @Test
    public void lightRowStoresTheModeAndMovesTheCheckmark() {
        Dialog dialog = show();

        dialog.findViewById(R.id.relLightMode).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppPrefs.getInstance(app).getAppThemeMode());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.imgLightModeSelected).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.imgDarkModeSelected).getVisibility());
    }

    @Test
    public void flashAlertSwitchIsStored() {
        Dialog dialog = show();
        SwitchMaterial flash = dialog.findViewById(R.id.switchFlashAlerts);
        assertFalse(flash.isChecked());

        flash.performClick();

        assertTrue(AppPrefs.getInstance(app).isGlobalFlashAlertsOn());
    }

    @Test
    public void rateRowOpensTheRatingScreen() {
        show().findViewById(R.id.relRateUs).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PopUpRatingDlgActivity2.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void privacyRowShowsOnlyWhenTheConsentFormApplies() {
        assertEquals(View.GONE, show().findViewById(R.id.relUMP).getVisibility());
        activity.getSupportFragmentManager().findFragmentByTag("SettingsDialogFragment")
                .getParentFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentByTag("SettingsDialogFragment"))
                .commitNow();

        AppPrefs.getInstance(app).setShowUmpPrivacyForm(true);

        assertEquals(View.VISIBLE, show().findViewById(R.id.relUMP).getVisibility());
    }
}
