/*
 * Builds paths for new audio and video recordings. getMediaDir picks the app's external files
 * directory for the given type when storage is mounted, or internal files otherwise, and creates
 * it if needed. generateTimestampName supplies a time-based name that stays distinct within a
 * millisecond.
 */
package app.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MediaFiles {

    public static File getMediaDir(Context context, String directoryType) {
        File dir = null;
        String rootStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(rootStorageState)) {
            // getExternalFilesDir can return null even when storage reports as mounted, hence the
            // fallback.
            dir = context.getExternalFilesDir(directoryType);
            if (dir == null) {
                dir = context.getFilesDir();
            }
        } else {
            dir = context.getFilesDir();
        }
        if (!dir.exists()) {
            boolean res = dir.mkdirs();
            Logger.logObjectDebug(FileUtil.class, "getFileDir mkdirs=" + res);
        }
        return dir;
    }

    private static long lastTimestamp = 0;
    private static long counter = 0;

    // Names created within the same millisecond get a running counter suffix.
    public synchronized static String generateTimestampName() {
        long currentTime = System.currentTimeMillis();
        String timestampPart2;
        // Synchronized, so lastTimestamp and counter are read and updated together. The first name
        // in a millisecond has no suffix. Later names in the same millisecond append the counter
        // with at least two digits, such as "01".
        if (lastTimestamp != currentTime) {
            lastTimestamp = currentTime;
            timestampPart2 = "";
        } else {
            counter++;
            timestampPart2 = String.format(Locale.ENGLISH, "%02d", counter);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmm_ssSSS", Locale.ENGLISH);
        Date date = new Date(currentTime);
        String formattedTimestamp = sdf.format(date) + timestampPart2;
        return formattedTimestamp;
    }

    public static String newAudioFilePath(Context context) {
        return getMediaDir(context, Environment.DIRECTORY_MUSIC).getAbsolutePath()
                + "/audio_" + generateTimestampName() + ".m4a";
    }

    public static String newVideoFilePath(Context context) {
        return getMediaDir(context, Environment.DIRECTORY_MOVIES).getAbsolutePath()
                + "/VID_" + generateTimestampName() + ".mp4";
    }

}
