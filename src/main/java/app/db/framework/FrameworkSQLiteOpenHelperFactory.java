package app.db.framework;

import androidx.annotation.NonNull;

import sqlite.DbOpenHelper;

/**
 * An implementation of {@link DbOpenHelper.Factory} that uses the framework
 * SQLite implementation.
 */
public final class FrameworkSQLiteOpenHelperFactory implements DbOpenHelper.Factory {
    @Override
    public DbOpenHelper create(@NonNull DbOpenHelper.Configuration configuration) {
        // Each call builds a new helper, passing the configuration's fields through unchanged.
        return new FrameworkSQLiteOpenHelper(configuration.context, configuration.name,
                configuration.callback, configuration.useNoBackupDirectory, configuration.allowDataLossOnRecovery);
    }
}
