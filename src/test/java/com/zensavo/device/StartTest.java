/*
 * Checks the storage permission step at first start. Granting it lets the print button write a
 * label to the printer file, while refusing it leaves the buttons without click handling.
 */
package com.zensavo.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

public class StartTest extends Harness {

    @Test
    public void firstStartAsksForStorageAndGrantLetsTheButtonsWork() throws Exception {
        start(null, true);
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        tap(R.id.button_print);
        assertTrue(runUntil(() -> printer.length() > 0, 2000));
        assertTrue(printed().contains("0测试数据ABCDEFG abcdefg 123456"));
    }

    @Test
    public void refusalLeavesTheButtonsInert() throws Exception {
        start(null, false);
        // performClick answers false when no click listener is attached.
        assertFalse(activity.findViewById(R.id.button_print).performClick());
        run(300);
        assertFalse(printer.exists());
        controller.pause().stop().destroy();
    }
}
