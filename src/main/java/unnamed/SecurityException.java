package unnamed;

/**
 * Thrown by CException.throwException when an admin, date or binding check failed.
 */
public class SecurityException extends Exception {
    public SecurityException(int code, String message) {
        super(message);
    }
}
