package k5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.telecom.Call;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import i5.ActiveCallInfo;
import i5.TelecomCalls;

/** The notification's answer and hang-up buttons act on the call through CallEvents, by call id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CallEventsTest {

    private final TelecomCalls telecom = new TelecomCalls();

    @After
    public void forgetCalls() {
        CallManager.getInstance().release();
    }

    @Test
    public void notificationButtonsAnswerAndHangUpTheShownCall() {
        ActiveCallInfo call = ActiveCallInfo.fromCall(telecom.addCall(Call.STATE_RINGING, "5551234", 0));
        CallManager.getInstance().addCall(call);
        CallEvents events = CallManager.getEvents();

        events.findActiveCall().ifPresent(shown -> events.answer(shown.getId()));
        events.findActiveCall().ifPresent(shown -> events.hangUp(shown.getId()));

        assertEquals(List.of("answer", "disconnect"), telecom.requests);
    }

    @Test
    public void anEndedCallIsNotOfferedToTheButtons() {
        Call telecomCall = telecom.addCall(Call.STATE_ACTIVE, "5551234", 0);
        CallManager.getInstance().addCall(ActiveCallInfo.fromCall(telecomCall));
        telecom.changeState(telecomCall, Call.STATE_DISCONNECTED);

        assertFalse(CallManager.getEvents().findActiveCall().isPresent());
    }
}
