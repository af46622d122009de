/*
 * Formats one fixed date relative to the moment toString is called: clock time for today, a
 * relative phrase for one day away, the weekday name within a week, and dd/MM/yy beyond that. The
 * date is stored in a Calendar at construction, and each toString call reads the current time
 * anew.
 */
package app.util2;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RelativeDateFormatter {
    private final Calendar calendar = Calendar.getInstance(Locale.getDefault());

    public RelativeDateFormatter(Date date) {
        calendar.setTimeInMillis(date.getTime());
    }

    private String formatRelative(Calendar now) {
        // DAY_IN_MILLIS as the minimum resolution makes the span come out in whole days rather
        // than hours.
        return DateUtils.getRelativeTimeSpanString(
                calendar.getTimeInMillis(),
                now.getTimeInMillis(),
                DateUtils.DAY_IN_MILLIS,
                DateUtils.FORMAT_SHOW_WEEKDAY).toString();
    }

    private String formatDate() {
        // No locale is passed, so each pattern is formatted in the default locale.
        return new SimpleDateFormat("dd/MM/yy")
                .format(calendar.getTimeInMillis());
    }

    private String formatWeekday() {
        return new SimpleDateFormat("EEEE")
                .format(calendar.getTimeInMillis());
    }

    private String formatTime() {
        return new SimpleDateFormat("h:mm aa")
                .format(calendar.getTimeInMillis());
    }

    @Override
    public String toString() {
        Calendar now = Calendar.getInstance(Locale.getDefault());
        int dayOfYear = now.get(Calendar.DAY_OF_YEAR);

        // Only the day-of-year fields are subtracted and the sign is dropped, so past and future
        // are treated alike; day 100 against today's day 103 gives -3, which selects the weekday
        // name.
        int diff = calendar.get(Calendar.DAY_OF_YEAR) - dayOfYear;
        if (Math.abs(diff) == 0) {
            return formatTime();
        } else if (Math.abs(diff) == 1) {
            return formatRelative(now);
        } else if (Math.abs(diff) <= 7) {
            return formatWeekday();
        }

        return formatDate();
    }
}
