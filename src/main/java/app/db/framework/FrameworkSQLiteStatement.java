package app.db.framework;

import android.database.sqlite.SQLiteStatement;

import androidx.annotation.NonNull;

import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Delegates all calls to an implementation of {@link SQLiteStatement}.
 */
public final class FrameworkSQLiteStatement extends FrameworkSQLiteProgram implements SupportSQLiteStatement {
    /**
     * Same object as the superclass's program, kept with its statement type so the execute methods
     * need no cast.
     */
    private final SQLiteStatement statement;
    /**
     * Creates a wrapper around an
     * {@link SQLiteStatement}.
     *
     * @param delegate The delegate to re-route calls to.
     */
    public FrameworkSQLiteStatement(@NonNull SQLiteStatement delegate) {
        super(delegate);
        this.statement = delegate;
    }

    @Override
    public void execute() {
        statement.execute();
    }

    /**
     * Returns the number of rows changed.
     */
    @Override
    public int executeUpdateDelete() {
        return statement.executeUpdateDelete();
    }

    /**
     * Returns the new row ID, or -1 if the insert failed.
     */
    @Override
    public long executeInsert() {
        return statement.executeInsert();
    }

    @Override
    public long simpleQueryForLong() {
        return statement.simpleQueryForLong();
    }

    @Override
    public String simpleQueryForString() {
        return statement.simpleQueryForString();
    }
}
