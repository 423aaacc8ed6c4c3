package com.lib.common;

public class CommonConfig {
    /**
     * 1 is the device whose ID card reader sits on /dev/ttyS1; this app's reader is on a USB ACM port.
     */
    public static final int APP_TYPE = 0;
}
