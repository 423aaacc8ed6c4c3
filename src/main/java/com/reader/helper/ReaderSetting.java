package com.reader.helper;

public class ReaderSetting {
    /**
     * The reader's address in each frame; 0xFF reaches any reader.
     */
    public byte btReadId = (byte) 0xFF;
}
