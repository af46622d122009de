package com.dalberex.iosdialer.appui.rates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.dalberex.iosdialer.R;
import com.dralevo.util.NbbEvent2;
import com.dralevo.util.preference.NbbRatingPref2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.util2.SystemUtils;

/**
 * A6: back on the main screen opens this rating screen with an event id; rating posts -1 on that
 * event (MainActivity then finishes), five stars also open the Play Store page.
 */
@RunWith(RobolectricTestRunner.class)
public class PopUpRatingDlgActivity2Test {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(SystemUtils.callPermissions);
    }

    private PopUpRatingDlgActivity2 start(String eventId) {
        Intent intent = new Intent(app, PopUpRatingDlgActivity2.class)
                .putExtra(PopUpRatingDlgActivity2.eventIdExtraKey, eventId);
        return Robolectric.buildActivity(PopUpRatingDlgActivity2.class, intent).setup().get();
    }

    @Test
    public void fiveStarsOpenThePlayStorePostMinusOneAndFinish() {
        ActivityController<AppCompatActivity> owner = Robolectric.buildActivity(AppCompatActivity.class).setup();
        String eventId = NbbEvent2.newEventId();
        List<Integer> results = new ArrayList<>();
        NbbEvent2.getInstance().getEvent(eventId).observe(owner.get(), b -> results.add(NbbEvent2.getInt(b)));
        PopUpRatingDlgActivity2 activity = start(eventId);

        activity.findViewById(R.id.chkStar5).performClick();
        activity.findViewById(R.id.btnPositive).performClick();
        ShadowLooper.idleMainLooper();

        Intent play = shadowOf(activity).getNextStartedActivity();
        assertNotNull(play);
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                play.getDataString());
        assertEquals(List.of(-1), results);
        assertTrue(activity.isFinishing());
        assertFalse(NbbRatingPref2.getInstance(app).isStillPossibleToShowPopUpRatingDialog());
        owner.destroy();
    }

    @Test
    public void tappingStarThreeChecksTheFirstThree() {
        PopUpRatingDlgActivity2 activity = start(null);

        activity.findViewById(R.id.chkStar3).performClick();

        assertTrue(activity.binding.checkStar1.isChecked());
        assertTrue(activity.binding.checkStar3.isChecked());
        assertFalse(activity.binding.checkStar4.isChecked());
    }

    @Test
    public void submittingWithoutAStarOnlyWarns() {
        PopUpRatingDlgActivity2 activity = start(null);

        activity.findViewById(R.id.btnPositive).performClick();

        assertEquals(app.getString(R.string.common_nbb_rate_warn_button), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
