/*
 * Provides one process-wide database file, built on first request with double-checked locking on
 * the volatile INSTANCE, and exposes the theme DAO.
 */
package com.dalberex.iosdialer.calltheme.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class CallThemeDatabase extends RoomDatabase {
    public static String DATABASE_NAME =  "themes_index.db";

    private static volatile CallThemeDatabase INSTANCE;

    private static CallThemeDatabase buildDatabase(final Context context) {
        // With no migrations registered, a version change drops and recreates the tables, so
        // stored theme rows are lost.
        return Room.databaseBuilder(context, CallThemeDatabase.class, DATABASE_NAME).fallbackToDestructiveMigration().build();
    }

    public static CallThemeDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (CallThemeDatabase.class) {
                if (INSTANCE == null) {
                    // The application context keeps the singleton from holding on to an Activity.
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public abstract CallThemeDao callThemeDao();
}
