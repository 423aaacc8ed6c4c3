package com.daltavel.uhf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * The UHF reader on USB (OTG): a serial link over the bulk OUT and bulk IN endpoints of the
 * first attached device that has both.
 */
public class OtgStreamManage {
    public static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    private static final int TIMEOUT_MS = 1000;

    private static OtgStreamManage mInstance;
    private static Context mContext;

    private UsbDeviceConnection mConnection;
    private UsbEndpoint mEndpointIn;
    private UsbEndpoint mEndpointOut;
    private UsbRequest mRequestIn;

    /**
     * The application context that the USB service is reached through.
     */
    public static void setContext(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized OtgStreamManage newInstance() {
        if (mInstance == null) {
            mInstance = new OtgStreamManage();
        }
        return mInstance;
    }

    private UsbManager usbManager() {
        return (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
    }

    private UsbInterface serialInterface(UsbDevice device) {
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface usbInterface = device.getInterface(i);
            if (endpoint(usbInterface, UsbConstants.USB_DIR_IN) != null
                    && endpoint(usbInterface, UsbConstants.USB_DIR_OUT) != null) {
                return usbInterface;
            }
        }
        return null;
    }

    private static UsbEndpoint endpoint(UsbInterface usbInterface, int direction) {
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint endpoint = usbInterface.getEndpoint(i);
            if (endpoint.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && endpoint.getDirection() == direction) {
                return endpoint;
            }
        }
        return null;
    }

    private UsbDevice findReader() {
        for (UsbDevice device : usbManager().getDeviceList().values()) {
            if (serialInterface(device) != null) {
                return device;
            }
        }
        return null;
    }

    /**
     * True when the reader is attached and the app may use it. Otherwise, with a reader attached,
     * the user is asked, and the answer comes as the broadcast that RFIDUtil.ConnectOtg handles.
     */
    public boolean requestPermission() {
        UsbDevice device = findReader();
        if (device == null) {
            return false;
        }
        if (usbManager().hasPermission(device)) {
            return true;
        }
        usbManager().requestPermission(device, PendingIntent.getBroadcast(mContext, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()),
                PendingIntent.FLAG_MUTABLE));
        return false;
    }

    /**
     * Opens the reader and claims its serial interface; false when it is absent or not allowed.
     */
    public boolean initSerialPort() {
        UsbDevice device = findReader();
        if (device == null || !usbManager().hasPermission(device)) {
            return false;
        }
        UsbDeviceConnection connection = usbManager().openDevice(device);
        UsbInterface usbInterface = serialInterface(device);
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            return false;
        }
        if (mConnection != null) {
            mRequestIn.close();
            mConnection.close();
        }
        mConnection = connection;
        mEndpointIn = endpoint(usbInterface, UsbConstants.USB_DIR_IN);
        mEndpointOut = endpoint(usbInterface, UsbConstants.USB_DIR_OUT);
        mRequestIn = new UsbRequest();
        mRequestIn.initialize(mConnection, mEndpointIn);
        return true;
    }

    /**
     * Reads the IN endpoint a byte at a time through one queued request.
     */
    public InputStream getInputStream() {
        final UsbDeviceConnection connection = mConnection;
        final UsbRequest request = mRequestIn;
        return new InputStream() {
            private final ByteBuffer buffer = ByteBuffer.allocate(1);

            @Override
            public int read() throws IOException {
                buffer.clear();
                if (!request.queue(buffer, 1) || connection.requestWait() != request) {
                    throw new IOException("usb read failed");
                }
                return buffer.get(0) & 0xff;
            }
        };
    }

    public OutputStream getOutputStream() {
        final UsbDeviceConnection connection = mConnection;
        final UsbEndpoint endpointOut = mEndpointOut;
        return new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                if (connection.bulkTransfer(endpointOut, b, off, len, TIMEOUT_MS) != len) {
                    throw new IOException("usb write failed");
                }
            }
        };
    }
}
