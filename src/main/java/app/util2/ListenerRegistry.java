/*
 * Keeps a set of listeners of any type and lets subclasses notify every one through dispatch,
 * which applies a callback to each. The HashSet drops duplicate registrations and gives no
 * notification order.
 */
package app.util2;

import com.dralevo.log.NbbLog;

import java.util.HashSet;

public class ListenerRegistry<Listener> {
    private final HashSet<Listener> listeners = new HashSet<>();

    protected void dispatch(ListenerAction<Listener> processOn) {
        // The HashSet iterator is fail-fast, so a listener must not add or remove listeners from
        // inside invoke.
        for (Listener l : listeners) {
            processOn.invoke(l);
        }
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
        NbbLog.i("Listenerasss added" + listener.toString());
        NbbLog.i(this.toString() + "Listener count: " + listeners.size());
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
        NbbLog.i("Listenerasss removed" + listener.toString());
        NbbLog.i(this.toString() + "Listener count: " + listeners.size());
    }

    public interface ListenerAction<Listener> {
        void invoke(Listener listener);
    }
}
