/*
 * Holds the current Context and passes it to registered OnContextAvailableListener callbacks.
 * attach stores the context and notifies every listener, addListener notifies at once when a
 * context is held, and detach clears the context but keeps the listeners.
 */
package app.context;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.annotation.NonNull;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextRegistry {

    private volatile Context context;
    /**
     * The copy-on-write set lets attach iterate while listeners are being added, and it ignores
     * duplicate registrations.
     */
    private final Set<OnContextAvailableListener> listeners =
            new CopyOnWriteArraySet<>();

    public final void attach(@NonNull Context context) {
        this.context = context;
        for (OnContextAvailableListener listener : listeners) {
            listener.onContextAvailable(context);
        }
    }

    public final void detach() {
        context = null;
    }

    public final void addListener(@NonNull OnContextAvailableListener listener) {
        Context current = context;
        if (current != null) {
            listener.onContextAvailable(current);
        }
        listeners.add(listener);
    }

}
