/*
 * Reads and updates missed-call state in the system call log through the content resolver.
 * getNewMissedCount counts missed calls still flagged new, markMissedCallsRead cancels a
 * notification and clears those flags, and deleteCallLog removes a row. The first two check the
 * call permissions from SystemUtils before they query or update the provider.
 */
package com.dalberex.iosdialer.contactlog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import androidx.core.app.NotificationManagerCompat;

import com.dralevo.log.NbbLog;

import app.util2.SystemUtils;
import app.permission.PermissionUtils;

public class CallLogHelper {
    public static int getNewMissedCount(Context context) {
        // A return of -1 means the permissions are missing, so callers can tell that apart from a
        // real count of zero.
        if (!PermissionUtils.hasAllPermissions(context, SystemUtils.callPermissions)) {
            return -1;
        }

        String[] projection = {
                CallLog.Calls.NUMBER,
                CallLog.Calls.TYPE,
                CallLog.Calls.DURATION,
                CallLog.Calls.CACHED_NAME,
                ""
        };

        // Matches only rows whose type is missed and whose NEW flag is 1. markMissedCallsRead sets
        // NEW to 0, so after it runs this count drops to 0.
        String selection = CallLog.Calls.TYPE + "=" + CallLog.Calls.MISSED_TYPE + " AND " + CallLog.Calls.NEW + "=" + "1";


        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                projection,
                selection,
                null,
                null)) {
            int count = 0;
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    count = cursor.getCount();
                }
            }
            return count;
        }

    }

    public static void markMissedCallsRead(Context context) {
        try {
            // The notification is cancelled even when the permission check below fails, so it can
            // disappear while the log rows stay unchanged.
            NotificationManagerCompat.from(context).cancel(421);
            if (PermissionUtils.hasAllPermissions(context, SystemUtils.callPermissions)) {
                ContentValues values = new ContentValues();
                values.put(CallLog.Calls.NEW, 0);
                values.put(CallLog.Calls.IS_READ, 1);
                Uri calls = CallLog.Calls.CONTENT_URI;
                // Uses the same missed-and-new condition as getNewMissedCount, setting NEW to 0
                // and IS_READ to 1. The result is the number of rows changed.
                int count = context.getContentResolver().update(calls, values, "new = 1 AND type = " + CallLog.Calls.MISSED_TYPE, null);
                NbbLog.i("Mark Missed calls read: " + count);
            }
        } catch (IllegalArgumentException exception) {
            NbbLog.i("Error updating call log", exception.toString());
        }
    }

    /**
     * Unlike the two methods above, this checks no permission and catches nothing, so provider
     * exceptions reach the caller.
     */
    public static void deleteCallLog(Context context, long id) {
        context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, String.format("", "", id), null);
    }
}
