/*
 * Drives the guide activities under Robolectric and checks where each one leads when it closes.
 * Each test builds a guide with setup(), clicks its close or back button, then reads the shadow's
 * next started intent and isFinishing. The first test reaches the default-dialer guide through two
 * clicks on MainActivity without granting any permission. The other tests grant the call
 * permissions and build their guide directly. Robolectric gives each test a fresh application, so
 * a permission granted in one test does not carry into the next.
 */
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
import android.view.View;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import app.util2.SystemUtils;

/**
 * The guide pages started from MainActivity (battery banner, default-dialer button).
 */
@RunWith(RobolectricTestRunner.class)
public class GuideActivitiesTest {

    /**
     * Grants every permission in SystemUtils.callPermissions on the shadow application and returns
     * that application, so a caller can also reach its services and strings.
     */
    private static Application grantCallPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(SystemUtils.callPermissions);
        return app;
    }

    /**
     * Before the call permissions are held, a second tap on MainActivity's "Set as default" opens
     * the guide; it shows (no restart) and closes back to the permission screen.
     */
    @Test
    public void secondDefaultDialerTapShowsTheGuideWhichClosesBackToThePermissionScreen() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        // Runs the main looper's tasks due within one second, so work that MainActivity posted
        // during setup has run before the button is clicked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        main.findViewById(R.id.btnDefaultCallerApp).performClick();
        main.findViewById(R.id.btnDefaultCallerApp).performClick();

        // getNextStartedActivity pops the oldest intent MainActivity started, so this reads the
        // intent left after both clicks.
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(DefaultDialerGuideActivity.class.getName(), guide.getComponent().getClassName());
        // Drops any further started intents, so later reads of MainActivity's queue begin empty.
        shadowOf(main).clearNextStartedActivities();
        // Builds the guide from the exact intent MainActivity sent, so any extras it carries reach
        // the guide.
        DefaultDialerGuideActivity activity =
                Robolectric.buildActivity(DefaultDialerGuideActivity.class, guide).setup().get();
        // No next intent means the guide started nothing by itself while it was being created.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.findViewById(R.id.btnClose).isShown());

        activity.findViewById(R.id.btnClose).performClick();

        assertTrue(activity.isFinishing());
        // Checked on the MainActivity built above; this test never granted the call permissions.
        assertEquals(View.VISIBLE, main.findViewById(R.id.permission).getVisibility());
    }

    @Test
    public void batteryGuideOpensTheOptimizationListAndCloses() {
        // The battery guide is built without an intent, after the call permissions are granted.
        grantCallPermissions();
        BatterySaverGuideActivity activity =
                Robolectric.buildActivity(BatterySaverGuideActivity.class).setup().get();

        activity.findViewById(R.id.btnClose).performClick();

        // The app is not exempt from battery optimization here, so closing is expected to open the
        // system's optimization settings list.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, next.getAction());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void batteryGuideWhenAlreadyExemptOnlyTellsSo() {
        Application app = grantCallPermissions();
        PowerManager pm = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Marks this package as exempt on the PowerManager shadow, which is the branch where
        // closing only shows a toast.
        shadowOf(pm).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        BatterySaverGuideActivity activity =
                Robolectric.buildActivity(BatterySaverGuideActivity.class).setup().get();

        activity.findViewById(R.id.btnClose).performClick();

        assertNull(shadowOf(activity).getNextStartedActivity());
        // Compares the toast with the string resource rather than literal text, so the check does
        // not depend on the wording.
        assertEquals(app.getString(R.string.already_not_restricted_by_battery_saver),
                ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oppoGuideClosesOnBack() {
        grantCallPermissions();
        OppoGuideActivity activity = Robolectric.buildActivity(OppoGuideActivity.class).setup().get();

        // This guide has a back button instead of a close button, and only finishing is checked,
        // not any started intent.
        activity.findViewById(R.id.btnBack).performClick();

        assertTrue(activity.isFinishing());
    }
}
