/*
 * Exercises RFIDReader, ReaderManager, CException and Property against reader folders on disk and
 * a BluetoothReader device. Links come from RFIDReader.getInstance by type name; the uart link
 * also needs setUartDeviceName and then control code 32 naming the link before cards can be used,
 * which uart() bundles. Card tests run open, authBlock, then block and value calls, and failures
 * are checked by exact exception class and message through expect.
 */
package com.bit.rfid;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.bit.listener.ReaderStatusListener;
import com.bit.rfid.SubExceptions.COMException;
import com.zensavo.device.Harness;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import standin.BluetoothReader;
import unnamed.ArgumentException;
import unnamed.FormatException;
import unnamed.IOException2;
import unnamed.JNIException;
import unnamed.MemoryException;
import unnamed.NoSuchCommandException;
import unnamed.PCDException;
import unnamed.PCMException;
import unnamed.PICCException;
import unnamed.SecurityException;
import unnamed.ThreadException;
import unnamed.UndefinedErrorException;

/**
 * The card reader SDK's own calls on the native reader stand-in.
 */
public class ReaderSdkTest extends Harness {
    /**
     * Six 0xFF bytes: the key that authBlock accepts on the fresh card in mifareCardWork and
     * cpuCardAndRawCommands.
     */
    private static final byte[] FF = {-1, -1, -1, -1, -1, -1};

    /**
     * The device name has to be set before control 32 with "uart" connects the link;
     * usbLinkAsksForPermission sends the same code with "usb".
     */
    private RFIDReader uart(File dir) throws Exception {
        RFIDReader reader = RFIDReader.getInstance(app, "uart");
        RFIDReader.setUartDeviceName(dir.getPath());
        reader.control(32, new ByteArrayInputStream("uart".getBytes()));
        return reader;
    }

    /** The folder that the sound and Bluetooth links use ($READER_DIR), emptied. */
    private static File readerDir() throws Exception {
        // READER_DIR comes from the environment; files left by an earlier test are deleted so that
        // the sn, battery and admin_pass values come only from the current test.
        File dir = new File(System.getenv("READER_DIR"));
        dir.mkdirs();
        for (File f : dir.listFiles()) {
            f.delete();
        }
        return dir;
    }

    private static void write(File dir, String name, String text) throws Exception {
        Files.write(new File(dir, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The class is compared with equals, so a subclass of the expected type fails the test; fail
     * raises AssertionError, which the catch for Exception lets through.
     */
    private static void expect(Class<? extends Exception> type, String message, ThrowingRunnable r) {
        try {
            r.run();
            fail("no " + type.getSimpleName());
        } catch (Exception e) {
            assertEquals(type, e.getClass());
            assertEquals(message, e.getMessage());
        }
    }

    interface ThrowingRunnable {
        void run() throws Exception;
    }

    @Test
    public void uartAndSoundLinksConnectAndDisconnect() throws Exception {
        RFIDReader reader = uart(readerFolder());
        assertTrue(reader.isConnected());
        // A new String instance with the same text still returns the same reader, so instances are
        // found by string value, not by reference.
        assertSame(reader, RFIDReader.getInstance(app, new String("uart")));
        assertEquals(0, reader.disconnect());
        assertFalse(reader.isConnected());

        // After disconnect, a different device path makes the next control 32 fail with
        // COMException and its message.
        RFIDReader.setUartDeviceName("/dev/ttyACM2");
        expect(COMException.class, "消息收取失败，请检查通信设备或权限",
                () -> reader.control(32, new ByteArrayInputStream("uart".getBytes())));

        // The sound link reads the READER_DIR folder, so it is emptied before connecting.
        readerDir();
        RFIDReader sound = RFIDReader.getInstance(app, "sound");
        assertEquals(0, sound.connect());
        assertTrue(sound.isConnected());
        sound.disconnect();
    }

    @Test
    public void usbLinkAsksForPermission() throws Exception {
        File dir = readerFolder();
        // The device is named by the reader folder's path; the card later read over usb has the
        // same UID as in mifareCardWork.
        UsbDevice device = new UsbDevice.Builder(dir.getPath(), 0x108, 0x100, 0, 0, 0, "reader", "reader", "1.0",
                new UsbConfiguration[0], "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, false);
        // getInstance waits for the permission broadcast, so it runs on a worker thread while this
        // thread sends that broadcast.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        // The first round refuses and the second grants; a refused request makes getInstance fail,
        // and Future.get hands its exception back wrapped in ExecutionException.
        for (boolean granted : new boolean[]{false, true}) {
            Future<RFIDReader> opened = worker.submit(() -> RFIDReader.getInstance(app, "usb"));
            // Gives the worker time to request permission, which registers the receiver that the
            // broadcast below must reach.
            run(200);
            app.sendBroadcast(new Intent("com.android.example.USB_PERMISSION").setPackage(app.getPackageName())
                    .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, granted));
            assertTrue(runUntil(opened::isDone, 2000));
            if (!granted) {
                try {
                    opened.get();
                    fail("a refused device opened");
                } catch (java.util.concurrent.ExecutionException e) {
                    assertEquals("Could not get a connection", e.getCause().getMessage());
                }
                continue;
            }
            RFIDReader reader = opened.get();
            reader.control(32, new ByteArrayInputStream("usb".getBytes()));
            reader.open("mifare_s50");
            assertEquals("11223344", reader.getUidS());
            assertEquals(0, reader.disconnect());
        }
        worker.shutdown();
    }

    @Test
    public void mifareCardWork() throws Exception {
        File dir = readerFolder();
        RFIDReader reader = uart(dir);
        reader.open("mifare_s50");
        assertArrayEquals(new byte[]{0x11, 0x22, 0x33, 0x44}, reader.getUid());
        assertArrayEquals(new byte[]{0x04, 0x00}, reader.getAtqa());
        assertArrayEquals(new byte[]{0x08}, reader.getSak());

        // A wrong key fails authentication, and the block stays unauthenticated, so readBlock
        // fails the same way.
        expect(PICCException.class, "authentication failed", () -> reader.authBlock(8, new byte[6], RFIDReader.PICC_KEY_A));
        expect(PICCException.class, "authentication failed", () -> reader.readBlock(8));
        reader.authBlock(8, FF, RFIDReader.PICC_KEY_A);
        byte[] data = "sixteen bytes!!!".getBytes();
        reader.writeBlock(8, data);
        assertArrayEquals(data, reader.readBlock(8));
        // The block also lands in s50.bin at byte 8 × 16 = 128, so each block takes 16 bytes of
        // the file.
        assertArrayEquals(data, Arrays.copyOfRange(Files.readAllBytes(new File(dir, "s50.bin").toPath()), 128, 144));

        // Trace: block 9 gets 100; increment by 5 and transfer to 9 gives 105; decrement by 30
        // starts from that 105 and transfer to 10 stores 75; restore 9 and transfer to 10 then
        // copy 105 over it, while block 9 keeps 105.
        reader.writeValue(9, 100);
        assertEquals(100, reader.readValue(9));
        reader.increment(9, 5);
        reader.transfer(9);
        reader.decrement(9, 30);
        reader.transfer(10);
        assertEquals(105, reader.readValue(9));
        assertEquals(75, reader.readValue(10));
        reader.restore(9);
        reader.transfer(10);
        assertEquals(105, reader.readValue(10));
        // Block 8 holds plain data rather than a value written by writeValue, so readValue rejects
        // it.
        expect(PICCException.class, "card read failed", () -> reader.readValue(8));

        byte[] key = {1, 2, 3, 4, 5, 6};
        // changeKey replaces key A of block 8: the FF key then fails and only the new key
        // authenticates.
        reader.changeKey(8, key, RFIDReader.PICC_KEY_A);
        expect(PICCException.class, "authentication failed", () -> reader.authBlock(8, FF, RFIDReader.PICC_KEY_A));
        reader.authBlock(8, key, RFIDReader.PICC_KEY_A);
        // lockBlock makes later writes fail, and the data written earlier stays readable.
        reader.lockBlock(8);
        expect(PICCException.class, "card write failed", () -> reader.writeBlock(8, new byte[16]));
        assertArrayEquals(data, reader.readBlock(8));

        reader.close();
        // Without s50.bin there is no card, and open fails with PICCException.
        assertTrue(new File(dir, "s50.bin").delete());
        expect(PICCException.class, "no card", () -> reader.open("mifare_s50"));
    }

    @Test
    public void cpuCardAndRawCommands() throws Exception {
        File dir = readerFolder();
        write(dir, "6002", "basic");
        RFIDReader reader = uart(dir);
        reader.open("cid_card");
        // 0084000008 is the ISO 7816 GET CHALLENGE command for 8 bytes, so the answer is 16 hex
        // digits and the success status 9000; the regex checks only the form because the bytes
        // vary.
        String challenge = reader.apdu("0084000008");
        assertTrue(challenge, challenge.matches("[0-9A-F]{16}9000"));
        // The byte form returns just the status bytes 90 00 for this SELECT command.
        assertArrayEquals(new byte[]{(byte) 0x90, 0x00}, reader.apdu(new byte[]{0x00, (byte) 0xA4, 0x04, 0x00}));
        assertEquals("cid_card", reader.type());
        assertEquals(3, reader.status());

        // search moves to the mifare_s50 card, whose layout follows: 16 sectors of 4 blocks make
        // 64 blocks of 16 bytes.
        reader.search();
        assertEquals("mifare_s50", reader.type());
        assertEquals("NXP", reader.vendor());
        assertEquals("ISO14443A", reader.protocol());
        assertEquals(64, reader.blockCount());
        assertEquals(16, reader.sectorCount());
        assertEquals(4, reader.sectorBlocks(0));
        assertEquals(16, reader.blockLength(0));
        reader.authBlock(0, FF, RFIDReader.PICC_KEY_A);
        // 30 00 reads block 0, whose first 15 bytes are the UID 11223344, its check byte 44 (0x11
        // ^ 0x22 ^ 0x33 ^ 0x44), SAK 08 and ATQA 0400, matching getSak and getAtqa in
        // mifareCardWork.
        assertEquals("112233444408040000000000000000", reader.transceive("3000").substring(0, 30));
        assertEquals("hello", reader.echo("hello"));
        reader.ping();
        // apdu needs the cid_card, so once search has moved to the mifare card it fails with
        // invalid card type.
        expect(PICCException.class, "invalid card type", () -> reader.apdu("0084000008"));
    }

    @Test
    public void bluetoothLinkOpensReadsWritesAndCloses() throws Exception {
        // The device built with true opens and echoes what is written; the one built with false
        // below cannot be opened.
        BluetoothReader device = new BluetoothReader("BT-reader", "00:11:22:33:44:55", true);
        RFIDReader reader = RFIDReader.getInstance(app, "bluetooth");
        List<String> heard = new ArrayList<>();
        reader.setReadListener(new ReaderStatusListener() {
            public void readerConnectted() {
                heard.add("connected");
            }

            public void readerDisconnected() {
                heard.add("disconnected");
            }
        });
        // Each of the three opens reports connected and only the close reports disconnected,
        // giving the list checked below.
        assertEquals(0, reader.bt2UartOpenBonered());
        assertEquals(0, reader.bt2UartOpenName("BT-reader"));
        assertEquals(0, reader.bleUartOpenAddr("00:11:22:33:44:55"));
        assertEquals(0, reader.bluetoothUartWrite("abc".getBytes(), 3));
        byte[] back = new byte[3];
        // The echo arrives asynchronously, so the test waits until the input stream exists and
        // holds all three bytes before bluetoothUartRead.
        assertTrue(runUntil(() -> reader.GetBluetoothWriteIO() != null && available(reader) >= 3, 1000));
        assertEquals(3, reader.bluetoothUartRead(back, 3));
        assertEquals("abc", new String(back));
        assertEquals(0, reader.bluetoothUartWrite("xyz".getBytes(), 3));
        // bluetoothUartReadAsync returns the echoed bytes here without a prior wait, and 0 on the
        // silent device below.
        assertEquals(3, reader.bluetoothUartReadAsync(back, 3));
        assertEquals("xyz", new String(back));
        assertEquals(0, reader.bluetoothUartClose());
        assertEquals(Arrays.asList("connected", "connected", "connected", "disconnected"), heard);
        // An address with no device returns -1 and leaves no open socket behind.
        assertEquals(-1, reader.bt2UartOpenAddr("00:11:22:33:44:77"));
        assertFalse(socketOpen());
        device.detach();

        BluetoothReader silent = new BluetoothReader("BT-silent", "00:11:22:33:44:66", false);
        assertEquals(-1, reader.bt2UartOpenName("BT-silent"));
        assertFalse(socketOpen());
        assertEquals(0, reader.bluetoothUartReadAsync(back, 3));
        silent.detach();
    }

    /** Whether the socket that RFIDReader keeps is still open. */
    private static boolean socketOpen() throws Exception {
        // _socket is static, hence get(null).
        Field field = RFIDReader.class.getDeclaredField("_socket");
        field.setAccessible(true);
        BluetoothSocket socket = (BluetoothSocket) field.get(null);
        return socket != null && socket.isConnected();
    }

    private static int available(RFIDReader reader) {
        try {
            return reader.GetBluetoothWriteIO().available();
        } catch (Exception e) {
            return 0;
        }
    }

    @Test
    public void readerManagerCommands() throws Exception {
        File dir = readerDir();
        write(dir, "sn", "SN01");
        write(dir, "battery", "162");
        write(dir, "admin_pass", "123456");
        RFIDReader.getInstance(app, "sound");
        // The serial is the hex of the sn file's ASCII bytes: S 0x53, N 0x4E, 0 0x30, 1 0x31.
        assertEquals("534E3031", ReaderManager.getReaderSn());
        ReaderManager.setReaderPowerOffTimeSec(10);
        assertEquals("50", new String(Files.readAllBytes(new File(dir, "poweroff").toPath())));
        // The level is read from the battery file on each call: 162 gives 50, 200 gives 100 and
        // 100 gives 0.
        assertEquals(50, ReaderManager.getReaderVoltageLevel());
        write(dir, "battery", "200");
        assertEquals(100, ReaderManager.getReaderVoltageLevel());
        write(dir, "battery", "100");
        assertEquals(0, ReaderManager.getReaderVoltageLevel());

        ReaderManager manager = new ReaderManager();
        // Binding is refused until checkReaderAdminPass has succeeded; a wrong password on its own
        // does not allow it.
        assertFalse(manager.setReaderBindSim("13800138000"));
        assertFalse(manager.checkReaderAdminPass("654321"));
        assertTrue(manager.checkReaderAdminPass("123456"));
        // The new password is written to admin_pass, so the later check of 123456 fails.
        assertTrue(manager.changeReaderAdminPass("654321"));
        assertEquals("654321", new String(Files.readAllBytes(new File(dir, "admin_pass").toPath())));
        assertTrue(manager.setReaderBindSim("13800138000"));
        assertTrue(manager.setReaderBindImei("860000000000001"));
        // The admin info's hex text carries the bound phone number digit for digit after its first
        // byte.
        assertEquals("30138001380000", ReaderManager.getReaderAdminInfo().toString().substring(0, 14));

        // certReader passes only when both SIM and IMEI match what is bound; once the IMEI binding
        // is removed, a null IMEI passes.
        assertTrue(ReaderManager.certReader("13800138000", "860000000000001"));
        assertFalse(ReaderManager.certReader("13900000000", "860000000000001"));
        assertFalse(ReaderManager.certReader("13800138000", "860000000000002"));
        assertTrue(manager.delReaderBindImei("860000000000001"));
        assertTrue(ReaderManager.certReader("13800138000", null));

        // An expiry that has passed makes certReader fail, and a far one lets it pass again.
        write(dir, "expiry", "20000101");
        assertFalse(ReaderManager.certReader("13800138000", null));
        write(dir, "expiry", "29991231");
        assertTrue(ReaderManager.certReader("13800138000", null));
        assertTrue(manager.delReaderBindSim("13800138000"));
        // With nothing bound the info is the single byte 80.
        assertEquals("80", ReaderManager.getReaderAdminInfo().toString());

        assertTrue(manager.setReaderAdmin("13700000001", "354800000000002"));
        // After setReaderAdmin the text carries the admin's phone and IMEI digits, each followed
        // by a 0 digit.
        assertEquals("B01370000000103548000000000020", ReaderManager.getReaderAdminInfo().toString());
        assertTrue(manager.delReaderAdmin("13700000001", "354800000000002"));
        assertEquals("80", ReaderManager.getReaderAdminInfo().toString());
        assertFalse(manager.checkReaderAdminPass("123456"));
        // Once the admin is deleted, setting or deleting that admin again both fail.
        assertFalse(manager.setReaderAdmin("13700000001", "354800000000002"));
        assertFalse(manager.delReaderAdmin("13700000001", "354800000000002"));
    }

    @Test
    public void errorCodesGiveTheirTypes() throws Exception {
        // Each negative code maps to one exception type, checked by exact class.
        Object[][] cases = {
                {-10, COMException.class}, {-15, IOException2.class}, {-12, PCDException.class},
                {-47, PICCException.class}, {-22, NoSuchCommandException.class}, {-24, ArgumentException.class},
                {-40, MemoryException.class}, {-41, FormatException.class}, {-43, PCMException.class},
                {-60, JNIException.class}, {-115, SecurityException.class}, {-42, ThreadException.class},
                {-99, UndefinedErrorException.class}};
        for (Object[] c : cases) {
            try {
                CException.throwException((Integer) c[0]);
                fail("no exception for " + c[0]);
            } catch (Exception e) {
                assertEquals(c[1], e.getClass());
            }
        }
        expect(PICCException.class, "no card", () -> CException.throwException(-47));
        // A code outside every known set gives UndefinedErrorException, with the code in its
        // message.
        expect(UndefinedErrorException.class, "undefined error -500", () -> CException.throwException(-500));
        // A positive code such as 7 returns without throwing.
        CException.throwException(7);
    }

    @Test
    public void readerProperties() throws Exception {
        Property volume = new Property(0);
        assertEquals("volume", volume.name());
        assertEquals(1, volume.getType());
        assertEquals(0, volume.setValue(8));
        assertEquals(8f, volume.getValue(), 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Control 2 writes the current value as text to the stream; control 1 then brings the
        // value to 5.
        volume.control(2, out);
        assertEquals("8", out.toString());
        volume.control(1);
        assertEquals(5f, volume.getValue(), 0);
        // setValue reports this bad argument as the EARG return code, while an unknown index 9
        // makes getType and getValue throw ArgumentException.
        assertEquals(CException.EARG, new Property(2).setValue(3));
        expect(ArgumentException.class, "parameter error", () -> new Property(9).getType());
        expect(ArgumentException.class, "parameter error", () -> new Property(9).getValue());
    }
}
