package callerrors;

/** Thrown when a call is asked to go on (or come off) hold but Telecom does not let it. */
public class CannotHoldCallException extends Exception {
    public CannotHoldCallException(String message) {
        // The message is the only detail; there is no cause.
        super(message);
    }
}
