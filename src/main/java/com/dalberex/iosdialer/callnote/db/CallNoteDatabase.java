/*
 * Room database type for call notes; the concrete subclass supplies its schema and helpers.
 */
package com.dalberex.iosdialer.callnote.db;

import androidx.room.RoomDatabase;

public abstract class CallNoteDatabase extends RoomDatabase {
}
