package common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Background executor for database work.
 */
public class AppExecutors {
    /**
     * One thread, so database tasks run one at a time, in the order given.
     */
    public final Executor executor = Executors.newSingleThreadExecutor();
}
