/*
 * Lazily created singleton around one RFIDUtil, made by init, which does not use its Context.
 * Every other call is skipped until init has run.
 */
package com.zensavo.device;

import android.content.Context;

import com.daltavel.uhf.RFIDUtil;

public class ISRFIDManager implements DeviceManager {

    private static ISRFIDManager mISRFIDManager = null;

    private RFIDUtil mRFIDUtil;
    private Context mContext;
    String TAG = "ISRFIDManager";


    public static ISRFIDManager getInstance() {
        if (mISRFIDManager == null) {
            mISRFIDManager = new ISRFIDManager();
        }
        return mISRFIDManager;
    }

    @Override
    public void init(Context context) {
        mRFIDUtil = new RFIDUtil();
        mRFIDUtil.init();
    }

    /**
     * Does nothing; the reader is opened through open(Context).
     */
    @Override
    public void open() {
    }

    public void setRFIDListener(RFIDUtil.RFIDListener listener) {
        if (mRFIDUtil != null) {
            mRFIDUtil.setRFIDListener(listener);
        }
    }

    public void readData() {
        if (mRFIDUtil != null) {
            mRFIDUtil.startRead();
        }
    }

    public void writeData(String data) {
        if (mRFIDUtil != null) {
            // The data is hex-encoded and zero-padded to 24 digits before the write, as in
            // openWithWrite of the ID card manager.
            mRFIDUtil.startWrite(Commons.convertStringToHex(data));
        }
    }

    public void open(Context context) {
        if (mRFIDUtil != null) {
            mRFIDUtil.open(context);
        }
    }

    @Override
    public void close() {
        if (mRFIDUtil != null) {
            mRFIDUtil.close();
        }
    }

    @Override
    public void destroy() {
        if (mRFIDUtil != null) {
            mRFIDUtil.destroy();
        }
    }
}
