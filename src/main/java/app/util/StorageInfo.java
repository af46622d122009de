/*
 * Reports the space free to the app on the internal data partition, in decimal megabytes.
 */
package app.util;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;

public class StorageInfo {

    public static float getFreeStorageMb() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
        // Block size times available blocks gives bytes; a megabyte here is 1,000,000 bytes, not
        // 1,048,576.
        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        float megaAvailable = bytesAvailable * 1.0f / (1000 * 1000);
        return megaAvailable;
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

}
