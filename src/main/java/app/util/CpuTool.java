/*
 * Reads CPU limits: the core count comes from the runtime, and each core's maximum clock comes
 * from the kernel's sysfs cpufreq files, reduced to that of the fastest core.
 */
package app.util;

import java.io.RandomAccessFile;

public class CpuTool {

    /**
     * The sysfs value is in kHz, so dividing by 1000 gives MHz; an unreadable or offline core
     * yields 0.
     */
    private static long readCoreMaxFreq(int coreIndex) {
        String filePath = "/sys/devices/system/cpu/cpu" + coreIndex + "/cpufreq/cpuinfo_max_freq";
        try {
            RandomAccessFile reader = new RandomAccessFile(filePath, "r");
            String content = reader.readLine();
            long value = Long.parseLong(content) / 1000;
            reader.close();
            return value;
        } catch (Exception e) {
            Logger.logError(logTag, e);
        }
        return 0;
    }

    public static long getMaxCpuFreq() {
        if (cachedMaxFreq > 0) return cachedMaxFreq;
        // The value -1 means nothing has been read yet, so the first core always sets the maximum;
        // with zero cores, -1 is returned.
        long maxFreq = -1;
        int coreCount = getCoreCount();
        for (int i = 0; i < coreCount; i++) {
            long freq = readCoreMaxFreq(i);
            if (maxFreq < 0 || freq > maxFreq) {
                maxFreq = freq;
            }
        }
        return maxFreq;
    }

    public static int getCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    private static int cachedMaxFreq = 0;
    private final static String logTag = "bz_BZCPUTool";
}
