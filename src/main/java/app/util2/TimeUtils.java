/*
 * Returns the current time, and a relative phrase for a date measured against it.
 */
package app.util2;

import android.text.format.DateUtils;

import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    public static String relativeTimeText(@Nullable Date date) {
        var now = TimeUtils.now();
        return DateUtils.getRelativeTimeSpanString(
                (date == null) ? TimeUtils.now().getTime() : date.getTime(),
                now.getTime(),
                16L).toString();
    }

    public static Date now() {
        return Calendar.getInstance().getTime();
    }
}
