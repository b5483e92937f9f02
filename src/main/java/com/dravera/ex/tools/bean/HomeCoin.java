/*
 * Models one spot trading pair for market lists, trade screens and the K-line header. The base and
 * quote asset names fall back to splitting symbol on the underscore when their fields are empty.
 * Price, volume and change text come from the nested detail figures, not from the string fields,
 * so detail must be set before those methods are called. The change percent, its sign and its
 * colour all derive from detail.open and detail.last, and the raw symbol serves as both the
 * favourite key and the price-alert symbol.
 */
package com.dravera.ex.tools.bean;

import android.content.Context;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.dravera.ex.coin.bitcoin.market.detail.IMarketData;
import com.dravera.ex.data.CoinType;
import com.dravera.ex.data.NewHome;
import com.dravera.ex.index.kline.IKChartTopData;
import com.dravera.ex.newfutures.PriceChangeType;
import com.dravera.ex.tools.utils.PriceType;
import com.dravera.ex.tools.utils.RateUtil;
import com.ice.work.lib.R;
import com.valdanix.meet.util.NumberFormatUtil;
import com.valdanix.meet.util.StringUtil;

import java.util.ArrayList;

public class HomeCoin implements IMarketData, IKChartTopData {
    public long ID;
    public String symbol;
    public int quote_asset_precision;
    public String base_asset;
    public String quote_asset;
    public int base_asset_precision;
    public String base_asset_name;
    public String asset_icon;
    public String open;//open
    public String last;// 最新价价格

    public String high;
    public String low;

    public String deal;//成交额
    public String volume;//成交量

    private String list_search_black;

    public String flag;

    public String concat_classes;
    public int gear;
    public int recommend;//是否推荐:1-推荐，0-不推荐
    public ArrayList<NewHome.ItemSymbolInClass> classes;
    public Long allowdeal_at;
    public int display_order;
    public int flag_order;
    public double tick_size;
    public int status;
    public double min_quantity;
    public boolean isFavor;
    /**
     * Numeric ticker values used by every price, volume and change method here; those methods
     * dereference it directly.
     */
    public HomeDetail detail;

    public String getList_search_black() {
        return list_search_black;
    }

    public void setList_search_black(String list_search_black) {
        this.list_search_black = list_search_black;
    }

    /**
     * With an empty base_asset and symbol "BTC_USDT" this gives "BTC". A symbol whose split does
     * not give exactly two parts, such as "A_B_C" or "ABC", gives "".
     */
    public String getBase_asset() {
        if (TextUtils.isEmpty(base_asset)) {
            if (TextUtils.isEmpty(symbol))
                return "";
            String[] split = symbol.split("_");
            if (split.length != 2)
                return "";
            return split[0];
        } else
            return base_asset;
    }

    public int getDisplay_order() {
        return display_order;
    }

    public void setDisplay_order(int display_order) {
        this.display_order = display_order;
    }

    /**
     * Works like getBase_asset but takes the second part, so "BTC_USDT" gives "USDT".
     */
    public String getQuote_asset() {
        if (TextUtils.isEmpty(quote_asset)) {
            if (TextUtils.isEmpty(symbol))
                return "";
            String[] split = symbol.split("_");
            if (split.length != 2)
                return "";
            return split[1];
        } else
            return quote_asset;
    }

    public boolean isRec() {
        return recommend == 1;
    }

    @Override
    public String marketVolStr() {
        // The amount shown is detail.deal, formatted with base_asset_precision and followed by the
        // quote asset name.
        return StringUtil.getInstance().plus("Vol. ", NumberFormatUtil.formatWithUnit(detail.deal, base_asset_precision), " ", getQuote_asset());
    }

    @Override
    public String getTradeLeftInfo(Context context) {
        return "";
    }

    @Override
    public String getTradeLeftPrice() {
        return NumberFormatUtil.priceFormat(detail.last, quote_asset_precision);
    }

    @Override
    public String selectCoinPriceStr() {
        return NumberFormatUtil.priceFormat(detail.last, quote_asset_precision);
    }

    @Override
    public String getMarketName() {
        return getBase_asset();
    }

    @Override
    public String getMarketSubjectName() {
        return "/" + getQuote_asset();
    }

    @Override
    public String marketPriceStr() {
        return NumberFormatUtil.priceFormat(detail.last, quote_asset_precision);
    }

    /**
     * Converts detail.last from quote_asset into the currency that priceType names, at
     * quote_asset_precision. It passes the quote_asset field itself, not the symbol fallback from
     * getQuote_asset.
     */
    @Override
    public String marketCurrencyPriceStr(PriceType priceType) {
        //兑换法币币对价
        return RateUtil.Companion.getINSTANCE().getUniformTargetStr(priceType.getPriceSimple(), quote_asset, priceType.getPriceName(), detail.last, quote_asset_precision);
    }


    @Override
    public double getChangePercent() {
        // Returns a fraction, not a percent: open 100 and last 105 give 0.05. When open is 0, the
        // division is skipped; a nonzero last gives 1 and a zero last gives 0.
        double p;
        if (detail.open == 0)
            p = detail.last == 0 ? 0 : 1;
        else
            p = (detail.last - detail.open) / detail.open;
        return p;

    }

    @Override
    public boolean currentIsFavorite() {
        return isFavor;
    }

    @Override
    public String getChangePercentStr() {
        double changePercent = getChangePercent();
        // The fraction is scaled by 100 and formatted with two digits. Only values above zero get
        // an explicit "+", and "%" is appended.
        return StringUtil.getInstance().plus(changePercent > 0 ? "+" : "", StringUtil.getInstance().preStatics(changePercent * 100, 2, true), "%");
    }

    @Override
    public PriceChangeType getChangeType() {
        double changePercent = getChangePercent();
        // A change of exactly zero, including open and last both being 0, maps to NONE.
        if (changePercent > 0)
            return PriceChangeType.Rise;
        else if (changePercent < 0)
            return PriceChangeType.Fall;
        else
            return PriceChangeType.NONE;
    }

    @Override
    public int getTextRiseDownColor(Context context, boolean isLight) {
        int resId;
        switch (getChangeType()) {
            case Rise:
                resId = R.color.ups_main;
                break;
            case Fall:
                resId = R.color.downs_main;
                break;
            default:
                // Unchanged prices use the theme's normal text colour instead of the rise or fall
                // colour.
                resId = isLight ? com.dravera.ex.R.color.bic_text_color_light : com.dravera.ex.R.color.bic_text_color_dark;
        }
        return ContextCompat.getColor(context, resId);
    }

    @Override
    public Integer getTextRiseDownColor(Integer upsColor, Integer downColor, Integer normalColor) {
        switch (getChangeType()) {
            case Rise:
                return upsColor;
            case Fall:
                return downColor;
            default:
                return normalColor;

        }
    }

    @Override
    public String getPriceAlertPriceUnit() {
        return getQuote_asset();
    }

    @Override
    public String getPriceAlertShowSymbol(Context context) {
        // Turns "BTC_USDT" into "BTC/USDT"; getUniformCoinName instead uses " / " with spaces.
        return getPriceAlertSymbol().replace("_", "/");
    }

    @Override
    public String getPriceAlertSymbol() {
        return symbol;
    }

    @Override
    public CoinType getPriceAlertCode() {
        return CoinType.Spot;
    }

    @Override
    public String getPriceStr() {
        // Formats detail.last to quote_asset_precision without scientific notation.
        return StringUtil.getInstance().formatDecimalToStringRemoveScientific(detail.last, quote_asset_precision);
    }

    @Override
    public int getCoinPricePrecision() {
        return quote_asset_precision;
    }

    @Override
    public String getTradeKlineTitleStr(Context mActivity) {
        // Combines the slash symbol with the localized K-line chart label, for example "BTC/USDT"
        // followed by a space and that label.
        return StringUtil.getInstance().plus(getPriceAlertShowSymbol(mActivity), " ", mActivity.getString(com.dravera.ex.R.string.key_kline_chart));
    }

    @Override
    public String getFavoriteCoinKey() {
        // The raw symbol is the favourite key, the same value returned as the price-alert symbol.
        return symbol;
    }

    @Override
    public String getUniformCoinName() {
        return getPriceAlertSymbol().replace("_", " / ");
    }
}
