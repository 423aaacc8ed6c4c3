package com.postek;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stand-in for the label printer's SDK: the printer is a device that can't be had here. Each label's
 * bytes (GBK, as the printer takes Chinese text) are appended to the file that the system property
 * "printer.file" names, by default printer.prn in the app's files folder. Completion and errors
 * reach the listener on the main thread.
 */
public class PrinterUtil {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PrintStatusListener mListener;
    private OutputStream mOut;
    private String mOpenError = "printer not opened";

    public PrinterUtil(Context context) {
        mContext = context;
    }

    public void open() {
        if (mOut != null) {
            return;
        }
        File file = new File(System.getProperty("printer.file",
                new File(mContext.getFilesDir(), "printer.prn").getPath()));
        try {
            mOut = new FileOutputStream(file, true);
        } catch (IOException e) {
            mOpenError = e.getMessage();
        }
    }

    public void sentData(String data) {
        String error = mOpenError;
        if (mOut != null) {
            try {
                mOut.write(data.getBytes(Charset.forName("GBK")));
                mOut.flush();
                error = null;
            } catch (IOException e) {
                error = e.getMessage();
            }
        }
        final String reason = error;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (reason == null) {
                    mListener.onPrintComplete();
                } else {
                    mListener.onPrintError(reason);
                }
            }
        });
    }

    public void setPrintStatusListener(PrintStatusListener listener) {
        mListener = listener;
    }

    public void closeDevice() {
        if (mOut != null) {
            try {
                mOut.close();
            } catch (IOException ignored) {
            }
            mOut = null;
        }
    }

    public interface PrintStatusListener {
        void onPrintComplete();

        void onPrintError(String msg);
    }
}
