package callerrors;

/** Thrown when a call cannot be merged into a conference. */
public class CannotMergeCallException extends Exception {
    public CannotMergeCallException(String message) {
        // The message is the only detail; there is no cause.
        super(message);
    }
}
