package k5;

import android.telecom.VideoProfile;

import java.util.Optional;

import i5.ActiveCallInfo;

/**
 * What the call manager reports to its listeners, and the call actions the notification buttons
 * use, by call id.
 */
public class CallEvents {

    public interface CallEventListener {
        /** A call changed state. */
        void onCallUpdated(ActiveCallInfo activeCallInfo);

        /** A call was added, or the call shown first (the primary call) changed. */
        void onCallAdded(ActiveCallInfo activeCallInfo);

        /**
         * No call is left: disconnectType is the last call's DisconnectCause code, or -1 when the
         * manager is released while calls were still held (CallService#onDestroy).
         */
        void onServiceStopped(int disconnectType);
    }

    private final CallManager callManager;

    CallEvents(CallManager callManager) {
        this.callManager = callManager;
    }

    /** The primary call, unless it has already ended. */
    public Optional<ActiveCallInfo> findActiveCall() {
        // DISCONNECTED sorts last, so the primary call is an ended one only when every call has
        // ended. The result is therefore empty both with no calls and with only ended ones.
        return callManager.getPrimaryCall()
                .filter(call -> call.getState() != ActiveCallInfo.CallState.DISCONNECTED);
    }

    public void answer(String id) {
        // An unknown or already removed id does nothing. The call is always answered as audio
        // only.
        callManager.findCallById(id).ifPresent(call -> call.getCall().answer(VideoProfile.STATE_AUDIO_ONLY));
    }

    public void hangUp(String id) {
        // An unknown id does nothing.
        callManager.findCallById(id).ifPresent(call -> call.getCall().disconnect());
    }
}
