/*
 * Lazily created singleton over the shared app preferences file, tracking ringtone downloads per
 * calendar day and per-ringtone lock state under the "nbb_ringtone_" prefix.
 * incrementDailyDownloadCount and canDownloadToday build the same date-stamped key, so a count
 * written by one is what the other reads.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RingtonePrefs {

    /**
     * Two-digit year, month and day in US locale make one key per local calendar day, keeping the
     * digits ASCII whatever the device language.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yy_MM_dd", Locale.US);
    private static RingtonePrefs instance;
    private final SharedPreferences prefs;
    private final String prefix = "nbb_ringtone_";
    private static final Object lock = new Object();

    private RingtonePrefs(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static RingtonePrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new RingtonePrefs(context);
                }
            }
        }
        return instance;
    }

    public void incrementDailyDownloadCount() {
        Date dd = new Date();
        String formattedDate = dateFormat.format(dd);
        // A new day produces a new key that reads as 0, so counting restarts daily; keys from past
        // days stay in the file.
        int c = prefs.getInt(prefix + "ringtone_daily_download_count_" + formattedDate, 0);
        c += 1;
        prefs.edit().putInt(prefix + "ringtone_daily_download_count_" + formattedDate, c).apply();
    }

    public boolean canDownloadToday() {
        Date dd = new Date();
        String formattedDate = dateFormat.format(dd);
        int c = prefs.getInt(prefix + "ringtone_daily_download_count_" + formattedDate, 0);
        // Counts 0 to 9 allow a download; after the tenth increment on the same day this returns
        // false.
        return c < 10;
    }

    public boolean isRingtoneLocked(String fileName) {
        // A ringtone reads as locked until setRingtoneLocked stores false for that file name.
        return prefs.getBoolean(prefix + "ringtone_locked_" + fileName, true);
    }

    public void setRingtoneLocked(String fileName, boolean locked) {
        prefs.edit().putBoolean(prefix + "ringtone_locked_" + fileName, locked).apply();
    }

}
