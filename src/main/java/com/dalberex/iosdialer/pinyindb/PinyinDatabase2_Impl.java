/*
 * Room implementation of PinyinDatabase2 that opens the SQLite file, creates or validates the
 * single UnicodePinyinTable, and wires the invalidation tracker used by the DAO's LiveData.
 * createOpenHelper supplies the callbacks Room runs when the file is created, opened, migrated or
 * checked. Registered RoomDatabase callbacks are forwarded on create, open and destructive
 * migration. The DAO is created lazily and shared, so every caller of getPinyinDao gets the same
 * PinyinDaoImpl bound to this database.
 */
package com.dalberex.iosdialer.pinyindb;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.InvalidationTracker;

import androidx.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.migration.Migration;
import androidx.room.migration.AutoMigrationSpec;

public final class PinyinDatabase2_Impl extends PinyinDatabase2 {
    /**
     * volatile supports the unlocked first check in getPinyinDao.
     */
    private volatile PinyinDao _pinyinDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The delegate is built with schema version 1; Room compares it with the version stored in
        // the file to decide whether a migration is needed.
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Runs only for a new, empty file. pinyin is declared NOT NULL, so the schema
                // check below expects a non-null column.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `UnicodePinyinTable` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unicode` INTEGER NOT NULL, `pinyin` TEXT NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This row records the schema identity that Room checks on each open to notice a
                // changed schema.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd286c2c9c7db4896da5d1ef35c3cd927')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Used by destructive migration; the table is dropped here and created again
                // through createAllTables.
                _db.execSQL("DROP TABLE IF EXISTS `UnicodePinyinTable`");
                if (PinyinDatabase2_Impl.this.mCallbacks != null) {
                    int _size = PinyinDatabase2_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback)PinyinDatabase2_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                    }
                }

            }

            @Override
            public void onCreate(SupportSQLiteDatabase _db) {
                if (PinyinDatabase2_Impl.this.mCallbacks != null) {
                    int _size = PinyinDatabase2_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback)PinyinDatabase2_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }

            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database and the invalidation tracker are set up before user callbacks
                // run, so those callbacks can already query and observe changes.
                PinyinDatabase2_Impl.this.mDatabase = _db;
                PinyinDatabase2_Impl.this.internalInitInvalidationTracker(_db);
                if (PinyinDatabase2_Impl.this.mCallbacks != null) {
                    int _size = PinyinDatabase2_Impl.this.mCallbacks.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((RoomDatabase.Callback)PinyinDatabase2_Impl.this.mCallbacks.get(_i)).onOpen(_db);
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
            public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // The Column arguments are name, SQL type, not-null flag, position in the primary
                // key (1 for primaryKey, 0 for others), default value and how the column was
                // created.
                HashMap<String, TableInfo.Column> _columnsUnicodePinyinTable = new HashMap(3);
                _columnsUnicodePinyinTable.put("primaryKey", new TableInfo.Column("primaryKey", "INTEGER", true, 1, (String)null, 1));
                _columnsUnicodePinyinTable.put("unicode", new TableInfo.Column("unicode", "INTEGER", true, 0, (String)null, 1));
                _columnsUnicodePinyinTable.put("pinyin", new TableInfo.Column("pinyin", "TEXT", true, 0, (String)null, 1));
                HashSet<TableInfo.ForeignKey> _foreignKeysUnicodePinyinTable = new HashSet(0);
                HashSet<TableInfo.Index> _indicesUnicodePinyinTable = new HashSet(0);
                TableInfo _infoUnicodePinyinTable = new TableInfo("UnicodePinyinTable", _columnsUnicodePinyinTable, _foreignKeysUnicodePinyinTable, _indicesUnicodePinyinTable);
                // The table is read from the file itself, which matters because the file can come
                // from the asset rather than from createAllTables.
                TableInfo _existingUnicodePinyinTable = TableInfo.read(_db, "UnicodePinyinTable");
                // Any difference in columns, types, nullness, keys or indexes fails the check; the
                // message lists the expected and the found table so the mismatch can be seen.
                if (!_infoUnicodePinyinTable.equals(_existingUnicodePinyinTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "UnicodePinyinTable(com.dalberex.iosdialer.pinyindb.UnicodePinyin2).\n Expected:\n" + _infoUnicodePinyinTable + "\n Found:\n" + _existingUnicodePinyinTable);
                } else {
                    return new RoomOpenHelper.ValidationResult(true, (String)null);
                }
            }
        }, "d286c2c9c7db4896da5d1ef35c3cd927", "180a2adef1bf8909fc4eb4d9f4ff6c44");
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        HashMap<String, String> _shadowTablesMap = new HashMap(0);
        HashMap<String, Set<String>> _viewTables = new HashMap(0);
        // Only UnicodePinyinTable is tracked, with no shadow or view tables; this is the table
        // name the DAO's LiveData observes.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "UnicodePinyinTable");
    }

    @Override
    public void clearAllTables() {
        // The delete, checkpoint and VACUUM all block, so calls from the main thread are refused.
        super.assertNotMainThread();
        SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();

        try {
            super.beginTransaction();
            // The delete runs inside a transaction and is committed only when
            // setTransactionSuccessful is reached.
            _db.execSQL("DELETE FROM `UnicodePinyinTable`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpointing copies the write-ahead log into the main file, so the following VACUUM
            // acts on the cleared data.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so this is skipped when clearAllTables is
            // called within an outer transaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }

        }

    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap();
        _typeConvertersMap.put(PinyinDao.class, PinyinDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        // No schema versions are upgraded automatically; Room gets an empty list.
        return Arrays.asList();
    }

    @Override
    public PinyinDao getPinyinDao() {
        if (this._pinyinDao != null) {
            return this._pinyinDao;
        } else {
            synchronized(this) {
                // The second check under the lock stops two threads that both saw null from each
                // creating a DAO.
                if (this._pinyinDao == null) {
                    this._pinyinDao = new PinyinDaoImpl(this);
                }

                return this._pinyinDao;
            }
        }
    }
}
