/*
 * Represents one order-book depth level with a fixed price and quantity, plus a percent the caller
 * sets. The two K-line column getters show price and quantity and swap their places depending on
 * isPrice. copySelf returns a new level with the same price and quantity.
 */
package com.dravera.ex.tools.bean;

import com.dravera.ex.base.kline.IBaseDepth;
import com.valdanix.meet.util.NumberFormatUtil;
import com.valdanix.meet.util.StringUtil;

public class DepthBean implements IBaseDepth {

    private final double price;
    private final double num;
    private double percent;

    public DepthBean(double price, double num) {
        this.price = price;
        this.num = num;
    }

    public  double getPrice( ){
        return price;
    }
    public double getPercent() {
        return percent;
    }

    public double volumeData() {
        return num;
    }

    public String getKLineLeft(int pricePrecision, double tickSize, boolean isPrice) {
        // With isPrice true the left column is the tick-size-formatted price and the right column
        // is the quantity; with false the two are swapped.
        return isPrice ? StringUtil.getInstance().getPriceValue(price,tickSize,pricePrecision) : NumberFormatUtil.formatWithUnit(num, pricePrecision);
    }

    public String getKLineRight(int pricePrecision, double tickSize, boolean isPrice) {
        return isPrice ? NumberFormatUtil.formatWithUnit(num, pricePrecision) : StringUtil.getInstance().getPriceValue(price,tickSize,pricePrecision);
    }


    public void setPercent(double percent) {
        this.percent = percent;
    }

    @Override
    public DepthBean copySelf() {
        // percent is not carried over, so the copy starts at 0.
        return new DepthBean(price, num);
    }

    @Override
    public double getDepthNumber() {
        return num;
    }
}
