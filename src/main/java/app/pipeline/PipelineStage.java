/*
 * An abstract unit of work with a fixed priority and capacity, run by subclasses against a
 * SupportSQLiteDatabase.
 */
package app.pipeline;

import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class PipelineStage {
    public final int priority;
    public final int capacity;

    public PipelineStage(int priority, int capacity) {
        this.priority = priority;
        this.capacity = capacity;
    }

    public abstract void execute(SupportSQLiteDatabase ctx);
}
