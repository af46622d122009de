package utils;

import android.os.Build;
import android.os.Environment;

import java.lang.reflect.Method;

/**
 * Device checks: the phone's maker, its battery restrictions, and whether shared storage can be
 * read.
 */
public class StorageAccessChecker {

    public static boolean isXiaomi() {
        // Also true on any phone that sets the MIUI version property, whatever its maker or brand.
        return isMaker("xiaomi") || isMaker("redmi") || isMaker("poco")
                || getSystemProperty("ro.miui.ui.version.name") != null;
    }

    public static boolean isOppo() {
        return isMaker("oppo") || isMaker("realme") || isMaker("oneplus");
    }

    /**
     * Makers whose battery savers stop a dialer's background work unless the user allows it, as
     * on Xiaomi.
     */
    public static boolean isSpecialBatteryPermLim() {
        return isMaker("huawei") || isMaker("honor") || isMaker("vivo") || isMaker("meizu");
    }

    public static boolean hasStorageAccess() {
        String state = Environment.getExternalStorageState();
        // Read-only media counts as well, since only reading is checked for.
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    /**
     * Reads a system property, or null where it is not set or can't be read.
     */
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection; any
            // failure there yields null.
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            // An unset property reads as an empty string, which is treated as not set.
            return value == null || value.isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean isMaker(String name) {
        // Whole names only, ignoring case; either MANUFACTURER or BRAND may carry the name.
        return name.equalsIgnoreCase(Build.MANUFACTURER) || name.equalsIgnoreCase(Build.BRAND);
    }
}
