package unnamed;

/**
 * Thrown by CException.throwException when the reader itself reported an error.
 */
public class PCDException extends Exception {
    public PCDException(int code, String message) {
        super(message);
    }
}
