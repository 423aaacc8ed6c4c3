package unnamed;

/**
 * Thrown by CException.throwException when the reader's answer was wrong or late.
 */
public class IOException2 extends Exception {
    public IOException2(int code, String message) {
        super(message);
    }
}
