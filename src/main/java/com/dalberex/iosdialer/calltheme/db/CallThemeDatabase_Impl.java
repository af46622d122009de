package com.dalberex.iosdialer.calltheme.db;

import g3.j0_2;
import g3.l0_2;
import g3.n_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import k3.i_2;
import k3.j_2;

public final class CallThemeDatabase_Impl extends CallThemeDatabase {
  private volatile CallThemeDao _callThemeDao;

  @Override
  protected j_2 b(g3.f_2 configuration) {
    // Schema version 1. The hash written into room_master_table must equal the first hash passed
    // here, or opening the file fails the identity check.
    final l0_2 _statusCallback = new l0_2(configuration, new l0_2.b_2(1) {
      @Override
      public void createAllTables(i_2 _db) {
        // Column names p and m must match the field names of CallTheme, because rows are mapped by
        // column name.
        final String _sql = "CREATE TABLE IF NOT EXISTS `CallThemeTable` (`primary_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `p` TEXT, `m` TEXT)";
        _db.l(_sql);
        final String _sql_1 = "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)";
        _db.l(_sql_1);
        final String _sql_2 = "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f8ab7c2e99d52c3babd31ff2fd55cf4a')";
        _db.l(_sql_2);
      }

      @Override
      public void dropAllTables(i_2 _db) {
        final String _sql = "DROP TABLE IF EXISTS `CallThemeTable`";
        _db.l(_sql);
        // Registered callbacks run after the table is dropped, in registration order.
        if (CallThemeDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = CallThemeDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((j0_2.b_2) CallThemeDatabase_Impl.this.h.get(_i)).b(_db);
          }
        }
      }

      @Override
      public void onCreate(i_2 _db) {
        if (CallThemeDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = CallThemeDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((j0_2.b_2) CallThemeDatabase_Impl.this.h.get(_i)).a(_db);
          }
        }
      }

      @Override
      public void onOpen(i_2 _db) {
        // The open database is stored before the callbacks run, so they can already query through
        // it.
        CallThemeDatabase_Impl.this.a = _db;
        CallThemeDatabase_Impl.this.f(_db);
        if (CallThemeDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = CallThemeDatabase_Impl.this.h.size(); _i < _size; _i++) {
            ((j0_2.b_2) CallThemeDatabase_Impl.this.h.get(_i)).c(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(i_2 _db) {
        i3.b_2.a(_db);
      }

      @Override
      public void onPostMigrate(i_2 _db) {
      }

      @Override
      public l0_2.c_2 onValidateSchema(
          i_2 _db) {
        // Expected layout: primary_key is the only non-null column and forms the whole primary
        // key; the table has no foreign keys or indices.
        final HashMap<String, i3.e_2.a_2> _columnsCallThemeTable = new HashMap<String, i3.e_2.a_2>(4);
        _columnsCallThemeTable.put("primary_key", new i3.e_2.a_2("primary_key", "INTEGER", true, 1, null, 1));
        _columnsCallThemeTable.put("id", new i3.e_2.a_2("id", "TEXT", false, 0, null, 1));
        _columnsCallThemeTable.put("p", new i3.e_2.a_2("p", "TEXT", false, 0, null, 1));
        _columnsCallThemeTable.put("m", new i3.e_2.a_2("m", "TEXT", false, 0, null, 1));
        final HashSet<i3.e_2.c_2> _foreignKeysCallThemeTable = new HashSet<i3.e_2.c_2>(0);
        final HashSet<i3.e_2.e_3> _indicesCallThemeTable = new HashSet<i3.e_2.e_3>(0);
        final i3.e_2 _infoCallThemeTable = new i3.e_2("CallThemeTable", _columnsCallThemeTable, _foreignKeysCallThemeTable, _indicesCallThemeTable);
        final i3.e_2 _existingCallThemeTable = i3.e_2.a(_db, "CallThemeTable");
        // Any difference between this layout and the file on disk reports failure with both
        // layouts in the message.
        if (!_infoCallThemeTable.equals(_existingCallThemeTable)) {
          return new l0_2.c_2(false, "CallThemeTable(com.dalberex.iosdialer.calltheme.CallTheme).\n"
                  + " Expected:\n" + _infoCallThemeTable + "\n"
                  + " Found:\n" + _existingCallThemeTable);
        }
        return new l0_2.c_2(true, null);
      }
    }, "f8ab7c2e99d52c3babd31ff2fd55cf4a", "acefd50876b453dea1858835f0eca5d2");
    final j_2.b_2 _sqliteConfig = j_2.b_2.a(configuration.a)
        .c(configuration.b)
        .b(_statusCallback)
        .a();
    final j_2 _helper = configuration.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected n_2 a() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // CallThemeTable is the only table whose changes notify LiveData observers.
    return new n_2(this, _shadowTablesMap, _viewTables, "CallThemeTable");
  }

  @Override
  public void clearAllTables() {
    // Blocking work, so calling it on the main thread is rejected.
    super.assertNotMainThread();
    final i_2 _db = super.getOpenHelper().N();
    try {
      super.beginTransaction();
      _db.l("DELETE FROM `CallThemeTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, after the transaction ends, because VACUUM
      // cannot run inside one; h0 appears to report a transaction still open, so VACUUM is then
      // skipped.
      _db.P("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.h0()) {
        _db.l("VACUUM");
      }
    }
  }

  @Override
  public List<h3.a_2> getAutoMigrations(
      Map<Class<Object>, Object> autoMigrationSpecs) {
    return Arrays.asList(new h3.a_2[0]);
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> c() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CallThemeDao.class, CallThemeDaoImpl.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  public CallThemeDao callThemeDao() {
    // Lazy creation under the instance lock, so every caller shares one DAO.
    if (_callThemeDao != null) {
      return _callThemeDao;
    } else {
      synchronized(this) {
        if(_callThemeDao == null) {
          _callThemeDao = new CallThemeDaoImpl(this);
        }
        return _callThemeDao;
      }
    }
  }
}
