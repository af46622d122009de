package com.dalberex.iosdialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.role.RoleManager;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowRoleManager;
import org.robolectric.shadows.ShadowTelecomManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util2.SystemUtils;
import i5.TelecomCalls;

/**
 * A call session as the phone runs it: Telecom binds the app's CallService (TelecomCalls plays
 * Telecom through the real InCallService binder) and hands it calls. What CallService asks the
 * host to start (its screens, the notification service) is started here the way Android would,
 * from the very intents CallService sent, since Robolectric only records them.
 */
public class InCall {

    public final Application app = RuntimeEnvironment.getApplication();

    {
        // Telecom binds the in-call UI of the default dialer only, and the app is one once the
        // user gave it the dialer role and its call permissions (MainActivity's overlay asks).
        ((ShadowRoleManager) Shadow.extract(app.getSystemService(RoleManager.class))).addHeldRole(RoleManager.ROLE_DIALER);
        ((ShadowTelecomManager) Shadow.extract(app.getSystemService(TelecomManager.class)))
                .setDefaultDialerPackage(app.getPackageName());
        // CallService is created later, so the role and the permissions are already in place when
        // it starts.
        shadowOf(app).grantPermissions(SystemUtils.callPermissions);
        // a phone in a call is on a network, which tells the country its numbers are formatted for
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
    }

    /**
     * Field initializers and instance blocks run in textual order, so this service is created only
     * after the block above.
     */
    public final ServiceController<CallService> callService = Robolectric.buildService(CallService.class).create();
    public final TelecomCalls telecom = new TelecomCalls(callService.get());
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** The next activity the app started, which must be of the given class, opened and resumed. */
    public <T extends Activity> T open(Class<T> activityClass) {
        // Takes the start off the queue, so every call to open consumes exactly one activity
        // start.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        opened.add(controller);
        // the call screen renders a call 600 ms after hearing of it
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Fails here rather than letting later view checks run against a screen that already
        // closed.
        assertFalse(activityClass.getSimpleName() + " closed at once", controller.get().isFinishing());
        return controller.get();
    }

    /** Runs the last start of NotificationForegroundService the app asked for; returns the notification it shows. */
    public Notification runNotificationService() {
        Intent start = null;
        // Drains the whole queue and keeps the last start. The service is started again on every
        // change, and the newest intent describes the current call.
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            if (NotificationForegroundService.class.getName().equals(intent.getComponent().getClassName())) {
                start = intent;
            }
        }
        assertNotNull("the notification service was not started", start);
        NotificationForegroundService service = Robolectric.buildService(NotificationForegroundService.class, start)
                .create().startCommand(0, 1).get();
        return shadowOf(service).getLastForegroundNotification();
    }

    /** Telecom unbinds: the screens close and the service goes. */
    public void end() {
        for (ActivityController<?> controller : opened) {
            // Screens that already closed are skipped; only live ones go through pause, stop and
            // destroy.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        callService.destroy();
        // Runs whatever the teardown posted before the next test begins.
        ShadowLooper.idleMainLooper();
    }
}
