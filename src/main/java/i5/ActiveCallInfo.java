package i5;

import android.net.Uri;
import android.telecom.Call;
import android.telecom.DisconnectCause;

import androidx.annotation.StringRes;

import com.dalberex.iosdialer.R;

import java.util.UUID;

/**
 * Wraps one android.telecom.Call that Telecom handed to CallService, and reads its state, number
 * and capabilities from the call's details.
 */
public class ActiveCallInfo {

    /**
     * The app's view of a Telecom call state. The order is the order of attention: a ringing call
     * comes before one being placed, which comes before the active, held and ended ones.
     */
    public enum CallState {
        INCOMING(R.string.call_status_incoming),
        DIALING(R.string.call_status_dialing),
        CONNECTING(R.string.call_status_connecting),
        ACTIVE(R.string.call_status_active),
        HOLDING(R.string.call_status_holding),
        DISCONNECTING(R.string.call_status_disconnecting),
        DISCONNECTED(R.string.call_status_disconnected);

        @StringRes
        public final int labelRes;

        CallState(@StringRes int labelRes) {
            this.labelRes = labelRes;
        }
    }

    private final Call call;
    /**
     * The id is random per wrapper, not per Telecom call, so wrapping the same Call twice gives
     * two different ids.
     */
    private final String id = UUID.randomUUID().toString();

    private ActiveCallInfo(Call call) {
        this.call = call;
    }

    public static ActiveCallInfo fromCall(Call call) {
        return new ActiveCallInfo(call);
    }

    public Call getCall() {
        return call;
    }

    public Call.Details getDetails() {
        return call.getDetails();
    }

    /** Stays the same for the life of this wrapper, so repeated events of one call can be told apart from a new call. */
    public String getId() {
        return id;
    }

    public CallState getState() {
        // STATE_SIMULATED_RINGING counts as incoming and STATE_AUDIO_PROCESSING as active, so
        // callers only ever see the seven app states.
        switch (call.getState()) {
            case Call.STATE_RINGING:
            case Call.STATE_SIMULATED_RINGING:
                return CallState.INCOMING;
            case Call.STATE_DIALING:
                return CallState.DIALING;
            case Call.STATE_ACTIVE:
            case Call.STATE_AUDIO_PROCESSING:
                return CallState.ACTIVE;
            case Call.STATE_HOLDING:
                return CallState.HOLDING;
            case Call.STATE_DISCONNECTING:
                return CallState.DISCONNECTING;
            case Call.STATE_DISCONNECTED:
                return CallState.DISCONNECTED;
            default:
                // STATE_NEW, STATE_CONNECTING, STATE_SELECT_PHONE_ACCOUNT, STATE_PULLING_CALL
                return CallState.CONNECTING;
        }
    }

    /** The number of the call's handle (tel: or sip: address), or null when the network gives none. */
    public String getNumber() {
        Call.Details details = call.getDetails();
        // Details may be null here. For a handle of tel:+15551234 the result is +15551234, with
        // the scheme dropped.
        Uri handle = details != null ? details.getHandle() : null;
        return handle != null ? handle.getSchemeSpecificPart() : null;
    }

    /** The same number, never null: "" for a call without one. */
    public String getAddress() {
        String number = getNumber();
        // This is the key CallManager looks calls up by. Two calls without a number both give "",
        // so such a lookup finds the first of them.
        return number != null ? number : "";
    }

    public boolean isConference() {
        return call.getDetails().hasProperty(Call.Details.PROPERTY_CONFERENCE);
    }

    public boolean isOnHold() {
        return getState() == CallState.HOLDING;
    }

    /** capability: a Call.Details.CAPABILITY_* bit, e.g. CAPABILITY_HOLD (1). */
    public boolean hasCapability(int capability) {
        // True only when that bit is set in the call's capability mask.
        return call.getDetails().can(capability);
    }

    /**
     * Telecom gives every call a cause (UNKNOWN while it is alive); it only means something once
     * the call has ended, so it is null before that.
     */
    public DisconnectCause getDisconnectCause() {
        // This goes through getState, so a call that is still disconnecting also gives null.
        if (getState() != CallState.DISCONNECTED) {
            return null;
        }
        return call.getDetails().getDisconnectCause();
    }
}
