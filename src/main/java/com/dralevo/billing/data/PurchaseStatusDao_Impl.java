/*
 * Carries out PurchaseStatusDao's three operations with SQL on the purchases table. Writes run in
 * their own transactions, which nest inside a caller's transaction such as the one in
 * NbbBillingDataSource. getAll returns LiveData that reruns its query whenever the tracker reports
 * the table changed.
 */
package com.dralevo.billing.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PurchaseStatusDao_Impl implements PurchaseStatusDao {
  private final RoomDatabase __database;

  private final EntityInsertionAdapter<NbbPurchase> __insertionAdapterOfNbbPurchase;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PurchaseStatusDao_Impl(RoomDatabase __db) {
    this.__database = __db;
    this.__insertionAdapterOfNbbPurchase = new EntityInsertionAdapter<NbbPurchase>(__db) {
      @Override
      public String createQuery() {
        // nullif turns a key of 0 into NULL so SQLite assigns a new autoincrement key. A list from
        // NbbPurchase.fromList, where every key is 0, adds one new row per purchase. A nonzero key
        // that already exists replaces that row.
        return "INSERT OR REPLACE INTO `purchases` (`primaryKey`,`sku`,`purchaseToken`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, NbbPurchase value) {
        // Placeholders are bound by position, 1 to 3 in column order, with null strings stored as
        // SQL NULL.
        stmt.bindLong(1, value.primaryKey);
        if (value.sku == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.sku);
        }
        if (value.purchaseToken == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.purchaseToken);
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM purchases";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<NbbPurchase> purchases) {
    __database.assertNotSuspendingTransaction();
    __database.beginTransaction();
    try {
      // The whole list goes in one transaction: an exception skips setTransactionSuccessful, so
      // none of the rows are kept. An empty list inserts nothing.
      __insertionAdapterOfNbbPurchase.insert(purchases);
      __database.setTransactionSuccessful();
    } finally {
      __database.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __database.assertNotSuspendingTransaction();
    // The compiled statement is shared across calls and is released in finally, even on failure,
    // so later calls can reuse it rather than compiling a new one.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __database.setTransactionSuccessful();
    } finally {
      __database.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public LiveData<List<NbbPurchase>> getAll() {
    final String _sql = "SELECT * FROM purchases";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The query runs off the caller's thread each time observers are active and purchases changes;
    // false means it is not wrapped in a transaction.
    return __database.getInvalidationTracker().createLiveData(new String[] {"purchases"}, false, new Callable<List<NbbPurchase>>() {
      @Override
      public List<NbbPurchase> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__database, _statement, false, null);
        try {
          // Column positions are looked up by name on each run; a missing column throws rather
          // than reading the wrong data.
          final int _cursorIndexOfPrimaryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "primaryKey");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchaseToken");
          // Each row becomes a new NbbPurchase, and NULL text columns stay null.
          final List<NbbPurchase> _result = new ArrayList<NbbPurchase>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final NbbPurchase _item;
            _item = new NbbPurchase();
            _item.primaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
            if (_cursor.isNull(_cursorIndexOfSku)) {
              _item.sku = null;
            } else {
              _item.sku = _cursor.getString(_cursorIndexOfSku);
            }
            if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
              _item.purchaseToken = null;
            } else {
              _item.purchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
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
        _statement.release();
      }
    });
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
