/*
 * Keeps one repository per process, holding a single LiveData over all theme rows and replacing
 * the stored list off the main thread. saveThemes queues work on a single-thread executor, so
 * saves run one at a time in call order. Each save deletes every row and inserts the new list
 * inside one outer transaction, so observers see either the old list or the new one, never the
 * empty table in between.
 */
package com.dalberex.iosdialer.calltheme.db;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.dalberex.iosdialer.calltheme.CallTheme;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class CallThemeRepository {
    public static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    private final LiveData<List<CallTheme>> allThemes;

    private final Context context;
    private final CallThemeDatabase database;
    private static CallThemeRepository instance;

    private CallThemeRepository(Context context) {
        this.context = context.getApplicationContext();
        this.database = CallThemeDatabase.getInstance(context);
        // The query is built once, so every caller of getAllThemes shares the same LiveData.
        this.allThemes = database.callThemeDao().getAll();
    }

    public static CallThemeRepository getInstance(Context context) {
        synchronized (CallThemeRepository.class) {
            if (instance == null) {
                instance = new CallThemeRepository(context);
            }
            return instance;
        }
    }

    private void replaceAll(List<CallTheme> themes) {
        database.callThemeDao().deleteAll();
        database.callThemeDao().insert(themes);
    }

    private void replaceAllInTransaction(List<CallTheme> themes) {
        database.runInTransaction(() -> replaceAll(themes));
    }

    public LiveData<List<CallTheme>> getAllThemes() {
        return allThemes;
    }

    public void saveThemes(List<CallTheme> data) {
        EXECUTOR.execute(() -> replaceAllInTransaction(data));
    }
}
