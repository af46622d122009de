/*
 * Builds the SQLite open helper for schema version 1: on first open it creates CallThemeTable and
 * the master table, and on later opens it checks the table layout. The delegate passes create,
 * open and destructive-migration events on to registered callbacks, and onOpen also stores the
 * opened database and starts the invalidation tracker that the DAO's LiveData depends on.
 * callThemeDao hands out one DAO per database instance, created on first use.
 */
package com.dalberex.iosdialer.calltheme.db;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.InvalidationTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.migration.Migration;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.DatabaseConfiguration;

public final class CallThemeDatabase_Impl extends CallThemeDatabase {
  private volatile CallThemeDao _callThemeDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final RoomOpenHelper _statusCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT keeps SQLite from reusing the key of a deleted row; the other three
        // columns are nullable text.
        final String _sql = "CREATE TABLE IF NOT EXISTS `CallThemeTable` (`primary_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `p` TEXT, `m` TEXT)";
        _db.execSQL(_sql);
        final String _sql_1 = "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)";
        _db.execSQL(_sql_1);
        // Stores the schema identity hash in the master table's single row; on later opens it is
        // compared with the hash passed below to detect a changed schema.
        final String _sql_2 = "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'f8ab7c2e99d52c3babd31ff2fd55cf4a')";
        _db.execSQL(_sql_2);
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Used for destructive migration: the table is dropped and each callback's
        // onDestructiveMigration runs before the tables are created again.
        final String _sql = "DROP TABLE IF EXISTS `CallThemeTable`";
        _db.execSQL(_sql);
        if (CallThemeDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = CallThemeDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) CallThemeDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (CallThemeDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = CallThemeDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) CallThemeDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Storing mDatabase and starting the invalidation tracker before the callbacks run gives
        // them an open database with change tracking already in place.
        CallThemeDatabase_Impl.this.mDatabase = _db;
        CallThemeDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (CallThemeDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = CallThemeDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            ((RoomDatabase.Callback) CallThemeDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(
          SupportSQLiteDatabase _db) {
        // Expected layout: primary_key is non-null and first in the primary key, the other columns
        // are nullable and outside it, and there are no foreign keys or indices. Any difference
        // from the table on disk fails validation, and the message shows both layouts.
        final HashMap<String, TableInfo.Column> _columnsCallThemeTable = new HashMap<String, TableInfo.Column>(4);
        _columnsCallThemeTable.put("primary_key", new TableInfo.Column("primary_key", "INTEGER", true, 1, null, 1));
        _columnsCallThemeTable.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, 1));
        _columnsCallThemeTable.put("p", new TableInfo.Column("p", "TEXT", false, 0, null, 1));
        _columnsCallThemeTable.put("m", new TableInfo.Column("m", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCallThemeTable = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCallThemeTable = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCallThemeTable = new TableInfo("CallThemeTable", _columnsCallThemeTable, _foreignKeysCallThemeTable, _indicesCallThemeTable);
        final TableInfo _existingCallThemeTable = TableInfo.read(_db, "CallThemeTable");
        if (!_infoCallThemeTable.equals(_existingCallThemeTable)) {
          return new RoomOpenHelper.ValidationResult(false, "CallThemeTable(com.dalberex.iosdialer.calltheme.CallTheme).\n"
                  + " Expected:\n" + _infoCallThemeTable + "\n"
                  + " Found:\n" + _existingCallThemeTable);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "f8ab7c2e99d52c3babd31ff2fd55cf4a", "acefd50876b453dea1858835f0eca5d2");
    // The helper gets the configured file name and the callback above, so creation, migration and
    // validation all pass through that delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_statusCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only CallThemeTable is tracked; the empty maps mean there are no shadow tables and no views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "CallThemeTable");
  }

  @Override
  public void clearAllTables() {
    // This must run off the main thread. After the delete commits, the WAL is checkpointed, and
    // VACUUM runs only when no outer transaction is still open, since SQLite rejects VACUUM inside
    // a transaction.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `CallThemeTable`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * There are no auto-migrations or specs; a version change falls back to the destructive
   * migration set in CallThemeDatabase.
   */
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO to its converter dependencies, which CallThemeDaoImpl reports as none.
    _typeConvertersMap.put(CallThemeDao.class, CallThemeDaoImpl.getDependencies());
    return _typeConvertersMap;
  }

  @Override
  public CallThemeDao callThemeDao() {
    // The fast path skips the lock once the DAO exists; the check inside the lock stops two
    // threads from each building one.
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
