package com.dalberex.iosdialer.calltheme.db;

import android.content.Context;

import g3.i0_2;
import g3.j0_2;

public abstract class CallThemeDatabase extends j0_2 {
    public static String DATABASE_NAME =  "themes_index.db";

    private static volatile CallThemeDatabase INSTANCE;

    /**
     * The name of the generated subclass is derived from this class, so renaming either breaks the
     * build of the instance.
     */
    private static CallThemeDatabase buildDatabase(final Context context) {
        return i0_2.a(context, CallThemeDatabase.class, DATABASE_NAME).e().d();
    }

    /**
     * Double-checked locking; the volatile field makes the built instance visible to other
     * threads. The application context is kept so no activity is held.
     */
    public static CallThemeDatabase getInstance(final Context context) {
        if (INSTANCE == null) {
            synchronized (CallThemeDatabase.class) {
                if (INSTANCE == null) {
                    INSTANCE = buildDatabase(context.getApplicationContext());
                }
            }
        }
        return INSTANCE;
    }

    public abstract CallThemeDao callThemeDao();
}
