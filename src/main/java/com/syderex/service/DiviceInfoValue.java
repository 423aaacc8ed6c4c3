package com.syderex.service;

/**
 * What the last card read left behind, shared app-wide.
 */
public class DiviceInfoValue {
    public static String s50cardId;
    public static String text_photo;
    public static String cardId;
    public static String traceCode;
    public static String diviceId;
}
