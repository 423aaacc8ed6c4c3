package unnamed;

/**
 * Thrown by CException.throwException when an error code of no known set.
 */
public class UndefinedErrorException extends Exception {
    public UndefinedErrorException(int code, String message) {
        super(message);
    }
}
