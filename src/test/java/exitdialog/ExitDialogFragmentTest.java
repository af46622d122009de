/*
 * Each test resets the billing and rating preference singletons, marks the rating dialog never to
 * show, launches MainActivity from the package's launch intent and presses back. Helpers find the
 * exit fragment by its tag and return its dialog. Every press and click is followed by idling the
 * main looper, so posted events and fragment removals run before the assertions.
 */
package exitdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import com.dalberex.iosdialer.AppStarter;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dralevo.billing.NbbBilling;
import com.dralevo.util.preference.NbbBillingPref2;
import com.dralevo.util.preference.NbbRatingPref2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Back on the main screen once the rating is no longer offered: unpaid, the exit dialog shows;
 * Exit posts -1 on MainActivity's event and it finishes, Cancel posts 0 and it stays. The native-ad
 * slot stays empty: the AdMob stand-in never fills. Premium (the test's own purchased flag) gets
 * no dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogFragmentTest {

    /**
     * The application context from holdRoleAndPermissions, used both for launching and for the
     * preferences.
     */
    private Context app;

    @Before
    public void setUp() throws Exception {
        // Forgetting the singletons first stops flags from an earlier test carrying over; the
        // rating flag is set before launch so the back press reaches the exit dialog.
        AppStarter.forgetSingletons(NbbBilling.class, NbbBillingPref2.class, NbbRatingPref2.class);
        app = AppStarter.holdRoleAndPermissions();
        NbbRatingPref2.getInstance(app).setRatingDialogNeverShowAgain();
    }

    @After
    public void tearDown() throws Exception {
        // Later tests get fresh (unpaid, rating still offered) preferences.
        AppStarter.forgetSingletons(NbbBilling.class, NbbBillingPref2.class, NbbRatingPref2.class);
    }

    /**
     * setup() takes the activity through to resumed; idling the main looper for up to a second
     * lets work posted during startup run.
     */
    private MainActivity launch() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return activity;
    }

    /**
     * Null when no exit dialog is showing or it has been dismissed.
     */
    private static ExitDialogFragment exitDialog(MainActivity activity) {
        return (ExitDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ExitDialogFragment.FRAGMENT_TAG);
    }

    /**
     * Fails the test if the back press showed no exit fragment; requireDialog throws if the
     * fragment has no dialog.
     */
    private static Dialog back(MainActivity activity) {
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        ExitDialogFragment fragment = exitDialog(activity);
        assertNotNull(fragment);
        return fragment.requireDialog();
    }

    @Test
    public void exitFinishesTheMainScreen() {
        MainActivity activity = launch();
        Dialog dialog = back(activity);

        dialog.findViewById(R.id.btnExit).performClick();
        ShadowLooper.idleMainLooper();

        // After Exit the fragment is gone and the activity is finishing.
        assertNull(exitDialog(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelKeepsTheMainScreenAndTheAdSlotStaysEmpty() {
        MainActivity activity = launch();
        Dialog dialog = back(activity);
        // No view has been added to the ad container.
        assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.ad_container)).getChildCount());

        dialog.findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper();

        assertNull(exitDialog(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void premiumGetsNoExitDialog() {
        // The flag is set before launch so MainActivity sees a premium subscription from the
        // start.
        NbbBillingPref2.getInstance(app).setPurchased("premium_1y", true);
        MainActivity activity = launch();

        activity.onBackPressed();
        ShadowLooper.idleMainLooper();

        // Neither a dialog nor finishing: the back press leaves the main screen as it is.
        assertNull(exitDialog(activity));
        assertFalse(activity.isFinishing());
    }
}
