/*
 * Turns NbbRingtone entries into rows of the ringtones table and back. Construction starts a
 * background read that fills the LiveData. replaceAsync builds the rows on the caller's thread,
 * then writes and rereads them on a new thread. Values arrive through postValue, so observers get
 * them on the main thread, and quick successive posts may deliver only the last.
 */
package com.dalberex.iosdialer.nbbringtone.db;

import android.content.ContentValues;
import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.dalberex.iosdialer.nbbringtone.NbbRingtone;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored ringtone index. getRingtones() gets the stored list once it is read, and again after
 * every replaceAsync; each emission is a new list of its own.
 */
public class NbbRingtoneRepository2 {
    private static NbbRingtoneRepository2 instance;

    private final NbbRingtoneDatabase database;
    private final MutableLiveData<List<NbbRingtone>> ringtones = new MutableLiveData<>();

    private NbbRingtoneRepository2(Context context) {
        database = NbbRingtoneDatabase.getInstance(context);
        // getRingtones() holds no value until this first read ends.
        new Thread(this::publish).start();
    }

    public static synchronized NbbRingtoneRepository2 getInstance(Context context) {
        if (instance == null) instance = new NbbRingtoneRepository2(context);
        return instance;
    }

    public LiveData<List<NbbRingtone>> getRingtones() {
        return ringtones;
    }

    public void replaceAsync(List<NbbRingtone> list) {
        // The rows are built before the thread starts, so later changes to the caller's list do
        // not reach the database.
        List<ContentValues> rows = new ArrayList<>();
        for (NbbRingtone ringtone : list) {
            ContentValues row = new ContentValues();
            row.put("id", ringtone.id);
            row.put("title", ringtone.title);
            // Only the packed flags are stored; premium, category and duration are decoded from
            // them again on reading.
            row.put("flags", ringtone.flags);
            rows.add(row);
        }
        new Thread(() -> {
            database.replaceAll(NbbRingtoneDatabase.TABLE_RINGTONES, rows);
            // Reading back from the database makes each emission match what is stored, not the
            // list passed in.
            publish();
        }).start();
    }

    private void publish() {
        List<NbbRingtone> list = new ArrayList<>();
        for (String[] row : database.readAll(NbbRingtoneDatabase.TABLE_RINGTONES, "id", "title", "flags")) {
            // The flags come back as text. For example "3892" parses to 3892, which decodes to
            // premium false, category "q" and 30 seconds.
            list.add(new NbbRingtone(row[0], row[1], Integer.parseInt(row[2])));
        }
        // postValue is used because this runs off the main thread, where setValue would throw.
        ringtones.postValue(list);
    }
}
