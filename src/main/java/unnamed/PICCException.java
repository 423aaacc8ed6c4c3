package unnamed;

/**
 * Thrown by CException.throwException when the card failed or is missing.
 */
public class PICCException extends Exception {
    public PICCException(int code, String message) {
        super(message);
    }
}
