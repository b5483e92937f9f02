/*
 * Converts dp and sp to pixels using the context's display metrics, and reports the screen's pixel
 * size; every value is read at call time.
 */
package com.ice.work.lib.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Unit conversions and screen size from the context's display metrics.
 */
public class ScreenUtil {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
        // 10dp at density 2.75 gives 27.5 + 0.5, which is 28px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity includes the user's font scale, so sp sizes follow that setting.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Width and height in pixels, in that order.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    /**
     * The screen size as a point: x is the width and y the height, in pixels.
     */
    public static Point getScreenHeight(Context context) {
        int[] size = getScreenSize(context);
        // Holds the same two values as getScreenSize, wrapped in a Point.
        return new Point(size[0], size[1]);
    }
}
