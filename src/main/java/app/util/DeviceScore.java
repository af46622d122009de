/*
 * Rates device performance so callers can trade quality for speed. getDeviceScore combines the
 * core count, the max CPU frequency from CpuTool and the total RAM. isLowEnd and isMidRange turn
 * that score into tiers, and getScreenSize supplies display pixels to callers such as BitmapUtil.
 */
package app.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Size;
import android.view.WindowManager;

import java.util.HashMap;

public class DeviceScore {

    // Weighted score from core count, max CPU frequency (in 100 MHz units) and total memory (in GB).
    public static int getDeviceScore(Context context) {
        try {
            int deviceCoreNum = CpuTool.getCoreCount();
            if (deviceCoreNum <= 0) return -1;
            int deviceCpuFreq = (int) (CpuTool.getMaxCpuFreq() / 100);
            if (deviceCpuFreq <= 0) return -1;
            int deviceTotalMemory = (int) getTotalMemoryMb(context);
            if (deviceTotalMemory <= 0) return -1;
            // Frequency and memory are squared, so they dominate the score; for example 8 cores,
            // 2400 MHz (24) and 8192 MB (8 GB) give (1600 + 5760 + 6400) / 400 = 34. Memory under
            // 1 GB adds 0 because of integer division.
            int score = (deviceCoreNum * 200
                    + deviceCpuFreq * deviceCpuFreq * 10
                    + (deviceTotalMemory / 1024) * (deviceTotalMemory / 1024) * 100) / 400;
            Logger.logInfo(logTag, "getDeviceScore coreNum:" + deviceCoreNum
                    + " cpuFreq:" + deviceCpuFreq
                    + " totalMemory:" + deviceTotalMemory
                    + " score:" + score);
            return score;
        } catch (Throwable e) {
            Logger.logError(logTag, e);
        }
        return -1;
    }

    public static Size getScreenSize(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        return new Size(metrics.widthPixels, metrics.heightPixels);
    }

    public static long getTotalMemoryMb(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(mi);
        return mi.totalMem / 1048576L;
    }

    private static final HashMap<String, String> cache = new HashMap<String, String>();
    private final static String logTag = "f";

    /**
     * Mid-range is a score of 21 to 28; each call recomputes the score, reading sysfs and memory
     * info again.
     */
    public static boolean isMidRange(Context context) {
        return getDeviceScore(context) > 20 && getDeviceScore(context) < 29;
    }

    /**
     * A failed score of -1 also counts as low end.
     */
    public static boolean isLowEnd(Context context) {
        return getDeviceScore(context) <= 20;
    }
}
