package com.bit.listener;

/**
 * Told of Authentication's progress: the status step, the reader's power and its serial number.
 */
public interface ReadListener {
    void readStatus(int status);

    void readPoverNum(int poverNum);

    void readMsn(String msn);
}
