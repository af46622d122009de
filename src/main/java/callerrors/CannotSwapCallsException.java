package callerrors;

/** Thrown when the active and the held call cannot be swapped. */
public class CannotSwapCallsException extends Exception {
    public CannotSwapCallsException(String message) {
        // The message is the only detail; there is no cause.
        super(message);
    }
}
