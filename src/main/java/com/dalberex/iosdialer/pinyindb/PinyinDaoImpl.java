/*
 * Data access for the UnicodePinyinTable rows, built on Room's runtime helpers. Both read methods
 * run the same SELECT and map each cursor row to a PinyinRecord by looking up the column indexes
 * by name. loadAll runs the query once on the calling thread. getAll wraps the query in LiveData
 * that reruns it whenever the invalidation tracker reports the table changed. The insert and
 * delete statements are prepared against the same RoomDatabase passed to the constructor.
 */
package com.dalberex.iosdialer.pinyindb;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import common.PinyinRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;

public final class PinyinDaoImpl implements PinyinDao {
    private final RoomDatabase database;

    private final EntityInsertionAdapter<PinyinRecord> insertionAdapter;

    private final SharedSQLiteStatement deletionAdapter;

    public PinyinDaoImpl(RoomDatabase database) {
        this.database = database;
        // INSERT OR REPLACE means a record whose primaryKey matches an existing row overwrites
        // that row instead of failing.
        this.insertionAdapter = new EntityInsertionAdapter<PinyinRecord>(database) {

            @Override
            public String createQuery() {
                // nullif(?, 0) turns a primaryKey of 0 into NULL, so SQLite assigns the next
                // autoincrement key; e.g. primaryKey 0 inserts a new row, while primaryKey 7
                // replaces row 7.
                return "INSERT OR REPLACE INTO `UnicodePinyinTable` (`primaryKey`,`unicode`,`pinyin`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, PinyinRecord _entity) {
                statement.bindLong(1, _entity.primaryKey);
                statement.bindLong(2, _entity.unicode);
                // A null pinyin is bound as SQL NULL; other values are bound as text.
                if (_entity.pinyin == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, _entity.pinyin);
                }
            }
        };
        this.deletionAdapter = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM UnicodePinyinTable";
            }
        };
    }

    @Override
    public List<PinyinRecord> loadAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UnicodePinyinTable", 0);
        // Room rejects this blocking call when it is made from inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);

        try {
            final int _cursorIndexOfPrimaryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryKey");
            final int _cursorIndexOfUnicode = CursorUtil.getColumnIndexOrThrow(_cursor, "unicode");
            final int _cursorIndexOfPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin");
            // getCount only sizes the list up front; an empty table yields an empty list, not
            // null.
            final List<PinyinRecord> _result = new ArrayList<PinyinRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PinyinRecord _item;
                _item = new PinyinRecord();
                _item.primaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
                _item.unicode = _cursor.getInt(_cursorIndexOfUnicode);
                // Nullness is checked before getString so that a NULL column maps to a null field.
                if (_cursor.isNull(_cursorIndexOfPinyin)) {
                    _item.pinyin = null;
                } else {
                    _item.pinyin = _cursor.getString(_cursorIndexOfPinyin);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<PinyinRecord>> getAll() {
        // The statement is acquired once and reused by every rerun of the callable below, so it
        // cannot be released inside call.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM UnicodePinyinTable", 0);
        // The table name array tells the invalidation tracker which table to watch; a write to
        // UnicodePinyinTable makes an active observer rerun call() and receive a fresh list.
        return database.getInvalidationTracker().createLiveData(new String[]{"UnicodePinyinTable"}, false, new Callable<List<PinyinRecord>>() {
            @Override
            public List<PinyinRecord> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfPrimaryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryKey");
                    final int _cursorIndexOfUnicode = CursorUtil.getColumnIndexOrThrow(_cursor, "unicode");
                    final int _cursorIndexOfPinyin = CursorUtil.getColumnIndexOrThrow(_cursor, "pinyin");
                    final List<PinyinRecord> _result = new ArrayList<PinyinRecord>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final PinyinRecord _item;
                        _item = new PinyinRecord();
                        _item.primaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
                        _item.unicode = _cursor.getInt(_cursorIndexOfUnicode);
                        if (_cursor.isNull(_cursorIndexOfPinyin)) {
                            _item.pinyin = null;
                        } else {
                            _item.pinyin = _cursor.getString(_cursorIndexOfPinyin);
                        }
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here; the shared statement stays alive for later
                    // reruns.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The statement is released when the callable itself is garbage collected, that
                // is, once the LiveData no longer needs it.
                _statement.release();
            }
        });
    }

    /**
     * The DAO needs no type converters; PinyinDatabase2_Impl reports this empty list for
     * PinyinDao.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
