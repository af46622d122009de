/*
 * Supplies the Room machinery behind CspDatabase for its single table, ContactSpecificPrefTable.
 * createOpenHelper wires a RoomOpenHelper delegate into the configured SQLite helper factory. Room
 * calls the delegate to create, drop, validate or open the schema, and the delegate forwards each
 * event to any callbacks registered on the database. The invalidation tracker watches the same
 * table so LiveData queries refresh after writes, clearAllTables empties it, and getPrefDao lazily
 * hands out the DAO that CspDataSource uses.
 */
package com.dalberex.iosdialer.appui.contactspecificpreference.db;

import androidx.room.DatabaseConfiguration;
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class CspDatabase_Impl extends CspDatabase {
    // Volatile so the double-checked lazy creation in getPrefDao publishes a fully built DAO.
    private volatile ContactSpecificPrefDao _prefDao;

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow or view tables. Only ContactSpecificPrefTable is tracked, so writes
        // to it trigger observers such as getAllLiveData.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ContactSpecificPrefTable");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction, and the checkpoint and VACUUM follow in finally.
            // VACUUM runs only when no outer transaction is open, since SQLite refuses to vacuum
            // inside one.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ContactSpecificPrefTable`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 8. When the stored version differs and no migration exists, the
        // destructive fallback set in CspDatabase calls dropAllTables and then createAllTables.
        final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(8) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // theme_id is NOT NULL, so a row with a null themeId cannot be inserted.
                // flash_char_sequence is the only nullable column, and primary_key
                // auto-increments.
                db.execSQL("CREATE TABLE IF NOT EXISTS `ContactSpecificPrefTable` (`primary_key` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contact_id` INTEGER NOT NULL, `theme_id` TEXT NOT NULL, `flash_switch` INTEGER NOT NULL, `flash_char_sequence` TEXT, `number_voice_speaker_switch` INTEGER NOT NULL, `last_four_digits_number_voice_speaker_switch` INTEGER NOT NULL, `region_voice_speaker_switch` INTEGER NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Records the schema identity hash, which RoomOpenHelper compares on open with the
                // expected hash given below.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'bdb540ef613130bf780c103614242818')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                // Registered callbacks hear of the destructive migration after the table is
                // dropped.
                db.execSQL("DROP TABLE IF EXISTS `ContactSpecificPrefTable`");
                if (CspDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = CspDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        CspDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(SupportSQLiteDatabase db) {
                if (CspDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = CspDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        CspDatabase_Impl.this.mCallbacks.get(_i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database handle and the invalidation tracker are set up before the
                // registered onOpen callbacks run.
                CspDatabase_Impl.this.mDatabase = db;
                CspDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (CspDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = CspDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        CspDatabase_Impl.this.mCallbacks.get(_i).onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase db) {
                // Drops full-text sync triggers before migrating; this schema declares no FTS
                // table.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase db) {
            }

            // Describes the expected table column by column, with primary_key at key position 1,
            // and compares it with the table read from the file. Any mismatch returns an invalid
            // result listing both, which RoomOpenHelper raises as an error.
            @Override
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
                final HashMap<String, TableInfo.Column> _columnsContactSpecificPrefTable = new HashMap<String, TableInfo.Column>(8);
                _columnsContactSpecificPrefTable.put("primary_key", new TableInfo.Column("primary_key", "INTEGER", true, 1, null, 1));
                _columnsContactSpecificPrefTable.put("contact_id", new TableInfo.Column("contact_id", "INTEGER", true, 0, null, 1));
                _columnsContactSpecificPrefTable.put("theme_id", new TableInfo.Column("theme_id", "TEXT", true, 0, null, 1));
                _columnsContactSpecificPrefTable.put("flash_switch", new TableInfo.Column("flash_switch", "INTEGER", true, 0, null, 1));
                _columnsContactSpecificPrefTable.put("flash_char_sequence", new TableInfo.Column("flash_char_sequence", "TEXT", false, 0, null, 1));
                _columnsContactSpecificPrefTable.put("number_voice_speaker_switch", new TableInfo.Column("number_voice_speaker_switch", "INTEGER", true, 0, null, 1));
                _columnsContactSpecificPrefTable.put("last_four_digits_number_voice_speaker_switch", new TableInfo.Column("last_four_digits_number_voice_speaker_switch", "INTEGER", true, 0, null, 1));
                _columnsContactSpecificPrefTable.put("region_voice_speaker_switch", new TableInfo.Column("region_voice_speaker_switch", "INTEGER", true, 0, null, 1));
                final HashSet<TableInfo.ForeignKey> _foreignKeysContactSpecificPrefTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesContactSpecificPrefTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoContactSpecificPrefTable = new TableInfo("ContactSpecificPrefTable", _columnsContactSpecificPrefTable, _foreignKeysContactSpecificPrefTable, _indicesContactSpecificPrefTable);
                final TableInfo _existingContactSpecificPrefTable = TableInfo.read(db, "ContactSpecificPrefTable");
                if (!_infoContactSpecificPrefTable.equals(_existingContactSpecificPrefTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "ContactSpecificPrefTable(com.dalberex.iosdialer.appui.contactspecificpreference.db.ContactSpecificPref).\n"
                            + " Expected:\n" + _infoContactSpecificPrefTable + "\n"
                            + " Found:\n" + _existingContactSpecificPrefTable);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "bdb540ef613130bf780c103614242818", "8a588812a7df45fade6e437720556e20");
        // The configured factory builds the SQLite helper with the database name and the callback
        // above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Maps the DAO to the converter classes its implementation reports.
        _typeConvertersMap.put(ContactSpecificPrefDao.class, ContactSpecificPrefDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // There are no auto-migration specs or auto-migrations, so version changes fall to the
        // destructive fallback.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return Arrays.asList(new Migration[0]);
    }

    @Override
    public ContactSpecificPrefDao getPrefDao() {
        // Lazily creates one DAO per database, locking on this only while it is still null.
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
