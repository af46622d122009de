/*
 * Creates SupportSQLiteOpenHelper instances on the framework SQLite by copying the configuration's
 * context, name, callback, no-backup flag and data-loss flag into a new FrameworkSQLiteOpenHelper
 * on each call.
 */
package app.db.framework;

import androidx.annotation.NonNull;

import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;

/**
 * An implementation of {@link SupportSQLiteOpenHelper.Factory} that uses the framework
 * SQLite implementation.
 */
public final class FrameworkSQLiteOpenHelperFactory implements SupportSQLiteOpenHelper.Factory {
    @Override
    public SupportSQLiteOpenHelper create(@NonNull SupportSQLiteOpenHelper.Configuration configuration) {
        return new FrameworkSQLiteOpenHelper(configuration.context, configuration.name,
                configuration.callback, configuration.useNoBackupDirectory, configuration.allowDataLossOnRecovery);
    }
}
