/*
 * Callback reporting a new integer position whenever it changes.
 */
package listeners;

public interface PositionListener {
    void onPositionChanged(int position);
}
