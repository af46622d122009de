/*
 * Checks that MorseFlashManager blinks the camera torch for a number and stops on request, and
 * that nothing blinks on a device without a flash. Setup gives Robolectric's camera manager one
 * camera, "0", and a torch callback that appends every torch mode change to torch. The tests poll
 * that log with within, because blinking runs apart from the calling thread.
 */
package lanvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/** The flash alert CallService starts for a ringing call blinks the camera torch. */
@RunWith(RobolectricTestRunner.class)
public class MorseFlashManagerTest {

    private Context context;
    private CameraManager cameraManager;
    /**
     * A copy-on-write list lets the polling loop read the log while torch changes are appended.
     */
    private final List<Boolean> torch = new CopyOnWriteArrayList<>();

    @Before
    public void phoneWithAFlash() {
        context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        cameraManager = context.getSystemService(CameraManager.class);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                torch.add(enabled);
            }
        }, null);
        // The manager is a process-wide singleton that reads the camera once; start each test afresh.
        ReflectionHelpers.setStaticField(MorseFlashManager.class, "instance", null);
    }

    /**
     * Checks the condition every 5 ms until it holds or the time runs out. It returns false on
     * timeout, so a test can also assert that something did not happen inside the window.
     */
    private static boolean within(long millis, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(5);
        }
        return false;
    }

    @Test
    public void morseCodeOfTheNumberBlinksTheTorchUntilStopped() throws Exception {
        MorseFlashManager flash = MorseFlashManager.getInstance(context);

        flash.playCode("555-0000", false);
        assertTrue(within(2000, () -> torch.contains(true)));

        flash.stop();
        // After stop the torch must end up off. The count of changes is then frozen for a full
        // second, which shows blinking ended instead of only pausing.
        assertTrue(within(2000, () -> !shadowOf(cameraManager).getTorchMode("0")));
        int changes = torch.size();
        Thread.sleep(1000);
        assertEquals(changes, torch.size());
    }

    @Test
    public void withoutAFlashNothingBlinks() throws Exception {
        // The feature is cleared before getInstance, so the fresh instance sees a device without a
        // flash.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        MorseFlashManager flash = MorseFlashManager.getInstance(context);

        // startFlashing reports false, and playCode must not turn the torch on within 500 ms.
        assertFalse(flash.startFlashing().getValue());
        flash.playCode("5550000", false);
        assertFalse(within(500, () -> torch.contains(true)));
        flash.stop();
    }
}
