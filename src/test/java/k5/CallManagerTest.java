/*
 * Exercises the shared CallManager against TelecomCalls, which records each action asked of a call
 * in its requests list and lets a test move a call to a new state. Each test wraps a TelecomCalls
 * call in an ActiveCallInfo and registers it with the manager. It then acts through the manager by
 * phone number and compares either telecom.requests or the listener's heard log. Because
 * getInstance returns the same manager across tests, the @After method detaches the listener and
 * releases the manager before the next test.
 */
package k5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.telecom.Call;
import android.telecom.DisconnectCause;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import callerrors.CannotHoldCallException;
import callerrors.CannotMergeCallException;
import callerrors.CannotSwapCallsException;
import i5.ActiveCallInfo;
import i5.ActiveCallInfo.CallState;
import i5.TelecomCalls;

@RunWith(RobolectricTestRunner.class)
public class CallManagerTest {

    private final TelecomCalls telecom = new TelecomCalls();
    private final CallManager callManager = CallManager.getInstance();
    /**
     * Each listener event is logged as "kind state", so a test can check both the events and their
     * order in one assertEquals.
     */
    private final List<String> heard = new ArrayList<>();

    private final CallEvents.CallEventListener listener = new CallEvents.CallEventListener() {
        @Override
        public void onCallUpdated(ActiveCallInfo activeCallInfo) {
            heard.add("updated " + activeCallInfo.getState());
        }

        @Override
        public void onCallAdded(ActiveCallInfo activeCallInfo) {
            heard.add("primary " + activeCallInfo.getState());
        }

        @Override
        public void onServiceStopped(int disconnectType) {
            heard.add("stopped " + disconnectType);
        }
    };

    @After
    public void forgetCalls() {
        // Runs after every test, so each test starts with no calls from an earlier one and without
        // this listener attached.
        callManager.removeListener(listener);
        callManager.release();
    }

    /**
     * Creates the call in TelecomCalls first, so the ActiveCallInfo wraps a call whose later state
     * changes the manager can follow. It returns the info so the test can drive that call
     * afterwards.
     */
    private ActiveCallInfo add(int state, String number, int capabilities) {
        ActiveCallInfo info = ActiveCallInfo.fromCall(telecom.addCall(state, number, capabilities));
        callManager.addCall(info);
        return info;
    }

    @Test
    public void actionsForAnotherNumberLeaveTheCallAlone() {
        add(Call.STATE_RINGING, "5551234", 0);

        // Actions are matched by number, and "5559999" matches no registered call, so no request
        // may reach telecom.
        callManager.answer("5559999");

        assertTrue(telecom.requests.isEmpty());
    }

    @Test
    public void holdTogglesAndNeedsTheHoldCapability() throws Exception {
        ActiveCallInfo call = add(Call.STATE_ACTIVE, "5551234", Call.Details.CAPABILITY_HOLD);
        // The first hold on the active call asks for "hold". Once its state is HOLDING, the same
        // call asks for "unhold", so hold toggles on the call's current state.
        callManager.hold("5551234");
        telecom.changeState(call.getCall(), Call.STATE_HOLDING);
        callManager.hold("5551234");
        assertEquals(List.of("hold", "unhold"), telecom.requests);

        add(Call.STATE_ACTIVE, "5550000", 0);
        // A call without CAPABILITY_HOLD and a number with no call both throw
        // CannotHoldCallException instead of being ignored.
        assertThrows(CannotHoldCallException.class, () -> callManager.hold("5550000"));
        assertThrows(CannotHoldCallException.class, () -> callManager.hold("5557777"));
    }

    @Test
    public void swapTakesTheHeldCallOffHoldOrFails() throws Exception {
        add(Call.STATE_ACTIVE, "5551234", Call.Details.CAPABILITY_HOLD);
        // With a single call there is nothing to swap with, so swap throws. Once a held call
        // exists, the swap records only one "unhold".
        assertThrows(CannotSwapCallsException.class, () -> callManager.swap("5551234"));

        add(Call.STATE_HOLDING, "5550000", Call.Details.CAPABILITY_HOLD);
        callManager.swap("5551234");
        assertEquals(List.of("unhold"), telecom.requests);
    }

    @Test
    public void mergeUsesTheConferenceCapabilityOrFails() throws Exception {
        add(Call.STATE_ACTIVE, "5551234", Call.Details.CAPABILITY_MERGE_CONFERENCE);
        // The active call carries CAPABILITY_MERGE_CONFERENCE, so merge records exactly one
        // "merge" request.
        callManager.merge("5551234");
        assertEquals(List.of("merge"), telecom.requests);

        add(Call.STATE_HOLDING, "5550000", 0);
        // The held call lacks the merge capability and "5557777" has no call, so both throw
        // CannotMergeCallException.
        assertThrows(CannotMergeCallException.class, () -> callManager.merge("5550000"));
        assertThrows(CannotMergeCallException.class, () -> callManager.merge("5557777"));
    }

    @Test
    public void theRingingCallComesFirstAndStateChangesReachListeners() {
        callManager.addListener(listener);
        ActiveCallInfo active = add(Call.STATE_ACTIVE, "5551234", 0);
        ActiveCallInfo ringing = add(Call.STATE_RINGING, "5550000", 0);

        // The ringing call was added second, yet it becomes the primary call ahead of the active
        // one.
        assertEquals(ringing, callManager.getPrimaryCall().get());
        assertEquals(2, callManager.getCallCount());
        assertEquals(1, callManager.countCalls(CallState.ACTIVE));
        assertTrue(callManager.hasCall(CallState.INCOMING));
        assertFalse(callManager.isOutgoing());

        // The log is cleared so only the events caused by the disconnect are compared.
        heard.clear();
        telecom.changeState(ringing.getCall(), Call.STATE_DISCONNECTED);
        // Ending the ringing call first announces the active call as the new primary, then reports
        // the update of the ended call.
        assertEquals(List.of("primary ACTIVE", "updated DISCONNECTED"), heard);
        assertEquals(active, callManager.getPrimaryCall().get());
    }

    @Test
    public void removingTheLastCallStopsWithItsDisconnectCause() {
        callManager.addListener(listener);
        ActiveCallInfo call = add(Call.STATE_ACTIVE, "5551234", 0);
        // The cause is set before removal because removing the last call passes that cause to
        // onServiceStopped. After that the manager is no longer ready.
        telecom.disconnect(call.getCall(), DisconnectCause.REMOTE);
        heard.clear();

        callManager.removeCall(call);

        assertEquals(List.of("stopped " + DisconnectCause.REMOTE), heard);
        assertFalse(callManager.isReady());
    }

    @Test
    public void connectTimeIsOnlyKnownWhileTheCallIsConnected() {
        ActiveCallInfo call = add(Call.STATE_DIALING, "5551234", 0);
        assertTrue(callManager.isOutgoing());
        // A dialing call has no connect time yet, reported as -1, and it cannot be recorded.
        assertEquals(-1, callManager.getConnectTimeMillis());
        assertFalse(callManager.canRecord());

        telecom.connect(call.getCall(), System.currentTimeMillis() - 5000);

        // The connect time was set 5000 ms in the past, so a value measured as elapsed time since
        // connecting must be at least 5000.
        assertTrue(callManager.getConnectTimeMillis() >= 5000);
        assertTrue(callManager.canRecord());
    }
}
