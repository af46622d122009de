package com.dalberex.iosdialer.receiver;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Process;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.dalberex.iosdialer.contactlog.CallLogHelper;
import com.dralevo.log.NbbLog;
import com.dralevo.util.NbbUtils;

import app.callnotification.NotificationHelper;
import app.permission.PermissionUtils;
import app.util2.SystemUtils;

/**
 * Debounces SHOW_MISSED_CALLS_NOTIFICATION broadcasts and posts a single missed-call notification,
 * built off the main thread.
 */
@SuppressWarnings("deprecation")
public class MissedCallNotificationReceiver extends BroadcastReceiver {
    private volatile boolean notificationPending = false;
    /**
     * The Handler is bound to the thread that creates the receiver.
     */
    private final Handler handler = new Handler();
    private Intent intent;

    @Override
    public void onReceive( Context context, Intent intent ) {
        // The latest intent is kept for the worker, which reads the phone number from it later.
        this.intent = intent;

        if ( !"android.telecom.action.SHOW_MISSED_CALLS_NOTIFICATION".equals( intent.getAction() ) ) {
            return;
        }

        if ( !PermissionUtils.hasAllPermissions( context, SystemUtils.callPermissions ) ) {
            return;
        }

        // Debounce multiple broadcasts
        handler.removeCallbacksAndMessages( null );
        // Each new broadcast within 300 ms cancels the pending run, so a burst of broadcasts
        // produces one fetch.
        handler.postDelayed( () -> scheduleNotification( context ), 300 );
    }

    private void scheduleNotification( Context context ) {
        // While a worker is still running, this check is retried every 300 ms instead of starting
        // a second worker.
        if ( notificationPending ) {
            handler.removeCallbacksAndMessages( null );
            // Back off and retry
            handler.postDelayed( () -> scheduleNotification( context ), 300 );
            return;
        }

        Thread worker = new Thread( () -> fetchMissedCallsAndNotify( context ) );
        // The flag is set before start so a retry cannot slip in between.
        notificationPending = true;
        worker.start();
    }

    private void fetchMissedCallsAndNotify( Context context ) {
        Process.setThreadPriority( Process.THREAD_PRIORITY_BACKGROUND );
        NbbLog.i( "MissedCallNotificationReceiver", "Start to get missed call data" );

        int count = CallLogHelper.getNewMissedCount( context );
        if ( count <= 0 ) {
            notificationPending = false;
            return;
        }

        String phoneNumber = intent.getStringExtra( "android.telecom.extra.NOTIFICATION_PHONE_NUMBER" );

        Notification notification = NotificationHelper.getInstance( context ).buildMissedCallNotification( phoneNumber, count );

        NotificationManagerCompat nm = NotificationManagerCompat.from( context );

        NbbUtils.runOnUiThread( () -> postMissedCallNotification( context, nm, notification ) );

        notificationPending = false;
    }

    private static void postMissedCallNotification(
            Context context,
            NotificationManagerCompat notifyManager,
            Notification notification
    ) {
        // The notification is posted only if the runtime notification permission is granted.
        if ( ContextCompat.checkSelfPermission( context, "android.permission.POST_NOTIFICATIONS" ) != PackageManager.PERMISSION_GRANTED )
            return;

        // The fixed id 421 makes each new notification replace the previous one.
        notifyManager.notify( 421, notification );
    }
}
