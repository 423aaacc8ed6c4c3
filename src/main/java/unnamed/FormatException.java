package unnamed;

/**
 * Thrown by CException.throwException when a file format error.
 */
public class FormatException extends Exception {
    public FormatException(int code, String message) {
        super(message);
    }
}
