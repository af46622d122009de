package com.dalberex.iosdialer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import java.util.Date;

/**
 * Turns phone-state broadcasts into call lifecycle callbacks: ringing, answered, outgoing started,
 * and ended or missed.
 */
@SuppressWarnings ("deprecation")
public abstract class PhoneCallReceiver extends BroadcastReceiver {

    //The receiver will be recreated whenever android feels like it.  We need a static variable to remember data between instantiations

    private static int callState = TelephonyManager.CALL_STATE_IDLE;
    private static boolean incomingCall;
    private static String phoneNumber;
    private static Date callStartTime = new Date();

    protected abstract void onIncomingCallRinging( Context ctx, String phoneNumber, Date start );

    protected abstract void onIncomingCallAnswered( Context ctx, String phoneNumber, Date start );

    protected abstract void onIncomingCallEnded( Context ctx, String phoneNumber, Date start, Date end );

    protected abstract void onOutgoingCallStarted( Context ctx, String phoneNumber, Date start );

    protected abstract void onOutgoingCallEnded( Context ctx, String phoneNumber, Date start, Date end );

    protected abstract void onMissedCall( Context ctx, String phoneNumber, Date start );

    //Deals with actual events
    void updateCallState( Context context, int state, String number ) {
        // A repeated state is ignored, so each transition fires at most one callback.
        if ( callState == state )
            return;

        switch ( state ) {
            case TelephonyManager.CALL_STATE_RINGING:
                incomingCall = true;
                callStartTime = new Date();
                phoneNumber = number;
                onIncomingCallRinging( context, number, callStartTime );
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                //Transition of ringing->offhook is the pickup of an incoming call
                if ( callState != TelephonyManager.CALL_STATE_RINGING ) {
                    incomingCall = false;
                    callStartTime = new Date();
                    onOutgoingCallStarted( context, phoneNumber, callStartTime );
                } else {
                    incomingCall = true;
                    callStartTime = new Date();
                    onIncomingCallAnswered( context, phoneNumber, callStartTime );
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                //Went to idle-  this is the end of a call.  What type depends on previous state(s)
                if ( callState == TelephonyManager.CALL_STATE_RINGING ) {
                    //Ring but no pickup-  a miss
                    onMissedCall( context, phoneNumber, callStartTime );
                } else if ( incomingCall ) {
                    onIncomingCallEnded( context, phoneNumber, callStartTime, new Date() );
                } else {
                    onOutgoingCallEnded( context, phoneNumber, callStartTime, new Date() );
                }
                break;
        }
        callState = state;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        //We listen to two intents.  The new outgoing call only tells us of an outgoing call.  We use it to get the number.
        if ( intent.getAction().equals( "android.intent.action.NEW_OUTGOING_CALL" ) ) {
            // Only the number is stored here; the state change comes later in a PHONE_STATE
            // broadcast.
            phoneNumber = intent.getExtras().getString( "android.intent.extra.PHONE_NUMBER" );
        } else {
            String stateStr = intent.getExtras().getString( TelephonyManager.EXTRA_STATE );
            // The incoming number is kept local; updateCallState stores it only when ringing.
            String number = intent.getExtras().getString( TelephonyManager.EXTRA_INCOMING_NUMBER );
            // Any state other than OFFHOOK or RINGING stays 0, which is CALL_STATE_IDLE.
            int state = 0;
            if ( stateStr.equals( TelephonyManager.EXTRA_STATE_OFFHOOK ) ) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if ( stateStr.equals( TelephonyManager.EXTRA_STATE_RINGING ) ) {
                state = TelephonyManager.CALL_STATE_RINGING;
            }

            updateCallState( context, state, number );
        }
    }
}
