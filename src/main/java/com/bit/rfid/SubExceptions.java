package com.bit.rfid;

public class SubExceptions {

    /**
     * The link to the reader failed (open, close, read, write, USB).
     */
    public static class COMException extends Exception {
        public COMException(int code, String message) {
            super(message);
        }
    }
}
