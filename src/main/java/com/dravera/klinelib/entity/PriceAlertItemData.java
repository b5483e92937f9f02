/*
 * Holds one price alert record: id, symbol, threshold text, coded indicator, trigger type and
 * frequency, on/off status, and a selection flag. PriceAlertType and PriceAlertFrequency decode
 * the coded fields. getAlertConditionInfo joins the decoded condition and the threshold into the
 * text shown for the alert.
 */
package com.dravera.klinelib.entity;

import android.content.Context;

import com.valdanix.meet.util.NumberFormatUtil;
import com.valdanix.meet.util.StringUtil;

public class PriceAlertItemData {

    private int id;
    private int biz_type;
    private int frequency;
    private int indicator;
    private int trigger_type;
    private int status;
    private int price_scale;
    private boolean select;
    private String symbol;
    private String threshold;

    public String getAlertConditionInfo(Context cxt) {

        String showStr = "";

        final PriceAlertType priceAlertType = getAlertConditionType();

        // If indicator and trigger_type don't decode to a known condition, the result is an empty
        // string rather than null.
        if (priceAlertType == null) {

            return showStr;
        }

        double priceValue = 0;

        // A null or non-numeric threshold throws inside this try and is swallowed, so priceValue
        // stays 0 and the label shows zero instead of failing.
        try {

            priceValue = Double.parseDouble(threshold);
        } catch (Exception ex) {

        }

        // A price condition is formatted to price_scale decimals. Any other indicator is passed
        // through preStatisc with a scale of 2 and gets a trailing "%".
        String valueStr = priceAlertType.localIndicator == IndicatorType.Price ? NumberFormatUtil.priceFormat(priceValue, price_scale) : StringUtil.getInstance().plus(StringUtil.getInstance().preStatisc(priceValue, 2, true), "%");

        // The condition's string resource takes the formatted value as its format argument.
        return cxt.getString(priceAlertType.localPriceTypeShow, valueStr);
    }

    public PriceAlertType getAlertConditionType() {

        return PriceAlertType.getTypeByValue(indicator, trigger_type);
    }

    public PriceAlertFrequency getAlertFrequencyType() {

        return PriceAlertFrequency.getTypeByValue(frequency);
    }

    public int getBiz_type() {
        return biz_type;
    }

    public int getFrequency() {
        return frequency;
    }

    public int getId() {
        return id;
    }

    public int getIndicator() {
        return indicator;
    }

    public int getPrice_scale() {
        return price_scale;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only status 1 counts as open; every other value reads as closed.
     */
    public boolean getStatusIsOpen() {

        return (status == 1);
    }

    public String getSymbol() {
        return symbol;
    }

    public String getThreshold() {
        return threshold;
    }

    public int getTrigger_type() {
        return trigger_type;
    }

    public boolean isSelect() {
        return select;
    }

    public void setBiz_type(int biz_type) {
        this.biz_type = biz_type;
    }

    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIndicator(int indicator) {
        this.indicator = indicator;
    }

    public void setPrice_scale(int price_scale) {
        this.price_scale = price_scale;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }


    public void setStatus(int status) {
        this.status = status;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public void setTrigger_type(int trigger_type) {
        this.trigger_type = trigger_type;
    }
}
