/*
 * Checks batch printing through MainActivity's buttons by reading back the printer file. Also
 * covers the loading dialog that shows during a card read, with its back-key stop prompt, and
 * calls the Commons hex and relative-date helpers directly. Label numbers are pulled out of the
 * printed text with a regex, so label order and count can be checked regardless of the printer's
 * other output.
 */
package com.zensavo.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Batch printing, the loading dialog and the Commons rules that the jobs rest on.
 */
public class PrintTest extends Harness {

    @Test
    public void batchPrintsOneLabelASecondUntilStopped() throws Exception {
        start(null, true);
        tap(R.id.button_batch_print);
        // At one label a second starting from label 0, 2.5 s gives three or four labels, depending
        // on when the stop tap lands.
        run(2500);
        tap(R.id.button_batch_stop);
        run(1500);
        String labels = printed();
        // Each label carries a quoted running number before its text; the loop checks the numbers
        // go 0, 1, 2 and so on, with none skipped or repeated.
        Matcher m = Pattern.compile("\"(\\d+)测试数据").matcher(labels);
        int count = 0;
        while (m.find()) {
            assertEquals(String.valueOf(count++), m.group(1));
        }
        assertTrue("labels: " + count, count >= 3 && count <= 4);
        // After the stop, the printer output must not grow.
        run(1500);
        assertEquals(labels, printed());
    }

    @Test
    public void aPrinterErrorStopsTheBatch() throws Exception {
        // The parent directory does not exist, so opening the printer file fails with a "No such
        // file" error.
        printer = new File(tmp.getRoot(), "missing/printer.prn");
        System.setProperty("printer.file", printer.getPath());
        start(null, true);
        tap(R.id.button_batch_print);
        assertTrue(runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 1000));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("打印失败"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No such file"));
        run(1500);
        // Only one failure toast appears, so the batch made no further attempts after the error.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void theLoadingDialogShowsWhileAReadRuns() throws Exception {
        start(readerFolder(), true);
        tap(R.id.button_ic_read_id);
        // The dialog is already showing right after the tap, before the looper has run, so the tap
        // itself puts it up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("请稍等...", ((TextView) dialog.findViewById(R.id.tv)).getText().toString());
        assertTrue(runUntil(() -> ShadowToast.showedToast("11010519491231002X"), 3000));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backKeyAsksToStopAndConfirmDismisses() throws Exception {
        start(null, true);
        LoadingDialog dialog = DialogHelper.showLoadingDialog(activity, "msg", true);
        run(100);
        TextView text = dialog.findViewById(R.id.tv);
        assertEquals("msg", text.getText().toString());
        // setShowMessage is static and changes the text of the loading dialog currently shown.
        DialogHelper.setShowMessage("other");
        assertEquals("other", text.getText().toString());

        // Back does not dismiss the loading dialog; it opens a confirm prompt and leaves the
        // dialog up until the positive button is pressed.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("是否停止正在进行的操作?", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        assertTrue(dialog.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void hexConversionsPadAndStrip() {
        // A 10-character string gains two zero bytes to reach 12 bytes, while a 14-character one
        // stays at 14. Decoding drops the trailing zero bytes.
        assertEquals("303938373635343332310000", Commons.convertStringToHex("0987654321"));
        assertEquals("3132333435363738393031323334", Commons.convertStringToHex("12345678901234"));
        assertEquals("1234567890", Commons.convertHexToString("31323334353637383930000000000000"));
    }

    @Test
    public void showDateByAge() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", Commons.getShowDate(String.valueOf(now - 10_000)));
        // One second past five minutes still reads as five minutes, and 90 minutes reads as one
        // hour, so ages are rounded down.
        assertEquals("5分钟前", Commons.getShowDate(String.valueOf(now - 5 * 60_000 - 1000)));
        assertEquals("1小时前", Commons.getShowDate(String.valueOf(now - 90 * 60_000)));
        // Three days back falls outside the relative forms and is shown as a yy-MM-dd date.
        long old = now - 3L * 24 * 3600_000;
        assertEquals(new SimpleDateFormat("yy-MM-dd").format(new Date(old)), Commons.getShowDate(String.valueOf(old)));
    }
}
