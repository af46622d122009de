package i5;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.RemoteException;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.DisconnectCause;
import android.telecom.InCallService;
import android.telecom.ParcelableCall;
import android.telecom.Phone;

import com.android.internal.telecom.IInCallAdapter;
import com.android.internal.telecom.IInCallService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays Telecom for tests: binds an InCallService the way Telecom does (onBind, then the in-call
 * adapter), hands it calls as ParcelableCalls and moves them between states; the Call objects are
 * the framework's own, made by the service's Phone. Every request the app makes of a call (answer,
 * reject, hold, DTMF, ...) arrives at this adapter and is written down in requests.
 */
public class TelecomCalls extends IInCallAdapter.Default {

    /** An InCallService Telecom can bind, for tests of classes below CallService. */
    public static class TelecomHost extends InCallService {
    }

    /**
     * Requests are kept in arrival order, e.g. "hold", "unhold", "dtmf 5", "route 8".
     */
    public final List<String> requests = new ArrayList<>();
    private final InCallService service;
    private final IInCallService binder;
    private final List<Call> added = new ArrayList<>();
    /**
     * Gives each call a distinct id, "call0", "call1" and so on.
     */
    private int nextId = 0;

    /** Binds a plain InCallService. */
    public TelecomCalls() {
        this(Robolectric.buildService(TelecomHost.class).create().get());
    }

    /** Binds the given, already created, InCallService. */
    public TelecomCalls(InCallService service) {
        this.service = service;
        // onBind comes first, then the adapter, as Telecom does it. The service creates its Phone
        // only on receiving the adapter.
        binder = IInCallService.Stub.asInterface(service.onBind(new Intent(InCallService.SERVICE_INTERFACE)));
        try {
            binder.setInCallAdapter(this);
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
        // The adapter reaches the service through its main-thread handler, so getPhone() would
        // still be null without this idle.
        ShadowLooper.shadowMainLooper().idle();
        // Collects the framework's own Call objects, so addCall can return the one the Phone made.
        service.getPhone().addListener(new Phone.Listener() {
            @Override
            public void onCallAdded(Phone phone, Call call) {
                added.add(call);
            }
        });
    }

    /** Hands the service a call in the given Call.STATE_*, from number (null: no number), with Call.Details.CAPABILITY_* bits. */
    public Call addCall(int state, String number, int capabilities) {
        // Properties and connect time are 0 because a new call has never connected.
        try {
            // Telecom gives every call a cause, UNKNOWN while it is alive.
            binder.addCall(parcelableCall("call" + (nextId++), state, number, capabilities, 0,
                    new DisconnectCause(DisconnectCause.UNKNOWN), 0));
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
        // Without this idle the service has not yet seen the call, and added.get would return the
        // previous call or throw on an empty list.
        ShadowLooper.shadowMainLooper().idle();
        return added.get(added.size() - 1);
    }

    /** Telecom's update of a call: new state, the rest of its details as they were. */
    public void changeState(Call call, int state) {
        update(call, state, call.getDetails().getDisconnectCause(), call.getDetails().getConnectTimeMillis());
    }

    /** The call ends for the given DisconnectCause code. */
    public void disconnect(Call call, int causeCode) {
        update(call, Call.STATE_DISCONNECTED, new DisconnectCause(causeCode), call.getDetails().getConnectTimeMillis());
    }

    /** The call is answered and connected since connectTimeMillis. */
    public void connect(Call call, long connectTimeMillis) {
        update(call, Call.STATE_ACTIVE, call.getDetails().getDisconnectCause(), connectTimeMillis);
    }

    /**
     * Rebuilds the whole ParcelableCall. Id, handle, capabilities and properties are copied over,
     * while the conference and child lists start empty again.
     */
    private void update(Call call, int state, DisconnectCause cause, long connectTimeMillis) {
        Call.Details details = call.getDetails();
        Uri handle = details.getHandle();
        try {
            // Reusing the call's Telecom id makes the Phone update the existing Call instead of
            // adding another.
            binder.updateCall(parcelableCall(details.getTelecomCallId(), state,
                    handle != null ? handle.getSchemeSpecificPart() : null,
                    details.getCallCapabilities(), details.getCallProperties(), cause, connectTimeMillis));
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.shadowMainLooper().idle();
    }

    private static ParcelableCall parcelableCall(String id, int state, String number, int capabilities,
                                                 int properties, DisconnectCause cause, long connectTimeMillis) {
        return new ParcelableCall.ParcelableCallBuilder()
                .setId(id)
                .setState(state)
                .setHandle(number != null ? Uri.fromParts("tel", number, null) : null)
                .setCapabilities(capabilities)
                .setProperties(properties)
                .setDisconnectCause(cause)
                .setConnectTimeMillis(connectTimeMillis)
                .setConferenceableCallIds(new ArrayList<>())
                .setChildCallIds(new ArrayList<>())
                .createParcelableCall();
    }

    /**
     * The call id is not recorded, so requests cannot tell which call was asked.
     */
    @Override
    public void answerCall(String callId, int videoState) {
        requests.add("answer");
    }

    @Override
    public void rejectCall(String callId, boolean rejectWithMessage, String textMessage) {
        // A plain reject is recorded as "reject false null".
        requests.add("reject " + rejectWithMessage + " " + textMessage);
    }

    @Override
    public void disconnectCall(String callId) {
        requests.add("disconnect");
    }

    @Override
    public void holdCall(String callId) {
        requests.add("hold");
    }

    @Override
    public void unholdCall(String callId) {
        requests.add("unhold");
    }

    @Override
    public void playDtmfTone(String callId, char digit) {
        requests.add("dtmf " + digit);
    }

    @Override
    public void stopDtmfTone(String callId) {
        requests.add("dtmf stop");
    }

    @Override
    public void mergeConference(String callId) {
        requests.add("merge");
    }

    @Override
    public void swapConference(String callId) {
        requests.add("swap");
    }

    /** Telecom routes the call's audio as asked: the phone's speaker follows, and the service hears the new route. */
    @Override
    public void setAudioRoute(int route, String bluetoothAddress) {
        // Only ROUTE_SPEAKER turns the speakerphone on. The new state reports the call unmuted,
        // with earpiece and speaker as the supported routes. There is no idle here, so the service
        // hears the change only when the looper next runs.
        requests.add("route " + route);
        service.getSystemService(AudioManager.class).setSpeakerphoneOn(route == CallAudioState.ROUTE_SPEAKER);
        try {
            binder.onCallAudioStateChanged(new CallAudioState(false, route,
                    CallAudioState.ROUTE_EARPIECE | CallAudioState.ROUTE_SPEAKER));
        } catch (RemoteException e) {
            throw new AssertionError(e);
        }
    }
}
