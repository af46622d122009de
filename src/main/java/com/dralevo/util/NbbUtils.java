/*
 * Helpers for running work on the main thread and tying it to a lifecycle, plus small checks on
 * activities, the device, permissions and strings. runWhenActive builds on runOnUiThread, so the
 * lifecycle state is read and the observer added on the main thread. The one main-thread Handler
 * is the only state, and all posted actions share it.
 */
package com.dralevo.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

/**
 * Small helpers shared by the app: the main thread, lifecycles, permissions and text clean-up.
 */
public class NbbUtils {
    /**
     * Made when the class loads and bound to the main looper, so posted actions run on the main
     * thread in the order posted.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** First names that recordings of unknown callers are named after. */
    public static final String[] popFirstNameArray = {"James", "Mary", "John", "Linda", "Robert",
            "Anna", "Michael", "Emma", "David", "Sophia", "Daniel", "Olivia", "Thomas", "Mia"};

    /**
     * A null activity counts as finishing, so callers can skip UI work with this one check.
     */
    public static boolean nbbIsFinishing(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static void runOnUiThread(Runnable action) {
        runOnUiThread(action, 0L);
    }

    /**
     * With no delay and on the main thread the action runs at once, before this returns; otherwise
     * it is posted. A negative delay is clamped, so -5 posts with 0.
     */
    public static void runOnUiThread(Runnable action, long delayMillis) {
        if (delayMillis <= 0 && Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            mainHandler.postDelayed(action, Math.max(0L, delayMillis));
        }
    }

    /**
     * Runs the action now if the owner is started, else once it next starts; never after it is
     * destroyed.
     */
    public static void runWhenActive(LifecycleOwner owner, Runnable action) {
        // Posting first keeps the lifecycle read and addObserver on the main thread, whichever
        // thread called.
        runOnUiThread(() -> {
            Lifecycle lifecycle = owner.getLifecycle();
            if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                action.run();
            } else if (lifecycle.getCurrentState() != Lifecycle.State.DESTROYED) {
                // An owner that is created but not started waits here; if it is destroyed before
                // it starts, onStart never comes and the action does not run.
                lifecycle.addObserver(new DefaultLifecycleObserver() {
                    @Override
                    public void onStart(@NonNull LifecycleOwner source) {
                        // Removing itself first means later starts of the same owner do not run
                        // the action again.
                        lifecycle.removeObserver(this);
                        action.run();
                    }
                });
            }
        });
    }

    public static boolean isRunningOnArmChip() {
        // The first supported ABI is the preferred one; os.arch is the fallback for an empty
        // array. For example "arm64-v8a" matches "arm", while "x86_64" does not.
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : System.getProperty("os.arch", "");
        return abi.startsWith("arm") || abi.startsWith("aarch64");
    }

    public static String removeNonDigit(String text) {
        return text == null ? "" : text.replaceAll("[^0-9]", "");
    }

    public static String filterOutInvalidCharInFileName(String name) {
        // Strips backslash, slash, colon, star, question mark, double quote, angle brackets, bar
        // and control characters, so "a/b:c?" becomes "abc".
        return name == null ? "" : name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "");
    }

    public static boolean isFlashAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * An empty array gives true.
     */
    public static boolean checkAllPermissionGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
