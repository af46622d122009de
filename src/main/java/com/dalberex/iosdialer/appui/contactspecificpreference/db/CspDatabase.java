/*
 * Defines the Room database that holds the preference table and hands out one lazily built
 * instance per process. getInstance uses double-checked locking on a volatile field and builds
 * with the application context. fallbackToDestructiveMigration makes Room drop and recreate the
 * table, losing stored rows, when the schema version changes with no migration.
 */
package com.dalberex.iosdialer.appui.contactspecificpreference.db;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class CspDatabase extends RoomDatabase {
    public abstract ContactSpecificPrefDao getPrefDao();

    private static volatile CspDatabase instance;

    private static CspDatabase buildDatabase(Context context) {
        return Room.databaseBuilder(context, CspDatabase.class, "contact-specific-theme.db")
                .fallbackToDestructiveMigration()
                .build();
    }

    public static CspDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (CspDatabase.class) {
                if (instance == null) {
                    instance = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}
