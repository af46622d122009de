package com.dalberex.iosdialer.calltheme.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import com.dalberex.iosdialer.calltheme.CallTheme;

import g3.h_2;
import g3.j0_2;
import g3.m0_2;
import g3.s0_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import k3.m_2;

public final class CallThemeDaoImpl implements CallThemeDao {
  private final j0_2 database;

  private final h_2<CallTheme> insertionAdapter;

  private final s0_2 deleteAdapter;

  public CallThemeDaoImpl(final j0_2 database) {
    this.database = database;
    this.insertionAdapter = new h_2<CallTheme>(database) {
      @Override
      public String createQuery() {
        // nullif turns a primaryKey of 0 into NULL, so new themes get a generated key; a nonzero
        // key replaces the row that has it.
        return "INSERT OR REPLACE INTO `CallThemeTable` (`primary_key`,`id`,`p`,`m`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(final m_2 statement, final CallTheme entity) {
        // Null strings are bound as SQL NULL, not as the text "null".
        statement.D(1, entity.primaryKey);
        if (entity.id == null) {
          statement.X(2);
        } else {
          statement.m(2, entity.id);
        }
        if (entity.p == null) {
          statement.X(3);
        } else {
          statement.m(3, entity.p);
        }
        if (entity.m == null) {
          statement.X(4);
        } else {
          statement.m(4, entity.m);
        }
      }
    };
    this.deleteAdapter = new s0_2(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM CallThemeTable";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<CallTheme> themes) {
    // All items of the list go in one transaction: either every row is stored or none.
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
    final m0_2 _statement = m0_2.c(_sql, 0);
    // The query reruns whenever CallThemeTable changes; false means no enclosing transaction is
    // opened for the read.
    return database.getInvalidationTracker().d(new String[] {"CallThemeTable"}, false, new Callable<List<CallTheme>>() {
      @Override
      public List<CallTheme> call() {
        final Cursor _cursor = i3.b_2.b(database, _statement, false, null);
        try {
          final int _cursorIndexOfPrimaryKey = i3.a_2.e(_cursor, "primary_key");
          final int _cursorIndexOfId = i3.a_2.e(_cursor, "id");
          final int _cursorIndexOfPremium = i3.a_2.e(_cursor, "p");
          final int _cursorIndexOfBgm = i3.a_2.e(_cursor, "m");
          // An empty table gives an empty list, never null.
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
        // The query statement is released only when this callable is garbage collected.
        _statement.release();
      }
    });
  }

  @Override
  public void deleteAll() {
    database.assertNotSuspendingTransaction();
    final m_2 _stmt = deleteAdapter.acquire();
    database.beginTransaction();
    try {
      _stmt.p();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      // The statement goes back to the adapter even when the delete throws.
      deleteAdapter.release(_stmt);
    }
  }

  public static List<Class<?>> getDependencies() {
    return Collections.emptyList();
  }
}
