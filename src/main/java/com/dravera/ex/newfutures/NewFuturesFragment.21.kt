package com.dravera.ex.newfutures

import android.os.CountDownTimer
import android.text.TextUtils
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.list.positions.PositionsFragment
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.ws.future.FuturesWebSocketManager
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.util.StringUtil
import java.util.Date
import kotlin.Pair
import kotlin.Triple

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment : BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(),
    INewFuturesView {

    var currentFuturesData: FuturesDataWrapper? = null
    private var fundingRateValue = 0.0

    private var normalBicDialog: BicDialog? = null
    private var futuresMarketTipDialog: BicDialog? = null

    private fun showTipsDialog(titleStr: String, contentStr: String) {
        normalBicDialog?.run {
            setDialogTitle(titleStr)
            setDialogContent(contentStr)
            show()
        }
    }

    private fun markPriceDialog(titleStr: String, contentStr: String) {
        futuresMarketTipDialog?.run {
            setDialogTitle(titleStr)
            setDialogContent(contentStr)
            show()
        }
    }

    private fun getCancelAllStr(): String {
        // Tab 0 is positions, whose action closes all; tab 1 is open orders, whose action cancels
        // all.
        return getString(
                when (currentPosition) {
                    0 -> {
                        R.string.key_futures_close_all
                    }

                    1 -> {
                        R.string.key_spot_open_orders_cancel_all
                    }

                    else -> {
                        R.string.error
                    }
                }
        )
    }

    override fun getLimitPrice(): Double {
        return getLimitPriceContentValue()
    }

    override fun getQtyAmount(side: FuturesSide): Double {
        return getQtyNumber(side)
    }

    override fun getQtyMaxAmount(side: FuturesSide): Double {
        // Any side other than the four listed gives a maximum of 0.
        return when (side) {
            FuturesSide.OpenLong -> maxOpenLongContValue
            FuturesSide.OpenShort -> maxOpenShortContValue
            FuturesSide.CloseLong -> currentMaxLongClose
            FuturesSide.CloseShort -> currentMaxShortClose
            else -> 0.0
        }
    }

    override fun getLimitForceInTimeType(): LimitTimeType {
        return limitTimeType
    }

    override fun getTriggerPriceConfig(): PriceConfig? {
        val triggerPrice = getConditionalTriggerPriceContentValue()
        // A zero or negative trigger price counts as not entered, so no trigger config is
        // returned.
        if (triggerPrice <= 0) {
            return null
        }
        return PriceConfig(triggerPrice, triggerPriceType)
    }

    override fun getConditionalPriceType(): PriceType {
        return priceType
    }

    override fun getConditionalPrice(): Double {
        return getConditionalLimitPriceContentValue()
    }

    override fun checkTpSlIllegal(limitPrice: Double, side: FuturesSide): Triple<String, PriceConfig?, PriceConfig?> {
        val illegalValue = Triple<String, PriceConfig?, PriceConfig?>("", null, null)
        // The TP/SL check applies only to opening orders. Any other side, or TP/SL switched off,
        // returns an empty message and no prices.
        if (side != FuturesSide.OpenLong && side != FuturesSide.OpenShort) {
            return illegalValue
        }
        if (!enableTPSL) {
            return illegalValue
        }

        // The check is skipped when no local config exists, or when the stored config is for the
        // opposite direction.
        return getLocalTpSlConfig(OpenType.sideToType(side))?.let {
            val tp = it.second.first
            val sl = it.second.second
            // For a long, take-profit must be strictly above the limit price and stop-loss
            // strictly below it. A price equal to the limit fails.
            if (side == FuturesSide.OpenLong && it.first == OpenType.Long) {
                if (tp != null && tp.price <= limitPrice) {
                    return@let Triple<String, PriceConfig?, PriceConfig?>(getString(R.string.key_futures_tp_less_than_open_price), null, null)
                }
                if (sl != null && sl.price >= limitPrice) {
                    return@let Triple<String, PriceConfig?, PriceConfig?>(getString(R.string.key_futures_sl_higher_than_open_price), null, null)
                }
            }
            // For a short the rule is mirrored: take-profit must be strictly below the limit price
            // and stop-loss strictly above it.
            if (side == FuturesSide.OpenShort && it.first == OpenType.Short) {
                if (tp != null && tp.price >= limitPrice) {
                    return@let Triple<String, PriceConfig?, PriceConfig?>(getString(R.string.key_futures_tp_higher_than_open_price), null, null)
                }
                if (sl != null && sl.price <= limitPrice) {
                    return@let Triple<String, PriceConfig?, PriceConfig?>(getString(R.string.key_futures_sl_less_than_open_price), null, null)
                }
            }
            // An empty message means the check passed, and the entered TP and SL go along with it.
            // A non-empty message always carries null prices.
            return@let Triple<String, PriceConfig?, PriceConfig?>("", tp, sl)
        } ?: illegalValue
    }

    override fun getConTimeType(): ConditionalTimeType {
        return conditionalTimeType
    }

    override fun showNewConfirmTipDialog(tipTitle: Int, tipContent: Int) {
        showTipsDialog(tipTitle, tipContent)
    }

    override fun getNewConfirmCalculateCost(calculateCostPrice: Double, qtyAmount: Double, lvg: Int, mmr: Double, coin: NewFuturesData,
                                            sideToType: OpenType): String {
        // The cost is formatted to 4 decimals.
        return StringUtil.getInstance().prePrecisionToString2(FuturesUtil.calCost(calculateCostPrice, qtyAmount, lvg, mmr, coin, sideToType), 4)!!
    }

    override fun getAvailableMaxOpen(futuresCoin: FuturesDataWrapper, currentPrice: Double, lvg: Int, mmr: Double, openType: OpenType): Double {
        // A balance that is not yet loaded counts as zero available.
        return FuturesUtil.calMaxOpenByAvailable(currentPrice, userBalance?.avlBal ?: 0.0, lvg, openType, futuresCoin.coin, mmr)
    }

    override fun getLeftMaxOpen(symbol: String, riskMax: Double, openType: OpenType): Double {
        return leftMaxOpen(riskMax, symbol, null, openType)
    }

    override fun getMaxClose(openType: OpenType): Double {
        return when (openType) {
            OpenType.Long -> {
                currentMaxLongClose
            }

            OpenType.Short -> {
                currentMaxShortClose
            }

            else -> {
                0.0
            }
        }
    }

    override fun getCalculatePrice(openType: OpenType, ticker: Pair<Double, Double>, orderType: OrderType): Double {
        // The ticker pair holds ask1 first and bid1 second.
        return ticker.let { price ->
            val ask1 = price.first
            val bid1 = price.second
            when (orderType) {
                OrderType.Limit, OrderType.PostOnly -> {
                    getLimitCalculatePrice(openType, getLimitPriceContentValue(), ask1, bid1)
                }

                OrderType.Market -> {
                    // Without a presenter the price is 0.
                    mvpPresenter?.getMarketCalPrice(openType, ask1, bid1) ?: 0.0
                }

                OrderType.Conditional -> {
                    getConditionalCalculatePrice(openType, priceType, getConditionalLimitPriceContentValue(), getConditionalTriggerPriceContentValue(), ask1, bid1)
                }
            }
        }
    }

    fun getCloseCalculatePrice(): Double {
        return getCloseCalculatePrice(openType, currentFuturesData)
    }

    override fun getCloseCalculatePrice(orderType: OrderType, data: FuturesDataWrapper?): Double {
        // The current ticker price is the last fallback for every order type, and it is 0 when
        // there is no data or ticker.
        val markPrice = data?.ticker?.curPrice ?: 0.0

        return when (orderType) {
            OrderType.Limit, OrderType.PostOnly -> {
                val openPrice = getLimitPriceContentValue()
                // An empty or non-positive limit price falls back to the ticker price.
                if (openPrice <= 0) {
                    markPrice
                } else {
                    openPrice
                }
            }

            OrderType.Market -> {
                markPrice
            }

            OrderType.Conditional -> {
                // Conditional limit orders fall back from the limit price to the trigger price,
                // then to the ticker price. Other conditional types skip the limit price.
                if (priceType == PriceType.Limit) {
                    val value = getConditionalLimitPriceContentValue()
                    if (value <= 0) {
                        val price = getConditionalTriggerPriceContentValue()
                        if (price <= 0) {
                            markPrice
                        } else {
                            price
                        }
                    } else {
                        value
                    }
                } else {
                    val price = getConditionalTriggerPriceContentValue()
                    if (price <= 0) {
                        markPrice
                    } else {
                        price
                    }
                }
            }
        }
    }

    private fun getConditionalCalculatePrice(openType: OpenType, priceType: PriceType, openPrice: Double, triggerPrice: Double, ask1: Double, bid1: Double): Double {
        return mvpPresenter?.getConditionCalPrice(openType, priceType, openPrice, triggerPrice, ask1, bid1) ?: 0.0
    }

    private fun getLimitCalculatePrice(openType: OpenType, openPrice: Double, ask1: Double, bid1: Double): Double {
        return mvpPresenter?.getLimitCalPrice(openType, openPrice, ask1, bid1) ?: 0.0
    }

    override fun getQtyShowUnit(contractSymbol: FuturesDataWrapper): String {
        return numtype.getShowLab(requireContext(), contractSymbol.coin)
    }

    override fun getCurrQtyType(): NumType {
        return numtype
    }

    override fun onFundingRate(fundingRateData: FundingRateData) {
        // The funding-rate stream for the current ticker symbol is dropped and then subscribed
        // again, and only after that is the snapshot drawn.
        currentFuturesData?.run {
            ticker?.run {
                symbol?.run {
                    if (!TextUtils.isEmpty(this)) {
                        FuturesWebSocketManager.getFuturesWebSocketInstance()?.unSubscribeFundingRate(this)
                    }
                }
            }
        }
        needSubscribeFundingRateSocket()
        setFundingRateUI(fundingRateData)
    }

    private fun setFundingRateUI(fundingRateData: FundingRateData) {
        currentFuturesData?.run {
            coin?.run {
                symbol?.run {
                    // Data for any symbol other than the selected coin's is ignored, so a late
                    // reply for a previously selected contract cannot overwrite the display.
                    if (this == fundingRateData.symbol) {
                        updateFundingRateUI(fundingRateData.fundingRate)
                        fundingRateNextSettlementStr = DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(Date(fundingRateData.nextSettleTs))
                        // The countdown is measured between the two server values, nextSettleTs
                        // and timestamp, not against the device clock. A zero or negative gap
                        // shows 00:00:00 and starts no timer.
                        val countDownTime = fundingRateData.nextSettleTs - fundingRateData.timestamp
                        if (countDownTime > 0) {
                            startFundingRateCountDown(countDownTime)
                        } else {
                            updateFundingRateSettlementCountDown222(0, 0, 0)
                        }
                    }
                }
            }
        }
    }

    override fun calculatePNL(leverage: Int, openAvgPrice: Double, closePrice: Double, openType: OpenType, faceValue: Double, cont: Double, oim: Double): Triple<String, String, Double> {
        return FuturesUtil.calculatePNL(leverage, openAvgPrice, closePrice, openType, faceValue, cont)
    }

    override fun queryPosition(openType: OpenType, contractSymbol: FuturesDataWrapper): PositionsData? {
        return positionFragment?.getPositionBySymbolAndType(openType, contractSymbol.coin.symbol)
    }

    private var tvFundRate: TextView? = null

    private fun updateFundingRateUI(fundingRate: Double) {
        fundingRateValue = fundingRate
        if (isAdded) {
            requireActivity().runOnUiThread {
                // The rate is shown as a percentage with 4 decimals. For example, 0.0001 shows as
                // "+0.0100%". A plus sign is added only for positive rates; zero gets no sign, and
                // negatives keep their own minus.
                tvFundRate?.text = StringUtil.getInstance().plus(
                        if (fundingRate > 0) "+" else "",
                        StringUtil.getInstance().formatDecimalToString(StringUtil.getInstance().mul(fundingRate, 100.0), 4, true),
                        "%"
                )
            }
        }
    }

    private fun createCountDown(nextDate: Long): CountDownTimer {
        // Ticks once per second and shows the remaining time as hours, minutes and seconds
        return object : CountDownTimer(nextDate, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Worked example: 3,725,000 ms left gives 3725 s, which shows as 1 h, 2 min and 5
                // s, or 01:02:05.
                val totalSeconds = millisUntilFinished / 1000
                updateFundingRateSettlementCountDown222(totalSeconds / 3600, totalSeconds % 3600 / 60, totalSeconds % 60)
            }

            override fun onFinish() {
                updateFundingRateSettlementCountDown222(0, 0, 0)
            }
        }.apply {
            start()
        }
    }

    private var countDownTimer: CountDownTimer? = null

    private fun startFundingRateCountDown(nextDate: Long) {
        // requireActivity throws once the fragment is detached, so a late callback is dropped
        // here. The same guard protects both UI updates below.
        if (!isAdded) {
            return
        }
        // CountDownTimer is created on the UI thread because its callbacks run on the Looper of
        // the thread that created it.
        requireActivity().runOnUiThread {
            // The old timer is cancelled first so that only one timer writes to tvCountDownTime
            // when new funding data arrives.
            countDownTimer?.cancel()
            countDownTimer = null
            countDownTimer = createCountDown(nextDate)
        }
    }

    private var tvCountDownTime: TextView? = null

    fun updateFundingRateSettlementCountDown222(hours: Long, minutes: Long, seconds: Long) {
        if (isAdded) {
            requireActivity().runOnUiThread {
                StringUtil.getInstance().run {
                    plus(
                            with(hours.toString()) {
                                // Each part is padded to two digits. Hours of 100 or more keep all
                                // their digits.
                                if (length < 2) {
                                    "0$this"
                                } else {
                                    this
                                }
                            },
                            ":",
                            with(minutes.toString()) {
                                if (length < 2) {
                                    "0$this"
                                } else {
                                    this
                                }
                            },
                            ":",
                            with(seconds.toString()) {
                                if (length < 2) {
                                    "0$this"
                                } else {
                                    this
                                }
                            }
                    )
                }.run {
                    tvCountDownTime?.text = this
                }
            }
        }
    }

    private var openOrderFragment: OpenOrdersListFragment? = null

    // Remaining openable volume: risk limit minus held positions and pending limit orders (excluding limitOrder)
    private fun leftMaxOpen(riskMax: Double, symbol: String, limitOrder: OpenOrderLimitData?, openType: OpenType): Double {
        val totalVol = positionFragment?.getTotalVol(symbol, openType) ?: 0.0
        // Only Long and Short map to an opening side; any other type passes a null side to
        // getLimitList.
        val side = when (openType) {
            OpenType.Long -> {
                FuturesSide.OpenLong
            }

            OpenType.Short -> {
                FuturesSide.OpenShort
            }

            else -> {
                null
            }
        }

        var openValue = 0.0
        openOrderFragment?.getLimitList(symbol, side)?.run {
            // The elvis binds to the right side, so with no excluded order every pending order
            // whose id is not -1 is summed; passing limitOrder leaves that one order out, so an
            // order being edited does not count against itself.
            filter { it.orderId != limitOrder?.orderId ?: -1 }.forEach {
                openValue += it.vol
            }
        }
        // Worked example: riskMax 1000, held volume 300 and pending open orders 200 leave 500.
        // Nothing clamps the result, so it goes negative when positions and orders already exceed
        // the limit.
        return riskMax - totalVol - openValue
    }

    private var positionFragment: PositionsFragment? = null
    private var currentMaxLongClose = 0.0
    private var currentMaxShortClose = 0.0
    private var userBalance: FuturesBalance? = null

    private var currentPosition = 0
    private var maxOpenLongContValue = 0.0
    private var maxOpenShortContValue = 0.0
    private var fundingRateNextSettlementStr = ""
    private lateinit var openType: OrderType
    private lateinit var priceType: PriceType
    private lateinit var triggerPriceType: TriggerPriceType
    private lateinit var numtype: NumType
    private var enableTPSL = false
    lateinit var conditionalTimeType: ConditionalTimeType
    lateinit var limitTimeType: LimitTimeType
}
