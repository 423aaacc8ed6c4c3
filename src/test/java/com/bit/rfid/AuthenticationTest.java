/*
 * Runs Authentication against a local AuthServer and a reader folder filled with card files,
 * checking the text it returns, the listener events it reports and the messages of its failures.
 * setUp writes the files and starts the server, each test builds its own Authentication through
 * authentication(port), whose listener records every event in heard, and stopServer ends the
 * server after each test.
 */
package com.bit.rfid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.bit.listener.ReadListener;
import com.zensavo.device.Harness;

import org.apache.thrift.transport.TSocket;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.AuthServer;

/**
 * Authentication's three calls on the reader stand-in and the auth server stand-in.
 */
public class AuthenticationTest extends Harness {
    private AuthServer server;
    private File dir;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port; the tests read it back through server.port().
        server = new AuthServer(0);
        dir = readerFolder();
        // Files 6011, 6012, 6013 and 6021 become the lines of the text that getIDInfoString
        // returns, while sn and battery feed the readMsn and readPoverNum events; deleting 6002
        // makes the read fail in noCardOrNoServerFail.
        for (String[] f : new String[][]{{"6002", "basic"}, {"6011", "name"}, {"6012", "number"},
                {"6013", "address"}, {"6021", "photo"}, {"sn", "SN01"}, {"battery", "170"}}) {
            Files.write(new File(dir, f[0]).toPath(), f[1].getBytes(StandardCharsets.UTF_8));
        }
        // The default setup holds phone-state permission; withoutPhoneStateTheAndroidIdStandsIn
        // revokes it through the TelephonyManager shadow to cover the path without it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Authentication authentication(int port) {
        AuthenPara para = new AuthenPara();
        para.comType = "uart";
        para.uartComName = dir.getPath();
        para.ipAddr = "127.0.0.1";
        para.svrListenPort = port;
        para.authRetryCnt = 2;
        para.testServer = false;
        Authentication auth = new Authentication(app, para);
        auth.setReadListener(new ReadListener() {
            public void readStatus(int status) {
                heard.add("status " + status);
            }

            public void readPoverNum(int poverNum) {
                heard.add("power " + poverNum);
            }

            public void readMsn(String msn) {
                heard.add("sn " + msn);
            }
        });
        return auth;
    }

    /**
     * fail raises AssertionError, which the catch for Exception does not take, so a call that
     * completes fails the test; the return null after it only satisfies the compiler.
     */
    private static String failure(Callable call) {
        try {
            call.run();
            fail("no failure");
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    interface Callable {
        void run() throws Exception;
    }

    @Test
    public void getsTheCardsTextThroughTheServerAndClosesTheSocket() throws Exception {
        Authentication auth = authentication(server.port());
        assertEquals("name\nnumber\naddress\nphoto", auth.getIDInfoString());
        assertEquals(List.of("status 1", "status 4", "status 5"), heard);
        // The socket field is private, so reflection reads it to show that getIDInfoString closed
        // its connection to the server once the text was returned.
        Field socket = Authentication.class.getDeclaredField("socket");
        socket.setAccessible(true);
        assertFalse(((TSocket) socket.get(auth)).isOpen());
    }

    @Test
    public void withoutPhoneStateTheAndroidIdStandsIn() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        assertEquals("name\nnumber\naddress\nphoto", authentication(server.port()).getIDInfoString());
    }

    @Test
    public void noCardOrNoServerFail() throws Exception {
        assertTrue(new File(dir, "6002").delete());
        assertEquals("寻卡出错，请确认卡放在读写器上", failure(() -> authentication(server.port()).getIDInfoString()));
        // A port that was just free: a stopped server's accept thread may still take a connection.
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        assertEquals("服务器连接出错，请确认是否连接到互联网", failure(() -> authentication(port).getIDInfoString()));
    }

    @Test
    public void stopsAtItsTestPoints() throws Exception {
        // The int argument names a point at which the call stops with an exception whose message
        // carries that number; 1 and 5 are two such points.
        assertEquals("测试点  1  退出", failure(() -> authentication(server.port()).getIDInfoString(1)));
        assertEquals("测试点  5  退出", failure(() -> authentication(server.port()).getIDInfoString(5)));
    }

    @Test
    public void readsTheS50UidLocally() throws Exception {
        // With the string argument "8" the call returns the card UID as hex, the same 11223344
        // that ReaderSdkTest reads from s50.bin.
        assertEquals("11223344", authentication(server.port()).getIDInfoString("8"));
        // The sn event carries the hex of the sn file's ASCII bytes (S 0x53, N 0x4E, 0 0x30, 1
        // 0x31), and the power event the battery file's 170 unchanged.
        assertEquals(List.of("status 1", "sn 534E3031", "power 170"), heard);
        // Both files exist after the read, as the delete assertions require; without them the same
        // call fails with a message starting with the fixed prefix.
        assertTrue(new File(dir, "s50.bin").delete());
        assertTrue(new File(dir, "idcard.txt").delete());
        assertTrue(failure(() -> authentication(server.port()).getIDInfoString("8")).startsWith("读身份证信息出错:"));
    }
}
