package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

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
 * A2: closing the battery banner a second time asks for confirmation; the dialog posts its outcome
 * under FRAGMENT_TAG (1 hide + never ask again, 0 hide, 2 cancel), which MainActivity.onMiuiTipResult
 * reads.
 */
@RunWith(RobolectricTestRunner.class)
public class CriticalBannerCloseConfirmationDialogFragmentTest {

    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        NbbEvent2.getInstance().getEvent(CriticalBannerCloseConfirmationDialogFragment.FRAGMENT_TAG)
                .observe(activity, bundle -> results.add(NbbEvent2.getInt(bundle)));
        // A dialog left open by an earlier test posts its cancel (2) when its activity is destroyed.
        ShadowLooper.idleMainLooper();
        results.clear();
    }

    @After
    public void tearDown() {
        // NbbEvent2 is process-wide: a live owner from an earlier test would take the value.
        controller.destroy();
    }

    private Dialog show() {
        CriticalBannerCloseConfirmationDialogFragment.show(activity.getSupportFragmentManager());
        CriticalBannerCloseConfirmationDialogFragment fragment = (CriticalBannerCloseConfirmationDialogFragment)
                activity.getSupportFragmentManager()
                        .findFragmentByTag(CriticalBannerCloseConfirmationDialogFragment.FRAGMENT_TAG);
        assertNotNull(fragment);
        return fragment.requireDialog();
    }

    @Test
    public void hideWithNeverAskAgainPostsOne() {
        Dialog dialog = show();
        ((AppCompatCheckBox) dialog.findViewById(R.id.chkNeverAskAgain)).setChecked(true);
        dialog.findViewById(R.id.btnHide).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(1), results);
        assertNull(activity.getSupportFragmentManager()
                .findFragmentByTag(CriticalBannerCloseConfirmationDialogFragment.FRAGMENT_TAG));
    }

    @Test
    public void hideWithoutTheCheckboxPostsZeroAndCancelPostsTwo() {
        show().findViewById(R.id.btnHide).performClick();
        ShadowLooper.idleMainLooper();
        show().findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(0, 2), results);
    }

    @Test
    public void showTwiceKeepsOneDialog() {
        show();
        CriticalBannerCloseConfirmationDialogFragment.show(activity.getSupportFragmentManager());

        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }
}
