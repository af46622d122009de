/*
 * Keeps a process-wide map from string event ids to single-observer live events carrying a Bundle,
 * so one component can post a value under an id and another can observe it. getEvent and each
 * setEvent overload create the entry on first use, so observing and posting can happen in either
 * order. setEvent wraps the int, String or Bundle under the key "data" and hands the update to the
 * UI thread, and getInt, getString and getBundle read that key back. A main-looper sweep, first
 * scheduled when getInstance builds the instance, drops entries that have no observers every ten
 * seconds.
 */
package com.dralevo.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * NbbEvent Extension that can be called in many modules or components
 *
 */
public class NbbEvent2 {

    private static NbbEvent2 instance;
    /**
     * Seed for newEventId, starting at the class-load time in milliseconds; each call replaces it
     * with its own result.
     */
    private static long lastId = new Date().getTime();

    private static final Object LOCK = new Object();
    /**
     * A concurrent map, so the main-looper sweep can run while other threads call getEvent or
     * setEvent.
     */
    private final ConcurrentHashMap<String, SingleLiveEventWithSingleObserver<Bundle>> events = new ConcurrentHashMap<>();

    // every 10 seconds, remove events that no longer have observers
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Collects keys first and removes them afterwards, then reschedules itself; a value posted
     * before anyone observes survives only until a sweep finds its entry without observers.
     */
    private Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            // destroy the event when there are no more observers
            var deletes = new LinkedList<String>();
            for (var entry : events.entrySet()) {
                if (!entry.getValue().hasObservers()) {
                    deletes.add(entry.getKey());
                }
            }

            for (var key : deletes) {
                events.remove(key);
            }

            // Clears everything pending on this handler, which only ever posts this task, so
            // exactly one sweep stays queued.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(this, 10 * 1000);
        }
    };

    private NbbEvent2() {
        handler.postDelayed(cleanupTask, 10 * 1000);

    }

    public static NbbEvent2 getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new NbbEvent2();
                }
            }
        }
        return instance;
    }

    /**
     * Seeds a fresh Random with the previous id and takes its next long, negating it if negative;
     * the same starting seed therefore always yields the same id sequence.
     */
    public static String newEventId() {
        lastId = new Random(lastId).nextLong();
        if (lastId < 0) {
            lastId = -lastId;
        }
        return String.valueOf(lastId);
    }

    /**
     * Returns the existing event or registers a new one; observing it through
     * SingleLiveEventWithSingleObserver replaces that owner's earlier observer.
     */
    public LiveData<Bundle> getEvent(String eventId) {
        SingleLiveEventWithSingleObserver<Bundle> data;

        if (events.containsKey(eventId)) {
            data = events.get(eventId);
        } else {
            data = new SingleLiveEventWithSingleObserver<>();
            events.put(eventId, data);
        }

        return data;
    }

    // Store event to be used by the getEvent method
    public void setEvent(String eventId, int data) {
        SingleLiveEventWithSingleObserver<Bundle> event;
        if (events.containsKey(eventId)) {
            event = events.get(eventId);
        } else {
            event = new SingleLiveEventWithSingleObserver<>();
            events.put(eventId, event);
        }

        // A new Bundle per call with the value under "data", which getInt reads back; an absent
        // int reads as 0.
        var bundle = new Bundle();
        bundle.putInt("data", data);

        // The entry can be null if a sweep removed it between containsKey and get.
        if (event != null) {
            SingleLiveEventWithSingleObserver<Bundle> target = event;
            // setValue is main-thread only, so delivery is posted to the UI thread instead of run
            // on the caller's thread.
            NbbUtils.runOnUiThread(() -> deliverIntEvent(target, bundle));
        }
    }


    // Store event to be used by the getEvent method
    public void setEvent(String eventId, String data) {
        SingleLiveEventWithSingleObserver<Bundle> event;
        if (events.containsKey(eventId)) {
            event = events.get(eventId);
        } else {
            event = new SingleLiveEventWithSingleObserver<>();
            events.put(eventId, event);
        }

        var bundle = new Bundle();
        bundle.putString("data", data);

        if (event != null) {
            SingleLiveEventWithSingleObserver<Bundle> target = event;
            NbbUtils.runOnUiThread(() -> deliverStringEvent(target, bundle));
        }
    }


    // Store event to be used by the getEvent method
    public void setEvent(String eventId, Bundle data) {
        SingleLiveEventWithSingleObserver<Bundle> event;
        if (events.containsKey(eventId)) {
            event = events.get(eventId);
        } else {
            event = new SingleLiveEventWithSingleObserver<>();
            events.put(eventId, event);
        }

        var bundle = new Bundle();
        bundle.putBundle("data", data);

        if (event != null) {
            SingleLiveEventWithSingleObserver<Bundle> target = event;
            NbbUtils.runOnUiThread(() -> deliverBundleEvent(target, bundle));
        }
    }

    /**
     * Each deliver method just calls setValue, which marks the event pending so the next observer
     * callback fires once.
     */
    private static void deliverIntEvent(SingleLiveEventWithSingleObserver liveEvent, Bundle bundle) {
        liveEvent.setValue(bundle);
    }

    private static void deliverStringEvent(SingleLiveEventWithSingleObserver liveEvent, Bundle bundle) {
        liveEvent.setValue(bundle);
    }

    /**
     * getBundle and getString return null when "data" is missing; getInt returns 0.
     */
    public static Bundle getBundle(Bundle data) {
        return data.getBundle("data");
    }

    public static int getInt(Bundle data) {
        return data.getInt("data");
    }

    public static String getString(Bundle data) {
        return data.getString("data");
    }


    private static void deliverBundleEvent(SingleLiveEventWithSingleObserver liveEvent, Bundle bundle) {
        liveEvent.setValue(bundle);
    }

}
