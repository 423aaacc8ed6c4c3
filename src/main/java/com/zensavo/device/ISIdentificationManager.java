/*
 * Wraps one IDCardUtil behind a lazily created singleton. init must run before open,
 * openReadICCard, openWithWrite or close, since those use the util without a null check. The
 * stored listener is reapplied before each of the three open calls.
 */
package com.zensavo.device;

import android.content.Context;

import com.syderex.IDCardUtil;

public class ISIdentificationManager implements DeviceManager {
    private final String TAG = "ISIdentificationManager";
    private static ISIdentificationManager mISIDCardManager = null;

    private IDCardUtil mIDCardUtil;
    private IDCardUtil.IDCardListener mIDCardListener;

    public static ISIdentificationManager getInstance() {
        if (mISIDCardManager == null) {
            mISIDCardManager = new ISIdentificationManager();
        }
        return mISIDCardManager;
    }

    @Override
    public void init(Context context) {
        mIDCardUtil = new IDCardUtil();
        mIDCardUtil.init(context);
    }

    @Override
    public void open() {
        // The listener is passed on at every open too, as IDCardUtil.close() drops its own.
        if (null != mIDCardListener) {
            mIDCardUtil.setIDCardListener(mIDCardListener);
        }
        // open passes 0 and openReadICCard passes 1 to the same IDCardUtil.open.
        mIDCardUtil.open(0);
    }

    public void openReadICCard() {
        if (null != mIDCardListener) {
            mIDCardUtil.setIDCardListener(mIDCardListener);
        }

        mIDCardUtil.open(1);
    }

    public void openWithWrite(String data) {
        if (null != mIDCardListener) {
            mIDCardUtil.setIDCardListener(mIDCardListener);
        }
        // The data goes out hex-encoded and zero-padded to 24 digits by convertStringToHex; null
        // data throws there.
        mIDCardUtil.openWithWrite(Commons.convertStringToHex(data));
    }

    @Override
    public void close() {
        mIDCardUtil.close();
    }

    @Override
    public void destroy() {
        // Guarded so that destroy before init does nothing.
        if (mIDCardUtil != null) {
            mIDCardUtil.destroy();
        }
    }

    public void setIDCardListener(IDCardUtil.IDCardListener listener) {
        this.mIDCardListener = listener;
        // Handed on at once, so a listener set after an open hears that open's result.
        if (mIDCardUtil != null) {
            mIDCardUtil.setIDCardListener(listener);
        }
    }
}
