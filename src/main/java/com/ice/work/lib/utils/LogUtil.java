/*
 * Writes debug logs under one configurable tag and splits long messages into 3000-character
 * pieces. Nothing prints until configLog enables logging.
 */
package com.ice.work.lib.utils;

import android.text.TextUtils;
import android.util.Log;

public class LogUtil {
    private static boolean enableLog;
    private static String TAG ="innfotech_common_log";

    /**
     * A null or empty tag keeps the current tag.
     */
    public static void configLog(String mTAG, boolean enable) {
        if (mTAG != null && !mTAG.isEmpty()) {
            TAG = mTAG;
        }
        LogUtil.enableLog = enable;
    }

    private static void d(String msg) {
        if (msg.isEmpty())
            return;

        // For example, a 7000-character message prints as pieces of 3000, 3000 and 1000
        // characters, each prefixed with "-->".
        while (msg.length() > 3000) {
            printingLog("-->" + msg.substring(0, 3000));
            msg = msg.substring(3000);
        }
        printingLog("-->" + msg);//上面不满3000,余下的一定满足条件
    }

    private static void printingLog(String s) {
        if (enableLog) {
            Log.d(TAG, s);
        }
    }

    public static void d(String tag, String msg) {
        if (!TextUtils.isEmpty(tag)) {
            // Tag and message are joined as "tag--->msg" before the split.
            d(tag + "--->" + msg);
        } else {
            d(msg);
        }
    }

    public static void d(Class<?> cls, String msg) {
        d(cls.getSimpleName(), msg);
    }


}
