/*
 * Builds the Android notifications for calls in progress, incoming calls and missed calls, and
 * registers the two channels they use. One shared instance from getInstance holds the application
 * context, and its constructor creates both channels, so they exist before any builder runs. Each
 * builder returns a Notification and leaves posting to the caller; the call builders return null
 * when no call is given. Buttons and taps are PendingIntents that either broadcast an action
 * string (answer, hangup, speaker toggle, callback, message) to CallBroadcastReceiver or open
 * CallActivity2 or MainActivity. The call builders read the state of an ActiveCallInfo to choose
 * which buttons and timer appear.
 */
package app.callnotification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.telecom.DisconnectCause;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.call.CallActivity2;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.contactlog.ContactNumberUtils;
import com.dalberex.iosdialer.receiver.CallBroadcastReceiver;
import com.dralevo.contactlog.contacts.NbbContactUtils;
import com.dralevo.contactlog.contacts.PhoneLookupAccount;

import a6.CallNotifier;
import i5.ActiveCallInfo;

import java.util.Date;

public class NotificationHelper {

    /**
     * Channel used by every call notification below; the ID must stay equal to the one
     * createCallNotificationChannel registers, or posts on Android O and later target a channel
     * that does not exist.
     */
    private static final String CALL_NOTIFICATION_ID = "call_notification_channel_01";
    /**
     * Channel for missed-call notifications only, registered by createMessageNotificationChannel.
     */
    private static final String CALL_MESSAGE_NOTIFICATION_ID = "message_notification_channel";

    private static NotificationHelper instance = null;

    /**
     * Creates the instance on first use; contexts passed on later calls are ignored because the
     * first one is already stored.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    private final Context appContext;

    public NotificationHelper(Context appContext) {
        // Only the application context is kept, so the helper does not hold on to the activity or
        // service that first created it.
        this.appContext = appContext.getApplicationContext();
        // Channels are created here, before any builder can run, so no notification is built for a
        // channel that is not yet registered.
        createCallNotificationChannel();
        createMessageNotificationChannel();
    }

    private Intent createAnswerIntent() {
        Intent i = new Intent(appContext, CallBroadcastReceiver.class);
        // The action string is the only thing that tells this broadcast apart from the hangup and
        // speaker ones, which target the same receiver.
        i.setAction("action_answer");
        return i;
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private PendingIntent createAnswerPendingIntent() {
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier answer PendingIntent before
        // making a new one, so answer buttons in a notification built before this call stop
        // working.
        return PendingIntent.getBroadcast(appContext, 0, createAnswerIntent(),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private PendingIntent createCallScreenPendingIntent() {
        Intent intent = new Intent(appContext, CallActivity2.class);
        // NEW_TASK lets the activity start from the application context; CLEAR_TOP together with
        // SINGLE_TOP brings a running CallActivity2 forward instead of stacking another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Activity PendingIntents are matched apart from broadcast ones, so request code 0 here
        // does not clash with the answer broadcast; FLAG_UPDATE_CURRENT reuses the existing one.
        return PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Intent createCallbackIntent(String phoneNumber) {
        Intent i = new Intent(appContext, CallBroadcastReceiver.class);
        // The number travels as the "number" extra; extras are not part of PendingIntent matching.
        i.putExtra("number", phoneNumber);
        i.setAction("action_callback");
        return i;
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private PendingIntent createCallbackPendingIntent(String phoneNumber) {
        // Request code 3 keeps this PendingIntent apart from the answer, hangup and speaker
        // broadcasts, which use 0 to 2.
        return PendingIntent.getBroadcast(appContext, 3, createCallbackIntent(phoneNumber), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Maps the call to a status string resource: a MISSED disconnect cause wins over the state,
     * otherwise the state picks the text. For example, a call in DISCONNECTED whose cause is
     * MISSED yields call_status_missed, not call_status_disconnected.
     */
    private static String getCallStatusText(Context context, ActiveCallInfo call) {
        int textResource;

        if (call.getDetails().getDisconnectCause().getCode() == DisconnectCause.MISSED) {
            textResource = R.string.call_status_missed;
        } else {
            switch (call.getState()) {
                case INCOMING:
                    textResource = R.string.call_status_incoming;
                    break;
                case DIALING:
                    textResource = R.string.call_status_dialing;
                    break;
                case HOLDING:
                    textResource = R.string.call_status_holding;
                    break;
                case CONNECTING:
                    textResource = R.string.call_status_connecting;
                    break;
                case DISCONNECTED:
                    textResource = R.string.call_status_disconnected;
                    break;

                // Any state without its own case, DISCONNECTING among them, gets
                // call_status_active.
                default:
                    textResource = R.string.call_status_active;
                    break;
            }
        }

        return context.getString(textResource);
    }

    private Intent createHangupIntent() {
        Intent i = new Intent(appContext, CallBroadcastReceiver.class);
        i.setAction("action_hangup");
        return i;
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private PendingIntent createHangupPendingIntent() {
        // Request code 1 keeps hangup apart from answer; as with answer, FLAG_CANCEL_CURRENT
        // invalidates hangup and reject buttons in notifications built earlier.
        return PendingIntent.getBroadcast(appContext, 1, createHangupIntent(),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    private Intent createMessageIntent(String phoneNumber) {
        Intent i = new Intent(appContext, CallBroadcastReceiver.class);
        i.putExtra("number", phoneNumber);
        i.setAction("action_message");
        return i;
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private PendingIntent createMessagePendingIntent(String phoneNumber) {
        // Request code 4 separates it from the callback broadcast, which carries the same extra.
        return PendingIntent.getBroadcast(appContext, 4, createMessageIntent(phoneNumber), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private PendingIntent createMainActivityPendingIntent(String oPhoneNum) {
        Intent intent = new Intent(appContext, MainActivity.class);
        // CLEAR_TASK with NEW_TASK starts MainActivity in a fresh task, dropping whatever the
        // app's task held.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return PendingIntent.getActivity(appContext, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private Intent createSpeakerToggleIntent() {
        Intent i = new Intent(appContext, CallBroadcastReceiver.class);
        i.setAction("action_speaker_on_off");
        return i;
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    private PendingIntent createSpeakerPendingIntent() {
        // Request code 2 with FLAG_UPDATE_CURRENT; one toggle broadcast serves both the turn-on
        // and turn-off labels, as the intent carries no on/off value.
        return PendingIntent.getBroadcast(appContext, 2, createSpeakerToggleIntent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
    }

    /**
     * Builds a call notification with no call data: empty title and text, no tap target and no
     * buttons, only the notification_active layout as its expanded view and a running timer.
     */
    public Notification buildActiveNotification() {
        RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.notification_active);
        final NotificationCompat.Builder builder = new NotificationCompat
                .Builder(appContext, CALL_NOTIFICATION_ID)
                .setShowWhen(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentTitle("")
                .setCustomBigContentView(remoteViews)
                .setSmallIcon(R.drawable.noti_anim_drawable)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentText("")
                .setColor(appContext.getColor(R.color.black_20))
                .setSilent(true);
        builder.setColorized(true);
        builder.setUsesChronometer(true);
        // The chronometer counts from the moment of building, since there is no call connect time
        // to use.
        builder.setWhen(new Date().getTime());
        return builder.build();
    }

    /**
     * Builds the notification for a call that has been placed or answered, with the title and
     * geocoded location shown both in the notification_active layout and as plain title and text.
     * Tapping opens CallActivity2.
     */
    public Notification buildOngoingCallNotification(ActiveCallInfo oActiveCall, String title, String oPhoneNum) {
        // A null call gives a null Notification, so callers must check before posting.
        if (oActiveCall == null) return null;

        PendingIntent hangupPendingIntent = null, speakerPendingIntent = null;
        PendingIntent callScreen = createCallScreenPendingIntent();
        RemoteViews remoteViews = new RemoteViews(appContext.getPackageName(), R.layout.notification_active);
        remoteViews.setTextViewText(R.id.content_title, title);
        // The location lookup runs again for the content text below; both show the same value.
        remoteViews.setTextViewText(R.id.content_location, ContactNumberUtils.getGeocodedLocation(appContext, oPhoneNum));

        final NotificationCompat.Builder builder = new NotificationCompat
                .Builder(appContext, CALL_NOTIFICATION_ID)
                .setShowWhen(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentTitle(title)
                .setCustomBigContentView(remoteViews)
                .setSmallIcon(R.drawable.noti_anim_drawable)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentIntent(callScreen)
                .setContentText(ContactNumberUtils.getGeocodedLocation(appContext, oPhoneNum))
                .setColor(appContext.getColor(R.color.black_20))
                .setSilent(true);

        // Once the call is DISCONNECTED or DISCONNECTING, the notification keeps only its text and
        // tap target: no hangup, no speaker, no colour and no timer.
        if (oActiveCall.getState() != ActiveCallInfo.CallState.DISCONNECTED &&
                oActiveCall.getState() != ActiveCallInfo.CallState.DISCONNECTING) {
            hangupPendingIntent = createHangupPendingIntent();
            builder.addAction(R.drawable.call_end_vector,
                    appContext.getString(R.string.common_nbb_action_hangup),
                    hangupPendingIntent);

            // Building the notification also switches CallNotifier to IN_CALL audio mode, so each
            // rebuild during a live call repeats that step.
            CallNotifier cNotifier = new CallNotifier(appContext);
            cNotifier.setAudioMode(CallNotifier.AudioMode.IN_CALL);

            // No speaker button while CONNECTING; in any other live state exactly one is added.
            if (oActiveCall.getState() != ActiveCallInfo.CallState.CONNECTING) {
                // The label offers the opposite of the current speaker state: speaker on gives a
                // turn-off button, off gives turn-on; both fire the same toggle broadcast.
                if (cNotifier.isSpeakerOn()) {
                    speakerPendingIntent = createSpeakerPendingIntent();
                    builder.addAction(R.drawable.ic_speaker_off_50, appContext.getString(R.string.action_turn_speaker_off), speakerPendingIntent);
                } else {
                    speakerPendingIntent = createSpeakerPendingIntent();
                    builder.addAction(R.drawable.ic_speaker_on_50, appContext.getString(R.string.action_turn_speaker_on), speakerPendingIntent);
                }
            }
            builder.setColorized(true);
            builder.setUsesChronometer(true);
            // The timer counts from the call's connect time, so rebuilding the notification does
            // not restart it.
            builder.setWhen(oActiveCall.getDetails().getConnectTimeMillis());
        }
        return builder.build();
    }

    /**
     * Same as buildOngoingCallNotification except that it sets no custom layout and no setWhen, so
     * the timer runs from the builder's default time, taken when this method runs.
     */
    public Notification buildCallNotification(ActiveCallInfo oActiveCall, String title, String oPhoneNum) {
        if (oActiveCall == null) return null;

        PendingIntent hangupPendingIntent = null, speakerPendingIntent = null;
        PendingIntent callScreen = createCallScreenPendingIntent();
        final NotificationCompat.Builder builder = new NotificationCompat
                .Builder(appContext, CALL_NOTIFICATION_ID)
                .setShowWhen(false)
                .setOngoing(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentTitle(title)
                .setSmallIcon(R.drawable.noti_anim_drawable)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentIntent(callScreen)
                .setContentText(ContactNumberUtils.getGeocodedLocation(appContext, oPhoneNum))
                .setColor(appContext.getColor(R.color.black_20))
                .setSilent(true);

        if (oActiveCall.getState() != ActiveCallInfo.CallState.DISCONNECTED &&
                oActiveCall.getState() != ActiveCallInfo.CallState.DISCONNECTING) {
            hangupPendingIntent = createHangupPendingIntent();
            builder.addAction(R.drawable.call_end_vector,
                    appContext.getString(R.string.common_nbb_action_hangup),
                    hangupPendingIntent);

            CallNotifier cNotifier = new CallNotifier(appContext);
            cNotifier.setAudioMode(CallNotifier.AudioMode.IN_CALL);

            if (oActiveCall.getState() != ActiveCallInfo.CallState.CONNECTING) {
                if (cNotifier.isSpeakerOn()) {
                    speakerPendingIntent = createSpeakerPendingIntent();
                    builder.addAction(R.drawable.ic_speaker_off_50, appContext.getString(R.string.action_turn_speaker_off), speakerPendingIntent);
                } else {
                    speakerPendingIntent = createSpeakerPendingIntent();
                    builder.addAction(R.drawable.ic_speaker_on_50, appContext.getString(R.string.action_turn_speaker_on), speakerPendingIntent);
                }
            }
            builder.setColorized(true);
            builder.setUsesChronometer(true);
        }
        return builder.build();
    }

    /**
     * Builds the ringing notification: collapsed and expanded custom layouts with title, location
     * and answer/reject buttons, a full-screen intent to CallActivity2, and the status text from
     * getCallStatusText as content text.
     */
    public Notification buildIncomingCallNotification(
            ActiveCallInfo oActiveCall,
            String title,
            String oPhoneNum) {
        if (oActiveCall == null) return null;

        // Both PendingIntents are made once and shared by every layout below; making them cancels
        // the answer and hangup intents of any earlier notification.
        PendingIntent answerPendingIntent = createAnswerPendingIntent();
        PendingIntent hangupPendingIntent = createHangupPendingIntent();

        RemoteViews smallRemoteViews = new RemoteViews(appContext.getPackageName(), R.layout.incoming_small_notification);
        smallRemoteViews.setTextViewText(R.id.content_title, title);
        smallRemoteViews.setTextViewText(R.id.content_location, ContactNumberUtils.getGeocodedLocation(appContext, oPhoneNum));

        // Answer is visible only while the call is INCOMING; in any other state only reject can be
        // tapped.
        if (oActiveCall.getState() == ActiveCallInfo.CallState.INCOMING) {
            smallRemoteViews.setViewVisibility(R.id.action_answer, View.VISIBLE);
        } else {
            smallRemoteViews.setViewVisibility(R.id.action_answer, View.GONE);
        }

        RemoteViews bigViews = new RemoteViews(appContext.getPackageName(), R.layout.incoming_big_notification);
        bigViews.setTextViewText(R.id.content_title, title);
        bigViews.setTextViewText(R.id.content_location, ContactNumberUtils.getGeocodedLocation(appContext, oPhoneNum));

        if (oActiveCall.getState() == ActiveCallInfo.CallState.INCOMING) {
            bigViews.setViewVisibility(R.id.action_answer, View.VISIBLE);
        } else {
            bigViews.setViewVisibility(R.id.action_answer, View.GONE);
        }
        PendingIntent callScreen = createCallScreenPendingIntent();

        RemoteViews headsUp = new RemoteViews(appContext.getPackageName(), R.layout.incoming_head_up_notification);
        headsUp.setTextViewText(R.id.content_title, title);
        headsUp.setTextViewText(R.id.content_location, ContactNumberUtils.getGeocodedLocation(appContext, oPhoneNum));
        if (oActiveCall.getState() == ActiveCallInfo.CallState.INCOMING) {
            headsUp.setViewVisibility(R.id.action_answer, View.VISIBLE);
        } else {
            headsUp.setViewVisibility(R.id.action_answer, View.GONE);
        }

        // A GONE answer view keeps its click intent but cannot be tapped, so setting the intent
        // after the visibility is harmless.
        smallRemoteViews.setOnClickPendingIntent(R.id.action_answer, answerPendingIntent);
        smallRemoteViews.setOnClickPendingIntent(R.id.action_reject, hangupPendingIntent);

        bigViews.setOnClickPendingIntent(R.id.action_answer, answerPendingIntent);
        bigViews.setOnClickPendingIntent(R.id.action_reject, hangupPendingIntent);

        headsUp.setOnClickPendingIntent(R.id.action_answer, answerPendingIntent);
        headsUp.setOnClickPendingIntent(R.id.action_reject, hangupPendingIntent);
        // setOnlyAlertOnce keeps reposts of this notification from alerting again;
        // setFullScreenIntent with true lets the system launch CallActivity2 directly, for example
        // over the lock screen.
        final NotificationCompat.Builder builder = new NotificationCompat
                .Builder(appContext, CALL_NOTIFICATION_ID)
                .setShowWhen(false)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_CALL)
                .setContentTitle(title)
                .setCustomContentView(smallRemoteViews)
                .setCustomBigContentView(bigViews)
                .setSmallIcon(R.drawable.noti_anim_drawable)
                .setBadgeIconType(2)
                .setStyle(new NotificationCompat.DecoratedCustomViewStyle())
                .setContentIntent(callScreen)
                .setContentText(getCallStatusText(appContext, oActiveCall))
                .setFullScreenIntent(callScreen, true)
                .setSilent(true);
        return builder.build();
    }


    /**
     * Builds the missed-call notification for one number: title comes in as the phone number and
     * is replaced by the first matching contact's name when there is one, and number is the count
     * of missed calls. Tapping opens MainActivity; two buttons send callback and message
     * broadcasts carrying the number.
     */
    public Notification buildMissedCallNotification(String title, int number) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, CALL_MESSAGE_NOTIFICATION_ID);
        // All three PendingIntents are built from the raw number before title may be replaced by a
        // contact name, so the buttons carry the number, not the name.
        PendingIntent mainPendingIntent = createMainActivityPendingIntent(title);
        PendingIntent callbackPendingIntent = createCallbackPendingIntent(title);
        PendingIntent smsPendingIntent = createMessagePendingIntent(title);
        PhoneLookupAccount[] mThis = NbbContactUtils.lookupContactNumbers(appContext, title);
        // The name is used only when the lookup returns at least one account and the first has a
        // non-null, non-empty name; later matches are not checked.
        if (mThis.length > 0 && mThis[0].getName() != null && !mThis[0].getName().equals("")) {
            title = mThis[0].getName();
        }
        String smsTitle, smsData;
        // A count of 2 or more picks the plural strings, so 3 formats
        // multi_missed_call_description with 3; 1, 0 or a negative count take the single-call
        // strings, still formatted with that count.
        if (number >= 2) {
            smsTitle = appContext.getString(R.string.multi_missed_call_title);
            smsData = String.format(appContext.getString(R.string.multi_missed_call_description), number);
        } else {
            smsTitle = appContext.getString(R.string.one_missed_call_title);
            smsData = String.format(appContext.getString(R.string.one_missed_call_description), number);
        }
        // Unlike the call notifications, this one is not ongoing, shows its time and is dismissed
        // on tap through auto-cancel.
        builder
                .setOngoing(false)
                .setContentTitle(title)
                .setContentText(smsData)
                .setShowWhen(true)
                .setColor(Color.RED)
                .setSmallIcon(R.drawable.ic_missed_call_notification_24)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setContentIntent(mainPendingIntent)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setAutoCancel(true);

        // Buttons appear in the order they are added: callback first, then message.
        builder.addAction(R.drawable.call_vector, appContext.getString(R.string.callback), callbackPendingIntent);
        builder.addAction(R.drawable.message_vector, appContext.getString(R.string.sent_sms), smsPendingIntent);

        return builder.build();
    }


    /**
     * Registers the high-importance call channel on Android O and later; earlier versions have no
     * channels and rely on the priority set on each builder.
     */
    public void createCallNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            return;

        NotificationChannel callChannel = new NotificationChannel(
                CALL_NOTIFICATION_ID,
                appContext.getString(R.string.call_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);

        callChannel.setDescription(appContext.getString(R.string.call_notification_channel_description));
        callChannel.setLightColor(ContextCompat.getColor(appContext, (R.color.blue_background)));
        callChannel.enableLights(true);
        callChannel.setShowBadge(false);
        // Private lock-screen visibility hides the content of this channel's notifications on a
        // locked screen.
        callChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManagerCompat.from(appContext).createNotificationChannel(callChannel);
    }

    /**
     * Registers the missed-call channel with vibration and no badge; calling this again with the
     * same ID leaves an existing channel's user settings as they are.
     */
    public void createMessageNotificationChannel() {
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O)
            return;
        NotificationChannel notificationChannel = new NotificationChannel(
                CALL_MESSAGE_NOTIFICATION_ID,
                appContext.getString(R.string.message_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);

        notificationChannel.setDescription(appContext.getString(R.string.message_notification_channel_description));
        notificationChannel.setShowBadge(false);
        notificationChannel.enableVibration(true);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManagerCompat.from(appContext).createNotificationChannel(notificationChannel);
    }
}
