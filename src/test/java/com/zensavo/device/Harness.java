/*
 * Base class for the device tests. Each test gets the Robolectric application, a temporary folder
 * and a printer output file named through the printer.file system property, which is cleared
 * afterwards. start seeds the card reader's port preference, launches MainActivity and answers its
 * storage permission request. run and runUntil move the paused main looper along with the wall
 * clock, so work that background threads post runs in step with real time. readerFolder and
 * s50Image build the files the card reader reads, and printed decodes what the printer wrote.
 */
package com.zensavo.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/**
 * Starts MainActivity as the app starts, and lets the main looper and the workers' real time run
 * together.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected Application app;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    /**
     * Where printed labels land; a test may point it elsewhere, together with the printer.file
     * property, before calling start.
     */
    protected File printer;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        printer = new File(tmp.getRoot(), "printer.prn");
        System.setProperty("printer.file", printer.getPath());
    }

    @After
    public void tearDownApp() {
        // A test that already destroyed the activity and set controller to null skips this step.
        if (controller != null && activity.mISPrintManager != null) {
            controller.pause().stop().destroy();
        }
        System.clearProperty("printer.file");
    }

    /** Starts the app with the card reader's port set to folder (null leaves the default). */
    protected MainActivity start(File readerFolder, boolean grant) {
        // The preference is written before the activity is built so the activity reads this port
        // when it starts; passing null keeps whatever value is already stored.
        if (readerFolder != null) {
            app.getSharedPreferences("IDCard", Context.MODE_PRIVATE).edit()
                    .putString("con_name", readerFolder.getPath()).commit();
        }
        // setup takes the activity through create, start and resume and makes its view visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Robolectric only records the permission request, so the answer is delivered here by
        // hand. Granting also updates the app's granted permissions, so later permission checks
        // agree with the answer.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null) {
            if (grant) {
                shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        }
        return activity;
    }

    /**
     * A reader folder with an S50 card (UID 11223344, transport keys FFFFFFFFFFFF) and an ID card.
     */
    protected File readerFolder() throws Exception {
        File dir = tmp.newFolder();
        Files.write(new File(dir, "s50.bin").toPath(), s50Image());
        Files.write(new File(dir, "idcard.txt").toPath(), String.join("\n", "张三", "1", "01", "19491231",
                "北京市东城区景山前街4号", "11010519491231002X", "北京市公安局东城分局", "20100101", "20300101")
                .getBytes(StandardCharsets.UTF_8));
        return dir;
    }

    public static byte[] s50Image() {
        byte[] image = new byte[1024];
        // Block 0 holds the UID 11 22 33 44, then their XOR 0x44 as a check byte, then SAK 08 and
        // ATQA 04 00.
        System.arraycopy(new byte[]{0x11, 0x22, 0x33, 0x44, 0x44, 0x08, 0x04, 0x00}, 0, image, 0, 8);
        // The last block of each 64-byte sector, starting at offset 48, is its trailer: key A and
        // key B are all 0xFF, with the transport access bytes FF 07 80 69 at offsets 6 to 9.
        for (int trailer = 48; trailer < 1024; trailer += 64) {
            Arrays.fill(image, trailer, trailer + 16, (byte) 0xff);
            System.arraycopy(new byte[]{(byte) 0xff, 0x07, (byte) 0x80, 0x69}, 0, image, trailer + 6, 4);
        }
        return image;
    }

    protected void tap(int id) {
        activity.findViewById(id).performClick();
    }

    /** Runs the main looper's clock along with real time for ms. */
    protected void run(long ms) throws InterruptedException {
        // The condition never holds, so this always runs for the full ms.
        runUntil(() -> false, ms);
    }

    /** Runs until the condition holds, at most ms; answers whether it held. */
    protected boolean runUntil(BooleanSupplier condition, long ms) throws InterruptedException {
        // Each pass advances the looper's clock by the real time since the last pass, so delayed
        // messages come due as they would on a device while worker threads run freely. For
        // example, a message posted with a 1000 ms delay runs on the first pass about one second
        // later.
        long until = System.currentTimeMillis() + ms;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < until) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        // A last check after the deadline, so work that a background thread finished during the
        // final sleep still counts.
        return condition.getAsBoolean();
    }

    protected String printed() {
        try {
            // The printer output is decoded as GBK; if no file exists yet, it reads as nothing
            // printed.
            return printer.exists() ? new String(Files.readAllBytes(printer.toPath()), Charset.forName("GBK")) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
