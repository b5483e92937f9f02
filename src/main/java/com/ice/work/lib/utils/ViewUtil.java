/*
 * Applies a visibility or background color to several views at once and skips null views.
 */
package com.ice.work.lib.utils;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

public class ViewUtil {

    public static void setViewVisibility(int visibility, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void setViewBgColor2(int color, View... views) {
        for (View view : views) {
            if (view != null) {
                view.setBackgroundColor(color);
            }
        }
    }

    /**
     * @param color R.color.colorVolRed
     */
    public static void setViewBgColor(Context context, int color, View... views) {
        // Here color is a color resource id resolved through ContextCompat, while setViewBgColor2
        // takes an already resolved ARGB value.
        setViewBgColor2(ContextCompat.getColor(context, color), views);
    }
}
