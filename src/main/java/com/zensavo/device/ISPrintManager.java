/*
 * Lazily created singleton around one PrinterUtil: init builds it, open opens it, print sends text
 * and destroy closes the device, while close does nothing.
 */
package com.zensavo.device;

import android.content.Context;

import com.postek.PrinterUtil;

public class ISPrintManager implements DeviceManager {
    private static ISPrintManager mISPrintManager = null;

    private PrinterUtil mPrinterUtil;

    public static ISPrintManager getInstance() {
        if (mISPrintManager == null) {
            mISPrintManager = new ISPrintManager();
        }
        return mISPrintManager;
    }

    public void print(String content) {
        // init must come before print and setListener, which use the util without a null check.
        mPrinterUtil.sentData(content);
    }

    @Override
    public void init(Context context) {
        mPrinterUtil = new PrinterUtil(context);
    }

    public void setListener(PrinterUtil.PrintStatusListener listener) {
        mPrinterUtil.setPrintStatusListener(listener);
    }

    @Override
    public void open() {
        mPrinterUtil.open();
    }

    @Override
    public void close() {
    }

    @Override
    public void destroy() {
        if (mPrinterUtil != null) {
            mPrinterUtil.closeDevice();
        }
    }
}
