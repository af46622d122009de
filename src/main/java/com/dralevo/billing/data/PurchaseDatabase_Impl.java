/*
 * Concrete Room database for the single purchases table. createOpenHelper supplies the callbacks
 * the open helper uses to create, drop, open and validate the schema at version 1. Opening records
 * the database and starts the invalidation tracker, which watches purchases so query LiveData from
 * PurchaseStatusDao_Impl refreshes after writes. The DAO is created lazily once and shared.
 */
package com.dralevo.billing.data;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseDatabase_Impl extends PurchaseDatabase {
  private volatile PurchaseStatusDao _purchaseStatusDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 1 is compared with the stored database version to decide on migration. The two hash
    // strings after the delegate are compared with the value kept in room_master_table when an
    // existing database opens, and a mismatch stops the open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and nullability here must match what onValidateSchema expects, or opening
        // fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`primaryKey` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `sku` TEXT, `purchaseToken` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4ff6332a59aa5930d88888043be0a475')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs for destructive migration; after the table is dropped, each registered callback is
        // told.
        _db.execSQL("DROP TABLE IF EXISTS `purchases`");
        if (PurchaseDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PurchaseDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PurchaseDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (PurchaseDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PurchaseDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PurchaseDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database must be recorded and the tracker started before observer queries run, since
        // change notification depends on them.
        PurchaseDatabase_Impl.this.mDatabase = _db;
        PurchaseDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (PurchaseDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = PurchaseDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            PurchaseDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Clears full-text search sync triggers before migrating; this schema defines none.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape: primaryKey as not-null INTEGER and first primary key column, sku and
        // purchaseToken as nullable TEXT, with no foreign keys or indices.
        final HashMap<String, TableInfo.Column> _columnsPurchases = new HashMap<String, TableInfo.Column>(3);
        _columnsPurchases.put("primaryKey", new TableInfo.Column("primaryKey", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchases.put("sku", new TableInfo.Column("sku", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchases.put("purchaseToken", new TableInfo.Column("purchaseToken", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchases = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchases = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPurchases = new TableInfo("purchases", _columnsPurchases, _foreignKeysPurchases, _indicesPurchases);
        final TableInfo _existingPurchases = TableInfo.read(_db, "purchases");
        // Any difference, such as a missing column, returns a failed result whose message lists
        // the expected and found tables, and the open then fails with it.
        if (! _infoPurchases.equals(_existingPurchases)) {
          return new RoomOpenHelper.ValidationResult(false, "purchases(com.dralevo.billing.data.NbbPurchase).\n"
                  + " Expected:\n" + _infoPurchases + "\n"
                  + " Found:\n" + _existingPurchases);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "4ff6332a59aa5930d88888043be0a475", "847095768df53104c47c103815bca5c1");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only purchases is watched; no shadow tables or views are involved.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "purchases");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `purchases`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint and, when no outer transaction is open,
      // a VACUUM shrink the file; SQLite does not allow VACUUM inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(PurchaseStatusDao.class, PurchaseStatusDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations exist, so version changes rely on the destructive fallback set in
    // PurchaseDatabase.
    return Arrays.asList(new Migration[0]);
  }

  @Override
  public PurchaseStatusDao purchaseStatusDao() {
    // The volatile field plus the second check inside the lock make every caller get the same DAO
    // instance.
    if (_purchaseStatusDao != null) {
      return _purchaseStatusDao;
    } else {
      synchronized(this) {
        if(_purchaseStatusDao == null) {
          _purchaseStatusDao = new PurchaseStatusDao_Impl(this);
        }
        return _purchaseStatusDao;
      }
    }
  }
}
