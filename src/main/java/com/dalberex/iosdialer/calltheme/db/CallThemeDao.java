/*
 * Declares the theme table operations: bulk insert, an observable read of all rows, and delete
 * all.
 */
package com.dalberex.iosdialer.calltheme.db;

import androidx.lifecycle.LiveData;

import com.dalberex.iosdialer.calltheme.CallTheme;

import java.util.List;

interface CallThemeDao {
    void insert(List<CallTheme> themes);

    LiveData<List<CallTheme>> getAll();

    void deleteAll();
}
