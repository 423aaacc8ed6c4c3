package unnamed;

/**
 * Thrown by CException.throwException when the reader's configuration sector failed.
 */
public class PCMException extends Exception {
    public PCMException(int code, String message) {
        super(message);
    }
}
