/*
 * Adapts one recent trade for the K-line trades list. The time in seconds becomes formatted text,
 * the side comes from the type string, and amount and price are formatted to a precision the
 * caller gives.
 */
package com.dravera.ex.tools.bean;

import com.dravera.ex.index.kline.ITradesData;
import com.dravera.ex.tools.utils.DataUtils;
import com.valdanix.meet.util.NumberFormatUtil;

public class DealBean implements ITradesData {

    public String type;
    public double amount;
    public double price;
    public double time;
    public String id;


    @Override
    public String showTime() {
        // time is in seconds and may be fractional; multiplying by 1000 and rounding gives
        // milliseconds, so 12.3456 becomes 12346.
        return DataUtils.getDataSimpleFormat(Math.round(time * 1000));
    }

    @Override
    public boolean isSell() {
        // Only the exact lowercase "sell" counts as a sell.
        return type.equals("sell");
    }

    @Override
    public String getKLineRecentTradesVol(int precision) {
        return NumberFormatUtil.formatWithUnit(amount, precision);
    }

    @Override
    public String getKLineRecentTradesPrice(int precision) {
        return NumberFormatUtil.priceFormat(price, precision);
    }
}
