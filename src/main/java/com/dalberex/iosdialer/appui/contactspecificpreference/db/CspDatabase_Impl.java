package com.dalberex.iosdialer.appui.contactspecificpreference.db;

import g3.f_2;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class CspDatabase_Impl extends CspDatabase {
    private volatile ContactSpecificPrefDao _prefDao;

    @Override
    protected n_2 a() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // The table name here must match the one used in the create, drop and delete statements so
        // change tracking reaches LiveData observers.
        return new n_2(this, _shadowTablesMap, _viewTables, "ContactSpecificPrefTable");
    }

    @Override
    public void clearAllTables() {
        // Must not run on the main thread. The checkpoint and VACUUM run after the transaction
        // ends, and VACUUM is skipped while another transaction is still open.
        super.assertNotMainThread();
        final i_2 _db = super.getOpenHelper().N();
        try {
            super.beginTransaction();
            _db.l("DELETE FROM `ContactSpecificPrefTable`");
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
    protected j_2 b(f_2 configuration) {
        // Schema version 8; changing the table without raising it and updating the identity hash
        // makes validation fail on open.
        final l0_2 _openCallback = new l0_2(configuration, new l0_2.b_2(8) {
            @Override
            public void createAllTables(i_2 db) {
                // theme_id is NOT NULL while flash_char_sequence may be null, so a pref with a
                // null themeId cannot be inserted.
                db.l("CREATE TABLE IF NOT EXISTS `ContactSpecificPrefTable` (`primary_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contact_id` INTEGER NOT NULL, `theme_id` TEXT NOT NULL, `flash_switch` INTEGER NOT NULL, `flash_char_sequence` TEXT, `number_voice_speaker_switch` INTEGER NOT NULL, `last_four_digits_number_voice_speaker_switch` INTEGER NOT NULL, `region_voice_speaker_switch` INTEGER NOT NULL)");
                db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The stored identity hash must equal the one passed to the open callback below,
                // or the open is treated as a schema mismatch.
                db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bdb540ef613130bf780c103614242818')");
            }

            @Override
            public void dropAllTables(i_2 db) {
                db.l("DROP TABLE IF EXISTS `ContactSpecificPrefTable`");
                if (CspDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = CspDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        CspDatabase_Impl.this.h.get(_i).b(db);
                    }
                }
            }

            @Override
            public void onCreate(i_2 db) {
                if (CspDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = CspDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        CspDatabase_Impl.this.h.get(_i).a(db);
                    }
                }
            }

            @Override
            public void onOpen(i_2 db) {
                CspDatabase_Impl.this.a = db;
                CspDatabase_Impl.this.f(db);
                if (CspDatabase_Impl.this.h != null) {
                    for (int _i = 0, _size = CspDatabase_Impl.this.h.size(); _i < _size; _i++) {
                        CspDatabase_Impl.this.h.get(_i).c(db);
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

            // Compares the live table with the expected columns, types, nullability and
            // primary-key position; any difference returns a failure listing the expected and
            // found schema.
            @Override
            public l0_2.c_2 onValidateSchema(i_2 db) {
                final HashMap<String, i3.e_2.a_2> _columnsContactSpecificPrefTable = new HashMap<String, i3.e_2.a_2>(8);
                // Only primary_key has primary-key position 1; other columns use 0.
                _columnsContactSpecificPrefTable.put("primary_key", new i3.e_2.a_2("primary_key", "INTEGER", true, 1, null, 1));
                _columnsContactSpecificPrefTable.put("contact_id", new i3.e_2.a_2("contact_id", "INTEGER", true, 0, null, 1));
                _columnsContactSpecificPrefTable.put("theme_id", new i3.e_2.a_2("theme_id", "TEXT", true, 0, null, 1));
                _columnsContactSpecificPrefTable.put("flash_switch", new i3.e_2.a_2("flash_switch", "INTEGER", true, 0, null, 1));
                _columnsContactSpecificPrefTable.put("flash_char_sequence", new i3.e_2.a_2("flash_char_sequence", "TEXT", false, 0, null, 1));
                _columnsContactSpecificPrefTable.put("number_voice_speaker_switch", new i3.e_2.a_2("number_voice_speaker_switch", "INTEGER", true, 0, null, 1));
                _columnsContactSpecificPrefTable.put("last_four_digits_number_voice_speaker_switch", new i3.e_2.a_2("last_four_digits_number_voice_speaker_switch", "INTEGER", true, 0, null, 1));
                _columnsContactSpecificPrefTable.put("region_voice_speaker_switch", new i3.e_2.a_2("region_voice_speaker_switch", "INTEGER", true, 0, null, 1));
                final HashSet<i3.e_2.c_2> _foreignKeysContactSpecificPrefTable = new HashSet<i3.e_2.c_2>(0);
                final HashSet<i3.e_2.e_3> _indicesContactSpecificPrefTable = new HashSet<i3.e_2.e_3>(0);
                final i3.e_2 _infoContactSpecificPrefTable = new i3.e_2("ContactSpecificPrefTable", _columnsContactSpecificPrefTable, _foreignKeysContactSpecificPrefTable, _indicesContactSpecificPrefTable);
                final i3.e_2 _existingContactSpecificPrefTable = i3.e_2.a(db, "ContactSpecificPrefTable");
                if (!_infoContactSpecificPrefTable.equals(_existingContactSpecificPrefTable)) {
                    return new l0_2.c_2(false, "ContactSpecificPrefTable(com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref).\n"
                            + " Expected:\n" + _infoContactSpecificPrefTable + "\n"
                            + " Found:\n" + _existingContactSpecificPrefTable);
                }
                return new l0_2.c_2(true, null);
            }
        }, "bdb540ef613130bf780c103614242818", "8a588812a7df45fade6e437720556e20");
        final j_2.b_2 _sqliteConfig = j_2.b_2.a(configuration.a).c(configuration.b).b(_openCallback).a();
        final j_2 _helper = configuration.c.a(_sqliteConfig);
        return _helper;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> c() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(ContactSpecificPrefDao.class, ContactSpecificPrefDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<Object>> _autoMigrationSpecsSet = new HashSet<Class<Object>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<h3.a_2> getAutoMigrations(
            Map<Class<Object>, Object> autoMigrationSpecs) {
        return Arrays.asList(new h3.a_2[0]);
    }

    // Creates the DAO once under this instance's lock; the volatile field lets later calls skip
    // locking.
    @Override
    public ContactSpecificPrefDao getPrefDao() {
        if (_prefDao != null) {
            return _prefDao;
        } else {
            synchronized(this) {
                if(_prefDao == null) {
                    _prefDao = new ContactSpecificPrefDaoImpl(this);
                }
                return _prefDao;
            }
        }
    }
}
