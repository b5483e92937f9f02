/*
 * Lists how often a price alert fires: repeatedly or only once. Each constant has a display index
 * (0 or 1) and a separate stored code, frequencyValue (1 or 2), plus a string resource for its
 * label. getTypeByValue matches on the stored code only.
 */
package com.dravera.klinelib.entity;

import android.content.Context;

import com.dravera.klinelib.R;

public enum PriceAlertFrequency {
    Repeat(0,1, R.string.key_market_repeat), //重复提醒
    AlertOnlyOnce(1,2, R.string.key_market_alert_only_once);//只提醒一次

    public final int showIndex;

    public final int frequencyValue;
    public final int localShowText;

    PriceAlertFrequency(int showIndex,int alertFrequencyValue, int localShowText) {
        this.showIndex = showIndex;
        this.frequencyValue = alertFrequencyValue;
        this.localShowText = localShowText;
    }

    public static PriceAlertFrequency[] getAllFrequencies() {
        return new PriceAlertFrequency[]{
                Repeat, AlertOnlyOnce,
        };
    }

    /**
     * Only frequencyValue is compared, so passing a display index such as 0 returns null. Any code
     * other than 1 or 2 also gives null.
     */
    public static PriceAlertFrequency getTypeByValue(int value) {
        PriceAlertFrequency priceAlertFrequency = null;

        if (value == Repeat.frequencyValue) {

            priceAlertFrequency = Repeat;
        } else if (value == AlertOnlyOnce.frequencyValue) {

            priceAlertFrequency = AlertOnlyOnce;
        }

        return priceAlertFrequency;
    }



    public int getFrequencyValue() {
        return frequencyValue;
    }

    public int getShowIndex() {
        return showIndex;
    }

    public String getShowStr(Context cxt) {

        return cxt.getString(localShowText);
    }

}
