package unnamed;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

/**
 * Opens a USB device, first asking the user for access when the app does not hold it yet.
 */
public class UsbPermissionHelper {
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";

    /**
     * The future holds the opened connection, or null when the user refuses. It completes from the
     * permission broadcast, so wait on it off the main thread.
     */
    public static Future<UsbDeviceConnection> requestDevice(Context context, final UsbDevice device) {
        final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        final CompletableFuture<UsbDeviceConnection> future = new CompletableFuture<>();
        if (usbManager.hasPermission(device)) {
            future.complete(usbManager.openDevice(device));
            return future;
        }
        final Context appContext = context.getApplicationContext();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                appContext.unregisterReceiver(this);
                boolean granted = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);
                future.complete(granted ? usbManager.openDevice(device) : null);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }
        // Mutable, so that the system can add its answer to the broadcast.
        usbManager.requestPermission(device, PendingIntent.getBroadcast(appContext, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(appContext.getPackageName()),
                PendingIntent.FLAG_MUTABLE));
        return future;
    }
}
