/*
 * Runs on the plain Application instead of the app's own. The first test sets the global animator
 * duration scale to 0 and checks that AnimationHelper sets final visibilities at once. The second
 * test reads the defaults of AnimationSettings and its recording options.
 */
package app.util2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaRecorder;
import android.provider.Settings;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import settings.AnimationSettings;
import settings.RecordingOptions;

/** Animations follow the system animator scale; with it at 0 views change at once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnimationHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void withSystemAnimationsOffViewsHideAtOnce() {
        // The scale is written before the helper is built, and isAnimationEnabled is false right
        // after construction.
        Settings.Global.putFloat(app.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        AnimationHelper helper = new AnimationHelper(app);
        assertFalse(helper.isAnimationEnabled());

        View faded = new View(app);
        // With animations off, each call sets its end state at once: fadeToggle with false gives
        // GONE, slideOut with these flags gives INVISIBLE, and showBounceIn gives VISIBLE.
        helper.fadeToggle(faded, false);
        assertEquals(View.GONE, faded.getVisibility());

        View slid = new View(app);
        helper.slideOut(slid, true, false);
        assertEquals(View.INVISIBLE, slid.getVisibility());

        helper.showBounceIn(faded);
        assertEquals(View.VISIBLE, faded.getVisibility());
    }

    @Test
    public void animationsAreOnByDefaultAndRecordingOff() {
        // This test does not touch the scale, so animations report on and recording reports off.
        AnimationSettings settings = new AnimationSettings(app);
        assertTrue(settings.isAnimationEnabled());
        assertFalse(settings.isRecordingEnabled());

        // The default recording options are AMR_NB output with the .amr extension.
        RecordingOptions options = settings.getRecordingOptions();
        assertEquals(".amr", options.fileExtension);
        assertEquals(MediaRecorder.OutputFormat.AMR_NB, options.outputFormat);
    }
}
