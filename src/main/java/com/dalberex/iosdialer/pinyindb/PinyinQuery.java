/*
 * Shared holder that gives the UI two ways to read the pinyin table from one PinyinDatabase2.
 * entries is a LiveData set up once in the constructor that refreshes when the table changes.
 * getEntries runs a fresh blocking query on each call. Only the first getInstance call's database
 * is used; later calls return that same instance whatever database they pass.
 */
package com.dalberex.iosdialer.pinyindb;

import androidx.lifecycle.LiveData;

import common.AppExecutors;
import common.PinyinRecord;

import java.util.List;
import java.util.concurrent.Executor;

public class PinyinQuery {
    private static volatile PinyinQuery instance;

    public static final AppExecutors appExecutors = new AppExecutors();

    private final Executor executor;
    private final PinyinDatabase2 database;
    public LiveData<List<PinyinRecord>> entries;

    private PinyinQuery(Executor executor, PinyinDatabase2 database) {
        this.executor = executor;
        this.database = database;

        // Building the LiveData does not query yet; the query runs once the LiveData is observed.
        entries = database.getPinyinDao().getAll();
    }

    public static PinyinQuery getInstance(PinyinDatabase2 database) {
        if (instance == null) {
            synchronized (PinyinQuery.class) {
                if (instance == null) {
                    instance = new PinyinQuery(appExecutors.executor, database);
                }
            }
        }

        return instance;
    }

    public List<PinyinRecord> getEntries() {
        // Each call opens a new cursor and returns a new list; unlike entries, it is not updated
        // when the table changes later.
        return database.getPinyinDao().loadAll();
    }
}
