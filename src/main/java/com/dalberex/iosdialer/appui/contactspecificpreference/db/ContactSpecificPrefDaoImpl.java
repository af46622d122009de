/*
 * Stores and reads per-contact preference rows in ContactSpecificPrefTable through Room: a theme
 * id, flash settings and three voice-speaker switches for each contact id. The constructor builds
 * the insert adapter and the shared delete statements once, and each write method then runs them
 * inside its own transaction, so a failing call leaves the table unchanged. Reads either return a
 * list for one contact straight away or return a LiveData that re-queries the whole table whenever
 * Room's invalidation tracker reports a change to it. Each blocking method first checks that it is
 * not being called from inside a suspending transaction.
 */
package com.dalberex.iosdialer.appui.contactspecificpreference.db;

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

public final class ContactSpecificPrefDaoImpl implements ContactSpecificPrefDao {
    /**
     * Database that the statements are compiled against, and whose transactions every write method
     * opens and closes.
     */
    private final RoomDatabase __db;
    /**
     * Binds one ContactSpecificPref to the eight placeholders of an INSERT OR REPLACE, and is
     * shared by insert and insertAll.
     */
    private final EntityInsertionAdapter<ContactSpecificPref> insertionAdapter;
    private final SharedSQLiteStatement updateAdapter;
    private final SharedSQLiteStatement deleteByContactAdapter;
    private final SharedSQLiteStatement deleteAllAdapter;
    
    public ContactSpecificPrefDaoImpl(RoomDatabase __db) {
        super();
        this.__db = __db;
        this.insertionAdapter = new EntityInsertionAdapter<ContactSpecificPref>(__db) {
            @Override
            public void bind(SupportSQLiteStatement statement, ContactSpecificPref value) {
                // Placeholder order must match the column list in createQuery: 1 primary_key, 2
                // contact_id, 3 theme_id, 4 flash_switch, 5 flash_char_sequence, and 6 to 8 the
                // three voice-speaker switches.
                statement.bindLong(1, value.primaryKey);
                statement.bindLong(2, value.contactId);
                // The two string fields need bindNull when they are null, while the other fields
                // are bound with bindLong and no null check.
                if (value.themeId == null) {
                    statement.bindNull(3);
                }
                else {
                    statement.bindString(3, value.themeId);
                }
                statement.bindLong(4, value.flashSwitch);
                if (value.flashCharSequence == null) {
                    statement.bindNull(5);
                }
                else {
                    statement.bindString(5, value.flashCharSequence);
                }
                statement.bindLong(6, value.numberVoiceSpeakerSwitch);
                statement.bindLong(7, value.lastFourDigitsNumberVoiceSpeakerSwitch);
                statement.bindLong(8, value.regionVoiceSpeakerSwitch);
            }
            
            @Override
            public String createQuery() {
                // nullif(?, 0) stores NULL instead of a primary key of 0, so primaryKey 0 gives
                // NULL and primaryKey 7 gives 7, which leaves the key to the column's handling of
                // NULL. OR REPLACE turns a unique-key conflict into deleting the old row and
                // writing this one instead of failing.
                return "INSERT OR REPLACE INTO `ContactSpecificPrefTable` (`primary_key`,`contact_id`,`theme_id`,`flash_switch`,`flash_char_sequence`,`number_voice_speaker_switch`,`last_four_digits_number_voice_speaker_switch`,`region_voice_speaker_switch`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }
        };
        this.updateAdapter = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "UPDATE ContactSpecificPrefTable SET theme_id = ?, flash_switch = ?, flash_char_sequence = ?, number_voice_speaker_switch = ?, last_four_digits_number_voice_speaker_switch = ?, region_voice_speaker_switch = ? WHERE contact_id = ?";
            }
        };
        // Shared statements are compiled once and reused across calls, and the single placeholder
        // takes the contact id.
        this.deleteByContactAdapter = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM ContactSpecificPrefTable WHERE contact_id = ?";
            }
        };
        this.deleteAllAdapter = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM ContactSpecificPrefTable";
            }
        };
    }
    
    @Override
    public void insertAll(List<ContactSpecificPref> items) {
        // Room check that rejects this blocking call when it is made from inside a suspending
        // transaction.
        __db.assertNotSuspendingTransaction();
        // One transaction covers the whole list: if any insert throws, setTransactionSuccessful is
        // skipped and endTransaction rolls back every row of this batch, while an empty list
        // commits nothing.
        __db.beginTransaction();
        try {
            insertionAdapter.insert(items);
            __db.setTransactionSuccessful();
        }
        finally {
            __db.endTransaction();
        }
    }
    
    @Override
    public void insert(ContactSpecificPref i) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Same commit-or-rollback pattern as insertAll, applied to a single entity.
            insertionAdapter.insert(i);
            __db.setTransactionSuccessful();
        }
        finally {
            __db.endTransaction();
        }
    }
    
    @Override
    public LiveData<List<ContactSpecificPref>> getAllLiveData() {
        // The query takes no arguments and is kept for the LiveData's whole lifetime: it is
        // released only when the callable is finalized, not after each run.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ContactSpecificPrefTable", 0);
        // Room re-runs call() whenever ContactSpecificPrefTable is marked changed and delivers the
        // new list to active observers. The false argument means the query is not wrapped in a
        // transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"ContactSpecificPrefTable"}, false, new Callable<List<ContactSpecificPref>>() {
            @Override
            protected void finalize() {
                _statement.release();
            }
            
            @Override
            public List<ContactSpecificPref> call() throws Exception {
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    // Column indexes are looked up by name once per query, so the column order of
                    // SELECT * does not matter, and a missing column throws instead of filling the
                    // wrong field.
                    final int _cursorIndexOfPrimaryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_key");
                    final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_id");
                    final int _cursorIndexOfThemeId = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_id");
                    final int _cursorIndexOfFlashSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "flash_switch");
                    final int _cursorIndexOfFlashCharSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "flash_char_sequence");
                    final int _cursorIndexOfNumberVoiceSpeakerSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "number_voice_speaker_switch");
                    final int _cursorIndexOfLastFourDigitsNumberVoiceSpeakerSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "last_four_digits_number_voice_speaker_switch");
                    final int _cursorIndexOfRegionVoiceSpeakerSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "region_voice_speaker_switch");
                    // getCount only presizes the list: each row becomes a new ContactSpecificPref,
                    // and a table with no rows gives an empty list, not null.
                    final List<ContactSpecificPref> _result = new ArrayList<ContactSpecificPref>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final ContactSpecificPref _item;
                        _item = new ContactSpecificPref();
                        _item.primaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
                        _item.contactId = _cursor.getLong(_cursorIndexOfContactId);
                        // Nullable text columns are checked with isNull so that a stored NULL
                        // stays null in the entity.
                        if (_cursor.isNull(_cursorIndexOfThemeId)) {
                            _item.themeId = null;
                        }
                        else {
                            _item.themeId = _cursor.getString(_cursorIndexOfThemeId);
                        }
                        _item.flashSwitch = _cursor.getInt(_cursorIndexOfFlashSwitch);
                        if (_cursor.isNull(_cursorIndexOfFlashCharSequence)) {
                            _item.flashCharSequence = null;
                        }
                        else {
                            _item.flashCharSequence = _cursor.getString(_cursorIndexOfFlashCharSequence);
                        }
                        _item.numberVoiceSpeakerSwitch = _cursor.getInt(_cursorIndexOfNumberVoiceSpeakerSwitch);
                        _item.lastFourDigitsNumberVoiceSpeakerSwitch = _cursor.getInt(_cursorIndexOfLastFourDigitsNumberVoiceSpeakerSwitch);
                        _item.regionVoiceSpeakerSwitch = _cursor.getInt(_cursorIndexOfRegionVoiceSpeakerSwitch);
                        _result.add(_item);
                    }
                    return _result;
                }
                finally {
                    // The cursor is closed on every path, even when a column lookup throws, but
                    // the statement stays acquired for the next run.
                    _cursor.close();
                }
            }
        });
    }
    
    @Override
    public List<ContactSpecificPref> getByContactId(long contactId) {
        // Acquires a pooled query with one argument slot, which is released together with the
        // cursor in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ContactSpecificPrefTable WHERE contact_id LIKE ?", 1);
        int _argIndex = 1;
        // The contact id is bound as a number in slot 1, and the resulting rows are mapped the
        // same way as in getAllLiveData.
        _statement.bindLong(_argIndex, contactId);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfPrimaryKey = CursorUtil.getColumnIndexOrThrow(_cursor, "primary_key");
            final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_id");
            final int _cursorIndexOfThemeId = CursorUtil.getColumnIndexOrThrow(_cursor, "theme_id");
            final int _cursorIndexOfFlashSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "flash_switch");
            final int _cursorIndexOfFlashCharSequence = CursorUtil.getColumnIndexOrThrow(_cursor, "flash_char_sequence");
            final int _cursorIndexOfNumberVoiceSpeakerSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "number_voice_speaker_switch");
            final int _cursorIndexOfLastFourDigitsNumberVoiceSpeakerSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "last_four_digits_number_voice_speaker_switch");
            final int _cursorIndexOfRegionVoiceSpeakerSwitch = CursorUtil.getColumnIndexOrThrow(_cursor, "region_voice_speaker_switch");
            // Every matching row is returned in cursor order, and a contact with no rows gives an
            // empty list.
            final List<ContactSpecificPref> _result = new ArrayList<ContactSpecificPref>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final ContactSpecificPref _item;
                _item = new ContactSpecificPref();
                _item.primaryKey = _cursor.getInt(_cursorIndexOfPrimaryKey);
                _item.contactId = _cursor.getLong(_cursorIndexOfContactId);
                if (_cursor.isNull(_cursorIndexOfThemeId)) {
                    _item.themeId = null;
                }
                else {
                    _item.themeId = _cursor.getString(_cursorIndexOfThemeId);
                }
                _item.flashSwitch = _cursor.getInt(_cursorIndexOfFlashSwitch);
                if (_cursor.isNull(_cursorIndexOfFlashCharSequence)) {
                    _item.flashCharSequence = null;
                }
                else {
                    _item.flashCharSequence = _cursor.getString(_cursorIndexOfFlashCharSequence);
                }
                _item.numberVoiceSpeakerSwitch = _cursor.getInt(_cursorIndexOfNumberVoiceSpeakerSwitch);
                _item.lastFourDigitsNumberVoiceSpeakerSwitch = _cursor.getInt(_cursorIndexOfLastFourDigitsNumberVoiceSpeakerSwitch);
                _item.regionVoiceSpeakerSwitch = _cursor.getInt(_cursorIndexOfRegionVoiceSpeakerSwitch);
                _result.add(_item);
            }
            return _result;
        }
        finally {
            _cursor.close();
            // The query is released after the cursor closes so that it can go back to Room's pool.
            _statement.release();
        }
    }
    
    @Override
    public void deleteByContactId(long contactId) {
        __db.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement. It has to be given back with release in
        // the finally block, after the transaction ends, or later calls cannot reuse it.
        final SupportSQLiteStatement _stmt = deleteByContactAdapter.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, contactId);
        __db.beginTransaction();
        try {
            // Deletes every row for that contact; a contact with no rows deletes nothing and the
            // transaction still commits.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        }
        finally {
            __db.endTransaction();
            deleteByContactAdapter.release(_stmt);
        }
    }
    
    @Override
    public void deleteAll() {
        __db.assertNotSuspendingTransaction();
        // Follows the same acquire, transaction and release order as deleteByContactId, with no
        // argument to bind, and empties the whole table.
        final SupportSQLiteStatement _stmt = deleteAllAdapter.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        }
        finally {
            __db.endTransaction();
            deleteAllAdapter.release(_stmt);
        }
    }
    
    /**
     * Returns no type converters, because every column maps directly to a string or a number.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
