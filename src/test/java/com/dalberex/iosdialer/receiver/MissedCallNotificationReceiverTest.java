/*
 * Checks missed-call notifications against a host prepared by DialingHost and a
 * CallLogTestProvider that serves the call log; both are shut down after each test. Calls are
 * seeded with addCall. The tests treat its last argument as the "new" flag, since only calls added
 * with true are counted or notified. The broadcast helper sends Telecom's intent, moves the main
 * looper past the receiver's debounce, then polls until notification 421 appears, because the
 * counting runs on a worker. Each notification action is fired as its PendingIntent, and the
 * activity it started is read back from the shadow application.
 */
package com.dalberex.iosdialer.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.appui.main.MainActivity;
import com.dalberex.iosdialer.contactlog.CallLogTestProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.dialpad.DialingHost;

/**
 * Telecom's SHOW_MISSED_CALLS_NOTIFICATION broadcast reaches the manifest's
 * MissedCallNotificationReceiver, which counts the new missed calls of the call log and posts the
 * missed-call notification (id 421); its actions go through CallBroadcastReceiver (call back: the
 * dial screen; message: the SMS app), its tap opens the main screen, and opening Recents marks the
 * calls read and cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class MissedCallNotificationReceiverTest {
    /**
     * Built from its string form so the test sends exactly what Telecom broadcasts.
     */
    private static final String ACTION = "android.telecom.action.SHOW_MISSED_CALLS_NOTIFICATION";

    private Application app;
    private CallLogTestProvider provider;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        app = DialingHost.prepare();
        provider = CallLogTestProvider.register();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        DialingHost.closeAll();
        provider.shutdown();
    }

    /** Telecom's broadcast for the number, then the receiver's 300 ms debounce and its worker. */
    private Notification broadcast(String number) throws InterruptedException {
        app.sendBroadcast(new Intent(ACTION).putExtra("android.telecom.extra.NOTIFICATION_PHONE_NUMBER", number));
        // Advancing the main looper's clock by 300 ms lets the debounced work start.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // The worker is off the main thread, so the test polls rather than idling once.
        DialingHost.idleUntil(() -> shadowOf(nm).getNotification(421) != null);
        return shadowOf(nm).getNotification(421);
    }

    private Intent startedBy(Notification.Action action) throws Exception {
        action.actionIntent.send();
        // Sending the action reaches CallBroadcastReceiver; idling lets it run and start its
        // activity before the queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void twoNewMissedCallsPostOneNotificationWhoseActionsCallBackAndText() throws Exception {
        long now = System.currentTimeMillis();
        provider.addCall("5554004", CallLog.Calls.MISSED_TYPE, now - 1000, 0, "", true);
        provider.addCall("5554004", CallLog.Calls.MISSED_TYPE, now - 5000, 0, "", true);
        // This third call is already read, so it must not raise the count: the text says 2, not 3.
        provider.addCall("5554005", CallLog.Calls.MISSED_TYPE, now - 9000, 0, "", false);

        Notification n = broadcast("5554004");

        assertNotNull(n);
        // The title is the number of the broadcast, shown as given.
        assertEquals("5554004", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The expected text comes from the same format string filled with the count, 2 new missed
        // calls.
        assertEquals(String.format(app.getString(R.string.multi_missed_call_description), 2),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("message_notification_channel", n.getChannelId());
        // Two actions: index 0 calls back and index 1 sends a message.
        assertEquals(2, n.actions.length);

        Intent dial = startedBy(n.actions[0]);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5554004"), dial.getData());
        // The system hands ACTION_DIAL tel: to the default dialer: this app's MainActivity.
        assertEquals(MainActivity.class.getName(),
                dial.setPackage(app.getPackageName()).resolveActivity(app.getPackageManager()).getClassName());

        Intent sms = startedBy(n.actions[1]);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:5554004"), sms.getData());

        // The notification's tap opens the main screen directly, with no receiver in between.
        n.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNewMissedCallPostsNothingAndALaterOneIsNotified() throws Exception {
        // A single missed call that is already read, so there is nothing new to notify.
        provider.addCall("5554006", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0, "", false);
        app.sendBroadcast(new Intent(ACTION).putExtra("android.telecom.extra.NOTIFICATION_PHONE_NUMBER", "5554006"));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // With nothing to poll for, a fixed wait gives the worker time to finish before the test
        // checks that nothing was posted.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(421));

        provider.addCall("5554008", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0, "", true);
        // A new missed call still gets notified afterwards, so an empty run leaves nothing that
        // blocks the next one.
        assertNotNull(broadcast("5554008"));
    }

    @Test
    public void openingRecentsMarksTheCallsReadAndCancelsTheNotification() throws Exception {
        provider.addCall("5554007", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0, "", true);
        assertNotNull(broadcast("5554007"));

        // Opening the main screen on Recents is what marks the calls read and cancels the
        // notification; the poll waits for that work.
        DialingHost.startMain();
        DialingHost.idleUntil(() -> shadowOf(nm).getNotification(421) == null);

        assertNull(shadowOf(nm).getNotification(421));
        // A new-missed count of 0 proves the calls were marked read, and not just that the
        // notification was dismissed.
        assertEquals(0, com.dalberex.iosdialer.contactlog.CallLogHelper.getNewMissedCount(app));
    }
}
