/*
 * Stand-in for BZMedia, the Java facade of the native media SDK behind com.selbetix.bzmedia, which
 * is not part of this repository and is not rebuilt here. It holds only the members the app calls.
 */
package com.selbetix.bzmedia;

import android.content.Context;

public class BZMedia {
    private static Context appContext;

    /** Keeps the application context for the calls that follow; the stand-in has no native side to start. */
    public static int init(Context context, boolean debug) {
        appContext = context.getApplicationContext();
        return 0;
    }
}
