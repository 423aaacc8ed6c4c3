/*
 * Drives the ID-card and S50 IC-card paths end to end. Most tests write a card image and an ID
 * text file into a temporary reader folder, point the "con_name" preference at it, tap
 * MainActivity's buttons and wait for the toast that reports the result. A few tests drive
 * IDCardUtil directly through its listener. Card contents are checked by reading block 20 back out
 * of the image file, so a write can be verified without going through the app.
 */
package com.zensavo.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ImageView;

import com.bit.rfid.RFIDReader;
import com.syderex.IDCardUtil;
import com.syderex.bean.S50card;
import com.syderex.bean.UserInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ID and IC cards through MainActivity, IDCardUtil and the reader's native stand-in.
 */
public class CardTest extends Harness {

    /**
     * The image uses the 1024-byte S50 layout of 16-byte blocks, so block 20, the first block of
     * sector 5, starts at 20 × 16 = 320.
     */
    private static byte[] block20(File dir) throws Exception {
        return Arrays.copyOfRange(Files.readAllBytes(new File(dir, "s50.bin").toPath()), 320, 336);
    }

    /**
     * Builds the expected block content: ASCII bytes zero-padded or cut to one 16-byte block. For
     * example, "1234567890" gives ten digits followed by six zero bytes.
     */
    private static byte[] text(String s) {
        return Arrays.copyOf(s.getBytes(StandardCharsets.US_ASCII), 16);
    }

    @Test
    public void readsTheIdCardAndShowsItsPhoto() throws Exception {
        start(readerFolder(), true);
        tap(R.id.button_ic_read_id);
        // The toast carries the ID number from the folder's idcard.txt, so its appearance shows
        // that the whole read finished.
        assertTrue(runUntil(() -> ShadowToast.showedToast("11010519491231002X"), 3000));
        assertNotNull(((ImageView) activity.findViewById(R.id.avatar)).getDrawable());
    }

    @Test
    public void aLongTermCardIsReadWithItsPhoto() throws Exception {
        File dir = readerFolder();
        // Replaces the default ID card with one whose validity end is the word 长期 rather than a
        // date, to check that such an end does not stop the read or the photo.
        Files.write(new File(dir, "idcard.txt").toPath(), String.join("\n", "李四", "2", "01", "19500101",
                "北京市东城区景山前街4号", "110105195001010021", "北京市公安局东城分局", "20100101", "长期")
                .getBytes(StandardCharsets.UTF_8));
        // No activity is started in this test, so the port preference is written here by hand
        // before IDCardUtil is set up.
        app.getSharedPreferences("IDCard", Context.MODE_PRIVATE).edit().putString("con_name", dir.getPath()).commit();
        List<UserInfo> read = new ArrayList<>();
        IDCardUtil util = new IDCardUtil();
        util.init(app);
        util.setIDCardListener(new IDCardUtil.IDCardListener() {
            public void onIDCardReadSuccess(UserInfo userinfo) {
                read.add(userinfo);
            }

            public void onICCardReadSuccess(S50card s50Card) {
            }

            public void onICCardWriteSuccess() {
            }
        });
        util.open(0);
        assertTrue(runUntil(() -> !read.isEmpty(), 3000));
        util.destroy();
        assertEquals("110105195001010021", read.get(0).getIdNum());
        // The read also writes the photo to a file and hands its path back in UserInfo.
        assertTrue(new File(read.get(0).getImagePath()).exists());
    }

    @Test
    public void leavingDuringAReadDropsItsTimeout() throws Exception {
        File dir = readerFolder();
        // With no ID card, the read can only end by its timeout, and this test expects that
        // timeout never to fire.
        assertTrue(new File(dir, "idcard.txt").delete());
        start(dir, true);
        tap(R.id.button_ic_read_id);
        // Ends the activity mid-read and clears controller so tearDownApp does not destroy it a
        // second time. The 3.5 s wait that follows matches the limit noIdCardEndsInTheGuardsToast
        // allows for the failure toast.
        controller.pause().stop().destroy();
        controller = null;
        run(3500);
        assertFalse(ShadowToast.showedToast("读取身份证失败"));
    }

    @Test
    public void noIdCardEndsInTheGuardsToast() throws Exception {
        File dir = readerFolder();
        assertTrue(new File(dir, "idcard.txt").delete());
        start(dir, true);
        tap(R.id.button_ic_read_id);
        // The failure toast must arrive within 3.5 s of the tap.
        assertTrue(runUntil(() -> ShadowToast.showedToast("读取身份证失败"), 3500));
    }

    @Test
    public void writesThenReadsBlock20() throws Exception {
        File dir = readerFolder();
        start(dir, true);
        tap(R.id.button_ic_write_ic);
        assertTrue(runUntil(() -> ShadowToast.showedToast("写卡成功"), 3000));
        // The write button stores "1234567890" in block 20 of the card file, zero-padded to 16
        // bytes.
        assertArrayEquals(text("1234567890"), block20(dir));
        tap(R.id.button_ic_read_ic);
        assertTrue(runUntil(() -> ShadowToast.showedToast("1234567890"), 3000));
    }

    /** A reader folder whose S50 card has another key A for sector 5. */
    private File wrongKeyFolder() throws Exception {
        File dir = readerFolder();
        try (RandomAccessFile image = new RandomAccessFile(new File(dir, "s50.bin"), "rw")) {
            // Block 23 is sector 5's trailer and its first six bytes are key A, so the all-0xFF
            // key from s50Image no longer opens the sector holding block 20.
            image.seek(23 * 16);
            image.write(new byte[]{1, 2, 3, 4, 5, 6});
        }
        return dir;
    }

    @Test
    public void aWrongKeyOrNoCardFailsAfterTheGuard() throws Exception {
        File dir = wrongKeyFolder();
        start(dir, true);
        tap(R.id.button_ic_write_ic);
        assertTrue(runUntil(() -> ShadowToast.showedToast("写卡失败"), 3500));
        // A failed write must leave block 20 as s50Image wrote it, all zeros.
        assertArrayEquals(new byte[16], block20(dir));

        // Removing the image file takes the card away from the reader, so the read fails as it
        // would with no card present.
        assertTrue(new File(dir, "s50.bin").delete());
        tap(R.id.button_ic_read_ic);
        assertTrue(runUntil(() -> ShadowToast.showedToast("读卡失败"), 3500));
    }

    @Test
    public void aBatchWhoseFirstWriteTimesOutStopsWriting() throws Exception {
        File dir = wrongKeyFolder();
        start(dir, true);
        tap(R.id.button_batch_write_print);
        assertTrue(runUntil(() -> ShadowToast.showedToast("写卡失败"), 3500));
        // Waits long enough for the batch to try again if it were still going, then puts a valid
        // card back so that any later write would succeed and show up in block 20.
        run(400);
        Files.write(new File(dir, "s50.bin").toPath(), s50Image());
        run(1000);
        assertArrayEquals(new byte[16], block20(dir));
        // Nothing was printed at all, so the failed first write stopped the batch before any label
        // went out.
        assertEquals("", printed());
    }

    @Test
    public void batchWritesAndPrintsUntilStopped() throws Exception {
        File dir = readerFolder();
        start(dir, true);
        tap(R.id.button_batch_write_print);
        // split gives one more piece than there are label texts, so more than three pieces means
        // at least three labels.
        assertTrue(runUntil(() -> printed().split("测试数据").length > 3, 6000));
        tap(R.id.button_batch_stop);
        run(1500);
        // Labels are numbered from 0, so the last one is labels - 1. For example, with four labels
        // the last reads "3测试数据" and block 20 holds "12345678903", written for that same label.
        int labels = printed().split("测试数据").length - 1;
        assertTrue(printed().contains("\"" + (labels - 1) + "测试数据"));
        assertArrayEquals(text("1234567890" + (labels - 1)), block20(dir));
        // After the stop, no further label may be printed.
        run(1000);
        assertEquals(labels, printed().split("测试数据").length - 1);
    }

    @Test
    public void openBindsTheReaderAndCloseStopsTheRead() throws Exception {
        File dir = readerFolder();
        start(dir, true);
        tap(R.id.button_ic_open);
        RFIDReader reader = RFIDReader.getInstance(app, "uart");
        assertTrue(runUntil(reader::isConnected, 2000));

        assertTrue(new File(dir, "s50.bin").delete());
        tap(R.id.button_ic_read_ic);
        run(500);
        tap(R.id.button_ic_close);
        Files.write(new File(dir, "s50.bin").toPath(), s50Image());
        assertTrue(runUntil(() -> ShadowToast.showedToast("读卡失败"), 3500));
        assertFalse(ShadowToast.showedToast(""));
    }

    @Test
    public void anUnreachablePortSwitchesToTheOther() throws Exception {
        start(null, true);
        tap(R.id.button_ic_read_ic);
        assertTrue(runUntil(() -> "/dev/ttyACM3".equals(app.getSharedPreferences("IDCard", Context.MODE_PRIVATE)
                .getString("con_name", null)), 3000));
        assertTrue(runUntil(() -> ShadowToast.showedToast("读卡失败"), 3500));
    }

    @Test
    public void readingBothCardsSwitchesAnUnreachablePortOnce() throws Exception {
        IDCardUtil util = new IDCardUtil();
        util.init(app);
        util.open(3);
        SharedPreferences prefs = app.getSharedPreferences("IDCard", Context.MODE_PRIVATE);
        assertTrue(runUntil(() -> prefs.getString("con_name", null) != null, 3000));
        run(1000);
        assertEquals("/dev/ttyACM3", prefs.getString("con_name", null));
        util.destroy();
    }
}
