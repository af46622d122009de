package com.dalberex.iosdialer.pinyindb;

import androidx.lifecycle.LiveData;

import common.PinyinRecord;

import java.util.List;

/**
 * Both methods return every row of the pinyin lookup table.
 */
interface PinyinDao {
    // Note that we use LiveData so that when the data changes, the UI gets the latest.
    LiveData<List<PinyinRecord>> getAll();

    public List<PinyinRecord> loadAll();

}
