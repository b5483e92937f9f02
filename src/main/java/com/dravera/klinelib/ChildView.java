/*
 * Defines the sub-chart indicator choices, each pairing a lowercase key with a string resource id
 * for its label. getChildViewByName maps a stored key back to a constant, and getIndicatorText
 * turns the resource id into display text through a Context.
 */
package com.dravera.klinelib;

import android.content.Context;
import android.text.TextUtils;

/**
 * 副图指标定义
 */
public enum  ChildView implements IndicatorBase{

    VOL("vol",R.string.key_kline_VOL),
    MACD("macd",R.string.key_kline_MACD),
    KDJ("kdj",R.string.key_kline_KDJ),
    RSI("rsi",R.string.key_kline_RSI),
    WR("wr",R.string.key_kline_WR),
    ;

    public final int showStrRes;
    /**
     * Not final, so it can be reassigned; lookup reads the value current at call time.
     */
    public String statusName;
    ChildView(String statusName,int showStrRes){
        this.showStrRes=showStrRes;
        this.statusName=statusName;
    }
    public static ChildView[] getAllChildViews(){
        // Builds a new array on each call, in declaration order, so callers may change it freely.
        return new ChildView[]{VOL,MACD,KDJ,RSI,WR};
    }

    /**
     * Case is ignored, so "MACD" and "Macd" both give MACD; a null, empty or unknown key gives
     * null.
     */
    public static ChildView getChildViewByName(String statusName) {
        if (TextUtils.isEmpty(statusName)) {
            return null;
        }
        if (statusName.equalsIgnoreCase(VOL.getStatusName())) {
            return VOL;
        } else if (statusName.equalsIgnoreCase(MACD.getStatusName())) {
            return MACD;
        } else if (statusName.equalsIgnoreCase(KDJ.getStatusName())) {
            return KDJ;
        } else if (statusName.equalsIgnoreCase(RSI.getStatusName())) {
            return RSI;
        } else if (statusName.equalsIgnoreCase(WR.getStatusName())) {
            return WR;
        }
        return null;
    }
    @Override
    public String getIndicatorText(Context context) {
       return context.getString(showStrRes);
    }

    public int getShowStrRes() {
        return showStrRes;
    }

    public String getStatusName() {
        return statusName;
    }
}
