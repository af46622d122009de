/*
 * Static logging front end shared by the util classes; a single enabled switch set through
 * setEnabled governs the methods, and they share a common label prefix.
 */
package app.util;

@SuppressWarnings("ALL")
public class Logger {

    /**
     * The label here is built from the object's simple class name instead of from a
     * caller-supplied tag.
     */
    public static void logObjectDebug(Object object, String message) {
        if (!enabled || object == null) return;
        String className = object.getClass().getSimpleName();
        String label = logPrefix + className;
    }

    public static void logObjectInfo(Object object, String message) {
        if (!enabled || object == null) return;
        String className = object.getClass().getSimpleName();
        String label = logPrefix + className;
    }

    public static void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * A label lacking the prefix gets it prepended, so "BZBitmapUtil" becomes "bz_BZBitmapUtil"
     * while "bz_AssetsFileManager" is left as is; logDebug, logWarn and logVerbose follow the same
     * rule.
     */
    public static void logInfo(String label, String message) {
        if (enabled) if (!label.startsWith(logPrefix)) label = logPrefix + label;
    }

    public static void logDebug(String label, String message) {
        if (enabled) if (!label.startsWith(logPrefix)) label = logPrefix + label;
    }

    public static void logWarn(String label, String message) {
        if (enabled) if (!label.startsWith(logPrefix)) label = logPrefix + label;
    }

    public static void logError(String label, Throwable error) {
    }

    public static void logVerbose(String label, String message) {
        if (enabled) if (!label.startsWith(logPrefix)) label = logPrefix + label;
    }

    public static void logException(Throwable ex) {
        if (enabled) {
            String message = ex.getMessage();
        }
    }

    private static String logPrefix = "bz_";
    private static boolean enabled = true;

    public static void logMessage(String message) {
    }
}
