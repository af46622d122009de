package com.dalberex.iosdialer.callnote.db;

import g3.l0_2;
import g3.n_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import converters.TypeConverter;
import converters.TypeConverters;
import k3.i_2;
import k3.j_2;

@SuppressWarnings("unchecked")
public final class CallNoteDatabase_Impl extends CallNoteDatabase {
  @Override
  protected n_2 a() {
    // No shadow tables or views. call_notes is the only table tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new n_2(this, _shadowTablesMap, _viewTables, "call_notes");
  }

  @Override
  protected j_2 b(g3.f_2 configuration) {
    final l0_2 _openCallback = new l0_2(configuration, new l0_2.b_2(1) {
      @Override
      public void createAllTables(i_2 db) {
        // date alone is the primary key, so two notes with the same date value cannot coexist.
        // Every other column may be null.
        db.l("CREATE TABLE IF NOT EXISTS `call_notes` (`date` INTEGER NOT NULL, `call_log_id` INTEGER, `full_phone_number` TEXT, `partial_phone_number` TEXT, `note` TEXT, PRIMARY KEY(`date`))");
        db.l("CREATE INDEX IF NOT EXISTS `index_call_notes_partial_phone_number` ON `call_notes` (`partial_phone_number`)");
        db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash string is also passed first alongside the callback below. Keep the two
        // identical.
        db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6153381f5ed0a6b3341e1474fdfc7f26')");
      }

      @Override
      public void dropAllTables(i_2 db) {
        db.l("DROP TABLE IF EXISTS `call_notes`");
        if (CallNoteDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = CallNoteDatabase_Impl.this.h.size(); _i < _size; _i++) {
            CallNoteDatabase_Impl.this.h.get(_i).b(db);
          }
        }
      }

      @Override
      public void onCreate(i_2 db) {
        if (CallNoteDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = CallNoteDatabase_Impl.this.h.size(); _i < _size; _i++) {
            CallNoteDatabase_Impl.this.h.get(_i).a(db);
          }
        }
      }

      @Override
      public void onOpen(i_2 db) {
        // a is assigned before f and the per-entry c calls, so they all see the opened db.
        CallNoteDatabase_Impl.this.a = db;
        CallNoteDatabase_Impl.this.f(db);
        if (CallNoteDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = CallNoteDatabase_Impl.this.h.size(); _i < _size; _i++) {
            CallNoteDatabase_Impl.this.h.get(_i).c(db);
          }
        }
      }

      @Override
      public void onPreMigrate(i_2 db) {
        i3.b_2.a(db);
      }

      @Override
      public void onPostMigrate(i_2 db) {
      }

      @Override
      public l0_2.c_2 onValidateSchema(i_2 db) {
        // These entries must mirror the CREATE TABLE statement. date is INTEGER, not null, and key
        // position 1. The other columns are nullable and outside the key. Any difference in type,
        // nullability or index makes validation fail.
        final HashMap<String, i3.e_2.a_2> _columnsCallNotes = new HashMap<String, i3.e_2.a_2>(5);
        _columnsCallNotes.put("date", new i3.e_2.a_2("date", "INTEGER", true, 1, null, 1));
        _columnsCallNotes.put("call_log_id", new i3.e_2.a_2("call_log_id", "INTEGER", false, 0, null, 1));
        _columnsCallNotes.put("full_phone_number", new i3.e_2.a_2("full_phone_number", "TEXT", false, 0, null, 1));
        _columnsCallNotes.put("partial_phone_number", new i3.e_2.a_2("partial_phone_number", "TEXT", false, 0, null, 1));
        _columnsCallNotes.put("note", new i3.e_2.a_2("note", "TEXT", false, 0, null, 1));
        final HashSet<i3.e_2.c_2> _foreignKeysCallNotes = new HashSet<i3.e_2.c_2>(0);
        final HashSet<i3.e_2.e_3> _indicesCallNotes = new HashSet<i3.e_2.e_3>(1);
        _indicesCallNotes.add(new i3.e_2.e_3("index_call_notes_partial_phone_number", false, Arrays.asList("partial_phone_number"), Arrays.asList("ASC")));
        final i3.e_2 _infoCallNotes = new i3.e_2("call_notes", _columnsCallNotes, _foreignKeysCallNotes, _indicesCallNotes);
        final i3.e_2 _existingCallNotes = i3.e_2.a(db, "call_notes");
        // On mismatch, returns false with both the expected and the found description, to show
        // which part differs.
        if (! _infoCallNotes.equals(_existingCallNotes)) {
          return new l0_2.c_2(false, "call_notes(com.dalberex.iosdialer.callnote.CallNote).\n"
                  + " Expected:\n" + _infoCallNotes + "\n"
                  + " Found:\n" + _existingCallNotes);
        }
        return new l0_2.c_2(true, null);
      }
    }, "6153381f5ed0a6b3341e1474fdfc7f26", "4f69e4ef896f0e53247bd6efde0ec8d2");
    final j_2.b_2 _sqliteBuilder = j_2.b_2.a(configuration.a).c(configuration.b).b(_openCallback).a();
    final j_2 _helper = configuration.c.a(_sqliteBuilder);
    return _helper;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> c() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // All converters from TypeConverters are registered under the single TypeConverter key.
    _typeConvertersMap.put(TypeConverter.class, TypeConverters.getConverters());
    return _typeConvertersMap;
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final i_2 _db = super.getOpenHelper().N();
    try {
      super.beginTransaction();
      // Only rows are removed; the table and its index remain.
      _db.l("DELETE FROM `call_notes`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.P("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.h0()) {
        _db.l("VACUUM");
      }
    }
  }

  @Override
  public List<h3.a_2> getAutoMigrations(
      Map<Class<Object>, Object> autoMigrationSpecs) {
    // No automatic migrations and no migration specs are declared.
    return Arrays.asList();
  }

  @Override
  public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
    return _autoMigrationSpecsSet;
  }
}
