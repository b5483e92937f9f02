/*
 * Declares what a futures trading screen provides beyond IBaseTradeView. Callback methods deliver
 * results such as margin and leverage data, product and ticker lists, depth, funding rates and
 * order success. Getter methods let the calling code read the current form state (prices,
 * time-in-force types, quantity unit and amounts) and ask the screen for derived figures such as
 * cost, max open and PnL. No state or required call order is declared here.
 */
package com.dravera.ex.newfutures

import com.dravera.ex.base.trade.IBaseTradeView
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.PositionsData

interface INewFuturesView : IBaseTradeView {
    /**
     * Receives both the updated value and the origin value it came from.
     */
    fun onMarginLeverage(marginLeverage: MarginLeverageData, origin: MarginLeverageData)
    fun onOrderSuccess()
    fun onPositionLvgChange(
        position: PositionsData,
        it: MarginLeverageData,
        marginLeverage: MarginLeverageData
    )

    fun getConditionalPrice(): Double
    fun getTriggerPriceConfig(): PriceConfig?
    fun getConditionalPriceType(): PriceType
    fun getConTimeType(): ConditionalTimeType
    fun getLimitPrice(): Double
    fun getLimitForceInTimeType(): LimitTimeType
    fun getCurrentKLinePriceType(): TriggerPriceType?
    fun getQtyShowUnit(contractSymbol: FuturesDataWrapper): String
    fun checkTpSlIllegal(limitPrice: Double, side: FuturesSide): Triple<String, PriceConfig?, PriceConfig?>
    fun onLimitOpenOrderMarginLeverage(orderData: OpenOrderLimitData, itemMarginLeverage: MarginLeverageData)
    fun onConditionOpenOrderMarginLeverage(orderData: OpenOrderConditionalData, itemMarginLeverage: MarginLeverageData)
    fun onPositionMarginLeverage(positionData: PositionShowData, itemMarginLeverage: MarginLeverageData)
    fun qtyIsInput(): Boolean
    fun getCloseCalculatePrice(orderType: OrderType, data: FuturesDataWrapper?): Double
    fun onChangeMarginModeAndLeverageSuccess()
    /**
     * Returns the cost already formatted as a String, taking the same inputs as
     * FuturesUtil.calCost.
     */
    fun getNewConfirmCalculateCost(calculateCostPrice: Double, qtyAmount: Double, lvg: Int, mmr: Double, coin: NewFuturesData, sideToType: OpenType): String
    fun futuresProducts(futuresList: List<NewFuturesData>)
    /**
     * Takes the same price, leverage, mmr and direction inputs as
     * FuturesUtil.calMaxOpenByAvailable, with the symbol wrapped in FuturesDataWrapper and no
     * explicit available amount.
     */
    fun getAvailableMaxOpen(futuresCoin: FuturesDataWrapper, currentPrice: Double, lvg: Int, mmr: Double, openType: OpenType): Double
    fun curFuturesCoin(): FuturesDataWrapper?
    fun getCurrQtyType(): NumType
    fun futuresTickers(tickList: List<FuturesTickerData>)
    fun getCalculatePrice(openType: OpenType, ticker: Pair<Double, Double>, orderType: OrderType): Double
    fun getMaxClose(openType: OpenType): Double
    fun getQtyAmount(side: FuturesSide): Double
    fun getQtyMaxAmount(side: FuturesSide): Double
    /**
     * Has the same Triple shape as FuturesUtil.calculatePNL but takes an extra oim argument.
     */
    fun calculatePNL(
        leverage: Int,
        openAvgPrice: Double,
        closePrice: Double,
        openType: OpenType,
        faceValue: Double,
        cont: Double,
        oim: Double
    ): Triple<String, String, Double>

    fun showNewConfirmTipDialog(tipTitle: Int, tipContent: Int)
    /**
     * Takes a symbol and riskMax, which correspond to the inputs of FuturesUtil.leftMaxOpen apart
     * from the volumes.
     */
    fun getLeftMaxOpen(symbol: String, riskMax: Double, openType: OpenType): Double
    /**
     * Returns null when the screen has no position for that side and symbol.
     */
    fun queryPosition(openType: OpenType, contractSymbol: FuturesDataWrapper): PositionsData?
    fun onDepthList(depth: DepthData)
    fun onFutureActivityUrl(url: String?)
    fun onFundingRate(data: FundingRateData)
}
