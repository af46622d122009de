/*
 * Decides when to show rating prompts by keeping an install timestamp, last-shown timestamps for a
 * native dialog and a pop-up, and a never-ask-again flag in a private SharedPreferences file. A
 * singleton built on the first getInstance call serves all callers. The first call to either check
 * or to getInstallationOffsetFromDate records the install time. Each show check returns true only
 * when the day-of-month differs from its saved stamp, and re-stamps when it does;
 * setRatingDialogNeverShowAgain turns both checks off.
 */
package com.dralevo.util.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Calendar;
import java.util.Date;

public class NbbRatingPref2 {

    private static volatile NbbRatingPref2 instance;
    private final SharedPreferences prefs;
    private final String neverAskAgainKey = "never_ask_again";
    /**
     * Holds the package versionCode as text, left empty when the lookup fails.
     */
    private String versionName;
    private static final Object lock = new Object();

    private NbbRatingPref2(Context context) {
        Context appCtx = context.getApplicationContext();
        prefs = appCtx.getSharedPreferences("nbb_rating_prefs", Context.MODE_PRIVATE);
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        String versionCode = "";

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 1);
            versionCode = String.valueOf(packageInfo.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionName = versionCode;
    }

    public static NbbRatingPref2 getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NbbRatingPref2(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns whole days from fromDate to the saved install time, truncated toward zero, and saves
     * now as the install time if none is stored. Example: an install 36 hours after fromDate gives
     * 1, and a fromDate later than the install gives a negative count.
     */
    public int getInstallationOffsetFromDate(Date fromDate) {
        long installedSavedDate = prefs.getLong("installed_date", -1);
        long curDateInMill = new Date().getTime();
        if (installedSavedDate == -1) {
            installedSavedDate = curDateInMill;
            prefs.edit().putLong("installed_date", installedSavedDate).apply();
        }
        long diffInMillies = installedSavedDate - fromDate.getTime();
        return (int) (diffInMillies / (1000 * 60 * 60 * 24));
    }


    public boolean isNeededToShowNativeRatingDialog() {
        boolean neverAskRating = prefs.getBoolean(neverAskAgainKey, false);

        if (neverAskRating) {
            return false;
        }

        long installedSavedDate = prefs.getLong("installed_date", -1);
        long curDateInMill = new Date().getTime();

        if (installedSavedDate == -1) {
            installedSavedDate = curDateInMill;
            prefs.edit().putLong("installed_date", installedSavedDate).apply();
        }
        // Integer division: 47 hours since install gives 1 day and 23 hours gives 0, so the native
        // dialog waits at least 24 hours after install.
        long hours = (new Date().getTime() - installedSavedDate) / (1000 * 60 * 60);
        int currentDate = (int) (hours / 24);

        if (currentDate < 1)
            return false;

        // The first eligible call stamps now and returns true. Later calls compare only the
        // day-of-month, so a stamp from the same day number in an earlier month also blocks the
        // dialog.
        long nativeDialogLastClickedDate = prefs.getLong("native_last_time_date", -1);
        if (nativeDialogLastClickedDate == -1) {
            nativeDialogLastClickedDate = curDateInMill;
            prefs.edit().putLong("native_last_time_date", nativeDialogLastClickedDate).apply();
            return true;
        } else {
            // The current day is read before setTime reuses the same Calendar for the saved
            // timestamp.
            Calendar c = Calendar.getInstance();
            int currentDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            c.setTime(new Date(nativeDialogLastClickedDate));
            int savedDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            if (currentDayOfMonth != savedDayOfMonth) {
                nativeDialogLastClickedDate = curDateInMill;
                prefs.edit().putLong("native_last_time_date", nativeDialogLastClickedDate).apply();
                return true;
            } else {
                return false;
            }
        }


    }

    /**
     * Same once-per-day rule as the native check but without the one-day install wait; the very
     * first call returns true.
     */
    public boolean isNeededToShowPopUpRatingDialog() {
        boolean neverAskRating = prefs.getBoolean(neverAskAgainKey, false);
        if (neverAskRating) {
            return false;
        }
        long curDateInMill = new Date().getTime();
        long lastPopUpRatingSavedDate = prefs.getLong("popup_last_time_date", -1);
        if (lastPopUpRatingSavedDate == -1) {
            prefs.edit().putLong("popup_last_time_date", curDateInMill).apply();
            return true;
        } else {
            Calendar c = Calendar.getInstance();
            int currentDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            c.setTime(new Date(lastPopUpRatingSavedDate));
            int savedDayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            if (currentDayOfMonth != savedDayOfMonth) {
                prefs.edit().putLong("popup_last_time_date", curDateInMill).apply();
                return true;
            } else {
                return false;
            }
        }
    }

    public boolean getRatingDialogNeverShowAgain() {
        return prefs.getBoolean(neverAskAgainKey, false);
    }

    /**
     * Inverse of getRatingDialogNeverShowAgain.
     */
    public boolean isStillPossibleToShowPopUpRatingDialog() {
        return !prefs.getBoolean(neverAskAgainKey, false);
    }

    public void setRatingDialogNeverShowAgain() {
        prefs.edit().putBoolean(neverAskAgainKey, true).apply();
    }
}
