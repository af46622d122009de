package com.dalberex.iosdialer.appui.contactspecificpreference.db;

import android.content.Context;

import g3.i0_2;
import g3.j0_2;

public abstract class CspDatabase extends j0_2 {
    public abstract ContactSpecificPrefDao getPrefDao();

    private static volatile CspDatabase instance;

    /**
     * Database file name; changing it starts with an empty table and abandons existing rows.
     */
    private static CspDatabase buildDatabase(Context context) {
        return i0_2.a(context, CspDatabase.class, "contact-specific-theme.db")
                .e()
                .d();
    }

    /**
     * Double-checked locking relies on the volatile field so other threads see a fully built
     * instance.
     */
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
