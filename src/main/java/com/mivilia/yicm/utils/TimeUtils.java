/*
 * Formats the current local time as fourteen digits, year first, with a new formatter on each
 * call.
 */
package com.mivilia.yicm.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * 当前时间，格式 yyyyMMddHHmmss，例如 20240305143012
     */
    public static String getTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
    }
}
