package com.reader.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.daltavel.uhf.RWListener;
import com.reader.base.ReaderBase;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Holds the reader and what it answered: it parses each answer frame into the tag buffer, tells
 * the RWListener of reads and writes, and broadcasts locally which command was answered.
 */
public class ReaderHelper {
    public static final String BROADCAST_REFRESH_OPERATE_TAG = "com.reader.helper.refresh.operateTag";
    public static final String BROADCAST_REFRESH_READER_SETTING = "com.reader.helper.refresh.readerSetting";
    private static final byte SUCCESS = 0x10;

    private static ReaderHelper mReaderHelper;
    private static Context mContext;

    private ReaderBase mReader;
    private RWListener mRWListener;
    private final ReaderSetting m_curReaderSetting = new ReaderSetting();
    private final InventoryBuffer m_curInventoryBuffer = new InventoryBuffer();
    private final OperateTagBuffer m_curOperateTagBuffer = new OperateTagBuffer();

    /**
     * The application context that the local broadcasts go through.
     */
    public static void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ReaderHelper getDefaultHelper() {
        if (mReaderHelper == null) {
            mReaderHelper = new ReaderHelper();
        }
        return mReaderHelper;
    }

    /**
     * Puts a reader over these streams in place of any earlier one.
     */
    public void setReader(InputStream in, OutputStream out) {
        if (mReader != null) {
            mReader.waitOut();
        }
        mReader = new ReaderBase(in, out) {
            @Override
            protected void analyData(byte[] frame) {
                ReaderHelper.this.analyData(frame);
            }
        };
    }

    public ReaderBase getReader() {
        return mReader;
    }

    public ReaderSetting getCurReaderSetting() {
        return m_curReaderSetting;
    }

    public InventoryBuffer getCurInventoryBuffer() {
        return m_curInventoryBuffer;
    }

    public OperateTagBuffer getCurOperateTagBuffer() {
        return m_curOperateTagBuffer;
    }

    public void setRWListener(RWListener listener) {
        mRWListener = listener;
    }

    /**
     * frame: A0, Len, Address, Command, Data, Check. An answer with Len 4 carries one result code;
     * a tag answer starts with TagCount (2) and DataLen (1), then PC + EPC + CRC and what follows.
     */
    private void analyData(byte[] frame) {
        byte cmd = frame[3];
        int dataLen = frame.length - 5;
        switch (cmd) {
            case 0x74:
            case 0x76:
                if (frame[4] == SUCCESS) {
                    sendBroadcast(BROADCAST_REFRESH_READER_SETTING, cmd);
                }
                break;
            case (byte) 0x81:
            case (byte) 0x82:
                if (dataLen <= 1) {
                    break;
                }
                int tagLen = frame[6] & 0xff;
                OperateTagBuffer.OperateTagMap tag = new OperateTagBuffer.OperateTagMap();
                if (cmd == (byte) 0x81) {
                    // PC + EPC + CRC + the words read, then ReadLen: the count of bytes read.
                    int readLen = frame[7 + tagLen] & 0xff;
                    tag.strEPC = hex(frame, 9, tagLen - 4 - readLen);
                    tag.strData = hex(frame, 7 + tagLen - readLen, readLen);
                } else {
                    tag.strEPC = hex(frame, 9, tagLen - 4);
                    if (frame[7 + tagLen] != SUCCESS) {
                        break;
                    }
                }
                synchronized (m_curOperateTagBuffer) {
                    m_curOperateTagBuffer.lsTagList.add(tag);
                }
                if (mRWListener != null) {
                    if (cmd == (byte) 0x81) {
                        mRWListener.onReadComplete(tag);
                    } else {
                        mRWListener.onWriteComplete(tag);
                    }
                }
                sendBroadcast(BROADCAST_REFRESH_OPERATE_TAG, cmd);
                break;
            default:
                break;
        }
    }

    private static String hex(byte[] bytes, int start, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < start + len; i++) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", bytes[i] & 0xff));
        }
        return sb.toString();
    }

    private void sendBroadcast(String action, byte cmd) {
        if (mContext != null) {
            Intent intent = new Intent(action);
            intent.putExtra("cmd", cmd);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        }
    }
}
