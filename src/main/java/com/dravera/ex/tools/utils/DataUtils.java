/*
 * Static helpers that format a millisecond timestamp as a clock time, test whether an int appears
 * among a list of values, and pass a string map through unchanged.
 */
package com.dravera.ex.tools.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class DataUtils {

    /**
     * Description : 时间格式化
     */
    public static String getDataSimpleFormat(long timeStamp) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
        return format.format(new Date(timeStamp));
    }

    /**
     * A linear scan that stops at the first match; it returns false when no values are passed.
     */
    public static boolean belongTo(int value, int... type) {
        boolean flag = false;
        for (int temp :
                type) {
            if (temp == value) {
                flag = true;
                break;
            }
        }
        return flag;
    }


    public static Map<String, String> getDataConverter(Map<String, String> maps) {
        return maps;
    }
}
