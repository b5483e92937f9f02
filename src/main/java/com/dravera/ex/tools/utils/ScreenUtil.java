package com.dravera.ex.tools.utils;

import android.content.Context;
import android.content.res.Resources;

/**
 * The app's names for the conversions; dp to px is the network library's.
 */
public class ScreenUtil {

    public static int dpToPx(Context context, float dp) {
        return com.ice.work.lib.utils.ScreenUtil.dip2px(context, dp);
    }

    /**
     * Without a context, by the system's display density.
     */
    public static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }

    public static int pxToDp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float spToPx(Context context, int sp) {
        return sp * context.getResources().getDisplayMetrics().scaledDensity;
    }
}
