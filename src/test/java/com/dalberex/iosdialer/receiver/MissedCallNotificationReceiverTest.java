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
import android.os.Looper;
import android.provider.CallLog;

import com.dalberex.iosdialer.R;
import com.dalberex.iosdialer.contactlog.CallLogHelper;
import com.dalberex.iosdialer.contactlog.CallLogTestProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import app.util2.SystemUtils;

/**
 * C5: the SHOW_MISSED_CALLS_NOTIFICATION broadcast counts the new missed calls in the call log and
 * posts the missed-call notification (id 421); opening Recents marks them read and cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class MissedCallNotificationReceiverTest {
    private static final String ACTION = "android.telecom.action.SHOW_MISSED_CALLS_NOTIFICATION";

    private Application app;
    private CallLogTestProvider provider;
    private NotificationManager nm;

    @Before
    public void setUp() throws Exception {
        resetNotificationHelper();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(SystemUtils.callPermissions);
        provider = CallLogTestProvider.register();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() throws Exception {
        provider.shutdown();
        resetNotificationHelper();
    }

    private static void resetNotificationHelper() throws Exception {
        java.lang.reflect.Field f = app.callnotification.NotificationHelper.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    private Notification receive(String number) throws InterruptedException {
        Intent intent = new Intent(ACTION).putExtra("android.telecom.extra.NOTIFICATION_PHONE_NUMBER", number);
        new MissedCallNotificationReceiver().onReceive(app, intent);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (int i = 0; i < 300 && shadowOf(nm).getNotification(421) == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(nm).getNotification(421);
    }

    @Test
    public void twoNewMissedCallsPostOneNotification() throws Exception {
        long now = System.currentTimeMillis();
        provider.addCall("5554004", CallLog.Calls.MISSED_TYPE, now - 1000, 0, "", true);
        provider.addCall("5554004", CallLog.Calls.MISSED_TYPE, now - 5000, 0, "", true);
        provider.addCall("5554005", CallLog.Calls.MISSED_TYPE, now - 9000, 0, "", false);

        Notification n = receive("5554004");

        assertNotNull(n);
        assertEquals("5554004", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(String.format(app.getString(R.string.multi_missed_call_description), 2),
                n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(2, n.actions.length);
        assertEquals("message_notification_channel", n.getChannelId());
    }

    @Test
    public void noNewMissedCallPostsNothing() throws Exception {
        provider.addCall("5554006", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0, "", false);
        Intent intent = new Intent(ACTION).putExtra("android.telecom.extra.NOTIFICATION_PHONE_NUMBER", "5554006");
        new MissedCallNotificationReceiver().onReceive(app, intent);
        ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification(421));
    }

    @Test
    public void markingReadClearsTheNewFlagAndCancelsTheNotification() throws Exception {
        provider.addCall("5554007", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis(), 0, "", true);
        assertNotNull(receive("5554007"));

        CallLogHelper.markMissedCallsRead(app);

        assertNull(shadowOf(nm).getNotification(421));
        assertEquals(0, CallLogHelper.getNewMissedCount(app));
    }
}
