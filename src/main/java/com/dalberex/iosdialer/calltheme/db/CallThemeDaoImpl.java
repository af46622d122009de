/*
 * Implements the theme operations against CallThemeTable in the given database. insert and
 * deleteAll each run in their own transaction and reuse statements built once in the constructor.
 * getAll returns a LiveData whose callable maps every row to a CallTheme and runs again whenever
 * the invalidation tracker reports a change to the table, which writes through insert or deleteAll
 * cause.
 */
package com.dalberex.iosdialer.calltheme.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.dalberex.iosdialer.calltheme.CallTheme;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.room.util.CursorUtil;

public final class CallThemeDaoImpl implements CallThemeDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<CallTheme> insertionAdapter;

  private final SharedSQLiteStatement deleteAdapter;

  public CallThemeDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new EntityInsertionAdapter<CallTheme>(database) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a primaryKey of 0 into NULL so SQLite assigns the next autoincrement
        // key; a nonzero key instead replaces any row holding that key, because of OR REPLACE.
        return "INSERT OR REPLACE INTO `CallThemeTable` (`primary_key`,`id`,`p`,`m`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement statement, final CallTheme entity) {
        // Bind indexes follow the column list (primary_key, id, p, m), and a null string is bound
        // as SQL NULL, not as text.
        statement.bindLong(1, entity.primaryKey);
        if (entity.id == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.id);
        }
        if (entity.p == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.p);
        }
        if (entity.m == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.m);
        }
      }
    };
    this.deleteAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CallThemeTable";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<CallTheme> themes) {
    // The whole list is written in one transaction; if insert throws before
    // setTransactionSuccessful, endTransaction rolls back and no row from the list is kept.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertionAdapter.insert(themes);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData<List<CallTheme>> getAll() {
    final String _sql = "SELECT * FROM CallThemeTable";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name tells the invalidation tracker which changes rerun the query, for example a
    // save of new themes; false means the query itself runs outside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[] {"CallThemeTable"}, false, new Callable<List<CallTheme>>() {
      @Override
      public List<CallTheme> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are found by name, so the column order of SELECT * does not matter; a missing
          // column throws.
          final int _cursorIndexOfPrimaryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_key");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfPremium = CursorUtil.getColumnIndexOrThrow(_cursor, "p");
          final int _cursorIndexOfBgm = CursorUtil.getColumnIndexOrThrow(_cursor, "m");
          // An empty table gives an empty list, not null.
          final List<CallTheme> _result = new ArrayList<CallTheme>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final CallTheme _item = new CallTheme();
            _item.primaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
            if (_cursor.isNull(_cursorIndexOfId)) {
              _item.id = null;
            } else {
              _item.id = _cursor.getString(_cursorIndexOfId);
            }
            if (_cursor.isNull(_cursorIndexOfPremium)) {
              _item.p = null;
            } else {
              _item.p = _cursor.getString(_cursorIndexOfPremium);
            }
            if (_cursor.isNull(_cursorIndexOfBgm)) {
              _item.m = null;
            } else {
              _item.m = _cursor.getString(_cursorIndexOfBgm);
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
        // The pooled query object is returned only when this callable is finalized, so it stays
        // held for as long as the LiveData keeps the callable.
        _statement.release();
      }
    });
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction and released in finally, so it goes
    // back for reuse even when the delete fails.
    final SupportSQLiteStatement _stmt = deleteAdapter.acquire();
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteAdapter.release(_stmt);
    }
  }

  /**
   * No type converters are used, so this DAO reports an empty dependency list.
   */
  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
