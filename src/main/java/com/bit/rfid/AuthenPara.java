package com.bit.rfid;

/**
 * What Authentication needs to reach the reader and the auth server.
 */
public class AuthenPara {
    public String comType;
    public String uartComName;
    public String ipAddr;
    public int svrListenPort;
    public int cardOpenTimeout;
    public int authRetryCnt;
    public Boolean testServer;
}
