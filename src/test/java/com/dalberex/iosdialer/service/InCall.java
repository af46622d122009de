package com.dalberex.iosdialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import i5.TelecomCalls;

/**
 * A call session as the phone runs it: Telecom binds the app's CallService (TelecomCalls plays
 * Telecom through the real InCallService binder) and hands it calls. What CallService asks the
 * host to start (its screens, the notification service) is started here the way Android would,
 * from the very intents CallService sent, since Robolectric only records them.
 */
public class InCall {

    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<CallService> callService = Robolectric.buildService(CallService.class).create();
    public final TelecomCalls telecom = new TelecomCalls(callService.get());
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** The next activity the app started, which must be of the given class, opened and resumed. */
    public <T extends Activity> T open(Class<T> activityClass) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        opened.add(controller);
        // the call screen renders a call 600 ms after hearing of it
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return controller.get();
    }

    /** Runs the last start of NotificationForegroundService the app asked for; returns the notification it shows. */
    public Notification runNotificationService() {
        Intent start = null;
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
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        callService.destroy();
        ShadowLooper.idleMainLooper();
    }
}
