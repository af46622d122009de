/*
 * Registers a live call with the CallManager singleton, has Telecom end it, and checks that
 * CallEvents.findActiveCall no longer finds it.
 */
package k5;

import static org.junit.Assert.assertFalse;

import android.telecom.Call;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import i5.ActiveCallInfo;
import i5.TelecomCalls;

/** The notification's answer and hang-up buttons act on the call through CallEvents, by call id. */
@RunWith(RobolectricTestRunner.class)
public class CallEventsTest {

    /**
     * A new fake Telecom for each test, so call ids restart with every test.
     */
    private final TelecomCalls telecom = new TelecomCalls();

    @After
    public void forgetCalls() {
        // Releasing the singleton keeps calls from this test out of later ones.
        CallManager.getInstance().release();
    }

    @Test
    public void anEndedCallIsNotOfferedToTheButtons() {
        Call telecomCall = telecom.addCall(Call.STATE_ACTIVE, "5551234", 0);
        CallManager.getInstance().addCall(ActiveCallInfo.fromCall(telecomCall));
        // The call ends after it was registered, so the manager must follow the state change of
        // the registered call.
        telecom.changeState(telecomCall, Call.STATE_DISCONNECTED);

        assertFalse(CallManager.getEvents().findActiveCall().isPresent());
    }
}
