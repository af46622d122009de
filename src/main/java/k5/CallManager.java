package k5;

import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.VideoProfile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;

import callerrors.CannotHoldCallException;
import callerrors.CannotMergeCallException;
import callerrors.CannotSwapCallsException;
import i5.ActiveCallInfo;
import i5.ActiveCallInfo.CallState;

/**
 * Holds the calls CallService receives from Telecom, tells listeners when they change, and acts on
 * them through android.telecom.Call. Calls are addressed by their number (getAddress()).
 */
public class CallManager {

    /**
     * Created lazily; only getInstance is synchronized.
     */
    private static CallManager instance;

    public static synchronized CallManager getInstance() {
        if (instance == null) {
            instance = new CallManager();
        }
        return instance;
    }

    public static CallEvents getEvents() {
        return getInstance().events;
    }

    /**
     * The field initializer hands out this before the constructor runs; CallEvents only stores it.
     */
    private final CallEvents events = new CallEvents(this);
    /**
     * Copy-on-write lists let a listener add or remove calls or listeners while a loop below runs.
     * Each loop sees a snapshot, and no ConcurrentModificationException is thrown.
     */
    private final List<ActiveCallInfo> calls = new CopyOnWriteArrayList<>();
    private final List<CallEvents.CallEventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * One callback is shared by all calls and mapped back with findCall. A state change of a call
     * no longer in the list is dropped.
     */
    private final Call.Callback callCallback = new Call.Callback() {
        @Override
        public void onStateChanged(Call call, int state) {
            findCall(call).ifPresent(CallManager.this::dispatchUpdate);
        }
    };

    private CallManager() {
    }

    public void addListener(CallEvents.CallEventListener listener) {
        // A listener is held at most once, so it never hears an event twice.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(CallEvents.CallEventListener listener) {
        listeners.remove(listener);
    }

    public void addCall(ActiveCallInfo callInfo) {
        // The call is added before the dispatch, so it already counts when the primary call is
        // chosen.
        calls.add(callInfo);
        callInfo.getCall().registerCallback(callCallback);
        dispatchUpdate(callInfo);
    }

    /** Drops a call Telecom removed; when it was the last one, listeners hear onServiceStopped with its cause. */
    public void removeCall(ActiveCallInfo callInfo) {
        // Unregistering first stops late state changes of this call from dispatching while it is
        // being removed.
        callInfo.getCall().unregisterCallback(callCallback);
        calls.remove(callInfo);
        if (calls.isEmpty()) {
            // The cause comes from the call just removed; a null cause is reported as UNKNOWN.
            DisconnectCause cause = callInfo.getDetails().getDisconnectCause();
            int disconnectType = cause != null ? cause.getCode() : DisconnectCause.UNKNOWN;
            for (CallEvents.CallEventListener listener : listeners) {
                listener.onServiceStopped(disconnectType);
            }
        } else {
            // The list is not empty in this branch, so a primary call exists.
            dispatchUpdate(getPrimaryCall().get());
        }
    }

    /** Forgets every call; listeners hear onServiceStopped(-1). */
    public void release() {
        // Listeners hear -1 even when no call was held.
        for (ActiveCallInfo callInfo : calls) {
            callInfo.getCall().unregisterCallback(callCallback);
        }
        calls.clear();
        for (CallEvents.CallEventListener listener : listeners) {
            listener.onServiceStopped(-1);
        }
    }

    /**
     * Each listener hears onCallAdded with the primary call and then onCallUpdated with the
     * changed one. onCallAdded therefore fires on every update, not only when a call is added.
     */
    private void dispatchUpdate(ActiveCallInfo changed) {
        Optional<ActiveCallInfo> primary = getPrimaryCall();
        for (CallEvents.CallEventListener listener : listeners) {
            primary.ifPresent(listener::onCallAdded);
            listener.onCallUpdated(changed);
        }
    }

    public Optional<ActiveCallInfo> findCall(Call call) {
        for (ActiveCallInfo callInfo : calls) {
            // Compared by identity, the same Call object Telecom handed over.
            if (callInfo.getCall() == call) {
                return Optional.of(callInfo);
            }
        }
        return Optional.empty();
    }

    /**
     * Returns the first call in insertion order that has this state.
     */
    public Optional<ActiveCallInfo> findCall(CallState state) {
        for (ActiveCallInfo callInfo : calls) {
            if (callInfo.getState() == state) {
                return Optional.of(callInfo);
            }
        }
        return Optional.empty();
    }

    public Optional<ActiveCallInfo> findCallInState(CallState state) {
        return findCall(state);
    }

    Optional<ActiveCallInfo> findCallById(String id) {
        for (ActiveCallInfo callInfo : calls) {
            if (callInfo.getId().equals(id)) {
                return Optional.of(callInfo);
            }
        }
        return Optional.empty();
    }

    private Optional<ActiveCallInfo> findCallByAddress(String address) {
        for (ActiveCallInfo callInfo : calls) {
            // An exact string match; the first call with that address wins.
            if (callInfo.getAddress().equals(address)) {
                return Optional.of(callInfo);
            }
        }
        return Optional.empty();
    }

    public int countCalls(CallState state) {
        int count = 0;
        for (ActiveCallInfo callInfo : calls) {
            if (callInfo.getState() == state) {
                count++;
            }
        }
        return count;
    }

    public boolean hasCall(CallState state) {
        return findCall(state).isPresent();
    }

    public int getCallCount() {
        return calls.size();
    }

    /** The call that needs attention first: ringing, then being placed, active, held, ended (CallState order). */
    public Optional<ActiveCallInfo> getPrimaryCall() {
        // min keeps the first of equal elements, so ties go to the call added earliest. For
        // example, with a held call added first and a ringing one second, the ringing call is
        // primary.
        return new ArrayList<>(calls).stream()
                .min(Comparator.comparingInt(callInfo -> callInfo.getState().ordinal()));
    }

    /** There is a call to show. */
    public boolean isReady() {
        return !calls.isEmpty();
    }

    /** The primary call is one this phone is placing that has not been answered yet. */
    public boolean isOutgoing() {
        Optional<ActiveCallInfo> primary = getPrimaryCall();
        // CONNECTING also covers STATE_NEW, STATE_SELECT_PHONE_ACCOUNT and STATE_PULLING_CALL.
        return primary.isPresent()
                && (primary.get().getState() == CallState.DIALING || primary.get().getState() == CallState.CONNECTING);
    }

    /** A call can be recorded while the primary call is connected. */
    public boolean canRecord() {
        Optional<ActiveCallInfo> primary = getPrimaryCall();
        return primary.isPresent() && primary.get().getState() == CallState.ACTIVE;
    }

    /** Milliseconds the primary call has been connected, or -1 while it is not connected. */
    public long getConnectTimeMillis() {
        Optional<ActiveCallInfo> primary = getPrimaryCall();
        if (!primary.isPresent()) {
            return -1;
        }
        CallState state = primary.get().getState();
        long connectTime = primary.get().getDetails().getConnectTimeMillis();
        // A connect time of 0 or less means Telecom has not set one yet.
        if ((state != CallState.ACTIVE && state != CallState.HOLDING) || connectTime <= 0) {
            return -1;
        }
        // Time on hold counts. Connected at 1,000,000 with now 1,045,000, this gives 45,000.
        return System.currentTimeMillis() - connectTime;
    }

    /** Length of the primary call so far in milliseconds, -1 while it is not connected. */
    public long getCallDuration() {
        return getConnectTimeMillis();
    }

    public void answer(String address) {
        findCallByAddress(address).ifPresent(callInfo -> callInfo.getCall().answer(VideoProfile.STATE_AUDIO_ONLY));
    }

    /** Rejects the call; a non-null message is sent to the caller as a text reply. */
    public void rejectCall(String address, String message) {
        // The first argument of reject tells Telecom whether to send the text.
        findCallByAddress(address).ifPresent(callInfo -> callInfo.getCall().reject(message != null, message));
    }

    public void disconnect(String address) {
        findCallByAddress(address).ifPresent(callInfo -> callInfo.getCall().disconnect());
    }

    /** Puts the call on hold, or takes it off hold when it is held. */
    public void hold(String address) throws CannotHoldCallException {
        Optional<ActiveCallInfo> callInfo = findCallByAddress(address);
        // A missing call and a call without CAPABILITY_HOLD both throw.
        if (!callInfo.isPresent() || !callInfo.get().hasCapability(Call.Details.CAPABILITY_HOLD)) {
            throw new CannotHoldCallException("Call " + address + " cannot be held");
        }
        if (callInfo.get().isOnHold()) {
            callInfo.get().getCall().unhold();
        } else {
            callInfo.get().getCall().hold();
        }
    }

    /**
     * Swaps the calls: a conference that can swap does it itself; otherwise the held call is taken
     * off hold, which makes Telecom hold the active one.
     */
    public void swap(String address) throws CannotSwapCallsException {
        Optional<ActiveCallInfo> callInfo = findCallByAddress(address);
        // A conference that can swap is swapped without checking for held or active calls.
        if (callInfo.isPresent() && callInfo.get().hasCapability(Call.Details.CAPABILITY_SWAP_CONFERENCE)) {
            callInfo.get().getCall().swapConference();
            return;
        }
        Optional<ActiveCallInfo> held = findCall(CallState.HOLDING);
        Optional<ActiveCallInfo> active = findCall(CallState.ACTIVE);
        // Needs both a held and an active call, and the active one must be able to hold.
        if (!held.isPresent() || !active.isPresent() || !active.get().hasCapability(Call.Details.CAPABILITY_HOLD)) {
            throw new CannotSwapCallsException("No held call to swap with " + address);
        }
        // Only unhold is sent; Telecom puts the active call on hold itself.
        held.get().getCall().unhold();
    }

    /** Merges the call with the calls it can be conferenced with. */
    public void merge(String address) throws CannotMergeCallException {
        Optional<ActiveCallInfo> callInfo = findCallByAddress(address);
        if (!callInfo.isPresent()) {
            throw new CannotMergeCallException("No call " + address);
        }
        Call call = callInfo.get().getCall();
        // mergeConference is preferred; otherwise the call is conferenced with the first call
        // Telecom lists as conferenceable.
        if (callInfo.get().hasCapability(Call.Details.CAPABILITY_MERGE_CONFERENCE)) {
            call.mergeConference();
        } else if (!call.getConferenceableCalls().isEmpty()) {
            call.conference(call.getConferenceableCalls().get(0));
        } else {
            throw new CannotMergeCallException("Call " + address + " cannot be merged");
        }
    }

    /** Plays one DTMF tone on the call. */
    public void sendDtmf(String address, char digit) {
        findCallByAddress(address).ifPresent(callInfo -> {
            // Start and stop are sent back to back, so each call sends exactly one digit.
            callInfo.getCall().playDtmfTone(digit);
            callInfo.getCall().stopDtmfTone();
        });
    }
}
