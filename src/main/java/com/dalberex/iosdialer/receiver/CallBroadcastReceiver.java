package com.dalberex.iosdialer.receiver;

import a6.CallNotifier;
import i5.ActiveCallInfo;
import k5.CallEvents;
import k5.CallManager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import com.dalberex.iosdialer.service.CallService;

import java.util.Locale;

/**
 * Handles the notification action buttons by action string; each case works from the intent and
 * the call state shown by CallManager and CallService.
 */
public class CallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive( Context context, Intent intent ) {
        CallEvents callEvents = CallManager.getEvents();
        CallNotifier callNotifier = new CallNotifier( context );
        // The in-call notification is shown again before any action is handled, so each button
        // press refreshes it.
        callNotifier.show( CallNotifier.Channel.IN_CALL );

        String action = intent.getAction();
        switch ( action ) {
            case "action_answer":
                // Answer and hang-up act only when there is an active call; with none, the press
                // does nothing.
                callEvents.findActiveCall().ifPresent( ( activeCall ) -> answerCall( callEvents, activeCall ) );
                break;
            case "action_hangup":
                callEvents.findActiveCall().ifPresent( ( activeCall ) -> hangUpCall( callEvents, activeCall ) );
                break;
            case "action_callback":
                // The number extra is not checked here, so a missing number gives a dial screen
                // with "tel:null".
                String callBackNumber = intent.getStringExtra( "number" );

                Intent callBackIntent = new Intent( Intent.ACTION_DIAL );
                callBackIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
                callBackIntent.setData( Uri.parse( "tel:" + callBackNumber ) );

                context.startActivity( callBackIntent );
                break;
            case "action_message":
                String messageNumber = intent.getStringExtra( "number" );
                // A null or empty number skips the message screen entirely.
                if ( messageNumber != null && !messageNumber.equals( "" ) ) {
                    Intent messageIntent = new Intent( Intent.ACTION_SENDTO,
                            Uri.parse( String
                                    .format( Locale.US, "smsto:%s", PhoneNumberUtils.normalizeNumber( messageNumber ) ) ) );
                    messageIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

                    context.startActivity( messageIntent );
                }
                break;
            case "action_speaker_on_off":
                // Speaker state is flipped from what the notification reports, then the active
                // call is dispatched again so listeners see the change.
                CallService.setSpeakerOn( !callNotifier.isSpeakerOn() );

                ActiveCallInfo activeCallInfo = CallService.getActiveCall();
                if ( activeCallInfo != null ) {
                    CallService.dispatchCall( activeCallInfo );
                }
                break;
        }
    }

    private static void answerCall(CallEvents callEvents, ActiveCallInfo call ) {
        callEvents.answer( call.getId() );
    }

    private static void hangUpCall(CallEvents callEvents, ActiveCallInfo call ) {
        callEvents.hangUp( call.getId() );
    }
}
