/*
 * Converts between dp, sp and pixels using the context's display metrics, and reports the screen's
 * pixel size. The Context overloads of dip2px all end in the density-based one, so rounding
 * happens in one place.
 */
package com.valdanix.meet.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Unit conversions and screen size from the context's display metrics (this library's own copy,
 * since it does not depend on the app's packages).
 */
public class ScreenUtil {

    public static int dip2px(Context context, float dpValue) {
        // Reads the density from the context and hands it to the density-based overload.
        return dip2px(context.getResources().getDisplayMetrics().density, dpValue);
    }

    public static int dip2px(Context context, int dpValue) {
        // Widens to float, so 16 and 16f give the same result.
        return dip2px(context, (float) dpValue);
    }

    /**
     * With the display density already at hand, e.g. 343dp at density 3 gives 1029px.
     */
    public static int dip2px(float density, float dpValue) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel.
        return (int) (dpValue * density + 0.5f);
    }

    public static float px2dip(Context context, float pxValue) {
        // Returns an unrounded float; for example, 45px at density 3 gives 15.0.
        return pxValue / context.getResources().getDisplayMetrics().density;
    }

    public static float px2sp(Context context, float pxValue) {
        // Divides by scaledDensity, so the result reflects the font scale; for example, 42px at 3
        // gives 14.0.
        return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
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
        // Builds the Point from getScreenSize's width and height.
        return new Point(size[0], size[1]);
    }
}
