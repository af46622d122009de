/*
 * Stores per-key purchase flags as booleans in a private SharedPreferences file, reached through a
 * lazily created process-wide singleton.
 */
package com.dralevo.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class NbbBillingPref2 {
    private static volatile NbbBillingPref2 instance;
    private final SharedPreferences prefs;
    private static final Object lock = new Object();

    private NbbBillingPref2(Context context) {
        Context appCtx = context.getApplicationContext();
        prefs = appCtx.getSharedPreferences("nbb_billing_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Double-checked locking on lock with the volatile field builds one instance; only the first
     * call's Context is used, later arguments are ignored.
     */
    public static NbbBillingPref2 getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NbbBillingPref2(context);
                }
            }
        }
        return instance;
    }

    /**
     * Returns false for any key never set.
     */
    public boolean getIsPurchased(String key){
        return prefs.getBoolean(key, false);
    }

    public void setPurchased(String key, boolean purchased) {
        prefs.edit().putBoolean(key, purchased).apply();
    }

}
