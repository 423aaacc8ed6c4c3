/*
 * Sends SDK messages to android.util.Log: one-argument methods use the fixed tag, two-argument
 * ones the caller's, with trace and verbose at verbose level and log and debug at debug level.
 */
package unnamed;

import android.util.Log;

/**
 * The reader SDK's log, over android.util.Log.
 */
public class Logger {
    private static final String TAG = "RFIDReader";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }
}
