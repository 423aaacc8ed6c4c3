package com.syderex.bean;

import java.io.Serializable;

/**
 * A Mifare S50 card as IDCardUtil reads it: block 20 and the key that opened it, both as hex.
 */
public class S50card implements Serializable {
    private String block0;
    private String key;

    public String getBlock0() {
        return block0;
    }

    public void setBlock0(String block0) {
        this.block0 = block0;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
