package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.IUsbSerialReader;

import com.daltavel.uhf.OtgStreamManage;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * Stand-in for the UHF tag reader on USB (OTG), a device that can't be had here. It is attached to
 * Robolectric's UsbManager as a USB serial device (bulk IN and OUT) and answers, at the far end of
 * the connection that the app opened, the module's frames 0x74, 0x76, 0x81 and 0x82
 * (shared/UHF-PROTOCOL.md). It holds one tag in its field, or none: then reads and writes answer
 * the failure code 0x36.
 */
public class UhfReader {
    private static final int SUCCESS = 0x10;
    private static final int NO_TAG = 0x36;
    private static final int MEMORY_OVERRUN = 0x43;

    private final UsbDevice device;
    /** Memory banks of the tag in words: reserved, EPC (CRC, PC, six EPC words), TID, user. */
    private byte[][] banks;
    private volatile boolean running = true;

    /**
     * Attaches the reader; epcHex is the tag's 96-bit EPC (24 hex digits), or null for no tag.
     */
    public UhfReader(Context context, String epcHex, boolean permission) {
        UsbEndpoint in = new UsbEndpoint(UsbConstants.USB_DIR_IN | 1, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(UsbConstants.USB_DIR_OUT | 2, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbInterface usbInterface = new UsbInterface(0, 0, "serial", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        usbInterface.setEndpoints(new UsbEndpoint[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "uhf", 0, 50);
        configuration.setInterfaces(new UsbInterface[]{usbInterface});
        device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1a86, 0x7523, 0, 0, 0, "UHF", "UHF reader",
                "1.0", new UsbConfiguration[]{configuration}, "0001", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "0001";
                    }
                });
        if (epcHex != null) {
            banks = new byte[][]{new byte[8], new byte[16], new byte[12], new byte[64]};
            byte[] epc = hex(epcHex);
            System.arraycopy(epc, 0, banks[1], 4, Math.min(12, epc.length));
            banks[1][2] = 0x30; // PC: six EPC words
            updateCrc();
        }
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        shadowOf(usbManager).addOrUpdateUsbDevice(device, permission);
        Thread thread = new Thread(this::serve, "uhf-reader");
        thread.setDaemon(true);
        thread.start();
    }

    public UsbDevice device() {
        return device;
    }

    /** The tag's EPC now, 24 upper-case hex digits, or null with no tag. */
    public synchronized String epc() {
        if (banks == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 4; i < 16; i++) {
            sb.append(String.format("%02X", banks[1][i]));
        }
        return sb.toString();
    }

    public void detach() {
        running = false;
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** CRC-16 of PC and EPC, kept in word 0 of the EPC bank. */
    private void updateCrc() {
        int crc = 0xffff;
        for (int i = 2; i < 16; i++) {
            crc ^= (banks[1][i] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        crc = ~crc & 0xffff;
        banks[1][0] = (byte) (crc >> 8);
        banks[1][1] = (byte) crc;
    }

    /** The connection that the app opened on this reader, read from OtgStreamManage. */
    private static UsbDeviceConnection appConnection() {
        try {
            Field field = OtgStreamManage.class.getDeclaredField("mConnection");
            field.setAccessible(true);
            return (UsbDeviceConnection) field.get(OtgStreamManage.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void serve() {
        byte[] frame = new byte[260];
        int got = 0;
        UsbDeviceConnection connection = null;
        while (running) {
            try {
                UsbDeviceConnection now = appConnection();
                if (now != connection) {
                    connection = now;
                    got = 0;
                }
                InputStream out = connection == null ? null : shadowOf(connection).getOutgoingDataStream();
                if (out == null || out.available() <= 0) {
                    Thread.sleep(5);
                    continue;
                }
                int b = out.read();
                if (got == 0 && b != 0xA0) {
                    continue;
                }
                frame[got++] = (byte) b;
                if (got >= 2 && got == (frame[1] & 0xff) + 2) {
                    byte[] answer = answer(frame, got);
                    got = 0;
                    // The app's reading thread starts just before it sends; give it time to wait.
                    Thread.sleep(20);
                    shadowOf(connection).writeIncomingData(answer);
                }
            } catch (Exception e) {
                got = 0;
            }
        }
    }

    private synchronized byte[] answer(byte[] f, int len) {
        int cmd = f[3] & 0xff;
        switch (cmd) {
            case 0x74:
            case 0x76:
                return frame(f[2], cmd, SUCCESS);
            case 0x81:
            case 0x82: {
                if (banks == null) {
                    return frame(f[2], cmd, NO_TAG);
                }
                int at = cmd == 0x81 ? 4 : 8; // MemBank, WordAdd, WordCnt
                int bank = f[at] & 3, word = f[at + 1] & 0xff, count = f[at + 2] & 0xff;
                if ((word + count) * 2 > banks[bank].length || count == 0) {
                    return frame(f[2], cmd, MEMORY_OVERRUN);
                }
                if (cmd == 0x82) {
                    System.arraycopy(f, at + 3, banks[bank], word * 2, count * 2);
                    updateCrc();
                }
                int read = cmd == 0x81 ? count * 2 : 0;
                byte[] data = new byte[3 + 16 + read + 3];
                data[1] = 1; // TagCount
                data[2] = (byte) (16 + read); // DataLen
                System.arraycopy(banks[1], 2, data, 3, 14); // PC + EPC
                System.arraycopy(banks[1], 0, data, 17, 2); // CRC
                System.arraycopy(banks[bank], word * 2, data, 19, read);
                data[19 + read] = (byte) (cmd == 0x81 ? read : SUCCESS); // ReadLen, or ErrCode
                data[21 + read] = 1; // AntId 0, Read or Write count 1
                return frame(f[2], cmd, data);
            }
            default:
                return frame(f[2], cmd, 0x17);
        }
    }

    private static byte[] frame(byte address, int cmd, int code) {
        return frame(address, cmd, new byte[]{(byte) code});
    }

    private static byte[] frame(byte address, int cmd, byte[] data) {
        byte[] out = new byte[data.length + 5];
        out[0] = (byte) 0xA0;
        out[1] = (byte) (data.length + 3);
        out[2] = address;
        out[3] = (byte) cmd;
        System.arraycopy(data, 0, out, 4, data.length);
        int sum = 0;
        for (int i = 0; i < out.length - 1; i++) {
            sum += out[i];
        }
        out[out.length - 1] = (byte) -sum;
        return out;
    }
}
