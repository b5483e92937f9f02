/*
 * Describes one market row as display-ready strings plus raw change values, so list and detail
 * screens can show tickers, favorites, price alerts and K-line titles without knowing the concrete
 * coin kind. The methods that take a Context resolve localized text or colors. Because it extends
 * Serializable, an instance can be written into a Bundle or Intent extra.
 */
package com.dravera.ex.coin.bitcoin.market.detail

import android.content.Context
import com.dravera.ex.data.CoinType
import com.dravera.ex.newfutures.PriceChangeType
import com.dravera.ex.tools.utils.PriceType
import java.io.Serializable

/**
 * 行情_数据接口层
 */
interface IMarketData : Serializable {

    //币种名称
    val uniformCoinName: String

    //价格显示
    val priceStr: String

    //现价显示
    fun marketPriceStr(): String

    //现价(实时币种选择的报价)
    fun selectCoinPriceStr(): String

    //成交量显示
    fun marketVolStr(): String

    //法币价格显示
    fun marketCurrencyPriceStr(currency: PriceType): String

    //涨跌百分比
    val changePercentStr: String
    /**
     * Numeric form of changePercentStr; changeType separately decides rise, fall or none for
     * coloring.
     */
    val changePercent: Double

    //涨跌类型
    val changeType: PriceChangeType

    //市场名称
    val marketName: String

    //市场报价名称
    val marketSubjectName: String

    //是否收藏
    fun currentIsFavorite(): Boolean

    //收藏的 key
    fun getFavoriteCoinKey(): String

    /**
     * 提醒中的币种类型
     */
    val priceAlertCode: CoinType

    /**
     * 提醒设置中 报警产品名称 如：BTC
     */
    val priceAlertSymbol: String

    /**
     * 获取币种最小精度
     */
    fun getCoinPricePrecision(): Int

    /**
     * 获取提醒中显示的产品名称
     */
    fun getPriceAlertShowSymbol(context: Context): String

    /**
     * 获取UI 显示的左侧信息
     */
    fun getTradeLeftInfo(context: Context): String

    /**
     * 获取K线图标题 信息：单位
     */
    fun getTradeKlineTitleStr(context: Context): String

    /**
     * 获取提醒价格单位
     */
    fun getPriceAlertPriceUnit(): String

    /**
     *获取左侧价格
     */
    fun getTradeLeftPrice(): String

    /**
     * 计算色值
     */
    fun getTextRiseDownColor(riseColor: Int?, downColor: Int?, defaultColor: Int?): Int?

    /**
     * 计算色值
     */
    fun getTextRiseDownColor(context: Context, isLight: Boolean): Int
}
