package unnamed;

/**
 * Thrown by CException.throwException when the reader ran out of memory.
 */
public class MemoryException extends Exception {
    public MemoryException(int code, String message) {
        super(message);
    }
}
