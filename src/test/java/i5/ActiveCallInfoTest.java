/*
 * Feeds calls through TelecomCalls, which hands real framework Call objects to a bound
 * InCallService, and checks what ActiveCallInfo.fromCall reads from them: the mapped CallState,
 * the number and address taken from the tel handle, and the disconnect cause.
 */
package i5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.telecom.Call;
import android.telecom.DisconnectCause;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import i5.ActiveCallInfo.CallState;

@RunWith(RobolectricTestRunner.class)
public class ActiveCallInfoTest {

    /**
     * JUnit makes a new instance per test, so each test binds its own service and starts its call
     * ids at zero.
     */
    private final TelecomCalls telecom = new TelecomCalls();

    /**
     * Adds a fresh call in the given state with no capabilities and returns only its mapped state.
     */
    private CallState stateOf(int telecomState) {
        return ActiveCallInfo.fromCall(telecom.addCall(telecomState, "5551234", 0)).getState();
    }

    @Test
    public void telecomStatesMapToTheAppsCallStates() {
        // Several Telecom states fold into one app state: both ringing kinds are INCOMING, audio
        // processing is ACTIVE, and new, connecting and account selection are all CONNECTING.
        assertEquals(CallState.INCOMING, stateOf(Call.STATE_RINGING));
        assertEquals(CallState.INCOMING, stateOf(Call.STATE_SIMULATED_RINGING));
        assertEquals(CallState.DIALING, stateOf(Call.STATE_DIALING));
        assertEquals(CallState.ACTIVE, stateOf(Call.STATE_ACTIVE));
        assertEquals(CallState.ACTIVE, stateOf(Call.STATE_AUDIO_PROCESSING));
        assertEquals(CallState.HOLDING, stateOf(Call.STATE_HOLDING));
        assertEquals(CallState.DISCONNECTING, stateOf(Call.STATE_DISCONNECTING));
        assertEquals(CallState.DISCONNECTED, stateOf(Call.STATE_DISCONNECTED));
        assertEquals(CallState.CONNECTING, stateOf(Call.STATE_NEW));
        assertEquals(CallState.CONNECTING, stateOf(Call.STATE_CONNECTING));
        assertEquals(CallState.CONNECTING, stateOf(Call.STATE_SELECT_PHONE_ACCOUNT));
    }

    @Test
    public void numberComesFromTheHandleAndAnUnknownCallerHasAnEmptyAddress() {
        ActiveCallInfo known = ActiveCallInfo.fromCall(telecom.addCall(Call.STATE_RINGING, "+15551234", 0));
        assertEquals("+15551234", known.getNumber());
        assertEquals("+15551234", known.getAddress());

        // A null number gives the call no handle: getNumber is then null while getAddress falls
        // back to an empty string.
        ActiveCallInfo hidden = ActiveCallInfo.fromCall(telecom.addCall(Call.STATE_RINGING, null, 0));
        assertNull(hidden.getNumber());
        assertEquals("", hidden.getAddress());
    }

    @Test
    public void disconnectCauseIsOnlyGivenOnceTheCallHasEnded() {
        Call call = telecom.addCall(Call.STATE_ACTIVE, "5551234", 0);
        ActiveCallInfo info = ActiveCallInfo.fromCall(call);
        // The live call carries an UNKNOWN cause, yet no cause is reported while it is active.
        assertNull(info.getDisconnectCause());

        telecom.disconnect(call, DisconnectCause.REMOTE);
        // The info made before the update reports the new cause, so it reads the Call each time
        // rather than keeping a copy.
        assertEquals(DisconnectCause.REMOTE, info.getDisconnectCause().getCode());
    }
}
