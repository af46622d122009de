/*
 * Wraps Timber behind one static flag: init(true) plants a DebugTree and enables output, and until
 * then every method returns at once. Named timers store a start Date in a shared map, and endTimer
 * logs the seconds since that start.
 */
package com.dralevo.log;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class NbbLog {
    private static boolean enabled = false;
    /**
     * A later start under the same name replaces the earlier one, and endTimer leaves the entry in
     * place.
     */
    private static Map<String, Date> timers = new HashMap<>();
    private static Date startedAt = new Date();

    public static void init(boolean enabled) {
        if (enabled) {
            Timber.plant(new Timber.DebugTree());
        }
        NbbLog.enabled = enabled;
    }

    public static void startTimer(String timerName) {
        if (!enabled) return;
        Date newDate = new Date();
        if (timers.containsKey(timerName)) {
            timers.put(timerName, newDate);
        } else {
            timers.put(timerName, newDate);
        }
    }

    public static void endTimer(String timerName) {
        if (!enabled) return;
        Date lastDate = timers.get(timerName);
        // Without a matching start, elapsed time is measured from now, so about 0 is logged.
        if (lastDate == null) {
            lastDate = new Date();
        }
        Date nowDate = new Date();
        // Milliseconds divided by 1000 give seconds: a 1500 ms gap logs 1.5.
        double timeTaken = (nowDate.getTime() - lastDate.getTime()) / 1000f;
        if (enabled) {
            Timber.i("%s %s", "NbbTimer_" + timerName, String.valueOf(timeTaken));
        }
    }

    public static void i(String tag, String message) {
        if (!enabled) return;
        Timber.tag(tag).i(message);
    }

    public static void i(String message) {
        if (!enabled) return;
        Timber.d(message);
    }

    public static void e(String message) {
        if (!enabled) return;
        Timber.e(message);
    }


    public static void e(String tag, String message) {
        if (!enabled) return;
        Timber.tag(tag).e(message);
    }

}
