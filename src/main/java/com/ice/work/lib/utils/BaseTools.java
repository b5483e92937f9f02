/*
 * Static helpers that read the installed package's versionName, the ANDROID_ID setting and fixed
 * Build fields, all at call time. The helpers that take a Context return "" rather than null.
 */
package com.ice.work.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * The app's version and the device's own values.
 */
public class BaseTools {

    /**
     * The versionName of the installed package, or "" when it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            // Flags 0 ask only for the basic package info, which is enough for versionName.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The device's ANDROID_ID, or "" when it has none.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getPhoneModel() {
        // The Build fields are fixed for the device, so they are returned directly without a
        // Context.
        return Build.MODEL;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getVersionRelease() {
        return Build.VERSION.RELEASE;
    }
}
