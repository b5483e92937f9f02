/*
 * Lists the chart indicators MA, EMA and BOLL. Each pairs a lowercase lookup key with a string
 * resource for its label. getStatusByName maps a key back to its constant, and getIndicatorText
 * resolves the label through a Context.
 */
package com.dravera.klinelib.draw;

import android.content.Context;
import android.text.TextUtils;

import com.dravera.klinelib.IndicatorBase;
import com.dravera.klinelib.R;

public enum Status implements IndicatorBase {
    MA("ma", R.string.key_kline_MA), //单均线指标
    EMA("ema", R.string.key_kline_EMA),
    BOLL("boll", R.string.key_kline_BOLL);

    public int showStrRes;
    public String statusName;

    Status(String statusName, int showStrRes) {
        this.showStrRes = showStrRes;
        this.statusName = statusName;
    }

    /**
     * Builds a new array on each call, so a caller may reorder or overwrite it without touching
     * the enum.
     */
    public static Status[] getAllStatuses() {
        return new Status[]{
                MA, EMA, BOLL,
        };
    }

    /**
     * Matching ignores case, so "BOLL" and "boll" both give BOLL; null, empty or unknown names
     * give null.
     */
    public static Status getStatusByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }

        if (name.equalsIgnoreCase(MA.getStatusName())) {

            return MA;
        }

        if (name.equalsIgnoreCase(EMA.getStatusName())) {

            return EMA;
        }

        if (name.equalsIgnoreCase(BOLL.getStatusName())) {

            return BOLL;
        }

        return null;
    }

    @Override
    public String getIndicatorText(Context cxt) {
        return cxt.getString(showStrRes);
    }

    public int getShowStrRes() {
        return showStrRes;
    }

    public String getStatusName() {
        return statusName;
    }
}
