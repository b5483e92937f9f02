/*
 * Adapts a futures contract and its ticker to the shared IMarketData interface, covering its list,
 * favorite, price-alert and chart-title members. Price strings format ticker.curPrice at
 * coin.priceScale(). changeType comes from the sign of ticker.riseFallRate and drives both color
 * methods. The wrapper reads coin and ticker on every call, so results follow whatever those
 * objects hold at that moment.
 */
package com.dravera.ex.newfutures

import android.content.Context

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.data.CoinType
import com.dravera.ex.tools.utils.RateUtil
import com.valdanix.meet.util.NumberFormatUtil
import com.valdanix.meet.util.StringUtil

data class FuturesDataWrapper(val coin: NewFuturesData, val ticker: FuturesTickerData) :
    IMarketData {
    override val uniformCoinName: String get() = coin.showSymbol
    /**
     * Favorites are keyed by the raw symbol, while the display names use showSymbol.
     */
    override fun getFavoriteCoinKey(): String = coin.symbol

    override val marketName: String get() {
        return coin.showSymbol
    }

    override fun getTradeLeftInfo(context: Context): String {
        return context.getString(R.string.key_futures_perpetual)
    }

    override fun getTradeLeftPrice(): String {
        return NumberFormatUtil.priceFormat(ticker.curPrice, coin.priceScale())
    }

    override fun selectCoinPriceStr(): String {
        return NumberFormatUtil.priceFormat(ticker.curPrice, coin.priceScale())
    }

    /**
     * Unlike the priceFormat methods, this formats through StringUtil so that the result avoids
     * scientific notation.
     */
    override val priceStr: String get() {
        return StringUtil.instance.formatDecimalToStringRemoveScientific(
            ticker.curPrice,
            coin.priceScale()
        )
    }

    /**
     * riseFallRate is treated as a fraction; changePercentStr multiplies it by 100.
     */
    override val changePercent: Double get() {
        return ticker.riseFallRate
    }

    override fun currentIsFavorite(): Boolean {
        return coin.favorite
    }

    //list颜色
    override fun getTextRiseDownColor(context: Context, isLight: Boolean): Int {
        // Rise and Fall use library colors for both themes; only the neutral case depends on
        // isLight.
        val res = when (changeType) {
            PriceChangeType.Rise -> com.ice.work.lib.R.color.ups_main
            PriceChangeType.Fall -> com.ice.work.lib.R.color.downs_main
            PriceChangeType.NONE -> if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        }

        return ContextCompat.getColor(context, res)
    }

    override fun getTextRiseDownColor(
        riseColor: Int?,
        downColor: Int?,
        defaultColor: Int?
    ): Int? {
        // Returns null when the argument for the matching case is null.
        return when (changeType) {
            PriceChangeType.Rise -> riseColor
            PriceChangeType.Fall -> downColor
            PriceChangeType.NONE -> defaultColor
        }
    }

    override val marketSubjectName: String get() {
        return ""
    }

    /**
     * Volume uses the price scale for its digits and ends with the quote asset, as in Vol. amount
     * quote.
     */
    override fun marketVolStr(): String {
        return StringUtil.instance
            .plus(
                "Vol. ",
                NumberFormatUtil.formatWithUnit(ticker.amount24, coin.priceScale()),
                " ",
                coin.quote()
            )
    }

    override fun marketPriceStr(): String {
        return NumberFormatUtil.priceFormat(ticker.curPrice, coin.priceScale())
    }

    /**
     * Converts the current price from the quote asset into the chosen currency through RateUtil,
     * keeping the price scale.
     */
    override fun marketCurrencyPriceStr(currency: com.dravera.ex.tools.utils.PriceType): String {
        return RateUtil.INSTANCE.getUniformTargetStr(
            currency.priceSimple,
            coin.quote(),
            currency.priceName,
            ticker.curPrice,
            coin.priceScale()
        )
    }

    /**
     * For 0.0123 this passes 1.23 with two digits and prepends a plus sign; zero and negative
     * rates get no prefix here.
     */
    override val changePercentStr: String get() {
        val per = changePercent
        return StringUtil.instance
            .plus(
                if (per > 0) "+" else "",
                StringUtil.instance.preStatics(per * 100, 2, true),
                "%"
            )
    }

    /**
     * A rate of exactly zero maps to NONE, which selects the neutral color.
     */
    override val changeType: PriceChangeType get() {
        val per = changePercent
        return when {
            per > 0 -> PriceChangeType.Rise
            per < 0 -> PriceChangeType.Fall
            else -> PriceChangeType.NONE
        }
    }

    override fun getPriceAlertPriceUnit(): String {
        return coin.quote()
    }

    /**
     * Appends the localized perpetual label to showSymbol; getTradeKlineTitleStr reuses this.
     */
    override fun getPriceAlertShowSymbol(context: Context): String {
        return StringUtil.instance
            .plus(coin.showSymbol, " ", context.getString(R.string.key_home_search_perpetual))
    }

    override val priceAlertSymbol: String get() {
        return coin.symbol //合约
    }

    /**
     * Always Futures, so alerts built from this wrapper target futures contracts.
     */
    override val priceAlertCode: CoinType get() {
        return CoinType.Futures
    }

    override fun getCoinPricePrecision(): Int {
        return coin.priceScale()
    }

    /**
     * Builds on getPriceAlertShowSymbol, so changing that label also changes the chart title.
     */
    override fun getTradeKlineTitleStr(context: Context): String {
        return StringUtil.instance
            .plus(
                getPriceAlertShowSymbol(context),
                " ",
                context.getString(R.string.key_kline_chart)
            )
    }


}
