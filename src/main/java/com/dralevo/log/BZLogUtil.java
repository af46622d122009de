/*
 * Keeps one switch, enabled, which the two-argument methods check before joining tag and message
 * with a space and handing the result to the matching one-argument method. i(tag, message) goes
 * through the debug path rather than a separate info method.
 */
package com.dralevo.log;

public class BZLogUtil {
    /**
     * Starts true; Core.init overwrites it with its testing flag.
     */
    private static boolean enabled = true;

    public static void d(String message) {
    }

    public static void d(String s, String m) {
        if (enabled) {
            d(s + " " + m);
        }
    }

    public static void d(String s, String m, Throwable t) {
    }

    public static void e(String message) {
    }

    /**
     * getMessage is called on the argument, so a null Throwable fails here while logging is
     * enabled.
     */
    public static void e(Throwable message) {
        if (enabled) {
            e(message.getMessage());
        }
    }

    public static void e(String s, String m) {
        if (enabled) {
            e(s + " " + m);
        }
    }

    public static void e(String s, Throwable t) {
    }

    public static void e(String s, String m, Throwable t) {
    }

    public static void v(String message) {
    }

    public static void v(String s, String m) {
        if (enabled) {
            v(s + " " + m);
        }
    }

    public static void w(String message) {
    }

    public static void w(String s, String m) {
        if (enabled) {
            w(s + " " + m);
        }
    }

    public static boolean isShowLog() {
        return enabled;
    }

    public static void setShowLog(boolean b) {
        enabled = b;
    }

    public static void i(String s, String m) {
        if (enabled) {
            d(s, m);
        }
    }

    public static void i(String s, String m, Throwable t) {
    }
}
