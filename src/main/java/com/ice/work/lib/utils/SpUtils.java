/*
 * Process-wide singleton over one SharedPreferences file. The async methods write with apply and
 * return at once; the sync methods write with commit and report whether the disk write succeeded.
 * All writes share one Editor, while reads go straight to the preferences object.
 */
package com.ice.work.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils{
    private static SpUtils spUtils;
    public static final String PREFERENCE_NAME = "saveInfo";
    /**
     * Appended to PREFERENCE_NAME to form the file name. It must be set before the first
     * getInstance, because the name is fixed then and later changes have no effect.
     */
    public static String KEY_LAST;
    private SharedPreferences mShpres;
    private SharedPreferences.Editor mEditor;
    private SpUtils(Context context) {
        mShpres = context.getSharedPreferences(PREFERENCE_NAME+KEY_LAST, Context.MODE_PRIVATE);
        mEditor = mShpres.edit();
    }

    /**
     * Only the first caller's context is used; contexts passed on later calls are ignored.
     */
    public static SpUtils getInstance(Context mContext) {
        if (null == spUtils) {
            synchronized (SpUtils.class) {
                if (null == spUtils) {
                    spUtils = new SpUtils(mContext);
                }
            }
        }
        return spUtils;
    }


    public void asyncSaveStr(String key, String value) {
        mEditor.putString(key, value);
        mEditor.apply();
    }

    public boolean syncSaveInt(String key, int value) {
        mEditor.putInt(key, value);
        return mEditor.commit();
    }

    public void asyncSaveBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        mEditor.apply();
    }

    public boolean syncSaveBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value);
        return mEditor.commit();
    }

    public  String getString(String key) {
        // A missing key reads as an empty string.
        return mShpres.getString(key, "");
    }

    public String getString(String key, String defValue) {
        return mShpres.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return mShpres.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mShpres.getBoolean(key, defValue);
    }

}
