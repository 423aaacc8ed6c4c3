/*
 * Drives a UHF tag reader through the shared ReaderHelper. init, or ConnectOtg once USB permission
 * is granted, hands the OTG serial streams to that helper. open then fetches the reader, its
 * settings and its buffers and registers this object for completions. startRead or startWrite runs
 * a WorkThread that issues a read or write every 400 ms, and results reach RFIDListener through
 * the local broadcast receiver and the RWListener callbacks. In write mode the thread switches to
 * reading after each completed write, so the tag is read back and compared with the written data.
 */
package com.daltavel.uhf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.reader.base.ReaderBase;
import com.reader.base.StringTool;
import com.reader.helper.InventoryBuffer;
import com.reader.helper.OperateTagBuffer;
import com.reader.helper.ReaderHelper;
import com.reader.helper.ReaderSetting;

public class RFIDUtil implements RWListener {
    private LocalBroadcastManager mLocalBroadcastManager;
    private RFIDListener mRFIDListener;
    private ReaderBase mReader;
    private WorkThread mWorkThread;
    private ReaderSetting m_curReaderSetting;
    private InventoryBuffer m_curInventoryBuffer;
    private OperateTagBuffer m_curOperateTagBuffer;
    private ReaderHelper mReaderHelper;
    /**
     * Built on the creating thread, so that thread needs a Looper; onReadComplete posts here so
     * listener callbacks run on it rather than on the reader's thread.
     */
    private Handler mHandler = new Handler();
    /**
     * 当前工作面 0为读卡，1为写卡
     */
    private int mWorkType = 0;

    /**
     * Sets up the port only when requestPermission returns true; otherwise ConnectOtg does it
     * after the permission broadcast. Errors are swallowed, leaving the helper without a reader.
     */
    public void init() {
        try {
            if (OtgStreamManage.newInstance().requestPermission()) {
                OtgStreamManage.newInstance().initSerialPort();
                ReaderHelper.getDefaultHelper().setReader(OtgStreamManage.newInstance().getInputStream(), OtgStreamManage.newInstance().getOutputStream());
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Must follow init so getReader returns a reader; when it is null, later startRead/startWrite
     * report an error instead of polling.
     */
    public void open(Context mContext) {

        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        IntentFilter itF = new IntentFilter();
        itF.addAction("com.reader.helper.writeLog");
        itF.addAction("com.reader.helper.refresh.inventoryReal");
        itF.addAction("com.reader.helper.refresh.operateTag");
        itF.addAction("com.reader.helper.refresh.readerSetting");
        mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, itF);

        try {
            mReaderHelper = ReaderHelper.getDefaultHelper();
            this.mReader = mReaderHelper.getReader();
        } catch (Exception ex) {
            if (this.mRFIDListener != null)
                this.mRFIDListener.onError("设备打开错误！");
            ex.printStackTrace();
        }

        if (mReader != null)
            this.mReader.StartWait();

        m_curReaderSetting = mReaderHelper.getCurReaderSetting();
        m_curInventoryBuffer = mReaderHelper.getCurInventoryBuffer();
        m_curOperateTagBuffer = mReaderHelper.getCurOperateTagBuffer();

        // Clears the antenna list before antenna 0 is set as the working antenna.
        m_curInventoryBuffer.lAntenna.clear();

        if (mReader != null)
            this.mReader.setWorkAntenna(m_curReaderSetting.btReadId, (byte) 0);

        // Stops any poller left from an earlier session; a new one starts only from startRead or
        // startWrite.
        if (mWorkThread != null)
            mWorkThread.workOut();

        // Registers for onReadComplete/onWriteComplete, which drive write verification.
        this.mReaderHelper.setRWListener(this);
    }

    /**
     * Dropping the listener makes any later completions silent; nulling the manager stops a
     * following destroy from unregistering twice.
     */
    public void close() {

        if (mReader != null)
            mReader.waitOut();

        if (mWorkThread != null)
            mWorkThread.workOut();

        this.mRFIDListener = null;
        if (mLocalBroadcastManager != null)
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        mLocalBroadcastManager = null;
    }

    public void destroy() {
        if (mWorkThread != null)
            mWorkThread.workOut();
        if (mLocalBroadcastManager != null)
            mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        mLocalBroadcastManager = null;
    }

    public void startRead() {

        if (mReader != null) {
            // Set before the thread is built, because WorkThread copies mWorkType in its
            // constructor.
            this.mWorkType = 0;
            if (mWorkThread != null)
                mWorkThread.workOut();
            mWorkThread = new WorkThread();
            mWorkThread.start();
        } else {
            if (this.mRFIDListener != null)
                this.mRFIDListener.onError("设备打开错误！");
        }
    }

    /**
     * Kept so onReadComplete can compare the read-back data with what was written.
     */
    private String writeData = "";

    public void startWrite(String data) {

        if (mReader != null) {
            this.writeData = data;
            this.mWorkType = 1;
            if (mWorkThread != null)
                mWorkThread.workOut();
            mWorkThread = new WorkThread();
            mWorkThread.start();
            // Data is set after start; until it arrives the loop skips writing, so the first pass
            // may only sleep.
            mWorkThread.setData(data);
        } else {
            if (this.mRFIDListener != null)
                this.mRFIDListener.onError("设备打开错误！");
        }
    }

    /**
     * Splits the hex string into two-character bytes and rounds the byte count up to 16-bit words,
     * e.g. "1122334455" gives 5 bytes and 5/2 + 5%2 = 3 words; writes bank 1 from word address 2.
     */
    private void writeData(String data) {

        // Turned into a 4-byte array for the writeTag call.
        String addrHex_start = "00000000";
        byte[] btArySn = StringTool.stringArrayToByteArray(StringTool.stringToStringArray(addrHex_start.toLowerCase(),
            2), 4);
        String rawdata_hex = data.toUpperCase();
        String[] nullarray = StringTool.stringToStringArray(rawdata_hex, 2);
        byte[] btArydata = StringTool.stringArrayToByteArray(nullarray, nullarray.length);
        byte btDatalen = (byte) ((nullarray.length / 2 + (nullarray.length % 2)) & 0xff);
        m_curOperateTagBuffer.clearBuffer();

        if (mReader != null)
            mReader.writeTag(m_curReaderSetting.btReadId, btArySn, (byte) 1, (byte) 2, btDatalen, btArydata);
    }

    /**
     * Reads 6 words (12 bytes) from bank 1 at word address 2, the region writeData starts at, so a
     * read after a write returns the written bytes for writes of up to 6 words.
     */
    private void readData() {
        String addrHex_start = "00000000";
        byte MembBank = (byte) 1;
        byte btWordAddress = (byte) 2;
        byte btLen = (byte) 6;
        byte[] btAryPassWord = StringTool.stringArrayToByteArray(StringTool.stringToStringArray(addrHex_start
            .toLowerCase(), 2), 4);
        if (mReader != null) {
            mReader.readTag(m_curReaderSetting.btReadId, MembBank, btWordAddress, btLen, btAryPassWord);
        }
    }

    /**
     * The int is narrowed to a byte, so 200 becomes -56 in Java but is sent as the bit pattern
     * 0xC8; success arrives later as broadcast command 0x76.
     */
    public void setPower(int outputPower) {
        byte btData = (byte) (outputPower);
        if (mReader != null && m_curReaderSetting != null) {
            mReader.setOutputPower(m_curReaderSetting.btReadId, btData);
        }
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only these two actions are handled; the log and inventory actions registered in open
            // are ignored here.
            if (intent.getAction().equals("com.reader.helper.refresh.operateTag")
                || intent.getAction().equals("com.reader.helper.refresh.readerSetting")) {

                // A broadcast without "cmd" reads as 0 and falls to the default case.
                byte btCmd = intent.getByteExtra("cmd", (byte) 0x00);

                switch (btCmd) {
                    case (byte) 0x82:
                        m_curOperateTagBuffer.clearBuffer();
                        break;

                    case 0x76:
                        if (mRFIDListener != null) mRFIDListener.onSetPowerSuccess();
                        break;

                    default:
                        break;
                }
            }
        }

    };

    public void setRFIDListener(RFIDListener rfidListener) {
        this.mRFIDListener = rfidListener;
    }

    /**
     * Fields are volatile because workOut, setWorkType and setData are called from other threads
     * while run loops.
     */
    private class WorkThread extends Thread {
        private volatile boolean mShouldRunning = true;
        private volatile int workType;
        private volatile String data;

        public WorkThread() {
            mShouldRunning = true;
            this.workType = mWorkType;
        }

        @Override
        public void run() {
            // workOut clears the flag and interrupts; the caught InterruptedException ends the
            // sleep early, and the loop then exits on the next check.
            while (mShouldRunning) {
                // 每400ms处理一次读写
                switch (workType) {
                    case 0:
                        // Cleared before every read so each completion reflects only this pass.
                        m_curOperateTagBuffer.clearBuffer();
                        readData();
                        break;
                    case 1:
                        if (!TextUtils.isEmpty(data)) {
                            writeData(data);
                        }
                        break;
                }
                try {
                    Thread.sleep(400);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public int getWorkType() {
            return workType;
        }

        public void setWorkType(int workType) {
            this.workType = workType;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void workOut() {
            mShouldRunning = false;
            this.interrupt();
        }
    }

    @Override
    public void onWriteComplete(OperateTagBuffer.OperateTagMap tag) {
        // Switches the poller to reading so the next pass reads the tag back; mWorkType stays 1,
        // so onReadComplete treats that read as verification.
        mWorkThread.setWorkType(0);
    }

    @Override
    public void onReadComplete(final OperateTagBuffer.OperateTagMap tag) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the Handler's thread, after the reader thread has returned.
                m_curOperateTagBuffer.clearBuffer();
                String datas = tag.strData;
                String newData = datas.replace(" ", "");
                // Spaces are stripped and case ignored, so "11 22 AA" matches a written "1122aa".
                if (mWorkType == 1) {
                    if (newData.toLowerCase().equals(writeData.toLowerCase())) {
                        if (mRFIDListener != null)
                            mRFIDListener.onWriteDataSuccess();
                    } else {
                        if (mRFIDListener != null)
                            mRFIDListener.onError("写卡失败");
                    }
                } else {
                    if (mRFIDListener != null)
                        mRFIDListener.onReadDataSuccess(newData);
                }
            }
        });
    }

    public interface RFIDListener {
        public void onScanCard(String card_uid);

        public void onSetPowerSuccess();

        public void onReadDataSuccess(String data);

        public void onWriteDataSuccess();

        public void onError(String errorMsg);
    }

    /**
     * Handles the USB permission result: on grant it opens the serial port and gives its streams
     * to ReaderHelper; if that throws, it asks for permission again.
     */
    public static class ConnectOtg extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.android.example.USB_PERMISSION".equals(action)) {
                synchronized (this) {
                    if (intent.getBooleanExtra("permission", false)) {
                        try {
                            if (OtgStreamManage.newInstance().initSerialPort()) {
                                ReaderHelper.getDefaultHelper().setReader(OtgStreamManage.newInstance().getInputStream(), OtgStreamManage.newInstance().getOutputStream());
                            }
                        } catch (Exception ex) {
                            OtgStreamManage.newInstance().requestPermission();
                            ex.printStackTrace();
                        }
                    }
                }
            }
        }
    }

}
