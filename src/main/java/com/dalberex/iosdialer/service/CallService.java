/*
 * Acts as the dialer's in-call service: telecom call additions and removals are wrapped as
 * ActiveCallInfo and kept in the shared CallManager, and the listener registered there drives
 * everything else. On each INCOMING, DIALING or ACTIVE update, handleCallUpdate restarts
 * NotificationForegroundService with the state name and opens CallActivity2, then
 * respondToCallState handles flash alerts, the wake-lock holder, the call direction and duration
 * polling. The first added call's number and contact details are gathered into fields that
 * launchCallEnd later sends to CallEndActivity when the listener reports the service stopped. A
 * static instance, set in onCreate and cleared in onDestroy, lets other classes query call state
 * and switch the speaker.
 */
package com.dalberex.iosdialer.service;

import android.Manifest;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.content.ContextCompat;

import com.dalberex.iosdialer.appui.call.CallActivity2;
import com.dalberex.iosdialer.appui.call.CallEndActivity;
import com.dalberex.iosdialer.appui.contactspecificpreference.db.CspDataSource;
import com.dalberex.iosdialer.contactlog.ContactNumberUtils;
import com.dralevo.audiorecorder.NbbAudioRecorder;
import com.dralevo.billing.NbbBilling;
import com.dralevo.contactlog.contacts.PhoneLookupAccount;
import com.dralevo.log.NbbLog;
import com.dralevo.util.PhoneLookupListener;
import java.util.Optional;

import java.util.Calendar;
import java.util.Date;

import a6.CallNotifier;
import com.dralevo.contactlog.contacts.NbbContactUtils;
import app.ads.MainActivityNativeAd;
import i5.ActiveCallInfo;
import k5.CallEvents;
import k5.CallManager;
import lanvonex.MorseFlashManager;
import prefs.AppPrefs;
import app.util2.ScreenWakeHelper;

public class CallService extends InCallService {


    final String[] requiredPermissions = {
            Manifest.permission.READ_CONTACTS
    };
    CallNotifier callNotifier;
    /**
     * Holds the id of the last call passed to the listener's onCallAdded, not a phone number; a
     * different id marks a new call and allows one contact lookup for it.
     */
    private String lastNumber = "";
    /**
     * This field and the contact fields below it are each written only while still empty, null or
     * -1, so the first value found wins for the life of the service.
     */
    private String formattedNumber = "";
    private String numberWithTypeLabel = "";
    private String contactName = "";
    private String photoUri;
    private String location = "";
    /**
     * Stays -1 until durationTicker reads a duration other than -1; it is sent as the "duration"
     * extra.
     */
    private long callDuration = -1;
    private long contactId = -1;
    /**
     * Ensures the end screen is launched at most once per service instance.
     */
    private boolean disconnectHandled = false;
    private boolean recordingActive = false;
    /**
     * Set on the first ACTIVE state only, which also guards durationTicker from being posted
     * twice.
     */
    private long activeStartTime = -1;
    /**
     * Stays -1 until the first INCOMING or DIALING state; later states never overwrite it, so the
     * first direction seen is kept.
     */
    private int callType = -1;
    /**
     * Makes the theme and flash request run at most once per service instance.
     */
    private boolean lookupStarted = false;

    /**
     * Null before onCreate and after onDestroy; every static helper checks it and does nothing or
     * returns false while it is null.
     */
    private static CallService instance;

    private CspDataSource cspDataSource;

    /**
     * Static so that it survives into static helpers; it keeps the first call's number even when a
     * second call is added, and onDestroy resets it to empty so the next service records a fresh
     * number.
     */
    private static String currentNumber = "";
    /**
     * Reset at the same moment currentNumber is first filled.
     */
    public static Date mainCallStartDate = new Date();
    static String getCurrentNumber() {
        return currentNumber;
    }

    private ScreenWakeHelper.WakeLockHolder recordingController;
    private boolean muted = false;

    /**
     * Does nothing when no service instance exists.
     */
    public static void dispatchCall(ActiveCallInfo call) {
        if (instance != null) {
            instance.handleCallUpdate(call);
        }
    }
    /**
     * For INCOMING, DIALING and ACTIVE, restarting the already running foreground service delivers
     * a new onStartCommand with the new state, so the notification follows the call; each start
     * stamps foregroundStartTime for scheduleServiceStop. DISCONNECTED is only logged and any
     * other state is ignored.
     */
    public void handleCallUpdate(ActiveCallInfo call){
        NbbLog.i("calling",""+call.getState());
        Intent serviceIntent = new Intent(this, NotificationForegroundService.class);
        ActiveCallInfo.CallState state = call.getState();
        String state_string = state.name();


        if (state == ActiveCallInfo.CallState.INCOMING) {
            serviceIntent.putExtra(NotificationForegroundService.EXTRA_CALL_STATE, state_string);

            ContextCompat.startForegroundService(this, serviceIntent);
            foregroundStartTime = System.currentTimeMillis();

            CallActivity2.launch(this);

        } else if (state == ActiveCallInfo.CallState.DIALING) {
            serviceIntent.putExtra(NotificationForegroundService.EXTRA_CALL_STATE, state_string);
            ContextCompat.startForegroundService(this, serviceIntent);
            foregroundStartTime = System.currentTimeMillis();


            CallActivity2.launch(this);

        } else if (state == ActiveCallInfo.CallState.ACTIVE) {
            serviceIntent.putExtra(NotificationForegroundService.EXTRA_CALL_STATE, state_string);
            ContextCompat.startForegroundService(this, serviceIntent);
            foregroundStartTime = System.currentTimeMillis();


            CallActivity2.launch(this);

        } else if (state == ActiveCallInfo.CallState.DISCONNECTED) {
            NbbLog.i("Call DISCONNECTED");
        }
    }

    /**
     * -1 means the notification service was never started, in which case scheduleServiceStop does
     * nothing.
     */
    private long foregroundStartTime = -1;
    // Keeps the notification service running for at least three seconds after it was last started
    public void scheduleServiceStop() {
        if (foregroundStartTime == -1) return;

        // Example: started 1200 ms ago gives a stop posted after 1800 ms; started 5000 ms ago
        // stops immediately. The delayed stop is posted to the main looper, so it still runs after
        // this service is destroyed.
        long elapsed = System.currentTimeMillis() - foregroundStartTime;

        if (elapsed < 3000) {
            new Handler(Looper.getMainLooper()).postDelayed(
                    () -> stopNotificationService(),
                    3000 - elapsed
            );
        } else {
            stopService(new Intent(this, NotificationForegroundService.class));
        }
    }

    private void stopNotificationService() {
        Intent serviceIntent = new Intent(this, NotificationForegroundService.class);
        stopService(serviceIntent);
    }



    @Override
    public void onCallAdded(Call call) {
        super.onCallAdded(call);
        // The service reacts through the listener registered on CallManager, not here; callManager
        // is assigned in onCreate, which the framework runs before delivering calls.
        ActiveCallInfo callInfo = ActiveCallInfo.fromCall(call);
        callManager.addCall(callInfo);

    }


    @Override
    public void onCallRemoved(Call call) {
        super.onCallRemoved(call);
        // Calls that CallManager does not track are ignored.
        callManager.findCall(call).ifPresent(callManager::removeCall);
    }
    private CallManager callManager;
    private CallEvents.CallEventListener callListener;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPrefs.getInstance(this).setHasCallMade(true);
        callNotifier=new CallNotifier(CallService.this);
        NbbLog.i("CallService onCreate");

        // Stops any flashing left over from an earlier call before a new one starts.
        MorseFlashManager.getInstance(this).stop();

        cspDataSource = CspDataSource.getInstance(this);

        callListener = new CallEvents.CallEventListener() {

            @Override
            public void onCallUpdated(ActiveCallInfo activeCallInfo) {
                ActiveCallInfo.CallState state = activeCallInfo.getState();
                NbbLog.i("onCallChanged: " + state.name());
                // The notification and call screen are updated before the state side effects
                // below.
                handleCallUpdate(activeCallInfo);

                respondToCallState(activeCallInfo);
            }



            @Override
            public void onCallAdded(ActiveCallInfo call) {
                NbbLog.i("on Main Call Changed: " + call.getState().name());
                String num = "";
                if (call.getNumber() != null) {
                    num = call.getNumber();
                }


                // Only the first number is kept; a later call leaves currentNumber unchanged.
                if (CallService.getCurrentNumber().isEmpty()) {
                    currentNumber = num;
                    mainCallStartDate = new Date();
                }
                // Formats currentNumber, not this call's number, so for a second call the label
                // still uses the first call's number.
                String pNumber = ContactNumberUtils.formatPhoneNumber(CallService.this, CallService.getCurrentNumber());
                if (formattedNumber.isEmpty()) {
                    formattedNumber = pNumber;
                }

                // A repeated id on a non-conference call returns early, so each call gets at most
                // one lookup; conference calls never trigger a lookup.
                Boolean isNewCall = false;
                if (!lastNumber.equalsIgnoreCase(call.getId())) {
                    lastNumber = call.getId();
                    isNewCall = true;
                }
                if (!call.isConference()) {
                    if (!isNewCall) {
                        return;
                    }
                    String finalNum = num;
                    NbbContactUtils.lookupContactNumbers(CallService.this, call.getNumber(), new PhoneLookupListener() {
                        @Override
                        public void onReturnPhoneLookupAccount(PhoneLookupAccount[] accounts) {
                            // Only the first matching account is used, and an empty name leaves
                            // the photo and name unset.
                            if (accounts.length > 0) {
                                PhoneLookupAccount phoneLookupAccount = accounts[0];
                                if (contactId == -1)
                                    contactId = phoneLookupAccount.getContactId();
                                if (!phoneLookupAccount.getName().equals("") && photoUri == null)
                                    photoUri = phoneLookupAccount.getPhotoUri();
                                if (!phoneLookupAccount.getName().equals("") && contactName.equals(""))
                                    contactName = phoneLookupAccount.getName();

                                // Builds the type label from the contacts provider's resource,
                                // e.g. "Mobile • " followed by the formatted number.
                                String tempCaller = getString(ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(phoneLookupAccount.getType())) + " \u2022 " + pNumber;
                                if (numberWithTypeLabel.equals(""))
                                    numberWithTypeLabel = tempCaller;
                                if (location.equals("")) {
                                    // Geocoding uses the raw number, not the formatted one.
                                    location = ContactNumberUtils.getGeocodedLocation(CallService.this, finalNum);
                                }
                            }
                        }
                    });
                }
            }



            @Override
            public void onServiceStopped(int disconnectType) {
                // Clearing every callback also stops the 200 ms durationTicker loop.
                handler.removeCallbacksAndMessages(null);

                // Releases the holder acquired in DIALING or ACTIVE; the flag keeps acquire and
                // release paired.
                if (recordingActive && recordingController != null) {
                    recordingController.release();
                    recordingActive = false;
                }

                MorseFlashManager.getInstance(CallService.this).stop();
                NbbAudioRecorder.getInstance(CallService.this).stopRecording();

                // The end screen is skipped for a disconnectType of -1, after it has already been
                // shown, and for users with a premium subscription.
                if (!disconnectHandled && disconnectType != -1) {
                    NbbLog.i("-1 Means this is invoked by CallService#onDestroy. Maybe caused by some network issue, a \ncall is connecting but never active");
                    disconnectHandled = true;
                    if (!NbbBilling.getInstance(CallService.this).isPremiumSubsPurchased()) {
                        CallService.this.launchCallEnd(disconnectType);
                    }
                }
            }
        };
        // The listener is registered only after all fields it uses are set, and it is removed
        // again in onDestroy.
        callManager = CallManager.getInstance();
        callManager.addListener(callListener);

        recordingController = new ScreenWakeHelper.WakeLockHolder(this);
        MainActivityNativeAd.getInstance(this).loadAd();
    }
    /**
     * Created without a looper argument, so it uses the constructing thread's looper, the main
     * thread for a service.
     */
    private final Handler handler = new Handler();
    // Polls the call duration while the call is active
    private final Runnable durationTicker = new Runnable() {
        @Override
        public void run() {
            long duration = callManager.getCallDuration();
            if (duration != -1) {
                callDuration = duration;
            }
            // Reposts itself every 200 ms until onServiceStopped clears the handler.
            handler.postDelayed(this, 200);
        }
    };
    private NbbAudioRecorder.RecordingState recordingState = NbbAudioRecorder.RecordingState.IDLE;

    /**
     * pair.second is cast to Boolean and used as the do-not-disturb flag: with global flash alerts
     * on, false plays the number as a flash code and true starts plain flashing; with them off
     * nothing happens.
     */
    private void onThemeResolved(String number, Pair pair) {
        boolean isGlobalEnabled = AppPrefs.getInstance(CallService.this).isGlobalFlashAlertsOn();
        boolean isDnd = (Boolean) pair.second;
        if (isGlobalEnabled) {
            if (!isDnd) {
                MorseFlashManager.getInstance(CallService.this).playCode(number, false);
            }else {

                MorseFlashManager.getInstance(CallService.this).startFlashing();
            }
        }

    }

    private void respondToCallState(ActiveCallInfo activeCallInfo) {

        ActiveCallInfo.CallState callState = activeCallInfo.getState();

        if (callState == ActiveCallInfo.CallState.INCOMING) {
            if (!lookupStarted){
                lookupStarted = true;


                // The theme is requested only when this is the only call, and only for a non-empty
                // number.
                if (CallManager.getInstance().getCallCount() == 1) {
                    String num = activeCallInfo.getNumber();
                    if (!TextUtils.isEmpty(num)) {
                        cspDataSource.requestTheme(num, pair ->
                                onThemeResolved(num,pair)
                        );
                    }
                }

            }

            if (callType == -1) {
                callType = CallLog.Calls.INCOMING_TYPE;
            }
        } else if (callState == ActiveCallInfo.CallState.DIALING) {
            // Acquired once, whether the call reaches DIALING or ACTIVE first.
            if (!recordingActive && recordingController != null) {
                recordingController.acquire();
                recordingActive = true;
            }
            if (callType == -1) {
                // 0 marks an outgoing call
                callType = 0;
            }
        } else if (callState == ActiveCallInfo.CallState.ACTIVE) {
            if (!recordingActive && recordingController != null) {
                recordingController.acquire();
                recordingActive = true;
            }

            // Only the first ACTIVE state starts the duration ticker.
            if (activeStartTime == -1) {
                activeStartTime = new Date().getTime();
                handler.post(durationTicker);
            }

            // Stops incoming-call flashing once the call is answered.
            MorseFlashManager.getInstance(CallService.this).stop();
        }
    }

    private void launchCallEnd(int disconnectCode) {
        Intent i = new Intent(this, CallEndActivity.class);
        i.putExtra("contact_id", contactId);
        i.putExtra("number", getCurrentNumber());
        i.putExtra("formatted_number", formattedNumber);
        i.putExtra("number_with_type_label", numberWithTypeLabel);
        i.putExtra("name", contactName);
        i.putExtra("photo_uri", photoUri);
        i.putExtra("location", location);
        i.putExtra("duration", callDuration);
        i.putExtra("disconnect_type", disconnectCode);
        i.putExtra("end_call_time", Calendar.getInstance().getTimeInMillis());
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a service rather
        // than an activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }

    /**
     * true routes audio to the speaker, false to the wired headset or earpiece; this is a no-op
     * without a live service.
     */
    public static void setSpeakerOn(boolean enabled) {
        if (instance != null) {
            instance.setAudioRoute(enabled ? CallAudioState.ROUTE_SPEAKER : CallAudioState.ROUTE_WIRED_OR_EARPIECE);
        }
    }


    @Override
    public void onDestroy() {
        NbbLog.i("CallService onDestroy");
        // Cleared first so that static helpers stop answering as soon as teardown begins.
        instance = null;
        // May post a delayed stop that runs after this service is gone.
        scheduleServiceStop();
        currentNumber = "";
        callManager.release();
        callManager.removeListener(callListener);

        // EventBus.getDefault().post(new ServiceStopEvent()) is left as it stands; it runs before
        // super.onDestroy so it still fires while this service is alive.
        org.greenrobot.eventbus.EventBus.getDefault().post(new ServiceStopEvent());
        super.onDestroy();
    }



    public static boolean isInCall() {
        return instance != null
                && getActiveCall() != null;
    }

    public class ServiceStopEvent {
    }

    /**
     * Reads the CallManager singleton directly, so unlike isInCall it works without a service
     * instance; an empty primary call gives null.
     */
    public static ActiveCallInfo getActiveCall() {
        Optional<ActiveCallInfo> call = CallManager.getInstance().getPrimaryCall();
        return call.isPresent() ? call.get() : null;
    }

    /**
     * True only while the service is alive and the first direction recorded for the call was
     * incoming.
     */
    public static boolean isIncomingCallActive() {
        return instance != null && instance.callType == CallLog.Calls.INCOMING_TYPE;
    }
}
