/*
 * Lists the five supported price-alert kinds. Each pairs an IndicatorType with a TriggerType and
 * holds string and icon resource ids for display. getTypeByValue maps the two numeric codes back
 * to a constant by scanning values(), and getShowStr resolves the plain label through a Context.
 * Price has three triggers but the 24-hour change has only above and below, so a change indicator
 * with the reached trigger has no constant.
 */
package com.dravera.klinelib.entity;

import android.content.Context;

import com.dravera.klinelib.R;

/**
 * 价格提醒类型：指标（价格 / 涨跌幅）与触发方式（达到 / 上穿 / 下穿）的组合。
 * localTypeShow is the plain label, localPriceTypeShow the condition text with the value as %1$s.
 */
public enum PriceAlertType {
    /**
     * The three price kinds share one icon, while the two change kinds each have their own.
     */
    Reaches(IndicatorType.Price, TriggerType.Reached, R.string.key_market_price_reaches, R.string.key_market_price_reaches_1, R.mipmap.icon_price_alert_reache),
    Above(IndicatorType.Price, TriggerType.Above, R.string.key_market_price_moves_above, R.string.key_market_price_moves_above_1, R.mipmap.icon_price_alert_reache),
    Below(IndicatorType.Price, TriggerType.Below, R.string.key_market_price_moves_below, R.string.key_market_price_moves_below_1, R.mipmap.icon_price_alert_reache),
    Gain24H(IndicatorType.UpAndDown, TriggerType.Above, R.string.key_market_24h_gain_exceeds, R.string.key_market_24h_gain_exceeds_1, R.mipmap.icon_price_alert_gain),
    Loss24H(IndicatorType.UpAndDown, TriggerType.Below, R.string.key_market_24h_loss_exceeds, R.string.key_market_24h_loss_exceeds_1, R.mipmap.icon_price_alert_loss);

    public final IndicatorType localIndicator;
    public final TriggerType localTriggerType;
    public final int localTypeShow;
    public final int localPriceTypeShow;
    public final int localTypeIcon;

    PriceAlertType(IndicatorType indicator, TriggerType triggerType, int typeShow, int priceTypeShow, int icon) {
        this.localIndicator = indicator;
        this.localTriggerType = triggerType;
        this.localTypeShow = typeShow;
        this.localPriceTypeShow = priceTypeShow;
        this.localTypeIcon = icon;
    }

    /**
     * Both codes must match: indicator (1 price, 2 change) and trigger type (1 above, 2 below,
     * 3 reached). Any other pair gives null.
     */
    public static PriceAlertType getTypeByValue(int indicator, int triggerType) {
        // The scan runs in declaration order. Each indicator and trigger pair occurs only once, so
        // at most one constant matches.
        for (PriceAlertType type : values()) {
            if (type.localIndicator.indicatorValue == indicator && type.localTriggerType.triggerType == triggerType) {
                return type;
            }
        }
        // Callers must handle null for any pair without a constant.
        return null;
    }

    public String getShowStr(Context cxt) {
        // Only the plain label is resolved here; localPriceTypeShow is not read in this enum.
        return cxt.getString(localTypeShow);
    }

}
