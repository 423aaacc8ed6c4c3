package unnamed;

/**
 * Thrown by CException.throwException when a thread could not be made.
 */
public class ThreadException extends Exception {
    public ThreadException(int code, String message) {
        super(message);
    }
}
