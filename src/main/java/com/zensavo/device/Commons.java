/*
 * Static helpers that keep no shared state: form URL encoding, regex checks for word characters,
 * CJK ideographs and a leading ASCII capital, a header-only image decode check, an
 * installed-package lookup, relative time text, and a hex conversion in each direction.
 * convertStringToHex pads its output with zeros to 24 digits. convertHexToString turns those zero
 * pairs into NUL characters and its final trim strips them, so the padding does not survive a
 * round trip.
 */
package com.zensavo.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Commons {
    /**
     * 对string类型的参数进行Url编译，解析到服务器后会根据utf-8解码
     *
     * @param param
     * @return
     */
    public static String encodeString(String param) {
        // Null and empty input both give an empty string rather than an encoded one.
        if (TextUtils.isEmpty(param)) {
            return "";
        }

        try {
            // Form encoding turns spaces into '+' and reserved characters into %XX of their UTF-8
            // bytes, so "a b&c" gives "a+b%26c".
            return URLEncoder.encode(param, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Reached only when encoding fails, so callers get the same empty string as for empty
        // input.
        return "";
    }

    /**
     * 判断字符串是否全是字符
     *
     * @param str
     * @return
     */
    public static boolean isWord(String str) {
        // 输入为空
        if (str == null) {
            return false;
        }

        // The pattern is anchored and repeated with *, so the whole string must be whitespace,
        // ASCII letters, digits, underscore or ideographs U+4E00 to U+9FA5; "ab 中_1" matches,
        // "a-b" does not, and an empty string matches.
        String reg = "^(\\s|[a-zA-Z_0-9\\u4E00-\\u9FA5])*$";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    /**
     * 图片损坏
     *
     * @param path
     * @return
     */
    public static boolean isDamage(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read and no pixels are allocated; a file that cannot be decoded
        // leaves outWidth and outHeight at -1, which the check below treats as damaged.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);
        if (options.mCancel || options.outWidth == -1
                || options.outHeight == -1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 将毫秒数转化为时间格式
     *
     * @param timeMillis 毫秒数
     * @return
     */
    public static String getShowDate(String timeMillis) {
        if (TextUtils.isEmpty(timeMillis)) {
            return "";
        }
        // A value that is not a decimal long throws NumberFormatException to the caller.
        long milliSeconds = Long.parseLong(timeMillis);

        SimpleDateFormat format = new SimpleDateFormat("MM/dd/yyyy");
        Date d = new Date(milliSeconds);

        Date nowDate = new Date();
        long nowMillis = nowDate.getTime();

        long diffMillis = nowMillis - d.getTime();
        long diffDays = diffMillis / (1000 * 60 * 60 * 24);
        long diffHours = diffMillis / (1000 * 60 * 60);
        long realHours = diffHours - diffDays * 24;
        long diffMin = diffMillis / (1000 * 60);
        // These are the minutes left after removing whole days and hours: 90 minutes ago gives
        // diffDays 0, diffHours 1, realHours 1 and realMin 30, so the result is "1小时前".
        long realMin = diffMin - diffDays * 24 * 60 - (realHours) * 60;
        long diffSeconds = diffMillis / (1000);

        String result;
        // A timestamp in the future also lands here, with a zero or negative remainder, so it
        // shows as 刚刚.
        if (diffDays < 1) {// 今天
            if (realHours < 1) {
                if (realMin < 1) {// 刚刚
                    result = "刚刚";
                } else {
                    result = realMin + "分钟前";
                }
            } else {
                result = realHours + "小时前";
            }
        } else {
            // A day or more back shows a two-digit year, month and day in the default time zone.
            SimpleDateFormat showFormat = new SimpleDateFormat("yy-MM-dd");
            result = showFormat.format(d);
        }

        return result;
    }

    /**
     * 检测app是否安装 返回true 和false
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean checkInstall(Context context, String packageName) {
        PackageInfo packageInfo = null;
        try {
            // Flags 0 asks for basic info only; an absent package throws NameNotFoundException,
            // which leaves packageInfo null and the result false.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else
            return true;
    }

    /**
     * 校验字符串是否有中文，有返回true，否则false
     *
     * @param checkObj 要校验的字段
     * @return
     */
    public static boolean isHasChinese(String checkObj) {
        if (TextUtils.isEmpty(checkObj)) {
            return false;
        }
        // find() succeeds on one ideograph anywhere in the string, so "abc中" gives true.
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(checkObj);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * String转换为16进制数组
     *
     * @param str
     * @return
     */
    public static String convertStringToHex(String str) {
        char[] chars = str.toCharArray();

        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < chars.length; i++) {
            // Each char becomes its hex code without leading zeros, so "AB" gives "4142".
            hex.append(Integer.toHexString(chars[i]));
        }
        // 不足24位时在末尾补0
        StringBuffer sb = new StringBuffer(hex.toString());
        int len = sb.length();
        // Only shorter output is padded: "4142" gets twenty zeros to reach 24 digits, and output
        // already longer than 24 is returned as it is.
        if (len != 24) {
            for (int j = 0; j < (24 - len); j++) {
                sb.append("0");
            }
        }
        return sb.toString();
    }

    /**
     * 十六进制转换字符串
     *
     * @param hex 十六进制字符串
     * @return String 转换后的字符串
     */
    public static String convertHexToString(String hex) {

        // Pairs are read from the start, and stopping at length - 1 drops a trailing odd digit, so
        // "41420" gives "AB"; a pair that is not hex throws NumberFormatException.
        StringBuilder sb = new StringBuilder();
        StringBuilder temp = new StringBuilder();

        //49204c6f7665204a617661 split into two characters 49, 20, 4c...
        for (int i = 0; i < hex.length() - 1; i += 2) {

            //grab the hex in pairs
            String output = hex.substring(i, (i + 2));
            //convert hex to decimal
            int decimal = Integer.parseInt(output, 16);
            //convert the decimal to character
            sb.append((char) decimal);

            temp.append(decimal);
        }

        // trim drops leading and trailing characters up to U+0020, which removes the NUL
        // characters that "00" pairs from zero padding decode to.
        return sb.toString().trim();
    }

    /**
     * This is the same test as isHasChinese without the empty check, so a null argument reaches
     * matcher and throws NullPointerException.
     */
    public static boolean isChinese(String checkObj) {
        Pattern p = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher m = p.matcher(checkObj);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * 检测字首字母大写
     */
    public static boolean isUpperCase(String s) {
        if (TextUtils.isEmpty(s)) {
            return false;
        }
        char[] cs = s.toCharArray();
        // 65 to 90 are ASCII 'A' to 'Z', and only those count, so "Élan" and "中" give false.
        if (cs[0] >= 65 && cs[0] <= 90) {
            return true;
        } else {
            return false;
        }
    }
}
