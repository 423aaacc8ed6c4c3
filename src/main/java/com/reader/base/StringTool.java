package com.reader.base;

public class StringTool {

    /**
     * Cuts the text into pieces of nLength characters; the last piece may be shorter.
     */
    public static String[] stringToStringArray(String strString, int nLength) {
        int count = (strString.length() + nLength - 1) / nLength;
        String[] pieces = new String[count];
        for (int i = 0; i < count; i++) {
            pieces[i] = strString.substring(i * nLength, Math.min(strString.length(), (i + 1) * nLength));
        }
        return pieces;
    }

    /**
     * The first nLength hex pieces as bytes.
     */
    public static byte[] stringArrayToByteArray(String[] strAryHex, int nLength) {
        byte[] bytes = new byte[nLength];
        for (int i = 0; i < nLength; i++) {
            bytes[i] = (byte) Integer.parseInt(strAryHex[i], 16);
        }
        return bytes;
    }
}
