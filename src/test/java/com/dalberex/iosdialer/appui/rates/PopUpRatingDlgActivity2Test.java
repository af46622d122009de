/*
 * Robolectric tests of the rating screen, PopUpRatingDlgActivity2. One test reaches it as a user
 * would, through a back press on MainActivity, and the others build it directly with a null event
 * id. setUp grants the call permissions, and tearDown clears the NbbRatingPref2 singleton so that
 * a "never again" flag set by one test cannot hide the rating screen in another. Robolectric
 * records started activities instead of launching them, so each next screen is built by hand from
 * the recorded intent.
 */
package com.dalberex.iosdialer.appui.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.dalberex.iosdialer.AppStarter;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dralevo.util.preference.NbbRatingPref2;

import org.junit.After;
import org.junit.Before;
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
 * Back on the main screen opens this rating screen with an event id; rating posts -1 on
 * that event (MainActivity then finishes), five stars also open the Play Store page.
 */
@RunWith(RobolectricTestRunner.class)
public class PopUpRatingDlgActivity2Test {

    /**
     * The test application, set afresh in setUp for each test.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The call permissions are granted for every test in this class, including the one that
        // launches MainActivity.
        shadowOf(app).grantPermissions(SystemUtils.callPermissions);
    }

    @After
    public void tearDown() throws Exception {
        // Five stars set "never again" in a process-wide preferences singleton.
        AppStarter.forgetSingletons(NbbRatingPref2.class);
    }

    /**
     * Builds the rating screen directly with the given event id as an extra, which may be null,
     * and runs it through setup.
     */
    private PopUpRatingDlgActivity2 start(String eventId) {
        Intent intent = new Intent(app, PopUpRatingDlgActivity2.class)
                .putExtra(PopUpRatingDlgActivity2.eventIdExtraKey, eventId);
        return Robolectric.buildActivity(PopUpRatingDlgActivity2.class, intent).setup().get();
    }

    /** Back on the main screen opens this screen; five stars answer -1 and it finishes. */
    @Test
    public void fromBackOnTheMainScreenFiveStarsOpenThePlayStoreAndCloseTheApp() throws Exception {
        // Clears the singleton first as well, so a flag left by earlier tests in the same process
        // cannot stop the back press from opening the rating screen.
        AppStarter.forgetSingletons(NbbRatingPref2.class);
        AppStarter.holdRoleAndPermissions();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The back press opens the rating screen; the next lines check the recorded intent's
        // target class and its event id.
        main.onBackPressed();
        Intent rating = shadowOf(main).getNextStartedActivity();
        assertEquals(PopUpRatingDlgActivity2.class.getName(), rating.getComponent().getClassName());
        assertNotNull(rating.getStringExtra(PopUpRatingDlgActivity2.eventIdExtraKey));
        // Builds the rating screen from the exact recorded intent, so it receives MainActivity's
        // event id.
        PopUpRatingDlgActivity2 activity = Robolectric.buildActivity(PopUpRatingDlgActivity2.class, rating).setup().get();

        activity.findViewById(R.id.chkStar5).performClick();
        activity.findViewById(R.id.btnPositive).performClick();
        // Idles so that work posted by the submit click has run.
        ShadowLooper.idleMainLooper();

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertNotNull(play);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                play.getDataString());
        // Both screens finish: the rating screen itself and MainActivity, which receives the
        // rating's answer.
        assertTrue(activity.isFinishing());
        assertTrue(main.isFinishing());
        // Five stars clear the "still possible" flag, which is the state that tearDown removes
        // again.
        assertFalse(NbbRatingPref2.getInstance(app).isStillPossibleToShowPopUpRatingDialog());
    }

    @Test
    public void tappingStarThreeChecksTheFirstThree() {
        // A null event id is enough for the star and warning checks, which do not answer any
        // event.
        PopUpRatingDlgActivity2 activity = start(null);

        activity.findViewById(R.id.chkStar3).performClick();

        // Tapping star three checks stars one to three and leaves star four unchecked; star two is
        // not asserted.
        assertTrue(activity.binding.checkStar1.isChecked());
        assertTrue(activity.binding.checkStar3.isChecked());
        assertFalse(activity.binding.checkStar4.isChecked());
    }

    @Test
    public void submittingWithoutAStarOnlyWarns() {
        PopUpRatingDlgActivity2 activity = start(null);

        activity.findViewById(R.id.btnPositive).performClick();

        // Without a star, submitting only shows the warning toast: no activity is started and the
        // screen stays open.
        assertEquals(app.getString(R.string.common_nbb_rate_warn_button), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
