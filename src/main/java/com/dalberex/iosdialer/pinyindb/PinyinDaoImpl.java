package com.dalberex.iosdialer.pinyindb;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import g3.h_2;
import g3.j0_2;
import g3.m0_2;
import g3.s0_2;

import common.PinyinRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import k3.m_2;

public final class PinyinDaoImpl implements PinyinDao {
    private final j0_2 database;

    private final h_2<PinyinRecord> insertionAdapter;

    private final s0_2 deletionAdapter;

    public PinyinDaoImpl(j0_2 database) {
        this.database = database;
        this.insertionAdapter = new h_2<PinyinRecord>(database) {

            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `UnicodePinyinTable` (`primaryKey`,`unicode`,`pinyin`) VALUES (nullif(?, 0),?,?)";
            }

            @Override
            public void bind(m_2 statement, PinyinRecord _entity) {
                statement.D(1, _entity.primaryKey);
                statement.D(2, _entity.unicode);
                if (_entity.pinyin == null) {
                    statement.X(3);
                } else {
                    statement.m(3, _entity.pinyin);
                }
            }
        };
        this.deletionAdapter = new s0_2(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM UnicodePinyinTable";
            }
        };
    }

    @Override
    public List<PinyinRecord> loadAll() {
        final m0_2 _statement = m0_2.c("SELECT * FROM UnicodePinyinTable", 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = i3.b_2.b(this.database, _statement, false, null);

        try {
            final int _cursorIndexOfPrimaryKey = i3.a_2.e(_cursor, "primaryKey");
            final int _cursorIndexOfUnicode = i3.a_2.e(_cursor, "unicode");
            final int _cursorIndexOfPinyin = i3.a_2.e(_cursor, "pinyin");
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
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<PinyinRecord>> getAll() {
        final m0_2 _statement = m0_2.c("SELECT * FROM UnicodePinyinTable", 0);
        return database.getInvalidationTracker().d(new String[]{"UnicodePinyinTable"}, false, new Callable<List<PinyinRecord>>() {
            @Override
            public List<PinyinRecord> call() {
                final Cursor _cursor = i3.b_2.b(database, _statement, false, null);
                try {
                    final int _cursorIndexOfPrimaryKey = i3.a_2.e(_cursor, "primaryKey");
                    final int _cursorIndexOfUnicode = i3.a_2.e(_cursor, "unicode");
                    final int _cursorIndexOfPinyin = i3.a_2.e(_cursor, "pinyin");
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
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
