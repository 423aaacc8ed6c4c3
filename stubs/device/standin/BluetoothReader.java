package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.bit.rfid.RFIDReader;

import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;

/**
 * Stand-in for the card reader on Bluetooth, a device that can't be had here: a bonded device at
 * the far end of the socket that RFIDReader opens to it (Robolectric's Bluetooth socket shadow). It
 * answers RFIDReader's 9-byte probe with 7 bytes and echoes back whatever else it is sent; a silent
 * one answers nothing.
 */
public class BluetoothReader {
    private static final byte[] PROBE = {0x2, 0x2, 0x3, 0x0, 0x8, 0x01, 0x41, 0x20, 0x62};
    private static final byte[] PROBE_ANSWER = {0x2, 0x2, 0x3, 0x0, 0x3, 0x01, 0x0};

    private final BluetoothDevice device;
    private final boolean answers;
    private volatile boolean running = true;

    public BluetoothReader(String name, String address, boolean answers) {
        this.answers = answers;
        device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
        Thread thread = new Thread(this::serve, "bluetooth-reader");
        thread.setDaemon(true);
        thread.start();
    }

    public void detach() {
        running = false;
    }

    /** The socket that RFIDReader opened, read from its field; one to another device is not this one's. */
    private static BluetoothSocket appSocket() throws ReflectiveOperationException {
        Field field = RFIDReader.class.getDeclaredField("_socket");
        field.setAccessible(true);
        return (BluetoothSocket) field.get(null);
    }

    private void serve() {
        BluetoothSocket socket = null;
        byte[] received = new byte[0];
        while (running) {
            try {
                BluetoothSocket now = appSocket();
                if (now != null && !device.equals(now.getRemoteDevice())) {
                    now = null;
                }
                if (now != socket) {
                    socket = now;
                    received = new byte[0];
                }
                InputStream sent = socket == null ? null : shadowOf(socket).getOutputStreamSink();
                if (sent == null || sent.available() <= 0) {
                    Thread.sleep(2);
                    continue;
                }
                byte[] chunk = new byte[sent.available()];
                int n = sent.read(chunk);
                received = Arrays.copyOf(received, received.length + n);
                System.arraycopy(chunk, 0, received, received.length - n, n);
                if (!answers) {
                    continue;
                }
                OutputStream back = shadowOf(socket).getInputStreamFeeder();
                if (Arrays.equals(received, PROBE)) {
                    back.write(PROBE_ANSWER);
                } else if (received.length > PROBE.length || !Arrays.equals(received, Arrays.copyOf(PROBE, received.length))) {
                    back.write(received);
                } else {
                    continue;
                }
                back.flush();
                received = new byte[0];
            } catch (Exception e) {
                received = new byte[0];
            }
        }
    }
}
