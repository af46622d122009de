/*
 * Forwards each SupportSQLiteProgram call unchanged to one wrapped framework SQLiteProgram.
 * FrameworkSQLiteStatement passes its own statement here, so both classes act on the same object.
 */
package app.db.framework;

import android.database.sqlite.SQLiteProgram;

import androidx.annotation.NonNull;

import androidx.sqlite.db.SupportSQLiteProgram;

/**
 * A wrapper around the Android framework's {@link SQLiteProgram}.
 */
public class FrameworkSQLiteProgram implements SupportSQLiteProgram {
    private final SQLiteProgram program;

    /**
     * Creates a wrapper around an {@link SQLiteProgram}.
     *
     * @param delegate the delegate to re-route calls to.
     */
    public FrameworkSQLiteProgram(@NonNull SQLiteProgram delegate) {
        this.program = delegate;
    }

    /**
     * The index follows SQLite's parameter numbering, which starts at 1.
     */
    @Override
    public void bindNull(int index) {
        program.bindNull(index);
    }

    @Override
    public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    @Override
    public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }

    @Override
    public void bindString(int index, @NonNull String value) {
        program.bindString(index, value);
    }

    @Override
    public void bindBlob(int index, @NonNull byte[] value) {
        program.bindBlob(index, value);
    }

    @Override
    public void clearBindings() {
        program.clearBindings();
    }

    @Override
    public void close() {
        program.close();
    }
}
