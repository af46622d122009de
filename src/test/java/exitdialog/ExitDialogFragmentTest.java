package exitdialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.dalberex.iosdialer.R;
import com.dralevo.util.NbbEvent2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A6: back on the main screen (rating no longer offered, unpaid) shows the exit dialog; Exit posts
 * -1 on the caller's event (MainActivity finishes), Cancel posts 0. The native-ad slot stays empty:
 * the AdMob stand-in never fills.
 */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogFragmentTest {

    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private String eventId;
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        eventId = NbbEvent2.newEventId();
        NbbEvent2.getInstance().getEvent(eventId).observe(activity, b -> results.add(NbbEvent2.getInt(b)));
    }

    @After
    public void tearDown() {
        controller.destroy();
    }

    private Dialog show() {
        ExitDialogFragment.show(activity.getSupportFragmentManager(), activity, eventId);
        ShadowLooper.idleMainLooper();
        ExitDialogFragment fragment = (ExitDialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(ExitDialogFragment.FRAGMENT_TAG);
        assertNotNull(fragment);
        return fragment.requireDialog();
    }

    @Test
    public void exitPostsMinusOne() {
        Dialog dialog = show();

        dialog.findViewById(R.id.btnExit).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(-1), results);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ExitDialogFragment.FRAGMENT_TAG));
    }

    @Test
    public void cancelPostsZeroAndTheAdSlotStaysEmpty() {
        Dialog dialog = show();
        assertEquals(0, ((ViewGroup) dialog.findViewById(R.id.ad_container)).getChildCount());

        dialog.findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(0), results);
    }
}
