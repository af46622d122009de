package com.sytedor.asyn;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a task on a background thread and hands its result to a callback on the main thread. */
public class Asyn<T> {
    /**
     * Makes a new thread whenever no idle one is free, so tasks never wait on each other.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface OnResult<T> {
        void onResult(T result);
    }

    private final Callable<T> task;
    private OnResult<T> onResult;

    private Asyn(Callable<T> task) {
        this.task = task;
    }

    public static <T> Asyn<T> call(Callable<T> task) {
        return new Asyn<>(task);
    }

    public Asyn<T> onResult(OnResult<T> onResult) {
        this.onResult = onResult;
        return this;
    }

    /** A task that throws or returns null gives no result. */
    public void execute() {
        executor.execute(() -> {
            T result;
            try {
                result = task.call();
            } catch (Exception e) {
                // The exception is dropped and no callback follows.
                return;
            }
            // onResult is read on the worker thread at this point, so set it before execute().
            if (result != null && onResult != null) mainHandler.post(() -> onResult.onResult(result));
        });
    }
}
