package unnamed;

/**
 * Thrown by CException.throwException when the native layer failed.
 */
public class JNIException extends Exception {
    public JNIException(int code, String message) {
        super(message);
    }
}
