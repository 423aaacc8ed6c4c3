package unnamed;

/**
 * Thrown by CException.throwException when the reader has no such command.
 */
public class NoSuchCommandException extends Exception {
    public NoSuchCommandException(int code, String message) {
        super(message);
    }
}
