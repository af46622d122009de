/*
 * Persists two stream-volume integers, a recording volume and a user-preferred in-call volume, in
 * a private SharedPreferences file behind a lazily created singleton; getters return -1 until the
 * matching setter has run.
 */
package com.dralevo.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class NbbRecordingPref2 {
    private static volatile NbbRecordingPref2 instance;
    private final SharedPreferences prefs;
    private static final Object lock = new Object();

    private NbbRecordingPref2(Context context) {
        Context appCtx = context.getApplicationContext();
        prefs = appCtx.getSharedPreferences("nbb_recording_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's Context is used; double-checked locking with the volatile instance
     * builds one object.
     */
    public static NbbRecordingPref2 getInstance(Context context) {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new NbbRecordingPref2(context);
                }
            }
        }
        return instance;
    }

    public int getRecordingStreamVolume(){
        return prefs.getInt("recording_volume", -1);
    }

    public int getUserPreferredInCallStreamVolume(){
        return prefs.getInt("user_preferred_in_call_volume", -1);
    }

    /**
     * apply writes to disk asynchronously, but the getter sees the new value in memory right away.
     */
    public void setRecordingStreamVolume(int recordingStreamVolume) {
        prefs.edit().putInt("recording_volume", recordingStreamVolume).apply();
    }

    public void setUserPreferredInCallStreamVolume(int inCallVolume) {
        prefs.edit().putInt("user_preferred_in_call_volume", inCallVolume).apply();
    }
}
