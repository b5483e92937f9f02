/*
 * Names the two measures a price alert can watch, price and percentage change. Each has a numeric
 * code and a string resource for its hint. getIndicatorTypeByValue turns a stored code back into
 * its constant.
 */
package com.dravera.klinelib.entity;

import com.dravera.klinelib.R;

public enum IndicatorType {
    Price(1, R.string.key_common_price), //价格
    UpAndDown(2, R.string.key_market_change);//涨跌幅

    public final int indicatorValue;

    public final int hintResValue;

    IndicatorType(int indicatorValue, int hintResValue) {
        this.indicatorValue = indicatorValue;
        this.hintResValue = hintResValue;
    }

    public static IndicatorType[] getAllTypes() {
        return new IndicatorType[]{
                Price, UpAndDown,
        };
    }

    /**
     * Only codes 1 and 2 are known; any other code, 0 included, returns null.
     */
    public static IndicatorType getIndicatorTypeByValue(int value) {
        IndicatorType indicatorType = null;

        if (value == Price.indicatorValue) {

            indicatorType = Price;
        } else if (value == UpAndDown.indicatorValue) {

            indicatorType = UpAndDown;
        }

        return indicatorType;
    }
}
