/*
 * Wraps a native RFID reader library behind Java methods: most card and device operations call one
 * native picc_* function and hand its int status to CException.throwException before returning
 * data. getInstance loads the native libraries once, checks the transport name and returns one of
 * six per-transport singletons held in nested holder classes; for the USB-style transports it also
 * finds a matching USB device and stores its connection and file descriptor in static fields. The
 * Bluetooth methods open an RFCOMM socket, probe the peer with a fixed frame, and on success
 * publish the socket streams into static fields that the read and write methods use. Connection
 * state is mostly static, so every holder instance shares it.
 */
package com.bit.rfid;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.bit.listener.ReaderStatusListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import unnamed.Logger;
import unnamed.UsbPermissionHelper;

/**
 * RFIDReader is an object representing RFID reader device.
 *
 * It allows you to connect to one or more RFID tags using RFID reader.
 */

public class RFIDReader {
    private static RFIDReader reader = null;
    public static final int PICC_SINGLE = 1;
    public static final int PICC_MULTI = 2;

    /**
     * PICC_KEY_A and PICC_KEY_B are the KeyType values that authBlockWithKeyA/B and changeKeyA/B
     * pass to the native layer; authBlock and changeKey forward whatever KeyType the caller
     * supplies.
     */
    public static final int PICC_KEY_A = 96;
    public static final int PICC_KEY_B = 97;
    public static final int PICC_KEY_AB = 'b';

    /**
     * The char '3' has the int value 0x33, the same value that isConnected compares the status of
     * control(0x19) against.
     */
    public static final int COM_ON = '3';
    public static final int COM_OFF = 0;

    public static final boolean DEVICE_SN_INVALID = false;

    /// 设备路径
    private static String usbpath;
    private String type;

    /**
     * Static, so every reader instance sees the same value; it is only read and written through
     * the static accessors below.
     */
    private static String uartDeviceName = null;

    /// LIB 是否加载完毕
    private static boolean loaded = false;
    private String vendor;
    /**
     * Fixed by the constructor and never changed afterwards; control(int, int...) checks it to
     * decide whether command 0x21 must also release the Java-side USB connection.
     */
    private String comType;
    /// error code
    private int error;

    /**
     * The overloads of control that take a ByteArrayOutputStream copy this whole array into the
     * caller's stream after the native call, so they expect it to hold the response to the most
     * recent command by then.
     */
    private byte[] buffer;
    private byte[] uid;
    private static AudioManager audioManager;

    private static UsbManager usbManager;
    private static UsbDevice usbDevice;
    private static UsbDeviceConnection usbChannel;
    /**
     * -1 means no descriptor has been obtained. getInstance runs usbInitialize only while it is
     * -1, and control(0x21) on a USB-style transport resets it, so the next getInstance opens the
     * device again.
     */
    private static int usbFd = -1;
    /**
     * Written only by usbReceiver: 1 after a grant, -1 after a denial, and 0 before any answer
     * arrives.
     */
    private static int usbPermission = 0;

    /// 蓝牙是否已经连接
    private static Boolean bluetoothConnected = false;

    /**
     * bluetoothUartOpen prefers the address when both this name and the address are set, and scans
     * bonded devices by name filter only when neither is set.
     */
    private static String bluetoothDeviceName = null;
    private static String bluetoothDeviceAddr = null;

    /**
     * This is the well-known Serial Port Profile service UUID; every RFCOMM socket below is
     * created against it.
     */
    private static final String MY_UUID = "00001101-0000-1000-8000-00805F9B34FB";
    /**
     * Only one socket exists for the whole process: each open path overwrites it, closes and nulls
     * it when its probe fails, and the close methods close and null it.
     */
    private static BluetoothSocket _socket;

    /**
     * The names are the reverse of their use: this OutputStream carries data to the reader and is
     * written by the write methods, while bluetoothWriteIO is the InputStream that the read
     * methods consume.
     */
    private static OutputStream bluetoothReadIO;
    private static InputStream bluetoothWriteIO;

    /**
     * Used as the log tag for every Bluetooth message in this class.
     */
    public String tag = RFIDReader.class.getSimpleName();

    /**
     * Notified with readerConnectted after a successful open and with readerDisconnected from
     * either close method; null means nothing is notified.
     */
    private ReaderStatusListener readListener = null;

    /// 是否为低功耗蓝牙
    private boolean bleType;

    /**
     * ReceiveTask fills this buffer, and bluetoothUartReadAsync copies its first needRecvCnt bytes
     * into the caller's buffer once the receive completes.
     */
    private byte[] recvData = new byte[2048];
    /// 已经接收到的数据个数
    private int recvedCnt = 0;
    /// 此次需要接收到的数据个数
    private int needRecvCnt = 0;
    /// 是否接收成功
    private volatile boolean mRecvOk;
    /// 接收是否超时
    private volatile boolean mIsTimeOut;

    /**
     * Private constructor by default.
     */
    private RFIDReader() {
        // A reader built with this constructor uses the sound transport.
        error = 0;
        comType = "sound";
    }

    /**
     * Private constructor with type parameter.
     */
    private RFIDReader(String type) {
        // The holder classes create their singletons through this constructor, one per transport
        // name.
        error = 0;
        comType = type;
    }

    public static String getUartDeviceName() {
        return uartDeviceName;
    }

    /**
     * The value is shared across all instances because the field is static.
     */
    public static void setUartDeviceName(String uartDeviceName) {
        RFIDReader.uartDeviceName = uartDeviceName;
    }

    /**
     * Function opens device.
     *
     * @param {String} Device - the type of a device.
     */
    public void open(String Device) throws Exception {
        int ret = 0;
        // An empty name sends control command 0x20 with the bytes of "sound", the same request
        // that connect makes; any other name is opened as a card type with fast mode 1. A null
        // Device throws NullPointerException from isEmpty.
        if (Device.isEmpty()) {
            ret = control(0x20, new ByteArrayInputStream("sound".getBytes()));
        } else {
            ret = picc_open(Device, 1);
        }
        CException.throwException(ret);
    }

    /**
     * Function closes device.
     */
    public void close() throws Exception {
        int ret = 0;
        ret = picc_close();
        CException.throwException(ret);
    }

    /**
     * Function reads block from device.
     *
     * @param {int} BlockNumber - the number of block
     * @return {bytes} The returned data buffer.
     */
    public byte[] readBlock(int BlockNumber) throws Exception {
        // The buffer size comes from picc_blklen for this block, so it follows whatever block
        // length the native layer reports. A negative length makes the allocation throw
        // NegativeArraySizeException before any read happens.
        byte[] Buffer = new byte[picc_blklen(BlockNumber)];
        int ret = 0;
        ret = picc_read(Buffer, BlockNumber);
        CException.throwException(ret);
        return Buffer;
    }

    /**
     * Function writes block to device.
     *
     * @param BlockNumber - the number of block
     * @param {bytes} The buffer of data to write.
     */
    public void writeBlock(int BlockNumber, byte[] Buffer) throws Exception {
        int ret = 0;
        ret = picc_write(Buffer, BlockNumber);
        CException.throwException(ret);
    }

    /**
     * Function reads data from device.
     *
     * @param Offset - The address of data.
     * @return {bytes} The returned data buffer.
     */
    public byte[] readData(int Offset, int Length) throws Exception {
        // The caller's Length decides both the buffer size and the amount requested from the
        // native layer; a negative Length throws NegativeArraySizeException.
        byte[] Buffer = new byte[Length];
        int ret = 0;
        ret = picc_readdata(Offset, Length, Buffer);
        CException.throwException(ret);
        return Buffer;
    }

    /**
     * Function writes data to device.
     *
     * @param Offset - The address of data to write .
     * @param Length - The length to write  .
     * @param Buffer - The buffer of data to write.
     */
    public void writeData(int Offset, int Length, byte[] Buffer) throws Exception {
        int ret = 0;
        ret = picc_writedata(Offset, Length, Buffer);
        CException.throwException(ret);
    }

    /**
     * Function reads encrypt data from device.
     *
     * @param Offset - The address of data.
     * @param Length - The length to read.
     * @return {bytes} The returned data buffer.
     */
    public byte[] readDataEnc(int Offset, int Length) throws Exception {
        // Allocation and sizing work as in readData; only the native function differs.
        byte[] Buffer = new byte[Length];
        int ret = 0;
        ret = picc_readdata_enc(Offset, Length, Buffer);
        CException.throwException(ret);
        return Buffer;
    }

    /**
     * Function writes encrypt data to device.
     *
     * @param Offset - The address of data to write .
     * @param Length - The length to write  .
     * @param Buffer - The buffer of data to write.
     */
    public void writeDataEnc(int Offset, int Length, byte[] Buffer) throws Exception {
        int ret = 0;
        ret = picc_writedata_enc(Offset, Length, Buffer);
        CException.throwException(ret);
    }

    /**
     * Function locks data in block.
     *
     * @param BlockNumber block number
     */
    public void lockBlock(int BlockNumber) throws Exception {
        int ret = 0;
        ret = picc_lock(BlockNumber);
        CException.throwException(ret);
    }

    /**
     * Function reads value from block block.
     *
     * @param BlockNumber block number
     * @return {int} value or failed description
     */
    public int readValue(int BlockNumber) throws Exception {
        int ret = 0;
        // A value block can legitimately hold a negative number, so a negative ret alone is not
        // treated as a failure. The status goes to throwException only when the error field is
        // also negative. For example, if picc_rdval returns -5 while error is 0, -5 is returned as
        // the block's value.
        ret = picc_rdval(BlockNumber);
        if (ret < 0 && error < 0) {
            CException.throwException(ret);
        }
        return ret;
    }

    /**
     * Function writes value to block.
     *
     * @param BlockNumber - block number
     * @param value
     */
    public void writeValue(int BlockNumber, int value) throws Exception {
        int ret = 0;
        // The native call takes the value before the block number, which is the reverse of this
        // method's parameters.
        ret = picc_wrval(value, BlockNumber);
        CException.throwException(ret);
    }

    /**
     * Function increases to value block.
     *
     * @param BlockNumber - block number
     * @param value
     */
    public void increment(int BlockNumber, int value) throws Exception {
        int ret = 0;
        // As in writeValue, the value comes first in the native call and the block number second.
        ret = picc_incval(value, BlockNumber);
        CException.throwException(ret);
    }

    /**
     * Function decreases to value block.
     *
     * @param BlockNumber - block number
     * @param value
     */
    public void decrement(int BlockNumber, int value) throws Exception {
        int ret = 0;
        // Same argument order as increment: value first, then block number.
        ret = picc_decval(value, BlockNumber);
        CException.throwException(ret);
    }

    /**
     * Function reverts block to block.
     *
     * @param BlockNumber - block number
     */
    public void restore(int BlockNumber) throws Exception {
        int ret = 0;
        // Passes only the block number; the native layer decides which stored value it loads.
        ret = picc_load(BlockNumber);
        CException.throwException(ret);
    }

    /**
     * Function transfers from block to another block.
     *
     * @param BlockNumber - block number
     */
    public void transfer(int BlockNumber) throws Exception {
        int ret = 0;
        // Pairs with restore, increment and decrement: only the target block number is passed
        // here.
        ret = picc_transfer(BlockNumber);
        CException.throwException(ret);
    }

    /**
     * Function authenticates to block.
     *
     * @param {bytes} Key - key value
     * @param BlockNumber - block number
     * @param {int}   KeyType - key type about KEY_A or KEY_B
     */
    public void authBlock(int BlockNumber, byte[] Key, int KeyType) throws Exception {
        int ret = 0;
        // Key bytes, key type and block number go to the native layer in that order; KeyType is
        // not checked against the PICC_KEY constants.
        ret = picc_auth(Key, KeyType, BlockNumber);
        CException.throwException(ret);
    }

    /**
     * Function authenticates block with KEY_A.
     *
     * @param {bytes} Key - key value
     * @param BlockNumber - block number
     */
    public void authBlockWithKeyA(int BlockNumber, byte[] Key) throws Exception {
        int ret = 0;
        // Fixes the key type to PICC_KEY_A (96), so callers only supply the block and the key
        // bytes.
        ret = picc_auth(Key, PICC_KEY_A, BlockNumber);
        CException.throwException(ret);
    }

    /**
     * Function authenticates block with KEY_B.
     *
     * @param {bytes} Key - key value
     * @param BlockNumber - block number
     */
    public void authBlockWithKeyB(int BlockNumber, byte[] Key) throws Exception {
        int ret = 0;
        // Same as authBlockWithKeyA but with PICC_KEY_B (97).
        ret = picc_auth(Key, PICC_KEY_B, BlockNumber);
        CException.throwException(ret);
    }

    /**
     * Function change the Key to block.
     *
     * @param {bytes} Key - key value
     * @param BlockNumber - block number
     * @param {int}   KeyType - key type about KEY_A or KEY_B
     */
    public void changeKey(int BlockNumber, byte[] Key, int KeyType) throws Exception {
        int ret = 0;
        // Uses the same argument order as picc_auth: key bytes, key type, block number.
        ret = picc_chpw(Key, KeyType, BlockNumber);
        CException.throwException(ret);
    }

    /**
     * Function changes KEY_A to block block.
     *
     * @param {bytes} Key - key value
     * @param BlockNumber - block number
     */
    public void changeKeyA(int BlockNumber, byte[] Key) throws Exception {
        int ret = 0;
        ret = picc_chpw(Key, PICC_KEY_A, BlockNumber);
        CException.throwException(ret);
    }

    /**
     * Function changes KEY_B to block block.
     *
     * @param {bytes} Key - key value
     * @param BlockNumber - block number
     */
    public void changeKeyB(int BlockNumber, byte[] Key) throws Exception {
        int ret = 0;
        ret = picc_chpw(Key, PICC_KEY_B, BlockNumber);
        CException.throwException(ret);
    }

    /**
     * Function get the status of the device.
     *
     * @return {int}  command success or failed description
     */
    public int status() throws Exception {
        int ret = 0;
        ret = picc_status();
        // The status is returned after throwException has seen it, so callers receive the raw
        // status value whenever that call returns.
        CException.throwException(ret);
        return ret;
    }

    /**
     * Function get signature at card.
     *
     * @return {int}  command success or failed description
     */
    public int signature(byte[] out) throws Exception {
        int ret = 0;
        // The native layer writes the signature into the caller's out array, so the caller chooses
        // its size; the int result is only the status.
        ret = picc_sign(out);
        CException.throwException(ret);
        return ret;
    }

    /**
     * 配置蜂鸣器
     *
     * @param buzzOn
     * @param ledOn
     * @param delay
     * @param antena
     * @return 0 if command success or -1
     */
    public int configBuzz(Boolean buzzOn, Boolean ledOn, int delay, Boolean antena) {
        // The buzzer and LED flags are inverted on the wire, while the antenna flag is not. For
        // example, configBuzz(true, false, 100, true) sends command 0x50 with 0x00, 0xff, 100 and
        // 0xff. Null Boolean arguments throw NullPointerException during unboxing, before the try
        // block, so that case does not map to -1.
        int buzzv = 0x00;
        int ledv = 0x00;
        int antv = 0x00;
        if (buzzOn) {
            buzzv = 0x00;
        } else {
            buzzv = 0xff;
        }
        if (ledOn) {
            ledv = 0x00;
        } else {
            ledv = 0xff;
        }
        if (antena) {
            antv = 0xff;
        } else {
            antv = 0x00;
        }
        // Any exception from the control call, including a status rejected by throwException,
        // becomes a return value of -1.
        try {
            control(0x50, buzzv, ledv, delay, antv);
        } catch (Exception e) {
            return -1;
        }
        return 0;
    }

    public int getCid() throws Exception {
        int ret = 0;
        ret = picc_getcid();
        CException.throwException(ret);
        return ret;
    }

    /**
     * Function get UID from RFID device.
     *
     * @return {bytes}  byte array of UID
     */
    public byte[] getUid() throws Exception {
        int ret = 0;
        // The UID length comes from picc_uidlen, so the array fits whichever card was last
        // selected by the native layer.
        byte[] uid = new byte[picc_uidlen()];
        ret = picc_getuid(uid);
        CException.throwException(ret);
        return uid;
    }

    /**
     * Function gets Atqa from RFID device.
     *
     * @return {bytes}  byte array of ATQA
     */
    public byte[] getAtqa() throws Exception {
        int ret = 0;
        // ATQA is always read into exactly two bytes and SAK into one; only ATS is sized from the
        // native layer through picc_atslen.
        byte[] Atqa = new byte[2];
        ret = picc_getatqa(Atqa);
        CException.throwException(ret);
        return Atqa;
    }

    /**
     * Function gets Sak from RFID device.
     *
     * @return {bytes}  byte array of SAK
     */
    public byte[] getSak() throws Exception {
        int ret = 0;
        byte[] Sak = new byte[1];
        ret = picc_getsak(Sak);
        CException.throwException(ret);
        return Sak;
    }


    /**
     * Function gets Ats from RFID device.
     *
     * @return {bytes}  byte array of ATS
     */
    public byte[] getAts() throws Exception {
        int ret = 0;
        byte[] Ats = new byte[picc_atslen()];
        ret = picc_getats(Ats);
        CException.throwException(ret);
        return Ats;
    }

    /**
     * Function gets type from RFID device.
     *
     * @return {String}  type struct
     */
    public String type() {
        // These metadata getters return the native result directly and never call throwException,
        // so callers must interpret any error value themselves.
        return picc_type();
    }

    /**
     * Function gets vendor from RFID device.
     *
     * @return {String}  vendor
     */
    public String vendor() {
        return picc_vendor();
    }

    /**
     * Function gets protocol from RFID device.
     *
     * @return {String}  protocol string
     */
    public String protocol() {
        return picc_protocol();
    }

    /**
     * Function gets block size from RFID device.
     *
     * @param BlockNumber - the number of a block
     * @return {int}  block size
     */
    public int blockLength(int BlockNumber) {
        // The same length that readBlock uses to size its buffer for this block.
        return picc_blklen(BlockNumber);
    }

    /**
     * Function gets block count from RFID device.
     *
     * @return {int}  block count
     */
    public int blockCount() {
        return picc_blkcnt();
    }

    /**
     * Function gets sector count from RFID device.
     *
     * @return {int}  sector count
     */
    public int sectorCount() {
        return picc_seccnt();
    }

    /**
     * Function gets block count at a section from RFID device.
     *
     * @param SectorNumber - the number of a section
     * @return {int}  block count
     */
    public int sectorBlocks(int SectorNumber) {
        return picc_secblk(SectorNumber);
    }

    /**
     * Function sends a control command to device.
     *
     * @param {int} cmd - command
     * @return {int}  command success or failed description
     */
    public int control(int cmd, int... args) throws Exception {
        int ret;
        // Command 0x21 is the one that disconnect sends. For the three USB-style transports the
        // Java-side UsbDeviceConnection is closed and usbFd is reset to -1 before the native call,
        // which makes the next getInstance run usbInitialize again. usbChannel must have been set
        // by usbInitialize first.
        if (cmd == 0x21 && (comType == "usb" || comType == "ch9326" || comType == "pdiusbd12")) {
            usbChannel.close();
            usbFd = -1;
        }
        ret = picc_ctrl(cmd, args);
        CException.throwException(ret);
        return ret;
    }

    /**
     * Function sends a control command with parameter data to device.
     *
     * @param {int} cmd - command
     * @return {int}  command success or failed description
     */
    public int control(int cmd, ByteArrayInputStream param, int... args) throws Exception {
        int ret = 0;
        int ilen = 0;
        byte[] param_tmp;
        // For a ByteArrayInputStream, available() is exactly the number of unread bytes, so this
        // single read drains the stream into param_tmp.
        ilen = param.available();
        param_tmp = new byte[ilen];
        param.read(param_tmp, 0, param.available());

        // The native call receives both the parameter bytes and the extra int arguments.
        ret = picc_ctrl_ex2(cmd, param_tmp, args);
        CException.throwException(ret);
        return ret;
    }

    /**
     * Function sends a control command to device and returns the response data.
     *
     * @param {int} cmd - command
     * @return {int}  command success or failed description
     */
    public int control(int cmd, ByteArrayOutputStream OutputStream, int... args) throws Exception {
        int ret = 0;
        // The response is taken from the buffer field rather than from the native return value;
        // reset clears anything the caller had already put in the stream, so the stream ends up
        // holding only this response. An empty buffer leaves the stream untouched.
        ret = picc_ctrl(cmd, args);
        CException.throwException(ret);
        Logger.log("buffer.length: " + buffer.length);
        if (buffer.length > 0) {
            OutputStream.reset();
            OutputStream.write(buffer);
            Logger.log("buffer:" + Ulitily.byteArrayToHexString(buffer));
        }

        return ret;
    }

    /**
     * Function sends a control command with parameter data to device.
     *
     * @param {int} cmd - command
     * @return {int}  command success or failed description
     */
    public int control(int cmd, ByteArrayInputStream param) throws Exception {
        int ret = 0;
        int ilen = 0;
        byte[] param_tmp;
        ilen = param.available();
        param_tmp = new byte[ilen];
        param.read(param_tmp, 0, param.available());

        // The same as the ex2 overload but with no trailing int arguments; the status is logged
        // before it is checked.
        ret = picc_ctrl_ex1(cmd, param_tmp);
        Logger.log("control.." + ret);
        CException.throwException(ret);
        return ret;
    }

    /**
     * Function sends a control command to device and returns the response data.
     *
     * @param {int} cmd - command
     * @return {int}  command success or failed description
     */
    public int control(int cmd, ByteArrayOutputStream OutputStream) throws Exception {
        int ret = 0;
        // The command is sent with no arguments and the response is copied exactly as in the other
        // output-stream overloads.
        ret = picc_ctrl(cmd);
        CException.throwException(ret);
        if (buffer.length > 0) {
            OutputStream.reset();
            OutputStream.write(buffer);
        }

        return ret;
    }

    /**
     * Function sends a control command with parameter data to device and returns the response data.
     *
     * @param {int} cmd - command
     * @return {int}  command success or failed description
     */
    public int control(int cmd, ByteArrayInputStream param, ByteArrayOutputStream OutputStream) throws Exception {
        int ret = 0;
        int ilen = 0;
        byte[] param_tmp;
        ilen = param.available();
        param_tmp = new byte[ilen];
        param.read(param_tmp, 0, param.available());

        // apdu, transceive, ping and echo all use this overload: the input bytes go to the device
        // and the buffer field becomes the response.
        ret = picc_ctrl_ex1(cmd, param_tmp);
        CException.throwException(ret);
        if (buffer.length > 0) {
            OutputStream.reset();
            OutputStream.write(buffer);
        }

        return ret;
    }

    /**
     * Function sends a control command with one argument to device and returns the response data.
     *
     * @param {int} cmd - command
     * @return {int}  command success or failed description
     */
    public int control(int cmd, int arg, ByteArrayOutputStream OutputStream) throws Exception {
        int ret = 0;
        // One int argument is passed to picc_ctrl; the response is copied from buffer and logged
        // as hex.
        ret = picc_ctrl(cmd, arg);
        CException.throwException(ret);
        Logger.log("buffer.length: " + buffer.length);
        if (buffer.length > 0) {
            OutputStream.reset();
            OutputStream.write(buffer);
            Logger.log("buffer:" + Ulitily.byteArrayToHexString(buffer));
        }

        return ret;
    }

    /**
     * open reader device.
     *
     * @param {String} Device - name of the reader
     * @param {int}    fastMode - speed indicator
     */
    public void open(String Device, int fastMode) throws Exception {
        int ret = 0;
        // Unlike open(String), an empty name here sends command 0x20 with no parameter bytes, and
        // fastMode is passed through only when a name is given.
        if (Device.isEmpty()) {
            ret = picc_ctrl(0x20);
        } else {

            ret = picc_open(Device, fastMode);
        }
        CException.throwException(ret);
    }

    /**
     * Function opens device.
     *
     * @return {int}  0 if command success or 1
     */
    public int connect() {
        Logger.log("jar connect...");
        int retVal = 0x00;
        try {
            // The bytes of "sound" are sent whatever transport this instance uses; any exception
            // is collapsed into a return value of 1.
            control(0x20, new ByteArrayInputStream("sound".getBytes()));
        } catch (Exception e) {
            retVal = 1;
        }
        return retVal;
    }

    /**
     * Function closes device.
     *
     * @return {int}  0 if command success or 1
     */
    public int disconnect() {
        Logger.log("jar disconnect...");
        int retVal = 0x00;
        try {
            // Going through control means the USB connection is released first for the USB-style
            // transports, and any failure becomes 1.
            control(0x21);
        } catch (Exception e) {
            retVal = 1;
        }
        return retVal;
    }

    /**
     * Function send a command to transponder.
     *
     * @param {bytes}byte array of APDU.
     * @return {bytes}  Please refer to a relevant documentation.
     */
    public byte[] apdu(byte[] buffer) throws Exception {
        int ret = 0;
        ByteArrayInputStream InputStream = new ByteArrayInputStream(buffer);
        ByteArrayOutputStream OutputStream = new ByteArrayOutputStream();
        // Command 0x29 carries raw APDU bytes. control has already passed ret to throwException,
        // and this check adds an explicit failure for a negative status that got through.
        ret = control(0x29, InputStream, OutputStream);
        if (ret < 0) {
            throw new Exception("command err!!");
        }
        return OutputStream.toByteArray();
    }

    /**
     * Function send a command to transponder.
     *
     * @param {String}APDU command
     * @return {String}  response string
     */
    public String apdu(String str) throws Exception {
        int ret = 0;
        // Command 0x28 sends the text as bytes in the platform default charset and decodes the
        // response with the default charset as well; the status is checked only inside control.
        ByteArrayInputStream InputStream = new ByteArrayInputStream(str.getBytes());
        ByteArrayOutputStream OutputStream = new ByteArrayOutputStream();
        ret = control(0x28, InputStream, OutputStream);
        return OutputStream.toString();
    }

    /**
     * Function sends a command over air to transponder.
     *
     * @param {bytes}byte array of transceive data
     * @return {bytes}  byte array of response
     */
    public byte[] transceive(byte[] buffer) throws Exception {
        int ret = 0;
        ByteArrayInputStream InputStream = new ByteArrayInputStream(buffer);
        ByteArrayOutputStream OutputStream = new ByteArrayOutputStream();
        Logger.log("transceive" + Ulitily.byteArrayToHexString(buffer));

        // Command 0x27 sends raw bytes over the air; a negative status raises "command err!!", and
        // otherwise the copied response bytes are returned.
        ret = control(0x27, InputStream, OutputStream);
        if (ret < 0) {
            throw new Exception("command err!!");
        }
        Logger.log("transceive end");
        return OutputStream.toByteArray();
    }

    /**
     * Function sends a command over air to transponder.
     *
     * @param {String}hex data for transceiving
     * @return {String}  string of response
     */
    public String transceive(String s) throws Exception {
        // The hex text goes through Ulitily.hexStringToByteArray into the byte overload, and the
        // result comes back through Ulitily.byteArrayToHexString.
        return Ulitily.byteArrayToHexString(transceive(Ulitily.hexStringToByteArray(s)));
    }

    /**
     * Function checks whether the device is connected.
     *
     * @return {boolean}  true if the device reports it is connected
     */
    public boolean isConnected() {
        int ret = 0;
        try {
            // Any exception is mapped to 0, so the method returns true only when command 0x19
            // yields exactly 0x33, the value of COM_ON.
            ret = control(0x19);
        } catch (Exception e) {
            ret = 0;
        }
        return ret == 0x33;
    }


    /**
     * Function sends a command over interface to device.
     */
    public void ping() throws Exception {
        int ret = 0;
        // Uses the same command 0x27 as transceive with a fixed five-byte frame; the response is
        // discarded, so only whether the exchange succeeds matters.
        ByteArrayInputStream InputStream = new ByteArrayInputStream(new byte[]{(byte) 0x02, (byte) 0x0f, (byte) 0x11, (byte) 0x22, (byte) 0x33});
        ByteArrayOutputStream OutputStream = new ByteArrayOutputStream();
        ret = control(0x27, InputStream, OutputStream);
        CException.throwException(ret);
    }

    /**
     * Function sends a command over interface to device.
     *
     * @param {String}data for echo
     * @return {String}  string of response
     */
    public String echo(String str) throws Exception {
        int ret = 0;
        String rstr;
        // The "020f" prefix is concatenated as text, so it reaches the device as four character
        // bytes, unlike ping, which sends the raw bytes 0x02 and 0x0f; command 0x26 is used
        // instead of 0x27.
        rstr = "020f" + str;
        ByteArrayInputStream InputStream = new ByteArrayInputStream(rstr.getBytes());
        ByteArrayOutputStream OutputStream = new ByteArrayOutputStream();
        ret = control(0x26, InputStream, OutputStream);
        return OutputStream.toString();
    }

    /**
     * Function searches card.
     */
    public void search() throws Exception {
        int ret = 0;
        // Opens the card type "iso14443A_card" with fast mode 1; open calls picc_open the same way
        // for any non-empty name.
        ret = picc_open("iso14443A_card", 1);
        CException.throwException(ret);
    }

    /**
     * Function gets uid from card.
     *
     * @return {String}  string of UID
     */
    public String getUidS() throws Exception {
        int ret = 0;
        // The same native steps as getUid; only the hex string form of the UID is returned.
        byte[] uid = new byte[picc_uidlen()];
        ret = picc_getuid(uid);
        CException.throwException(ret);
        return Ulitily.byteArrayToHexString(uid);
    }

    /**
     * Steps run in a fixed order: native libraries are loaded once, the transport name is
     * validated, and then the singleton for that transport is chosen and prepared. The sound path
     * initialises the native layer and raises the music volume. The Bluetooth path only makes sure
     * the adapter is on, and the USB-style paths open a device when no descriptor is held. The
     * varargs args are not used.
     */
    public static RFIDReader getInstance(Context ctx, String type, int... args) throws Exception {
        audioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);

        // loaded is set after the try even when a non-link Throwable was only logged, so the load
        // is not attempted again in that case.
        if (!loaded) {
            try {
                System.loadLibrary("usb1.0");
                // Build.VERSION.SDK is a string, so it is parsed before the comparison; below
                // Lollipop (API 21) the "reader" library is loaded, and from Lollipop on the
                // "reader.art" library is loaded.
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.LOLLIPOP) {
                    Logger.log("sysVersion: " + Integer.parseInt(Build.VERSION.SDK));
                    System.loadLibrary("reader");
                } else {
                    Logger.log("sysVersion: " + Integer.parseInt(Build.VERSION.SDK));
                    System.loadLibrary("reader.art");
                    Logger.log("sysVersion: " + Integer.parseInt(Build.VERSION.SDK));
                }
            } catch (UnsatisfiedLinkError e) {
                Logger.log("Could not load library:" + e.getMessage());
                CException.throwException(CException.ECOMOPEN);
            } catch (Throwable e) {
                Logger.log("Load Library  error: " + e.toString());
            }
            loaded = true;
        }

        // Only these six names are accepted; anything else, including null, sends EARG to
        // throwException.
        if (!"sound".equals(type) && !"usb".equals(type) && !"bluetooth".equals(type) && !"uart".equals(type) && !"ch9326".equals(type) && !"pdiusbd12".equals(type)) {
            Logger.log("invalid comType  error: " + type);
            CException.throwException(CException.EARG);
        }

        int ret;
        RFIDReader holder;

        if ("sound".equals(type)) {
            holder = SoundHolder.instance;

            // system_init is called on every sound getInstance, not only the first; its status in
            // ret is not checked.
            ret = system_init();

            AudioManager audioManages = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManages.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int currentVolume = audioManages.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Raising by maxVolume minus currentVolume steps asks for the music stream to reach
            // its maximum; for example, with a maximum of 15 and a current level of 6, the
            // adjustment is 9.
            audioManages.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, maxVolume - currentVolume);
            return holder;
        } else if ("bluetooth".equals(type)) {
            holder = BluetoothHolder.instance;
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // Enabling runs on a separate thread, while the calling thread sleeps for one second
            // if the adapter is still off. No socket is opened here; that happens later in
            // bluetoothUartOpen.
            Thread th = new Thread() {
                public void run() {
                    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    if (!bluetoothAdapter.isEnabled()) {
                        bluetoothAdapter.enable();
                    }
                }
            };
            th.start();

            if (!bluetoothAdapter.isEnabled()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                bluetoothAdapter.isEnabled();
            }
            return holder;
        } else if ("ch9326".equals(type)) {
            holder = Ch9326Holder.instance;
            // A descriptor obtained earlier is reused while usbFd is not -1, so usbInitialize runs
            // only on the first call or after control(0x21) has reset it.
            if (usbFd == -1) usbInitialize(ctx, type);
            return holder;
        } else if ("pdiusbd12".equals(type)) {
            holder = Pdiusbd12Holder.instance;
            if (usbFd == -1) usbInitialize(ctx, type);
            return holder;
        } else if ("uart".equals(type)) {
            // The UART transport needs no setup here; the instance is returned as-is.
            holder = UartHolder.instance;
            return holder;
        } else {
            holder = UsbHolder.instance;
        }

        // Reached only for the "usb" transport, which shares the same lazy USB setup as ch9326 and
        // pdiusbd12.
        if (usbFd == -1) usbInitialize(ctx, type);

        return holder;
    }

    /**
     * This overload needs no Context: it always loads the "reader" library whatever the API level,
     * accepts only "sound", and returns the sound singleton without calling system_init.
     */
    public static RFIDReader getInstance(String type, int... args) throws Exception {

        if (!loaded) {
            try {
                System.loadLibrary("usb1.0");
                System.loadLibrary("reader");
            } catch (UnsatisfiedLinkError e) {
                Logger.log("Could not load library err:" + e.getMessage());
                CException.throwException(CException.ECOMOPEN);
            } catch (Throwable e) {
                Logger.log("Load Library  error: " + e.toString());
            }
            loaded = true;
        }
        if (!"sound".equals(type)) {
            CException.throwException(CException.EARG);
        }

        return SoundHolder.instance;
    }

    public static RFIDReader getInstance() {
        try {
            // Any failure, such as a library load error rejected by throwException, becomes a null
            // return, so callers must check for null.
            return getInstance("sound");
        } catch (Exception e) {
            return null;
        }
    }

    private static int getUsbFileDescriptor(Context context) throws ExecutionException, InterruptedException {
        // future.get() blocks the calling thread until UsbPermissionHelper completes the request.
        // A null connection raises a RuntimeException. Otherwise the connection is kept in
        // usbChannel so that control(0x21) can close it later.
        Future<UsbDeviceConnection> connectionFuture = UsbPermissionHelper.requestDevice(context, usbDevice);
        UsbDeviceConnection connection = connectionFuture.get();
        if (connection == null) {
            throw new RuntimeException("Could not get a connection");
        }
        usbChannel = connection;
        return connection.getFileDescriptor();
    }

    public static void usbInitialize(Context ctx, String type) throws Exception {
        // The steps must run in this order: find a device, open it for a descriptor, and only then
        // read its device name into usbpath.
        usbManager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);

        if (usbManager == null) {
            // A missing USB service sends EGETUM to throwException.
            CException.throwException(CException.EGETUM);

        }

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();

        Logger.log("enumUsbDevice: " + Integer.toHexString(deviceList.size()));

        while (deviceIterator.hasNext()) {
            UsbDevice _usbDevice = deviceIterator.next();
            // Every enumerated device is checked, and a later match replaces an earlier one, so
            // the last match in iteration order wins.
            Logger.log("enumUsbDevice: vid: " + _usbDevice.getVendorId() + "  pid:" + _usbDevice.getProductId() + type);

            // "ch9326" accepts its own vendor/product pair, and because it also falls into the
            // else branch below, it accepts the generic pair too. "pdiusbd12" accepts only its own
            // pair, and "usb" only the generic pair.
            if ("ch9326".equals(type) && _usbDevice.getVendorId() == 0x1a86 && _usbDevice.getProductId() == 0xe010) {
                usbDevice = _usbDevice;
            }
            if ("pdiusbd12".equals(type)) {
                if (_usbDevice.getVendorId() == 0x0471 && _usbDevice.getProductId() == 0xa112) {
                    usbDevice = _usbDevice;
                }
            } else {
                if (_usbDevice.getVendorId() == 0x108 && _usbDevice.getProductId() == 0x100) {
                    usbDevice = _usbDevice;
                }
            }
        }

        if (usbDevice == null) {
            // When no candidate was selected, EUSBENUM goes to throwException before any
            // connection is requested.
            CException.throwException(CException.EUSBENUM);
        }
        usbFd = getUsbFileDescriptor(ctx);
        Logger.log("usb device file descriptor: " + Integer.toString(usbFd));
        usbpath = usbDevice.getDeviceName();
        Logger.log("usb device name: " + String.valueOf(usbpath));

    }

    /**
     * These accessors follow the field naming, so SetBluetoothWriteIO takes the InputStream used
     * for reading and SetBluetoothReadIO takes the OutputStream used for writing.
     */
    public void SetBluetoothWriteIO(InputStream inputStream) {
        bluetoothWriteIO = inputStream;
    }

    public void SetBluetoothReadIO(OutputStream outputStream) {
        bluetoothReadIO = outputStream;
    }

    public InputStream GetBluetoothWriteIO() {
        return (bluetoothWriteIO);
    }

    public OutputStream GetBluetoothReadIO() {
        return (bluetoothReadIO);
    }

    /**
     * 串口同步读取的异步实现
     *
     * @param rbuff  缓存区
     * @param retnum 需求的接收字节数
     * @return
     */
    public int bluetoothUartReadAsync(byte[] rbuff, int retnum) {
        // The flags and counters are reset before the task starts, because ReceiveTask and the
        // timer thread report back only through these shared fields.
        mRecvOk = false;
        mIsTimeOut = false;
        needRecvCnt = retnum;
        recvedCnt = 0;
        ReceiveTask rcvTask = new ReceiveTask();
        rcvTask.execute();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.e("", "recv timeout");
                mIsTimeOut = true;
            }
        }, (retnum + 1024) * 1000 / 1024);
        // This loop busy-waits on the two volatile flags without sleeping, so the calling thread
        // stays occupied until one of them becomes true.
        while (true) {
            if (mRecvOk) {
                timer.cancel();
                System.arraycopy(recvData, 0, rbuff, 0, needRecvCnt);
                return needRecvCnt;
            }
            if (mIsTimeOut) {
                Log.i("", "recv timeout process...");
                // Below API 18 (JELLY_BEAN_MR2), a timeout also turns the adapter off and on
                // again; on all levels, 0 is returned instead of a byte count.
                if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    BluetoothAdapter.getDefaultAdapter().disable();
                    BluetoothAdapter.getDefaultAdapter().enable();
                }
                Log.i("", "recv timeout process end");
                timer.cancel();
                break;
            }
        }
        return 0;
    }

    public int bluetoothUartRead(byte[] buffer, int length) {
        /// 低功耗蓝牙支持
        if (bleType) {
            return bleUartRead(buffer, length);
        } else {
            return bt2UartRead(buffer, length);
        }
    }

    /**
     * 实际读取数据
     *
     * @param buffer
     * @param length
     * @return
     */
    public int bt2UartRead(byte[] buffer, int length) {
        int numbytes;
        // A missing stream and an IOException both close the whole connection, which notifies the
        // listener with readerDisconnected, and then return -1 to signal an error.
        if (bluetoothWriteIO == null) {
            bluetoothUartClose();
            return -1;
        }

        try {
            numbytes = bluetoothWriteIO.read(buffer, 0, length);

        } catch (IOException e) {
            Log.e(tag, "bluetoothUartRead err, bluetoothWriteIO set to null");
            e.printStackTrace();
            bluetoothUartClose();
            return -1;
        }

        // A negative count from the stream (end of stream) is reported as 0 rather than as an
        // error, so callers such as ReceiveTask keep looping instead of failing.
        if (numbytes < 0 || numbytes > length) {
            return 0;
        } else {
            return numbytes;
        }
    }

    /**
     * Follows the same steps and return rules as bt2UartRead.
     */
    public int bleUartRead(byte[] buffer, int length) {
        int numbytes;
        if (bluetoothWriteIO == null) {
            bluetoothUartClose();
            return -1;
        }

        try {
            numbytes = bluetoothWriteIO.read(buffer, 0, length);

        } catch (IOException e) {
            Log.e(tag, "bluetoothUartRead err, bluetoothWriteIO set to null");
            e.printStackTrace();
            bluetoothUartClose();
            return -1;
        }

        if (numbytes < 0 || numbytes > length) {
            return 0;
        } else {
            return numbytes;
        }
    }

    public int bluetoothUartWrite(byte[] buffer, int length) {
        if (bleType) {
            return bleUartWrite(buffer, length);
        } else {
            return bt2UartWrite(buffer, length);
        }
    }

    /**
     * Success returns 0 rather than a byte count, since OutputStream.write either writes all
     * length bytes or throws; a failure closes the connection and returns -1.
     */
    public int bt2UartWrite(byte[] buffer, int length) {
        if (bluetoothReadIO == null) {
            bluetoothUartClose();
            return -1;
        }

        try {
            bluetoothReadIO.write(buffer, 0, length);

        } catch (IOException e) {
            Log.e(tag, "bluetoothUartWrite err, bluetoothReadIO set to null");
            e.printStackTrace();
            bluetoothUartClose();
            return -1;
        }

        return 0;
    }

    /**
     * Follows the same steps and return rules as bt2UartWrite.
     */
    public int bleUartWrite(byte[] buffer, int length) {
        if (bluetoothReadIO == null) {
            bluetoothUartClose();
            return -1;
        }

        try {
            bluetoothReadIO.write(buffer, 0, length);

        } catch (IOException e) {
            Log.e(tag, "bluetoothUartWrite err, bluetoothReadIO set to null");
            e.printStackTrace();
            bluetoothUartClose();
            return -1;
        }

        return 0;
    }

    /**
     * Nothing is buffered on the Java side here, so this always reports success.
     */
    public int bluetoothUartFlush() {
        return 0;
    }

    @SuppressLint({"NewApi", "DefaultLocale"})
    public int bluetoothUartOpen() {
        // The address is tried first, then the name, and then a scan of bonded devices; each
        // branch returns that method's 0 or -1 unchanged.
        if (bleType) {
            if (bluetoothDeviceAddr != null) {
                return bleUartOpenAddr(bluetoothDeviceAddr);
            } else if (bluetoothDeviceName != null) {
                return bleUartOpenName(bluetoothDeviceName);
            } else {
                return bleUartOpenBonered();
            }
        } else {
            if (bluetoothDeviceAddr != null) {
                return bt2UartOpenAddr(bluetoothDeviceAddr);
            } else if (bluetoothDeviceName != null) {
                return bt2UartOpenName(bluetoothDeviceName);
            } else {
                return bt2UartOpenBonered();
            }
        }

    }

    @SuppressLint({"NewApi", "DefaultLocale"})
    public int bt2UartOpenBonered() {
        // Clearing the flag first ensures the break checks below see only a success from this
        // call.
        bluetoothConnected = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        OutputStream outputStream = null;
        InputStream inputStream = null;
        Log.d(tag, "bluetoothUartOpen");

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        BluetoothDevice[] devicearray = pairedDevices.toArray(new BluetoothDevice[pairedDevices.size()]);

        for (int i = 0; i < devicearray.length; i++) {
            // A bonded device with a null name throws NullPointerException from toLowerCase, which
            // ends the scan.
            if (devicearray[i].getName().toLowerCase().contains("HC".toLowerCase())
                    || devicearray[i].getName().toLowerCase().contains("xishua")
                    || devicearray[i].getName().toLowerCase().contains("bt")) {
                try {
                    Log.d(tag, "connect..begin" + devicearray[i].getName());
                    Log.d(tag, "connect..begin" + devicearray[i].getAddress());
                    _socket = devicearray[i].createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
                    _socket.connect();
                    Log.d(tag, "connect..ok" + devicearray[i].getName());
                } catch (IOException e) {
                    Log.e(tag, "pairedDevices err:" + devicearray[i].getName());
                    e.printStackTrace();
                    try {
                        _socket.close();
                        _socket = null;
                    } catch (IOException e1) {
                        Log.e(tag, "pairedDevices socket close err:" + devicearray[i].getName());
                        e1.printStackTrace();
                    }
                    // A failed connect moves on to the next bonded device without probing.
                    continue;
                }

                try {
                    Log.d(tag, "try if reader..begin" + devicearray[i].getName());
                    inputStream = _socket.getInputStream();
                    outputStream = _socket.getOutputStream();

                    byte[] buffer = new byte[255];
                    byte[] buff = new byte[]{
                            0x2, 0x2, 0x3,
                            0x0, 0x8,
                            0x01, 0x41, 0x20, 0x62
                    };
                    Log.d("baudTest", "-->" + Ulitily.byteArrayToHexString(buff));
                    outputStream.write(buff);
                    int bytes = 0;
                    byte[] rbuff = new byte[1024];
                    long temp = System.currentTimeMillis();
                    // The deadline is checked only between reads, so a blocking read below API 18
                    // can run past 200 ms.
                    while ((System.currentTimeMillis() - temp) < 200) {
                        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            // Requesting 7 - bytes caps the total at seven bytes: for example,
                            // reads of 4 and then 3 reach bytes = 7 and accept the device.
                            int read = inputStream.read(buffer, bytes, 7 - bytes);
                            if (read <= 0) continue;
                            bytes += read;
                            if (bytes >= 7) {
                                Log.d("baudTest", "<--" + Ulitily.byteArrayToHexString(buffer).substring(0, bytes * 2));
                                bluetoothWriteIO = inputStream;
                                bluetoothReadIO = outputStream;

                                bluetoothConnected = true;

                                break;
                            }
                        } else {
                            // From API 18 on, checking available() first keeps read from blocking,
                            // so the loop polls until the 200 ms window ends.
                            if (inputStream.available() <= 0) continue;
                            int read = inputStream.read(buffer, bytes, 7 - bytes);
                            if (read <= 0) continue;
                            bytes += read;
                            if (bytes >= 7) {
                                Log.d("baudTest", "<--" + Ulitily.byteArrayToHexString(rbuff).substring(0, read * 2));
                                bluetoothWriteIO = inputStream;
                                bluetoothReadIO = outputStream;

                                bluetoothConnected = true;

                                break;
                            }
                        }
                    }

                    // This break exits the for loop from inside the try, so the socket-closing
                    // block below is skipped and the connected socket stays in _socket.
                    if (bluetoothConnected) break;

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when the candidate failed the probe, so its socket is closed.
                try {
                    _socket.close();
                    _socket = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (bluetoothConnected) break;
        }

        // Reaching this point with the flag set means the streams were published; the listener is
        // told before 0 is returned.
        if (bluetoothConnected) {
            if (readListener != null) readListener.readerConnectted();
            return 0;
        }
        Log.v(tag, "You have not turned on your device");

        return -1;
    }

    @SuppressLint({"NewApi", "DefaultLocale"})
    public int bleUartOpenBonered() {
        bluetoothConnected = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        OutputStream outputStream = null;
        InputStream inputStream = null;
        Log.d(tag, "bluetoothUartOpen");

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        BluetoothDevice[] devicearray = pairedDevices.toArray(new BluetoothDevice[pairedDevices.size()]);

        for (int i = 0; i < devicearray.length; i++) {
            if (devicearray[i].getName().toLowerCase().contains("HC".toLowerCase())
                    || devicearray[i].getName().toLowerCase().contains("xishua")
                    || devicearray[i].getName().toLowerCase().contains("bt")) {
                try {
                    Log.d(tag, "connect..begin" + devicearray[i].getName());
                    Log.d(tag, "connect..begin" + devicearray[i].getAddress());
                    _socket = devicearray[i].createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
                    _socket.connect();
                    Log.d(tag, "connect..ok" + devicearray[i].getName());
                } catch (IOException e) {
                    Log.e(tag, "pairedDevices err:" + devicearray[i].getName());
                    e.printStackTrace();
                    try {
                        _socket.close();
                        _socket = null;
                    } catch (IOException e1) {
                        Log.e(tag, "pairedDevices socket close err:" + devicearray[i].getName());
                        e1.printStackTrace();
                    }
                    continue;
                }

                try {
                    Log.d(tag, "try if reader..begin" + devicearray[i].getName());
                    inputStream = _socket.getInputStream();
                    outputStream = _socket.getOutputStream();

                    byte[] buffer = new byte[255];
                    byte[] buff = new byte[]{
                            0x2, 0x2, 0x3,
                            0x0, 0x8,
                            0x01, 0x41, 0x20, 0x62
                    };
                    Log.d("baudTest", "-->" + Ulitily.byteArrayToHexString(buff));
                    outputStream.write(buff);
                    int bytes = 0;
                    byte[] rbuff = new byte[1024];
                    long temp = System.currentTimeMillis();
                    while ((System.currentTimeMillis() - temp) < 200) {
                        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            int read = inputStream.read(buffer, bytes, 7 - bytes);
                            if (read <= 0) continue;
                            bytes += read;
                            if (bytes >= 7) {
                                Log.d("baudTest", "<--" + Ulitily.byteArrayToHexString(buffer).substring(0, bytes * 2));
                                bluetoothWriteIO = inputStream;
                                bluetoothReadIO = outputStream;

                                bluetoothConnected = true;

                                break;
                            }
                        } else {
                            if (inputStream.available() <= 0) continue;
                            int read = inputStream.read(buffer, bytes, 7 - bytes);
                            if (read <= 0) continue;
                            bytes += read;
                            if (bytes >= 7) {
                                Log.d("baudTest", "<--" + Ulitily.byteArrayToHexString(rbuff).substring(0, read * 2));
                                bluetoothWriteIO = inputStream;
                                bluetoothReadIO = outputStream;

                                bluetoothConnected = true;

                                break;
                            }
                        }
                    }

                    if (bluetoothConnected) break;

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when the candidate failed the probe, so its socket is closed.
                try {
                    _socket.close();
                    _socket = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (bluetoothConnected) break;
        }

        if (bluetoothConnected) {
            if (readListener != null) readListener.readerConnectted();
            return 0;
        }
        Log.v(tag, "You have not turned on your device");

        return -1;
    }

    @SuppressLint({"NewApi", "DefaultLocale"})
    public int bt2UartOpenName(String name) {
        bluetoothConnected = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        OutputStream outputStream = null;
        InputStream inputStream = null;
        Log.d(tag, "bluetoothUartOpenName: " + name);

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        BluetoothDevice[] devicearray = pairedDevices.toArray(new BluetoothDevice[pairedDevices.size()]);

        for (int i = 0; i < devicearray.length; i++) {
            // The comparison is case-sensitive, and a null name passed in never matches because
            // equals returns false.
            if (devicearray[i].getName().equals(name)) {
                Log.d(tag, "pairedDevices" + devicearray[i].getName());
                try {
                    Log.d(tag, "connect..begin" + devicearray[i].getName());
                    _socket = devicearray[i].createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
                    _socket.connect();
                    Log.d(tag, "connect..ok" + devicearray[i].getName());
                } catch (IOException e) {
                    Log.e(tag, "pairedDevices err:" + devicearray[i].getName());
                    e.printStackTrace();
                    try {
                        _socket.close();
                        _socket = null;
                    } catch (IOException e1) {
                        Log.e(tag, "pairedDevices socket close err:" + devicearray[i].getName());
                        e1.printStackTrace();
                    }
                    continue;
                }

                try {

                    Log.d(tag, "try if reader..begin" + devicearray[i].getName());
                    inputStream = _socket.getInputStream();
                    outputStream = _socket.getOutputStream();
                    byte[] buffer = new byte[255];
                    byte[] buff = new byte[]{
                            0x2, 0x2, 0x3,
                            0x0, 0x8,
                            0x01, 0x41, 0x20, 0x62
                    };
                    Log.d("baudTest", "-->" + Ulitily.byteArrayToHexString(buff));
                    outputStream.write(buff);
                    int bytes = 0;
                    byte[] rbuff = new byte[1024];
                    long temp = System.currentTimeMillis();
                    while ((System.currentTimeMillis() - temp) < 200) {
                        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            int read = inputStream.read(buffer, bytes, 7 - bytes);

                            if (read <= 0) continue;
                            bytes += read;
                            if (bytes >= 7) {
                                Log.d("baudTest", "<--" + Ulitily.byteArrayToHexString(rbuff).substring(0, read * 2));
                                bluetoothWriteIO = inputStream;
                                bluetoothReadIO = outputStream;

                                bluetoothConnected = true;

                                break;
                            }
                        } else {
                            if (inputStream.available() <= 0) continue;
                            int read = inputStream.read(buffer, bytes, 7 - bytes);
                            if (read <= 0) continue;
                            bytes += read;
                            if (bytes >= 7) {
                                Log.d("baudTest", "<--" + Ulitily.byteArrayToHexString(rbuff).substring(0, read * 2));
                                bluetoothWriteIO = inputStream;
                                bluetoothReadIO = outputStream;

                                bluetoothConnected = true;

                                break;
                            }
                        }
                    }

                    if (bluetoothConnected) break;

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when the candidate failed the probe, so its socket is closed.
                try {
                    _socket.close();
                    _socket = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (bluetoothConnected) break;
        }

        if (bluetoothConnected) {
            if (readListener != null) readListener.readerConnectted();
            return 0;
        }
        Log.v(tag, "You have not turned on your device");

        return -1;
    }

    @SuppressLint({"NewApi", "DefaultLocale"})
    public int bt2UartOpenAddr(String addr) {
        bluetoothConnected = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        OutputStream outputStream = null;
        InputStream inputStream = null;
        Log.d(tag, "bluetoothUartOpenAddr: " + addr);

        BluetoothDevice devices = bluetoothAdapter.getRemoteDevice(addr);
        if (devices == null) {
            return -1;
        } else {
            try {
                Log.d(tag, "connect..begin" + devices.getName());
                _socket = devices.createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
                _socket.connect();
                Log.d(tag, "connect..ok" + devices.getName());
            } catch (IOException e) {
                Log.e(tag, "createInsecureRfcommSocketToServiceRecord err:" + devices.getName());
                e.printStackTrace();
                try {
                    _socket.close();
                    _socket = null;
                } catch (IOException e1) {
                    Log.e(tag, "pairedDevices socket close err:" + devices.getName());
                    e1.printStackTrace();
                }
                return -1;
            }

            try {
                Log.i(tag, "try if it is a valid reader..begin" + devices.getName());
                inputStream = _socket.getInputStream();
                outputStream = _socket.getOutputStream();
                byte[] buffer = new byte[255];
                byte[] buff = new byte[]{
                        0x2, 0x2, 0x3,
                        0x0, 0x8,
                        0x01, 0x41, 0x20, 0x62
                };
                Log.d("baudTest", "-->" + Ulitily.byteArrayToHexString(buff));
                outputStream.write(buff);
                int bytes = 0;
                byte[] rbuff = new byte[1024];
                long temp = System.currentTimeMillis();
                while ((System.currentTimeMillis() - temp) < 200) {
                    if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        int read = inputStream.read(buffer, bytes, 7 - bytes);
                        if (read <= 0) continue;
                        bytes += read;
                        if (bytes >= 7) {
                            Log.d("baudTest", "<--" + Ulitily.byteArrayToHexString(rbuff).substring(0, read * 2));
                            bluetoothWriteIO = inputStream;
                            bluetoothReadIO = outputStream;
                            bluetoothConnected = true;
                            break;
                        }
                    } else {
                        if (inputStream.available() <= 0) continue;
                        int read = inputStream.read(buffer, bytes, 7 - bytes);
                        if (read <= 0) continue;
                        bytes += read;
                        if (bytes >= 7) {
                            Log.d("baudTest", "<--" + Ulitily.byteArrayToHexString(rbuff).substring(0, read * 2));
                            bluetoothWriteIO = inputStream;
                            bluetoothReadIO = outputStream;
                            bluetoothConnected = true;
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike the scanning variants, there is no loop to break out of, so the flag alone
            // decides whether the socket is closed.
            if (!bluetoothConnected) {
                try {
                    _socket.close();
                    _socket = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }


        if (bluetoothConnected) {
            if (readListener != null) readListener.readerConnectted();
            return 0;
        }
        Log.v(tag, "You have not turned on your device");

        return -1;
    }

    @SuppressLint({"NewApi", "DefaultLocale"})
    public int bleUartOpenName(String name) {
        bluetoothConnected = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        OutputStream outputStream = null;
        InputStream inputStream = null;
        Log.d(tag, "bluetoothUartOpenName: " + name);

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        BluetoothDevice[] devicearray = pairedDevices.toArray(new BluetoothDevice[pairedDevices.size()]);

        for (int i = 0; i < devicearray.length; i++) {
            if (devicearray[i].getName().equals(name)) {
                Log.d(tag, "pairedDevices" + devicearray[i].getName());
                try {
                    Log.d(tag, "connect..begin" + devicearray[i].getName());
                    _socket = devicearray[i].createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
                    _socket.connect();
                    Log.d(tag, "connect..ok" + devicearray[i].getName());
                } catch (IOException e) {
                    Log.e(tag, "pairedDevices err:" + devicearray[i].getName());
                    e.printStackTrace();
                    try {
                        _socket.close();
                        _socket = null;
                    } catch (IOException e1) {
                        Log.e(tag, "pairedDevices socket close err:" + devicearray[i].getName());
                        e1.printStackTrace();
                    }
                    continue;
                }

                try {

                    Log.d(tag, "try if reader..begin" + devicearray[i].getName());
                    inputStream = _socket.getInputStream();
                    outputStream = _socket.getOutputStream();
                    byte[] buffer = new byte[255];
                    byte[] buff = new byte[]{
                            0x2, 0x2, 0x3,
                            0x0, 0x8,
                            0x01, 0x41, 0x20, 0x62
                    };
                    Log.d("baudTest", "-->" + Ulitily.byteArrayToHexString(buff));
                    outputStream.write(buff);
                    int bytes = 0;
                    byte[] rbuff = new byte[1024];
                    long temp = System.currentTimeMillis();
                    while ((System.currentTimeMillis() - temp) < 200) {
                        if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            int read = inputStream.read(buffer, bytes, 7 - bytes);

                            if (read <= 0) continue;
                            bytes += read;
                            if (bytes >= 7) {
                                Log.d("baudTest", "<--" + Ulitily.byteArrayToHexString(rbuff).substring(0, read * 2));
                                bluetoothWriteIO = inputStream;
                                bluetoothReadIO = outputStream;

                                bluetoothConnected = true;

                                break;
                            }
                        } else {
                            if (inputStream.available() <= 0) continue;
                            int read = inputStream.read(buffer, bytes, 7 - bytes);
                            if (read <= 0) continue;
                            bytes += read;
                            if (bytes >= 7) {
                                Log.d("baudTest", "<--" + Ulitily.byteArrayToHexString(rbuff).substring(0, read * 2));
                                bluetoothWriteIO = inputStream;
                                bluetoothReadIO = outputStream;

                                bluetoothConnected = true;

                                break;
                            }
                        }
                    }

                    if (bluetoothConnected) break;

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only when the candidate failed the probe, so its socket is closed.
                try {
                    _socket.close();
                    _socket = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            if (bluetoothConnected) break;
        }

        if (bluetoothConnected) {
            if (readListener != null) readListener.readerConnectted();
            return 0;
        }
        Log.v(tag, "You have not turned on your device");

        return -1;
    }

    @SuppressLint({"NewApi", "DefaultLocale"})
    public int bleUartOpenAddr(String addr) {
        bluetoothConnected = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        OutputStream outputStream = null;
        InputStream inputStream = null;
        Log.d(tag, "bluetoothUartOpenAddr: " + addr);

        BluetoothDevice devices = bluetoothAdapter.getRemoteDevice(addr);
        if (devices == null) {
            return -1;
        } else {
            try {
                Log.d(tag, "connect..begin" + devices.getName());
                _socket = devices.createInsecureRfcommSocketToServiceRecord(UUID.fromString(MY_UUID));
                _socket.connect();
                Log.d(tag, "connect..ok" + devices.getName());
            } catch (IOException e) {
                Log.e(tag, "createInsecureRfcommSocketToServiceRecord err:" + devices.getName());
                e.printStackTrace();
                try {
                    _socket.close();
                    _socket = null;
                } catch (IOException e1) {
                    Log.e(tag, "pairedDevices socket close err:" + devices.getName());
                    e1.printStackTrace();
                }
                return -1;
            }

            try {
                Log.i(tag, "try if it is a valid reader..begin" + devices.getName());
                inputStream = _socket.getInputStream();
                outputStream = _socket.getOutputStream();
                byte[] buffer = new byte[255];
                byte[] buff = new byte[]{
                        0x2, 0x2, 0x3,
                        0x0, 0x8,
                        0x01, 0x41, 0x20, 0x62
                };
                Log.d("baudTest", "-->" + Ulitily.byteArrayToHexString(buff));
                outputStream.write(buff);
                int bytes = 0;
                byte[] rbuff = new byte[1024];
                long temp = System.currentTimeMillis();
                while ((System.currentTimeMillis() - temp) < 200) {
                    if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        int read = inputStream.read(buffer, bytes, 7 - bytes);
                        if (read <= 0) continue;
                        bytes += read;
                        if (bytes >= 7) {
                            Log.d("baudTest", "<--" + Ulitily.byteArrayToHexString(rbuff).substring(0, read * 2));
                            bluetoothWriteIO = inputStream;
                            bluetoothReadIO = outputStream;
                            bluetoothConnected = true;
                            break;
                        }
                    } else {
                        if (inputStream.available() <= 0) continue;
                        int read = inputStream.read(buffer, bytes, 7 - bytes);
                        if (read <= 0) continue;
                        bytes += read;
                        if (bytes >= 7) {
                            Log.d("baudTest", "<--" + Ulitily.byteArrayToHexString(rbuff).substring(0, read * 2));
                            bluetoothWriteIO = inputStream;
                            bluetoothReadIO = outputStream;
                            bluetoothConnected = true;
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!bluetoothConnected) {
                try {
                    _socket.close();
                    _socket = null;
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }


        if (bluetoothConnected) {
            if (readListener != null) readListener.readerConnectted();
            return 0;
        }
        Log.v(tag, "You have not turned on your device");

        return -1;
    }

    public int bluetoothUartClose() {
        // Selects the close method by bleType, like the read, write and open dispatchers.
        if (bleType) {
            return bleUartClose();
        } else {
            return bt2UartClose();
        }
    }

    public int bt2UartClose() {
        // The flag is cleared and both streams are nulled before the socket closes, so later reads
        // and writes fail fast with -1. readerDisconnected is sent and 0 returned even when
        // nothing was open.
        bluetoothConnected = false;
        SetBluetoothReadIO(null);
        SetBluetoothWriteIO(null);

        if (_socket != null) {
            try {
                _socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            _socket = null;
        }
        if (readListener != null) readListener.readerDisconnected();

        return 0;
    }

    public int bleUartClose() {
        // Follows the same steps and return value as bt2UartClose.
        bluetoothConnected = false;
        SetBluetoothReadIO(null);
        SetBluetoothWriteIO(null);

        if (_socket != null) {
            try {
                _socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            _socket = null;
        }
        if (readListener != null) readListener.readerDisconnected();

        return 0;
    }

    public static String getBluetoothDeviceName() {
        return bluetoothDeviceName;
    }

    /**
     * Static, so it must be set before bluetoothUartOpen runs; it is used only when no address is
     * set.
     */
    public static void setBluetoothDeviceName(String bluetoothDeviceName) {
        RFIDReader.bluetoothDeviceName = bluetoothDeviceName;
    }

    public static String getBluetoothDeviceAddr() {
        return bluetoothDeviceAddr;
    }

    /**
     * When set, this address takes precedence over the device name in bluetoothUartOpen.
     */
    public static void setBluetoothDeviceAddr(String bluetoothDeviceAddr) {
        RFIDReader.bluetoothDeviceAddr = bluetoothDeviceAddr;
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setReadListener(ReaderStatusListener listener) {
        readListener = listener;
    }


    /**
     * Records the outcome of a USB permission request in usbPermission; "permission" is the extra
     * key that UsbManager.EXTRA_PERMISSION_GRANTED names.
     */
    private static BroadcastReceiver usbReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == "com.android.example.USB_PERMISSION") {
                // Locks the receiver object itself, so only deliveries to this receiver are
                // serialised against each other.
                synchronized (this) {
                    boolean hasPermission = intent.getBooleanExtra("permission", false);

                    if (hasPermission) {
                        usbPermission = 1;
                        Logger.log("usb device access granted");
                    } else {
                        usbPermission = -1;
                        Logger.log("usb device access denied");
                    }
                }
            }
        }
    };


    /**
     * Only picc_open and picc_close are synchronized, and they lock the RFIDReader instance, so
     * the lock is per transport singleton rather than shared between all of them.
     */
    private native synchronized int picc_open(String type, int FastMode);

    private native synchronized int picc_close();

    private native int picc_read(byte[] Buffer, int BlockNumber);

    private native int picc_write(byte[] Buffer, int BlockNumber);

    private native int picc_readdata(int Offset, int Length, byte[] Buffer);

    private native int picc_writedata(int Offset, int Length, byte[] Buffer);

    private native int picc_readdata_enc(int Offset, int Length, byte[] Buffer);

    private native int picc_writedata_enc(int Offset, int Length, byte[] Buffer);

    private native int picc_lock(int BlockNumber);

    private native int picc_rdval(int BlockNumber);

    private native int picc_wrval(int Value, int BlockNumber);

    private native int picc_incval(int Value, int BlockNumber);

    private native int picc_decval(int Value, int BlockNumber);

    private native int picc_load(int BlockNumber);

    private native int picc_transfer(int BlockNumber);

    private native int picc_auth(byte[] Key, int KeyType, int BlockNumber);

    private native int picc_chpw(byte[] Key, int KeyType, int BlockNumber);

    /**
     * The varargs arrive in the native layer as an int array, which is empty when a control call
     * passes no extra arguments.
     */
    private native int picc_ctrl(int cmd, int... args);

    private native String picc_type();

    private native String picc_vendor();

    private native String picc_protocol();

    private native int picc_uidlen();

    private native int picc_blklen(int BlockNumber);

    private native int picc_blkcnt();

    private native int picc_seccnt();

    private native int picc_secblk(int SectorNumber);

    private native int picc_ctrl_ex1(int cmd, byte[] params);

    private native int picc_atslen();

    private native int picc_getuid(byte[] Atr);

    private native int picc_getatqa(byte[] Atr);

    private native int picc_getsak(byte[] Atr);

    private native int picc_getats(byte[] Atr);

    private native int picc_getcid();

    private native int picc_status();

    private native int picc_sign(byte[] out);

    /**
     * The ex2 form is the only native call that takes both parameter bytes and extra int
     * arguments.
     */
    private native int picc_ctrl_ex2(int cmd, byte[] params, int... args);

    /**
     * Static because it is called from getInstance before any instance method runs; only the sound
     * branch calls it.
     */
    private static native int system_init();

    /**
     * Holder of the sound reader object.
     */
    static class SoundHolder {
        /**
         * The JVM creates each holder's instance the first time that holder class is used, so each
         * transport's singleton is built lazily, exactly once, under the JVM's class
         * initialisation locking.
         */
        private static final RFIDReader instance = new RFIDReader("sound");
    }

    /**
     * Holder of the usb reader object.
     */
    static class UsbHolder {
        private static final RFIDReader instance = new RFIDReader("usb");
    }

    static class BluetoothHolder {
        /**
         * As with the other holders, this instance is created on first use and then shared by
         * every Bluetooth getInstance call.
         */
        private static final RFIDReader instance = new RFIDReader("bluetooth");
    }

    static class Ch9326Holder {
        private static final RFIDReader instance = new RFIDReader("ch9326");
    }

    static class Pdiusbd12Holder {
        private static final RFIDReader instance = new RFIDReader("pdiusbd12");
    }

    static class UartHolder {
        private static final RFIDReader instance = new RFIDReader("uart");
    }


    /**
     * An inner class, so the task reads and writes the outer reader's recvData, counters and flags
     * directly; bluetoothUartReadAsync starts a new task for each receive.
     */
    class ReceiveTask extends AsyncTask<String, String, String> {
        public ReceiveTask() {
            super();
            recvedCnt = 0;
        }

        @Override
        protected String doInBackground(String... args) {
            // Runs on an AsyncTask worker thread, so the blocking reads in receiveLoop do not run
            // on the thread that called execute.
            return receiveLoop(args);
        }

        protected String receiveLoop(String... args) {
            do {
                // Zero-count reads, including end of stream, simply loop again. A negative count,
                // which also means the connection was closed, returns without setting mRecvOk, so
                // the waiting caller ends only when the timer fires.
                int cnt = bluetoothUartRead(recvData, needRecvCnt);
                if (cnt < 0) {
                    /// error
                    return null;
                } else {
                    recvedCnt += cnt;
                }
            } while (recvedCnt < needRecvCnt);

            // mRecvOk is volatile, so the caller's busy loop sees this write once all needRecvCnt
            // bytes have been counted.
            mRecvOk = true;
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            finishReceive(result);
        }

        protected void finishReceive(String result) {
            super.onPostExecute(result);
            // onPostExecute runs on the main thread, and this check sets mRecvOk again only when
            // the counts show a complete receive; after an error return the flag stays false.
            if (recvedCnt >= needRecvCnt) {
                mRecvOk = true;
            }
        }

    }
}
