/*
 * Shows toasts in two ways: gated by the global isShow switch, or centered on screen. The plain
 * short and long methods use the application context. The cancelLog overloads use the given
 * context and can bypass the switch. The centered variants ignore isShow and either show the toast
 * or return it so the caller can show or cancel it.
 */
package com.ice.work.lib.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Setting this to false silences the gated methods; centered toasts ignore it.
     */
    public static boolean isShow = true;

    public static void showToastShort(String msg, Context context) {
        show(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
    }

    public static void showToastLong(String msg, Context context) {
        show(context.getApplicationContext(), msg, Toast.LENGTH_LONG);
    }

    /**
     * With cancelLog true the toast shows even when isShow is false.
     */
    public static void showToastLong(String msg, Context context, boolean cancelLog ) {
        show(context, msg, Toast.LENGTH_LONG,cancelLog);
    }

    public static void showToastLong(float msg) {
    }

    public static void showToastCenter(int msg, Context context) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    public static void showToastCenter(String msg, Context context) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Returns the shown toast so the caller can cancel it early.
     */
    public static Toast showToastCenterIfHide(String msg, Context context) {
        Toast temp = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        temp.setGravity(Gravity.CENTER, 0, 0);
        temp.show();
        return temp;
    }

    /**
     * The toast is built but not shown; the caller must call show().
     */
    public static Toast getShowCenterToast(String msg, Context context) {
        Toast temp = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        temp.setGravity(Gravity.CENTER, 0, 0);
        return temp;
    }

    private static void show(Context cx, String msg, int timeType) {
        if (!isShow)
            return;
        Toast.makeText(cx, msg, timeType).show();
    }

    // cancelLog为true时忽略isShow开关，强制显示
    private static void show(Context cx, String msg, int timeType,boolean cancelLog) {
        if (!isShow && !cancelLog)
            return;
        Toast toast = Toast.makeText(cx, null, timeType);
        toast.setText(msg);
        toast.show();
    }

    public static void showToastShort(String msg, Context context,boolean cancelLog) {
        show(context, msg, Toast.LENGTH_SHORT,cancelLog);
    }


}
