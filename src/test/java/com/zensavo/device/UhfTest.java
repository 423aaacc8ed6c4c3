/*
 * Exercises UHF tag reading and writing against a UhfReader holding one tag EPC or none. Some
 * tests go through MainActivity's buttons and others drive RFIDUtil directly through its listener.
 * Each test that creates a reader detaches it afterwards. Whether worker threads have ended is
 * checked by scanning the live threads for a class name, so stopping a read can be verified
 * without holding the thread objects.
 */
package com.zensavo.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.hardware.usb.UsbManager;

import com.daltavel.uhf.OtgStreamManage;
import com.daltavel.uhf.RFIDUtil;
import com.reader.helper.ReaderHelper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.UhfReader;

/**
 * UHF tags through MainActivity, RFIDUtil, ReaderHelper and ReaderBase, on the USB reader stand-in.
 */
public class UhfTest extends Harness {
    private static final String EPC = "E20000112233445566778899";
    /**
     * Set by tests that attach a reader, so detach can remove it afterwards.
     */
    private UhfReader uhf;

    @After
    public void detach() {
        if (uhf != null) {
            uhf.detach();
        }
    }

    /**
     * Matches on the thread's class name, so it also finds private nested thread classes such as
     * ReaderBase's WaitThread.
     */
    private static boolean threadAlive(String name) {
        return Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().equals(name) && t.isAlive());
    }

    private static boolean readerThreadAlive() {
        return threadAlive("com.reader.base.ReaderBase$WaitThread");
    }

    @Test
    public void readsThenWritesTheTagAndCloseStopsTheReader() throws Exception {
        uhf = new UhfReader(app, EPC, true);
        start(null, true);
        tap(R.id.button_rfid_open);
        // Lets the work the open posted run before the read starts.
        run(300);
        tap(R.id.button_rfid_read);
        assertTrue(runUntil(() -> ShadowToast.showedToast(EPC), 2500));

        tap(R.id.button_rfid_write);
        assertTrue(runUntil(() -> ShadowToast.showedToast("写卡成功"), 2500));
        // The tag now holds the hex that Commons.convertStringToHex gives for "0987654321", padded
        // to 12 bytes.
        assertEquals("303938373635343332310000", uhf.epc());

        // Checked right after each tap with no run in between, so open must start the reader's
        // wait thread and close must end it before returning.
        tap(R.id.button_rfid_open);
        assertTrue(readerThreadAlive());
        tap(R.id.button_rfid_close);
        assertFalse(readerThreadAlive());
    }

    @Test
    public void noTagEndsInTheGuardsToasts() throws Exception {
        // A null EPC gives a reader with no tag in its field.
        uhf = new UhfReader(app, null, true);
        start(null, true);
        tap(R.id.button_rfid_read);
        assertTrue(runUntil(() -> ShadowToast.showedToast("读卡失败"), 3500));
        tap(R.id.button_rfid_write);
        assertTrue(runUntil(() -> ShadowToast.showedToast("写卡失败"), 3500));
    }

    @Test
    public void withNoReaderAttachedReadingReportsTheError() throws Exception {
        // Clears ReaderHelper's static instance so a helper left over from an earlier test is not
        // reused.
        Field helper = ReaderHelper.class.getDeclaredField("mReaderHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        start(null, true);
        tap(R.id.button_rfid_open);
        tap(R.id.button_rfid_read);
        // The open error is toasted during the tap itself, so no looper run is needed before
        // checking it.
        assertTrue(ShadowToast.showedToast("设备打开错误！"));
        assertTrue(runUntil(() -> ShadowToast.showedToast("读卡失败"), 3500));
    }

    @Test
    public void setPowerIsAnswered() throws Exception {
        uhf = new UhfReader(app, EPC, true);
        RFIDUtil util = new RFIDUtil();
        util.init();
        util.open(app);
        AtomicBoolean done = new AtomicBoolean();
        util.setRFIDListener(new RFIDUtil.RFIDListener() {
            public void onScanCard(String uid) {
            }

            public void onSetPowerSuccess() {
                done.set(true);
            }

            public void onReadDataSuccess(String data) {
            }

            public void onWriteDataSuccess() {
            }

            public void onError(String msg) {
            }
        });
        // 30 is only a sample power level; the test checks that the reader answers at all.
        util.setPower(30);
        assertTrue(runUntil(done::get, 2000));
        util.close();
    }

    @Test
    public void aSecondReadStopsTheFirstsWorker() throws Exception {
        uhf = new UhfReader(app, null, true);
        RFIDUtil util = new RFIDUtil();
        util.init();
        util.open(app);
        // If the second read did not stop the first one's worker, close would leave that worker
        // running and the thread check below would fail.
        util.startRead();
        util.startRead();
        util.close();
        assertTrue(runUntil(() -> !threadAlive("com.daltavel.uhf.RFIDUtil$WorkThread"), 1000));
    }

    @Test
    public void withoutPermissionTheGrantAttachesTheReader() throws Exception {
        // Built with false, so the reader starts without USB permission and requestPermission
        // answers false.
        uhf = new UhfReader(app, EPC, false);
        start(null, true);
        assertFalse(OtgStreamManage.newInstance().requestPermission());

        // Grants permission for the device in the USB manager before the grant broadcast is
        // delivered.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(uhf.device(), true);
        // The system's answer goes to the manifest's receivers, which Robolectric does not register.
        Intent grant = new Intent(OtgStreamManage.ACTION_USB_PERMISSION).setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true);
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(grant, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(app, grant);
        }
        // After the grant, the read succeeds without pressing open first.
        tap(R.id.button_rfid_read);
        assertTrue(runUntil(() -> ShadowToast.showedToast(EPC), 2500));
    }
}
