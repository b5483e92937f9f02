// Stand-in for me.jessyan.autosize.AutoSize (the AndroidAutoSize library): sets an activity's density
// so that its design size in dp spans the screen's width (or height).
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;

import me.jessyan.autosize.internal.CustomAdapt;

public final class AutoSize {

    private AutoSize() {
    }

    /**
     * density = screen pixels / design dp, across the width when adapt.isBaseOnWidth() and the height
     * otherwise; scaledDensity follows it, times the system font scale unless that is excluded. The
     * result goes into the activity's and the application's DisplayMetrics.
     */
    public static void autoConvertDensityOfCustomAdapt(Activity activity, CustomAdapt adapt) {
        float sizeInDp = adapt.getSizeInDp();
        // A size of 0 or less leaves the density alone here, while AndroidAutoSize falls back to
        // the design size set in the manifest for that side.
        if (sizeInDp <= 0) {
            return;
        }
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        DisplayMetrics screen = new DisplayMetrics();
        Display display = activity.getWindowManager().getDefaultDisplay();
        if (config.isUseDeviceSize()) {
            display.getRealMetrics(screen);
        } else {
            display.getMetrics(screen);
        }
        int pixels = adapt.isBaseOnWidth() ? screen.widthPixels : screen.heightPixels;
        float density = pixels / sizeInDp;
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        float fontScale = config.isExcludeFontScale() || system.density == 0 ? 1f : system.scaledDensity / system.density;
        apply(activity.getResources().getDisplayMetrics(), density, fontScale);
        apply(activity.getApplication().getResources().getDisplayMetrics(), density, fontScale);
    }

    private static void apply(DisplayMetrics metrics, float density, float fontScale) {
        metrics.density = density;
        metrics.densityDpi = (int) (density * DisplayMetrics.DENSITY_DEFAULT);
        metrics.scaledDensity = density * fontScale;
    }
}
