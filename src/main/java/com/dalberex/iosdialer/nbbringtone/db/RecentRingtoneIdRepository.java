/*
 * Keeps the recent_ringtones table the same way as the index repository, but with only the id
 * column, wrapped in RecentEntry. The first read starts at construction, and each replaceAsync
 * rewrites and rereads on a new thread, posting a fresh list through postValue.
 */
package com.dalberex.iosdialer.nbbringtone.db;

import android.content.ContentValues;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import ringtonedata.RecentEntry;

/**
 * The stored ids of the ringtones set lately, oldest first. getIds() gets the stored list once it
 * is read, and again after every replaceAsync.
 */
public class RecentRingtoneIdRepository {
    private static RecentRingtoneIdRepository instance;

    private final NbbRingtoneDatabase database;
    private final MutableLiveData<List<RecentEntry>> ids = new MutableLiveData<>();

    private RecentRingtoneIdRepository(Context context) {
        database = NbbRingtoneDatabase.getInstance(context);
        // getIds() holds no value until this first read finishes.
        new Thread(this::publish).start();
    }

    public static synchronized RecentRingtoneIdRepository getInstance(Context context) {
        if (instance == null) instance = new RecentRingtoneIdRepository(context);
        return instance;
    }

    public LiveData<List<RecentEntry>> getIds() {
        return ids;
    }

    public void replaceAsync(List<RecentEntry> list) {
        // Rows are built on the caller's thread, so later edits to the list are not written.
        List<ContentValues> rows = new ArrayList<>();
        for (RecentEntry entry : list) {
            ContentValues row = new ContentValues();
            // List order becomes the position order of the stored rows.
            row.put("id", entry.id);
            rows.add(row);
        }
        new Thread(() -> {
            database.replaceAll(NbbRingtoneDatabase.TABLE_RECENT, rows);
            // The list posted after the write is read back from the database, not copied from the
            // argument.
            publish();
        }).start();
    }

    private void publish() {
        List<RecentEntry> list = new ArrayList<>();
        for (String[] row : database.readAll(NbbRingtoneDatabase.TABLE_RECENT, "id")) {
            // Each stored id becomes one RecentEntry, in position order.
            list.add(new RecentEntry(row[0]));
        }
        // postValue because publish runs on a background thread.
        ids.postValue(list);
    }
}
