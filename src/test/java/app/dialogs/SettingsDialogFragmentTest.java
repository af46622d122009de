/*
 * Starts MainActivity from the launcher intent with role and permissions held. Each test then
 * opens a fresh settings sheet through show(), which clicks the options button and finds the
 * fragment by its tag. A row's effect is checked on the dialog's own views, on the value stored in
 * AppPrefs, or on the next activity Robolectric recorded as started.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import com.dalberex.iosdialer.AppStarter;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.appui.rates.PopUpRatingDlgActivity2;
import com.google.android.material.switchmaterial.SwitchMaterial;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import prefs.AppPrefs;

/**
 * The settings sheet opened from the main screen's options button (SettingsDialogFragment.show5)
 * and its own rows: light/dark mode, the flash alert switch, rate the app, the privacy row.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogFragmentTest {

    private Context app;
    private MainActivity activity;

    @Before
    public void setUp() {
        app = AppStarter.holdRoleAndPermissions();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // One second of looper time lets MainActivity's delayed setup run before the options
        // button is clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The main screen's options button. */
    private Dialog show() {
        activity.findViewById(R.id.imgMenuSettings).performClick();
        // Idling commits the sheet's show transaction so findFragmentByTag can find it.
        ShadowLooper.idleMainLooper();
        SettingsDialogFragment fragment = (SettingsDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("SettingsDialogFragment");
        assertNotNull(fragment);
        return fragment.requireDialog();
    }

    @Test
    public void lightRowStoresTheModeAndMovesTheCheckmark() {
        Dialog dialog = show();

        // The click stores MODE_NIGHT_NO and moves the checkmark inside the sheet that is already
        // open.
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
        // Flash alerts start off, so one click turns them on. AppPrefs is read without idling, so
        // the value must be stored during the click itself.
        assertFalse(flash.isChecked());

        flash.performClick();

        assertTrue(AppPrefs.getInstance(app).isGlobalFlashAlertsOn());
    }

    @Test
    public void rateRowOpensTheRatingScreen() {
        show().findViewById(R.id.relRateUs).performClick();

        // Robolectric records the started intent instead of launching the rating screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(PopUpRatingDlgActivity2.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void privacyRowShowsOnlyWhenTheConsentFormApplies() {
        // With the consent-form flag unset, the privacy row is GONE.
        assertEquals(View.GONE, show().findViewById(R.id.relUMP).getVisibility());
        // The open sheet is removed with commitNow so the next show() builds a new sheet that
        // reads the flag again, instead of finding the old one by its tag.
        activity.getSupportFragmentManager().findFragmentByTag("SettingsDialogFragment")
                .getParentFragmentManager().beginTransaction()
                .remove(activity.getSupportFragmentManager().findFragmentByTag("SettingsDialogFragment"))
                .commitNow();

        AppPrefs.getInstance(app).setShowUmpPrivacyForm(true);

        // With setShowUmpPrivacyForm(true) stored, the newly built sheet shows the row.
        assertEquals(View.VISIBLE, show().findViewById(R.id.relUMP).getVisibility());
    }
}
