package com.bit.listener;

/**
 * Told when the Bluetooth link to the reader is made and when it is closed.
 */
public interface ReaderStatusListener {
    void readerConnectted();

    void readerDisconnected();
}
