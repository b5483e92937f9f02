/*
 * Declares what a spot trade view must supply: the chosen coin, market, precisions, side, price
 * type, typed price, amount and total, buy and sell limits, and login state. It also declares the
 * callbacks the view receives for price updates, order success, asset clearing, countdowns, depth
 * data and position queries.
 */
package com.dravera.ex.deal

import com.dravera.ex.base.trade.IBaseTradeView
import com.dravera.ex.tools.bean.DepthBean
import com.dravera.ex.tools.bean.HomeCoin
import java.util.concurrent.CopyOnWriteArrayList

interface ISpotTradeView2 : IBaseTradeView {

    fun getCurrentChooseCoin(): HomeCoin?

    fun getMarket(): String

    fun pricePrecision(): Int

    fun amountPrecision(): Int

    fun getSide(): SpotTradeFragment2.SpotTradeType

    fun getBuyType(): SpotTradeFragment2.PriceType

    fun getPrice(): Double

    fun getAmount(): Double

    fun getInputTotal(): Double

    fun getBuyMaxCount(): Int

    fun getSellMaxCount(): Int

    fun onUpdatePrice(homeCoin: HomeCoin)

    fun onBuySuccess()

    fun cleanAsset()

    fun onCountDownInfo(allowAt: Long, nowTime: Long)

    fun refreshBtnEnable()

    /**
     * Receives the buy and sell totals, the result lists and the backing depth lists as
     * CopyOnWriteArrayList. That list type can be iterated while other code replaces entries.
     */
    fun onDepthNotify(buyTotal: Double,
                      sellTotal: Double,
                      buyResult: List<DepthBean>,
                      sellResult: List<DepthBean>,
                      buyDepthBeanList: CopyOnWriteArrayList<DepthBean>,
                      sellDepthBeanList: CopyOnWriteArrayList<DepthBean>
    )

    fun queryPosition()

    fun useLogin(): Boolean

    fun inFont(): Boolean


}
