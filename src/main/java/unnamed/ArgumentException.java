package unnamed;

/**
 * Thrown by CException.throwException when a parameter is out of range.
 */
public class ArgumentException extends Exception {
    public ArgumentException(int code, String message) {
        super(message);
    }
}
