package com.dalberex.iosdialer.appui.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import com.dalberex.iosdialer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.util2.SystemUtils;

/**
 * A2 and A3: the guide pages started from MainActivity (battery banner, default-dialer button).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivitiesTest {

    private static Application grantCallPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(SystemUtils.callPermissions);
        return app;
    }

    @Test
    public void defaultDialerGuideClosesOnItsButton() {
        grantCallPermissions();
        DefaultDialerGuideActivity activity =
                Robolectric.buildActivity(DefaultDialerGuideActivity.class).setup().get();

        activity.findViewById(R.id.btnClose).performClick();

        assertTrue(activity.isFinishing());
    }

    @Test
    public void guideWithoutCallPermissionsRestartsTheLauncherActivity() {
        Application app = RuntimeEnvironment.getApplication();
        DefaultDialerGuideActivity activity =
                Robolectric.buildActivity(DefaultDialerGuideActivity.class).setup().get();

        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertNotNull(restart);
        assertEquals("com.dalberex.iosdialer.appui.main.MainActivity", restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertEquals(app.getPackageName(), restart.getComponent().getPackageName());
    }

    @Test
    public void batteryGuideOpensTheOptimizationListAndCloses() {
        grantCallPermissions();
        BatterySaverGuideActivity activity =
                Robolectric.buildActivity(BatterySaverGuideActivity.class).setup().get();

        activity.findViewById(R.id.btnClose).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, next.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void batteryGuideWhenAlreadyExemptOnlyTellsSo() {
        Application app = grantCallPermissions();
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        BatterySaverGuideActivity activity =
                Robolectric.buildActivity(BatterySaverGuideActivity.class).setup().get();

        activity.findViewById(R.id.btnClose).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.already_not_restricted_by_battery_saver),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oppoGuideClosesOnBack() {
        grantCallPermissions();
        OppoGuideActivity activity = Robolectric.buildActivity(OppoGuideActivity.class).setup().get();

        activity.findViewById(R.id.btnBack).performClick();

        assertTrue(activity.isFinishing());
    }
}
