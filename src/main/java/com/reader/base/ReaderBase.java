package com.reader.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The UHF module's serial protocol over two streams: each command goes out as a frame
 * (A0, Len, Address, Command, Data, Check), and a thread reads the answers back frame by frame.
 */
public class ReaderBase {
    private final InputStream mInStream;
    private final OutputStream mOutStream;
    private WaitThread mWaitThread;

    public ReaderBase(InputStream in, OutputStream out) {
        mInStream = in;
        mOutStream = out;
    }

    /**
     * Called on the reading thread with each whole frame whose check is right.
     */
    protected void analyData(byte[] frame) {
    }

    /**
     * Starts reading answers, unless a reading thread already runs.
     */
    public synchronized void StartWait() {
        if (mWaitThread == null || !mWaitThread.isAlive()) {
            mWaitThread = new WaitThread();
            mWaitThread.start();
        }
    }

    /**
     * Stops reading answers and waits briefly for the reading thread to end.
     */
    public synchronized void waitOut() {
        if (mWaitThread != null) {
            mWaitThread.mShouldRunning = false;
            mWaitThread.interrupt();
            try {
                mWaitThread.join(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mWaitThread = null;
        }
    }

    /**
     * The two's complement of the sum of the bytes, so that a whole frame sums to 0.
     */
    public static byte checkSum(byte[] bytes, int start, int len) {
        int sum = 0;
        for (int i = start; i < start + len; i++) {
            sum += bytes[i];
        }
        return (byte) (~sum + 1);
    }

    private int sendMessage(byte btReadId, byte btCmd, byte[] btAryData) {
        int dataLen = btAryData == null ? 0 : btAryData.length;
        byte[] frame = new byte[dataLen + 5];
        frame[0] = (byte) 0xA0;
        frame[1] = (byte) (dataLen + 3);
        frame[2] = btReadId;
        frame[3] = btCmd;
        if (dataLen > 0) {
            System.arraycopy(btAryData, 0, frame, 4, dataLen);
        }
        frame[frame.length - 1] = checkSum(frame, 0, frame.length - 1);
        try {
            mOutStream.write(frame);
            mOutStream.flush();
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    public int setWorkAntenna(byte btReadId, byte btWorkAntenna) {
        return sendMessage(btReadId, (byte) 0x74, new byte[]{btWorkAntenna});
    }

    public int setOutputPower(byte btReadId, byte btOutputPower) {
        return sendMessage(btReadId, (byte) 0x76, new byte[]{btOutputPower});
    }

    public int readTag(byte btReadId, byte btMemBank, byte btWordAdd, byte btWordCnt, byte[] btAryPassWord) {
        byte[] data = new byte[7];
        data[0] = btMemBank;
        data[1] = btWordAdd;
        data[2] = btWordCnt;
        System.arraycopy(btAryPassWord, 0, data, 3, 4);
        return sendMessage(btReadId, (byte) 0x81, data);
    }

    public int writeTag(byte btReadId, byte[] btAryPassWord, byte btMemBank, byte btWordAdd, byte btWordCnt,
                        byte[] btAryData) {
        byte[] data = new byte[7 + btWordCnt * 2];
        System.arraycopy(btAryPassWord, 0, data, 0, 4);
        data[4] = btMemBank;
        data[5] = btWordAdd;
        data[6] = btWordCnt;
        System.arraycopy(btAryData, 0, data, 7, Math.min(btAryData.length, btWordCnt * 2));
        return sendMessage(btReadId, (byte) 0x82, data);
    }

    private class WaitThread extends Thread {
        private volatile boolean mShouldRunning = true;

        @Override
        public void run() {
            byte[] frame = new byte[260];
            int got = 0;
            while (mShouldRunning) {
                int b;
                try {
                    b = mInStream.read();
                } catch (IOException e) {
                    break;
                }
                if (b < 0) {
                    break;
                }
                // Bytes before a head are dropped; Len counts the bytes after it.
                if (got == 0 && b != 0xA0) {
                    continue;
                }
                frame[got++] = (byte) b;
                if (got >= 2 && got == (frame[1] & 0xff) + 2) {
                    byte[] whole = new byte[got];
                    System.arraycopy(frame, 0, whole, 0, got);
                    got = 0;
                    if (checkSum(whole, 0, whole.length - 1) == whole[whole.length - 1]) {
                        analyData(whole);
                    }
                }
            }
        }
    }
}
