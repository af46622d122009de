package com.dalberex.iosdialer.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.media.AudioManager;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.view.View;
import android.widget.FrameLayout;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.service.InCall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/** The call notification's buttons reach the call through CallBroadcastReceiver. */
@RunWith(RobolectricTestRunner.class)
public class CallBroadcastReceiverTest {

    /**
     * JUnit makes a new instance for every test, so each test gets its own call session and its
     * own request record.
     */
    private final InCall inCall = new InCall();

    @After
    public void hangUp() {
        // Closes the screens and destroys CallService, so no session outlives its test.
        inCall.end();
    }

    /** The notification's view as the status bar shows it, its button pressed. */
    private void press(Notification notification, int buttonId) {
        // Inflates the expanded layout into a throwaway parent so its buttons carry the click
        // intents the status bar would fire.
        View big = notification.bigContentView.apply(inCall.app, new FrameLayout(inCall.app));
        big.findViewById(buttonId).performClick();
        // The broadcast reaches the receiver on the main looper; without idling, the requests
        // would still be empty.
        ShadowLooper.idleMainLooper();
    }

    /** Answer and reject on the incoming-call notification reach the ringing call. */
    @Test
    public void answerAndRejectFromTheNotification() {
        inCall.telecom.addCall(Call.STATE_RINGING, "5551234", 0);
        Notification notification = inCall.runNotificationService();

        press(notification, R.id.action_answer);
        press(notification, R.id.action_reject);

        // Telecom records requests in the order the presses were made.
        assertEquals(List.of("answer", "disconnect"), inCall.telecom.requests);
    }

    /** The ongoing-call notification's speaker action asks Telecom for the speaker, and back for the earpiece. */
    @Test
    public void speakerToggleFromTheNotification() throws Exception {
        inCall.telecom.addCall(Call.STATE_ACTIVE, "5551234", 0);
        Notification notification = inCall.runNotificationService();
        // Index 1 is taken on faith; the title check below is what pins it to the speaker action.
        Notification.Action speaker = notification.actions[1];
        assertEquals(inCall.app.getString(R.string.action_turn_speaker_on), speaker.title.toString());
        AudioManager audio = inCall.app.getSystemService(AudioManager.class);

        // The same PendingIntent is sent both times, so the direction of the toggle comes from the
        // current audio state, not from the intent.
        speaker.actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertTrue(audio.isSpeakerphoneOn());
        // the receiver hands the call to CallService again, which rebuilds the notification
        assertEquals(inCall.app.getString(R.string.action_turn_speaker_off),
                inCall.runNotificationService().actions[1].title.toString());

        speaker.actionIntent.send();
        ShadowLooper.idleMainLooper();
        assertFalse(audio.isSpeakerphoneOn());
        // Telecom gets route requests, not a speaker flag: speaker, then wired-or-earpiece.
        assertEquals(List.of("route " + CallAudioState.ROUTE_SPEAKER, "route " + CallAudioState.ROUTE_WIRED_OR_EARPIECE),
                inCall.telecom.requests);
    }
}
