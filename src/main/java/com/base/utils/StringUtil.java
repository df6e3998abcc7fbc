/*
 * Static string helpers: a check for runs of newline or tab characters, lenient parsing to int or
 * double that falls back to 0, and literal substring replacement.
 */
package com.base.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * One or more newlines, or one or more tabs; a single occurrence anywhere is enough for find()
     * to match.
     */
    private final static String regex="\\n+|\\t+";

    /**
     * 判断是否含有回车或制表符
     */
    public static boolean isContainBlank(String str) {
        boolean isContionBlank = false;
        if (str != null) {
            // The pattern is compiled again on every call; a null string skips matching and yields
            // false.
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(str);
            isContionBlank = m.find();
        }
        return isContionBlank;
    }


    public static int string2int(String numbler) {
        int n = 0;
        // Null or empty input returns 0 without parsing, and so does unparsable input such as
        // "1.5" or "abc", which cannot be told apart from a real "0".
        if (!TextUtils.isEmpty(numbler)) {
            try {
                n = Integer.parseInt(numbler);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                n = 0;
            }
        }
        return n;
    }

    public static double string2Double(String numbler) {
        double n = 0;
        if (!TextUtils.isEmpty(numbler)) {
            try {
                n = Double.parseDouble(numbler);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                n = 0;
            }
        }
        return n;
    }

    public static String replaceImageUrl(String url,String srcs, String tags) {
       // String.replace swaps every literal occurrence, not a regex match.
       return url.replace(srcs, tags);
    }
}
