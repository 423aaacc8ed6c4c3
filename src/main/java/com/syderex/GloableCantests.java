package com.syderex;

import com.bit.rfid.RFIDReader;

public class GloableCantests {
    /**
     * The Mifare key that IDCardUtil authenticates with.
     */
    public static final int keytype = RFIDReader.PICC_KEY_A;
}
