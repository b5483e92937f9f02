/*
 * Holds shared date-time pattern strings and builds a SimpleDateFormat for any pattern.
 */
package com.ice.work.lib.utils;

import java.text.SimpleDateFormat;

public class DateUtil {
    public static String dateFormat_pattern_ymdhms01 = "yyyy/MM/dd HH:mm:ss";
    public static String dateFormat_pattern_mdhms01 = "MM/dd HH:mm:ss";
    public static String dateFormat_pattern_hms01 = "HH:mm:ss";
    public static String dateFormat_pattern_ymdhm01 = "yyyy-MM-dd HH:mm";
    public static String dateFormat_pattern_kchart_y = "yyyy-MM-dd";
    public static String dateFormat_pattern_ymdhms02 = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns a new instance on each call because SimpleDateFormat keeps mutable state and cannot
     * be shared between threads; it uses the default locale.
     */
    public static SimpleDateFormat getSimpleDateFormatByPattern(String pattern) {
        return new SimpleDateFormat(pattern);
    }
}
