package com.ivsign.android.IDCReader;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the ID card decoding library, which can't be had here. It decodes the card's text
 * block; the photo's own coding can't be had either, so it writes a plain placeholder picture.
 *
 * What the reader hands over (control 73), as the native reader stand-in frames it: text length
 * and photo length, two bytes each, high byte first, then the text block (256 bytes, UTF-16LE,
 * fields padded with spaces), then the photo block (1024 bytes).
 */
public class IDCReaderSDK {
    /** Field widths in bytes: name, sex, nation, birth, address, ID number, office, valid from, valid to. */
    private static final int[] FIELDS = {30, 2, 4, 16, 70, 36, 30, 16, 16};
    private static String folder;

    public static int initialize(String path) {
        folder = path;
        return 0;
    }

    /**
     * Fills info[0..8] from the text block and writes the placeholder photo, giving its path.
     * Answers -1 when the data is shorter than its framing says.
     */
    public static int decodeSamAck(String hex, String[] info, StringBuilder photoPath) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        if (data.length < 4) {
            return -1;
        }
        int textLen = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
        if (data.length < 4 + textLen) {
            return -1;
        }
        int at = 4;
        for (int i = 0; i < FIELDS.length && at + FIELDS[i] <= 4 + textLen; i++) {
            info[i] = new String(data, at, FIELDS[i], StandardCharsets.UTF_16LE).trim();
            at += FIELDS[i];
        }
        info[1] = "1".equals(info[1]) ? "男" : "2".equals(info[1]) ? "女" : info[1];

        File photo = new File(folder, "photo.png");
        Bitmap bitmap = Bitmap.createBitmap(102, 126, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            return -1;
        }
        photoPath.append(photo.getPath());
        return 0;
    }
}
