/*
 * Starts MainActivity from the launcher intent, with role and permissions held and the
 * manufacturer set to the one the banner targets, then checks that the banner is visible. setUp
 * spends the first close click, which starts the guide activity, so each confirm() click is a
 * second close and shows the confirmation dialog. The tests press the dialog's buttons and then
 * read the banner's visibility and the stored preference that decides whether the banner comes
 * back.
 */
package app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.dalberex.iosdialer.AppStarter;
import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.appui.thirdparty.OppoGuideActivity;
import com.dralevo.util.NbbEvent2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import prefs.AppPrefs;

/**
 * On an Oppo phone the main screen shows the battery banner; its close icon opens the Oppo
 * guide the first time, later it asks for confirmation (CriticalBannerCloseConfirmationDialogFragment),
 * whose answer MainActivity.onMiuiTipResult reads: hide + never ask again, hide for now, or cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class CriticalBannerCloseConfirmationDialogFragmentTest {

    private Context app;
    private MainActivity activity;
    private View banner;

    @Before
    public void setUp() throws Exception {
        // Fresh preferences, and a fresh event hub: main screens of earlier tests still observe
        // FRAGMENT_TAG, and the event reaches only one observer.
        AppStarter.forgetSingletons(AppPrefs.class, NbbEvent2.class);
        // The manufacturer is set before the activity is built, because the banner's visibility is
        // asserted right after setup.
        ShadowBuild.setManufacturer("OPPO");
        app = AppStarter.holdRoleAndPermissions();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // One second of looper time lets the activity's delayed setup run before the banner is
        // looked up.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        banner = activity.findViewById(R.id.rel_critical_tips_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // First close: the guide.
        activity.findViewById(R.id.img_critical_tips_banner_close).performClick();
        // getNextStartedActivity takes the recorded intent off the queue, so later checks see only
        // newer starts.
        assertEquals(OppoGuideActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @After
    public void tearDown() throws Exception {
        // Drops the AppPrefs singleton so the never-ask-again value a test stored does not carry
        // over.
        AppStarter.forgetSingletons(AppPrefs.class);
    }

    /** Second close: the confirmation. */
    private Dialog confirm() {
        activity.findViewById(R.id.img_critical_tips_banner_close).performClick();
        // Idling commits the dialog fragment's show transaction before the tag lookup.
        ShadowLooper.idleMainLooper();
        CriticalBannerCloseConfirmationDialogFragment fragment = (CriticalBannerCloseConfirmationDialogFragment)
                activity.getSupportFragmentManager()
                        .findFragmentByTag(CriticalBannerCloseConfirmationDialogFragment.FRAGMENT_TAG);
        assertNotNull(fragment);
        // requireDialog throws instead of returning null when the fragment has no dialog.
        return fragment.requireDialog();
    }

    @Test
    public void hideWithNeverAskAgainHidesTheBannerForGood() {
        Dialog dialog = confirm();
        ((AppCompatCheckBox) dialog.findViewById(R.id.chkNeverAskAgain)).setChecked(true);
        // The box is checked before btnHide is clicked, so the hide answer carries
        // never-ask-again.
        dialog.findViewById(R.id.btnHide).performClick();
        ShadowLooper.idleMainLooper();

        // After the answer the dialog has dismissed itself, the banner is GONE and
        // shouldShowCriticalBannerTips is false, so the banner stays hidden.
        assertNull(activity.getSupportFragmentManager()
                .findFragmentByTag(CriticalBannerCloseConfirmationDialogFragment.FRAGMENT_TAG));
        assertEquals(View.GONE, banner.getVisibility());
        assertFalse(AppPrefs.getInstance(app).shouldShowCriticalBannerTips());
    }

    @Test
    public void cancelKeepsTheBannerAndHideHidesItForNow() {
        // Cancel leaves the banner visible, which also lets the second confirm() in this test
        // click the close icon again.
        confirm().findViewById(R.id.btnCancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Hide without the box hides the banner for now, but the preference still says to show it,
        // so it can come back.
        confirm().findViewById(R.id.btnHide).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, banner.getVisibility());
        assertTrue(AppPrefs.getInstance(app).shouldShowCriticalBannerTips());
    }
}
