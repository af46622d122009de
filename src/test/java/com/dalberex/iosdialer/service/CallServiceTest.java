package com.dalberex.iosdialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraManager;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.call.CallActivity2;
import com.dalberex.iosdialer.appui.call.CallEndActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.welvolix.VideoBgmFragment;
import com.dralevo.util.preference.NbbBillingPref2;

import lanvonex.MorseFlashManager;
import prefs.AppPrefs;

/** Telecom hands CallService a call: the screens, the notification, the flash alert and the after-call screen follow. */
@RunWith(RobolectricTestRunner.class)
public class CallServiceTest {

    /**
     * Built inside each test, not in a field initializer, because InCall creates CallService;
     * flash and preference setup must run first. It stays null if a test fails before that point.
     */
    private InCall inCall;

    @After
    public void hangUp() {
        if (inCall != null) {
            inCall.end();
        }
    }

    /** A ringing call opens the incoming screen and posts the incoming-call notification. */
    @Test
    public void incomingCallShowsTheCallScreenAndTheNotification() throws Exception {
        inCall = new InCall();
        inCall.telecom.addCall(Call.STATE_RINGING, "5551234", 0);

        // open asserts that CallService's next started activity is CallActivity2 and that it did
        // not finish right away.
        CallActivity2 screen = inCall.open(CallActivity2.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.incomingCallAnimationContainer).getVisibility());
        // The incoming-call animation is inflated as exactly one child of the bottom container.
        assertEquals(1, ((FrameLayout) screen.findViewById(R.id.frameBottomCallAnimationContainer)).getChildCount());
        // The number is formatted for the "us" network country that InCall sets, so 5551234
        // becomes 555-1234.
        assertEquals("555-1234", ((TextView) screen.findViewById(R.id.call_name_text)).getText().toString());
        // The video background fragment is attached later, so the test polls for up to 3 s.
        assertTrue(within(3000, () -> screen.getSupportFragmentManager().findFragmentById(R.id.themePlayerContainer)
                instanceof VideoBgmFragment));

        Notification notification = inCall.runNotificationService();
        assertEquals("call_notification_channel_01", notification.getChannelId());
        assertEquals(Notification.CATEGORY_CALL, notification.category);
        // The full-screen intent is the PendingIntent the system fires over the lock screen; its
        // saved intent must open the call screen.
        assertEquals(CallActivity2.class.getName(),
                shadowOf(notification.fullScreenIntent).getSavedIntent().getComponent().getClassName());
        // Inflates the expanded layout the way the status bar would, so the buttons' visibility
        // can be checked.
        View big = notification.bigContentView.apply(inCall.app, new FrameLayout(inCall.app));
        assertEquals(View.VISIBLE, big.findViewById(R.id.action_answer).getVisibility());
        assertEquals(View.VISIBLE, big.findViewById(R.id.action_reject).getVisibility());
    }

    /** A call the user places shows the calling screen and the dialing notification with its hang-up button. */
    @Test
    public void outgoingCallShowsTheCallingScreen() {
        inCall = new InCall();
        inCall.telecom.addCall(Call.STATE_DIALING, "5551234", 0);

        CallActivity2 screen = inCall.open(CallActivity2.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.callActionContainer).getVisibility());
        // For a dialing call the incoming animation is hidden and the in-call actions and hang-up
        // button are shown instead.
        assertEquals(View.GONE, screen.findViewById(R.id.incomingCallAnimationContainer).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnHangup).getVisibility());
        assertEquals(screen.getString(R.string.call_status_dialing),
                ((TextView) screen.findViewById(R.id.call_state_text)).getText().toString());

        Notification notification = inCall.runNotificationService();
        // For a dialing call the notification's first action is hang-up.
        assertEquals(screen.getString(R.string.common_nbb_action_hangup), notification.actions[0].title.toString());
    }

    /** With flash alerts on, a ringing call from an unknown number blinks the torch until it is answered. */
    @Test
    public void flashAlertBlinksWhileTheCallRings() throws Exception {
        // Must run before InCall is built, so the camera and torch listener exist when the call
        // starts ringing.
        List<Boolean> torch = phoneWithAFlash();
        AppPrefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setGlobalFlashAlertsOn(true);
        inCall = new InCall();

        Call call = inCall.telecom.addCall(Call.STATE_RINGING, "5551234", 0);
        // At least one torch-on event shows the blinking started.
        assertTrue(within(3000, () -> torch.contains(true)));

        // Connecting the call answers it, which must stop the blinking.
        inCall.telecom.connect(call, System.currentTimeMillis());
        CameraManager cameraManager = inCall.app.getSystemService(CameraManager.class);
        // Camera "0" is the one added in phoneWithAFlash; its torch must end up off.
        assertTrue(within(3000, () -> !shadowOf(cameraManager).getTorchMode("0")));
    }

    /** With flash alerts off the torch stays dark. */
    @Test
    public void noFlashAlertWhenItIsOff() throws Exception {
        List<Boolean> torch = phoneWithAFlash();
        AppPrefs.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setGlobalFlashAlertsOn(false);
        inCall = new InCall();

        inCall.telecom.addCall(Call.STATE_RINGING, "5551234", 0);

        // Waits the whole second and passes only if no torch-on event was ever recorded.
        assertTrue(!within(1000, () -> torch.contains(true)));
    }

    /** Once the last call ends, an unpaid user sees the after-call screen with the number and how it ended. */
    @Test
    public void unpaidUserSeesTheAfterCallScreen() {
        inCall = new InCall();
        Call call = inCall.telecom.addCall(Call.STATE_RINGING, "5551234", 0);
        inCall.open(CallActivity2.class);

        // A missed disconnect is the last call ending, which makes CallService start the
        // after-call screen.
        inCall.telecom.disconnect(call, DisconnectCause.MISSED);

        CallEndActivity end = inCall.open(CallEndActivity.class);
        // The raw number is passed in the intent extra, unformatted.
        assertEquals("5551234", end.getIntent().getStringExtra("number"));
        assertEquals(end.getString(R.string.call_status_missed),
                ((TextView) end.findViewById(R.id.txtCallEndStatus)).getText().toString());
    }

    /** A premium subscriber gets no after-call screen. */
    @Test
    public void premiumUserSeesNoAfterCallScreen() {
        NbbBillingPref2 prefs = NbbBillingPref2.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // Setting the purchase makes this user premium; the finally block clears it so the flag
        // does not carry past this test.
        prefs.setPurchased("premium_1y", true);
        try {
            inCall = new InCall();
            Call call = inCall.telecom.addCall(Call.STATE_ACTIVE, "5551234", 0);
            inCall.open(CallActivity2.class);

            inCall.telecom.disconnect(call, DisconnectCause.REMOTE);

            assertNull(shadowOf(inCall.app).getNextStartedActivity());
        } finally {
            prefs.setPurchased("premium_1y", false);
        }
    }

    /** The call notification's content intent brings the call screen back. */
    @Test
    public void notificationReopensTheCallScreen() throws Exception {
        inCall = new InCall();
        Call call = inCall.telecom.addCall(Call.STATE_ACTIVE, "5551234", 0);
        inCall.open(CallActivity2.class);
        Notification notification = inCall.runNotificationService();

        // The content intent is sent, and open then checks that the activity it started is
        // CallActivity2 and stays open.
        notification.contentIntent.send();

        inCall.open(CallActivity2.class);
    }

    private static List<Boolean> phoneWithAFlash() {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // A thread-safe list, since torch callbacks and the test's reads in within() may run at
        // the same time.
        List<Boolean> torch = new CopyOnWriteArrayList<>();
        // Both the feature flag and a registered camera are set up, so the device reports a flash
        // and has a camera to drive it.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        CameraManager cameraManager = context.getSystemService(CameraManager.class);
        shadowOf(cameraManager).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        cameraManager.registerTorchCallback(new CameraManager.TorchCallback() {
            @Override
            public void onTorchModeChanged(String cameraId, boolean enabled) {
                // Records every change in order, so a test can tell whether the torch was ever
                // turned on.
                torch.add(enabled);
            }
        }, null);
        // the flash manager is a process-wide singleton that reads the camera once
        ReflectionHelpers.setStaticField(MorseFlashManager.class, "instance", null);
        return torch;
    }

    /** Waits for the flash thread, letting the main looper deliver what it posts. */
    private static boolean within(long millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Polls until the deadline. For example, within(3000, …) re-checks roughly every 5 ms plus
        // idling time, and returns false only after 3 s without success.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Idling first lets the main looper deliver whatever the flash thread posted before
            // the condition is tested.
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(5);
        }
        return false;
    }
}
