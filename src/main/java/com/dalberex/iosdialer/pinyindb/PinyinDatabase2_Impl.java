package com.dalberex.iosdialer.pinyindb;

import g3.f_2;
import g3.j0_2;
import g3.l0_2;
import g3.n_2;

import i3.e_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import k3.i_2;
import k3.j_2;

public final class PinyinDatabase2_Impl extends PinyinDatabase2 {
    private volatile PinyinDao _pinyinDao;

    @Override
    protected j_2 b(f_2 configuration) {
        l0_2 _openCallback = new l0_2(configuration, new l0_2.b_2(1) {
            @Override
            public void createAllTables(i_2 _db) {
                _db.l("CREATE TABLE IF NOT EXISTS `UnicodePinyinTable` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unicode` INTEGER NOT NULL, `pinyin` TEXT NOT NULL)");
                _db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd286c2c9c7db4896da5d1ef35c3cd927')");
            }

            @Override
            public void dropAllTables(i_2 _db) {
                _db.l("DROP TABLE IF EXISTS `UnicodePinyinTable`");
                if (PinyinDatabase2_Impl.this.h != null) {
                    int _size = PinyinDatabase2_Impl.this.h.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((j0_2.b_2)PinyinDatabase2_Impl.this.h.get(_i)).b(_db);
                    }
                }

            }

            @Override
            public void onCreate(i_2 _db) {
                if (PinyinDatabase2_Impl.this.h != null) {
                    int _size = PinyinDatabase2_Impl.this.h.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((j0_2.b_2)PinyinDatabase2_Impl.this.h.get(_i)).a(_db);
                    }
                }

            }

            @Override
            public void onOpen(i_2 _db) {
                PinyinDatabase2_Impl.this.a = _db;
                PinyinDatabase2_Impl.this.f(_db);
                if (PinyinDatabase2_Impl.this.h != null) {
                    int _size = PinyinDatabase2_Impl.this.h.size();

                    for(int _i = 0; _i < _size; ++_i) {
                        ((j0_2.b_2)PinyinDatabase2_Impl.this.h.get(_i)).c(_db);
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
            public l0_2.c_2 onValidateSchema(i_2 _db) {
                HashMap<String, e_2.a_2> _columnsUnicodePinyinTable = new HashMap(3);
                _columnsUnicodePinyinTable.put("primaryKey", new e_2.a_2("primaryKey", "INTEGER", true, 1, (String)null, 1));
                _columnsUnicodePinyinTable.put("unicode", new e_2.a_2("unicode", "INTEGER", true, 0, (String)null, 1));
                _columnsUnicodePinyinTable.put("pinyin", new e_2.a_2("pinyin", "TEXT", true, 0, (String)null, 1));
                HashSet<e_2.c_2> _foreignKeysUnicodePinyinTable = new HashSet(0);
                HashSet<e_2.e_3> _indicesUnicodePinyinTable = new HashSet(0);
                e_2 _infoUnicodePinyinTable = new e_2("UnicodePinyinTable", _columnsUnicodePinyinTable, _foreignKeysUnicodePinyinTable, _indicesUnicodePinyinTable);
                e_2 _existingUnicodePinyinTable = e_2.a(_db, "UnicodePinyinTable");
                if (!_infoUnicodePinyinTable.equals(_existingUnicodePinyinTable)) {
                    return new l0_2.c_2(false, "UnicodePinyinTable(com.dalberex.iosdialer.pinyindb.UnicodePinyin2).\n Expected:\n" + _infoUnicodePinyinTable + "\n Found:\n" + _existingUnicodePinyinTable);
                } else {
                    return new l0_2.c_2(true, (String)null);
                }
            }
        }, "d286c2c9c7db4896da5d1ef35c3cd927", "180a2adef1bf8909fc4eb4d9f4ff6c44");
        j_2.b_2 _sqliteConfig = j_2.b_2.a(configuration.a).c(configuration.b).b(_openCallback).a();
        return configuration.c.a(_sqliteConfig);
    }

    @Override
    protected n_2 a() {
        HashMap<String, String> _shadowTablesMap = new HashMap(0);
        HashMap<String, Set<String>> _viewTables = new HashMap(0);
        return new n_2(this, _shadowTablesMap, _viewTables, "UnicodePinyinTable");
    }

    @Override
    public void clearAllTables() {
        super.assertNotMainThread();
        i_2 _db = super.getOpenHelper().N();

        try {
            super.beginTransaction();
            _db.l("DELETE FROM `UnicodePinyinTable`");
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
    protected Map<Class<?>, List<Class<?>>> c() {
        HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap();
        _typeConvertersMap.put(PinyinDao.class, PinyinDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<Object>> getRequiredAutoMigrationSpecs() {
        Set<Class<Object>> _autoMigrationSpecsSet = new HashSet();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<h3.a_2> getAutoMigrations(Map<Class<Object>, Object> autoMigrationSpecsMap) {
        return Arrays.asList();
    }

    @Override
    public PinyinDao getPinyinDao() {
        if (this._pinyinDao != null) {
            return this._pinyinDao;
        } else {
            synchronized(this) {
                if (this._pinyinDao == null) {
                    this._pinyinDao = new PinyinDaoImpl(this);
                }

                return this._pinyinDao;
            }
        }
    }
}
