package com.dalberex.iosdialer.appui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.telecom.Call;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.dialpad.DialPadActivity;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.service.InCall;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import incall.InCallDialpadFragment;

/** The call screen CallService opens acts on the call Telecom handed over. */
@RunWith(RobolectricTestRunner.class)
public class CallActivity2Test {

    /**
     * JUnit makes a new instance for each test, so each test gets its own InCall.
     */
    private final InCall inCall = new InCall();

    @After
    public void hangUp() {
        // Ending the call keeps it from reaching later tests' screens.
        inCall.end();
    }

    private CallActivity2 screenFor(int state, String number, int capabilities) {
        // capabilities are Call.Details bit flags; 0 grants none.
        inCall.telecom.addCall(state, number, capabilities);
        return inCall.open(CallActivity2.class);
    }

    private static void click(CallActivity2 screen, int id) {
        screen.findViewById(id).performClick();
        // One second of looper time covers the screen's one-second tick, which brings its controls
        // up to date.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The answer button of the incoming screen answers the call. */
    @Test
    public void answerButtonAnswersTheRingingCall() {
        CallActivity2 screen = screenFor(Call.STATE_RINGING, "5551234", 0);

        ((FrameLayout) screen.findViewById(R.id.frameBottomCallAnimationContainer)).getChildAt(0).performClick();

        // requests lists the Telecom calls made, in order.
        assertEquals(List.of("answer"), inCall.telecom.requests);
        assertEquals(View.GONE, screen.findViewById(R.id.incomingCallAnimationContainer).getVisibility());
    }

    /** The reply list rejects without a message (first row) or with the chosen text. */
    @Test
    public void rejectWithAndWithoutAMessage() {
        CallActivity2 screen = screenFor(Call.STATE_RINGING, "5551234", 0);

        // Row 0 rejects with no message.
        pickReply(screen, 0);
        // Row 2 sends reject_message_02, as the assertion below requires.
        pickReply(screen, 2);

        assertEquals(List.of("reject false null", "reject true " + screen.getString(R.string.reject_message_02)),
                inCall.telecom.requests);
    }

    private static void pickReply(CallActivity2 screen, int row) {
        click(screen, R.id.btnRejectCallWithReplySms);
        PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView replies = popup.getContentView().findViewById(R.id.recyclerViewEmailAccounts);
        // The popup's list has no window to lay it out, so it is measured and laid out by hand;
        // only then do its four rows exist as children.
        replies.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        replies.layout(0, 0, 1000, 2000);
        assertEquals(4, replies.getChildCount());
        replies.getChildAt(row).performClick();
        // Choosing a reply also dismisses the popup.
        assertTrue(!popup.isShowing());
    }

    /** Mute and speaker switch the phone's audio and light their buttons. */
    @Test
    public void muteAndSpeakerReachTheAudio() {
        // Without CAPABILITY_MUTE, the mute button would not act on the call.
        CallActivity2 screen = screenFor(Call.STATE_ACTIVE, "5551234", Call.Details.CAPABILITY_MUTE);
        AudioManager audio = screen.getSystemService(AudioManager.class);

        click(screen, R.id.call_action_mute);
        click(screen, R.id.call_action_speaker);

        assertTrue(audio.isMicrophoneMute());
        assertTrue(audio.isSpeakerphoneOn());
        assertTrue(screen.findViewById(R.id.call_action_mute).isActivated());
        assertTrue(screen.findViewById(R.id.call_action_speaker).isActivated());
    }

    /** Hold puts the call on hold and the button follows the held state; pressed again it takes it off hold. */
    @Test
    public void holdReachesTheCallAndFollowsItsState() {
        // The Call is kept so that its state can be changed below.
        Call call = inCall.telecom.addCall(Call.STATE_ACTIVE, "5551234", Call.Details.CAPABILITY_HOLD);
        CallActivity2 screen = inCall.open(CallActivity2.class);
        assertTrue(screen.findViewById(R.id.call_action_hold).isEnabled());

        click(screen, R.id.call_action_hold);
        // The button lights only once Telecom reports STATE_HOLDING, not on the click itself.
        inCall.telecom.changeState(call, Call.STATE_HOLDING);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(screen.findViewById(R.id.call_action_hold).isActivated());
        // Pressed while the call is held, the button sends unhold.
        click(screen, R.id.call_action_hold);

        assertEquals(List.of("hold", "unhold"), inCall.telecom.requests);
    }

    /** Swap takes the held call off hold; merge joins the calls; end hangs up. */
    @Test
    public void swapMergeAndEndReachTheCalls() {
        CallActivity2 screen = screenFor(Call.STATE_ACTIVE, "5551234",
                Call.Details.CAPABILITY_HOLD | Call.Details.CAPABILITY_MERGE_CONFERENCE);
        // A second, held call gives swap something to act on. The idle lets the screen see both
        // calls.
        inCall.telecom.addCall(Call.STATE_HOLDING, "5550000", Call.Details.CAPABILITY_HOLD);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        click(screen, R.id.call_action_swap);
        click(screen, R.id.call_action_merge);
        click(screen, R.id.btnHangup);

        // With one active call and one held call, swap asks only to unhold the held one.
        assertEquals(List.of("unhold", "merge", "disconnect"), inCall.telecom.requests);
    }

    /** With one call there is nothing to swap with: the screen says so and Telecom is not asked. */
    @Test
    public void swapWithoutAHeldCallIsRefused() {
        CallActivity2 screen = screenFor(Call.STATE_ACTIVE, "5551234", Call.Details.CAPABILITY_HOLD);

        click(screen, R.id.call_action_swap);

        assertEquals(screen.getString(R.string.error_cant_swap_calls), ShadowToast.getTextOfLatestToast());
        // An empty list means Telecom was not asked anything.
        assertTrue(inCall.telecom.requests.isEmpty());
    }

    /** Add call opens the dialpad from the call screen while the call is connected. */
    @Test
    public void addCallOpensTheDialpad() {
        CallActivity2 screen = screenFor(Call.STATE_ACTIVE, "5551234", 0);

        click(screen, R.id.call_action_add_call);

        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(DialPadActivity.class.getName(), dial.getComponent().getClassName());
        // This extra marks a dialpad opened from the call screen.
        assertTrue(dial.getBooleanExtra("start_from_callactivity", false));
    }

    /** Keys of the in-call dialpad play DTMF tones on the call; its decline key ends the call. */
    @Test
    public void dialpadKeysSendDtmf() {
        CallActivity2 screen = screenFor(Call.STATE_ACTIVE, "5551234", 0);

        click(screen, R.id.call_action_keypad);
        InCallDialpadFragment dialpad = (InCallDialpadFragment) screen.getSupportFragmentManager()
                .findFragmentByTag(InCallDialpadFragment.TAG);
        assertNotNull(dialpad);
        dialpad.getDialog().findViewById(R.id.key_7).performClick();
        dialpad.getDialog().findViewById(R.id.key_star).performClick();
        dialpad.getDialog().findViewById(R.id.btnDeclineCall).performClick();

        // Each key sends its tone followed by a stop; the decline key disconnects.
        assertEquals(List.of("dtmf 7", "dtmf stop", "dtmf *", "dtmf stop", "disconnect"), inCall.telecom.requests);
    }

    /** Back in the app (MainActivity resumes from the launcher) during a live call, the call screen opens again. */
    @Test
    public void returningToTheAppReopensTheLiveCall() {
        screenFor(Call.STATE_ACTIVE, "5551234", 0);
        Application app = inCall.app;

        // Nothing is pending before the main screen opens, so any call screen started after this
        // comes from MainActivity's resume.
        assertNull(shadowOf(app).peekNextStartedActivity());
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launcher).setup();

        // The call screen must be found again among the started activities.
        inCall.open(CallActivity2.class);
    }
}
