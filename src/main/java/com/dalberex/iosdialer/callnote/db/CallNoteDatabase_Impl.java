/*
 * Room database for a single call_notes table at schema version 1. createOpenHelper wraps a
 * delegate in a RoomOpenHelper, which the SQLite helper drives. The delegate creates the table and
 * its index on first create and checks the live schema against the expected one. On open it
 * records the database and starts change tracking before any user callbacks run. No type
 * converters or auto-migrations are declared, and clearAllTables empties the table and compacts
 * the file.
 */
package com.dalberex.iosdialer.callnote.db;

import androidx.room.RoomOpenHelper;
import androidx.room.InvalidationTracker;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.TypeConverter;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.migration.Migration;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.DatabaseConfiguration;

@SuppressWarnings("unchecked")
public final class CallNoteDatabase_Impl extends CallNoteDatabase {
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // With no shadow tables or views, only changes to call_notes are tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "call_notes");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper compares the two strings passed after this delegate with the identity hash
    // stored in room_master_table to detect a schema that does not match.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        // date alone is the primary key, so each row needs a distinct date; every other column may
        // be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS `call_notes` (`date` INTEGER NOT NULL, `call_log_id` INTEGER, `full_phone_number` TEXT, `partial_phone_number` TEXT, `note` TEXT, PRIMARY KEY(`date`))");
        // Non-unique index, so lookups by partial number avoid a full scan and repeated numbers
        // are allowed.
        db.execSQL("CREATE INDEX IF NOT EXISTS `index_call_notes_partial_phone_number` ON `call_notes` (`partial_phone_number`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash that later opens read back to compare.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6153381f5ed0a6b3341e1474fdfc7f26')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Destructive migration drops the data first, then each registered callback is told.
        db.execSQL("DROP TABLE IF EXISTS `call_notes`");
        if (CallNoteDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = CallNoteDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            CallNoteDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
        if (CallNoteDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = CallNoteDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            CallNoteDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        // The database is stored and the tracker initialised before callbacks run, so callbacks
        // can already use both.
        CallNoteDatabase_Impl.this.mDatabase = db;
        CallNoteDatabase_Impl.this.internalInitInvalidationTracker(db);
        if (CallNoteDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = CallNoteDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            CallNoteDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase db) {
        DBUtil.dropFtsSyncTriggers(db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        final HashMap<String, TableInfo.Column> _columnsCallNotes = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, type, not-null, primary-key position (0 means not part of
        // it), default and origin; only date is not-null with position 1.
        _columnsCallNotes.put("date", new TableInfo.Column("date", "INTEGER", true, 1, null, 1));
        _columnsCallNotes.put("call_log_id", new TableInfo.Column("call_log_id", "INTEGER", false, 0, null, 1));
        _columnsCallNotes.put("full_phone_number", new TableInfo.Column("full_phone_number", "TEXT", false, 0, null, 1));
        _columnsCallNotes.put("partial_phone_number", new TableInfo.Column("partial_phone_number", "TEXT", false, 0, null, 1));
        _columnsCallNotes.put("note", new TableInfo.Column("note", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCallNotes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCallNotes = new HashSet<TableInfo.Index>(1);
        _indicesCallNotes.add(new TableInfo.Index("index_call_notes_partial_phone_number", false, Arrays.asList("partial_phone_number"), Arrays.asList("ASC")));
        final TableInfo _infoCallNotes = new TableInfo("call_notes", _columnsCallNotes, _foreignKeysCallNotes, _indicesCallNotes);
        final TableInfo _existingCallNotes = TableInfo.read(db, "call_notes");
        // Any difference in columns, index or foreign keys fails validation, and the message lists
        // the expected and found tables.
        if (! _infoCallNotes.equals(_existingCallNotes)) {
          return new RoomOpenHelper.ValidationResult(false, "call_notes(com.dalberex.iosdialer.callnote.CallNote).\n"
                  + " Expected:\n" + _infoCallNotes + "\n"
                  + " Found:\n" + _existingCallNotes);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "6153381f5ed0a6b3341e1474fdfc7f26", "4f69e4ef896f0e53247bd6efde0ec8d2");
    // The helper opens the file named in the configuration; with a null name the SQLite helper
    // keeps the database in memory.
    final SupportSQLiteOpenHelper.Configuration _sqliteBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteBuilder);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Declares no converters, so the list is empty.
    _typeConvertersMap.put(TypeConverter.class, Arrays.<Class<?>>asList());
    return _typeConvertersMap;
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Removes rows but keeps the table and its index.
      _db.execSQL("DELETE FROM `call_notes`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally so the write-ahead log is checkpointed into the main file even if the
      // delete failed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }
}
