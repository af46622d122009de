/*
 * Callback that delivers a single chosen string value to listeners.
 */
package listeners;

public interface StringListener {
    void onStringChosen(String str);
}
