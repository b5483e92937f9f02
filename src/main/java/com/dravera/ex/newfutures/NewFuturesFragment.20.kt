package com.dravera.ex.newfutures

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.newfutures.list.positions.PositionsFragment
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.dravera.ex.widget.percent_slide.PercentSlide2
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment : BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(),
    INewFuturesView {
    private var longMarginLeverage: MarginLeverageData? = null
    private var shortMarginLeverage: MarginLeverageData? = null
    private var maxOpenLongContValue: Double = 0.0
    private var maxOpenShortContValue: Double = 0.0
    private var currentFuturesData: FuturesDataWrapper? = null

    private var numInputType: NumInputType? = null
    private var percentBlock: PercentSlide2? = null
    private var percentSlide: CusBubbleSeekBar? = null
    private var currentPosition: Int = 0
    private var openOrderFragment: OpenOrdersListFragment? = null
    private var positionFragment: PositionsFragment? = null
    private var tradeType: OperationType? = null
    private var numtype: NumType? = null
    private var fixHideOtherPairsView: View? = null
    private var tvCostOpenLong: TextView? = null
    private var tvCostOpenShort: TextView? = null
    private var tvMaxOpenLong: TextView? = null
    private var tvMaxOpenShort: TextView? = null

    private fun calculateShortMaxOpen() {
        val tempMaxOpenShort =
            if (null == shortMarginLeverage || null == currentFuturesData?.coin) 0.0 else StringUtil.getInstance().min(
                getLeverageMaxOpen(shortMarginLeverage!!, OpenType.Short, null),
                currentFuturesData!!.coin!!.maxVol(),
                FuturesUtil.calMaxOpenByAvailable(
                    getCurrentPriceNew(OpenType.Short),
                    getActualAvailable(),
                    shortMarginLeverage!!.leverage,
                    OpenType.Short,
                    currentFuturesData!!.coin,
                    shortMarginLeverage!!.mmr
                )
            )
        maxOpenShortContValue = tempMaxOpenShort
        updateMaxOpenShortUI()
    }

    private fun calculateLongMaxOpen() {
        val tempMaxOpenLong =
            if (null == longMarginLeverage || null == currentFuturesData?.coin) 0.0 else StringUtil.getInstance().min(
                getLeverageMaxOpen(longMarginLeverage!!, OpenType.Long, null),
                currentFuturesData!!.coin!!.maxVol(),
                FuturesUtil.calMaxOpenByAvailable(
                    getCurrentPriceNew(OpenType.Long),
                    getActualAvailable(),
                    longMarginLeverage!!.leverage,
                    OpenType.Long,
                    currentFuturesData!!.coin,
                    longMarginLeverage!!.mmr
                )
            )
        maxOpenLongContValue = tempMaxOpenLong
        updateMaxOpenLongUI()
    }

    private fun getLeverageMaxOpen(
        leverageData: MarginLeverageData,
        openType: OpenType,
        limitOrder: OpenOrderLimitData?
    ): Double =
        leftMaxOpen(leverageData.maxVol, leverageData.symbol, limitOrder, openType)

    private fun updateMaxOpenLongUI() {
        val finalLongValue =
            FuturesUtil.dealQtyValue3(maxOpenLongContValue, NumType.Cont, currentFuturesData?.coin)
        //当前币种数值
        val longValue =
            if (numtype == NumType.QuoteByCost) {
                if (null == currentFuturesData?.coin || null == longMarginLeverage) 0.0 else
                    FuturesUtil.calCost(
                        getCurrentPriceNew(OpenType.Long),
                        finalLongValue,
                        longMarginLeverage!!.leverage,
                        longMarginLeverage!!.mmr,
                        currentFuturesData!!.coin!!,
                        OpenType.Long
                    )
            } else {
                FuturesUtil.getQtyAmount(
                    NumType.Cont,
                    numtype!!,
                    currentFuturesData?.coin?.faceValue() ?: 0.0,
                    getCurrentPriceNew(OpenType.Long),
                    finalLongValue
                )
            }
        ThreadUtils.runOnUIThread {
            tvMaxOpenLong?.text =
                FuturesUtil.dealQtyValue(
                    longValue, numtype!!, currentFuturesData?.coin
                )
        }

    }

    private fun updateMaxOpenShortUI() {
        val finalShortValue =
            FuturesUtil.dealQtyValue3(maxOpenShortContValue, NumType.Cont, currentFuturesData?.coin)
        val shortValue =

            if (numtype == NumType.QuoteByCost) {
                if (null == currentFuturesData?.coin || null == shortMarginLeverage) 0.0 else FuturesUtil.calCost(
                    getCurrentPriceNew(OpenType.Short),
                    finalShortValue,
                    shortMarginLeverage!!.leverage,
                    shortMarginLeverage!!.mmr,
                    currentFuturesData!!.coin!!,
                    OpenType.Short
                )
            } else {
                FuturesUtil.getQtyAmount(
                    NumType.Cont,
                    numtype!!,
                    currentFuturesData?.coin?.faceValue() ?: 0.0,
                    getCurrentPriceNew(OpenType.Short),
                    finalShortValue
                )
            }
        ThreadUtils.runOnUIThread {
            tvMaxOpenShort?.text =
                FuturesUtil.dealQtyValue(
                    shortValue, numtype!!, currentFuturesData?.coin
                )
        }
    }

    private var tvCancelAll: TextView? = null

    override fun onPageChange(pos: Int) {
        currentPosition = pos
        updateSlideUI()
        updateTabOpenOrdersIcon()
        //隐藏其他交易对
        fixHideOtherPairsView?.isVisible = pos != 2
    }

    private fun updateSlideUI() {
        updateCancelBtnUI()
        tvCancelAll?.text = getCancelAllStr()
    }

    private fun updateCancelBtnUI() {
        requireActivity().runOnUiThread {
            tvCancelAll?.isVisible = when (currentPosition) {
                0 -> {
                    (positionFragment?.showListCount ?: 0) > 0
                }
                1 -> {
                    (openOrderFragment?.showListCount ?: 0) > 0
                }
                else -> {
                    false
                }
            }
        }
    }

    private fun showTipsDialog(titleStr: Int, contentStr: Int) {
        val title = getString(titleStr)
        val content = getString(contentStr)
        showTipsDialog(title, content)

    }

    companion object {
        const val marginScale = 4
    }

    private fun calculateCostAndActual() {
        if (numInputType == NumInputType.Input) {
            val inputValue = getQtyInputContentValue()
            when (tradeType) {
                OperationType.Open -> {
                    var mCostLong: Double = 0.0
                    var mCostShort: Double = 0.0
                    if (null != currentFuturesData?.coin) {
                        currentFuturesData?.coin?.run {
                            if (null != longMarginLeverage) {
                                //第一步：计算输入框数量,调用者可能传币数量也可能是张数所以，都需要先计算张
                                //开多计算数量
                                val longValue = if (numtype == NumType.QuoteByCost) {
                                    FuturesUtil.calCont(
                                        getCurrentPriceNew(OpenType.Long),
                                        inputValue,
                                        longMarginLeverage!!.leverage,
                                        longMarginLeverage!!.mmr,
                                        this@run,
                                        OpenType.Long
                                    )

                                } else {
                                    FuturesUtil.getQtyAmount(
                                        numtype!!, NumType.Cont,
                                        currentFuturesData?.coin?.faceValue() ?: 0.0,
                                        getCurrentPriceNew(OpenType.Long),
                                        inputValue
                                    )
                                }

                                //第二步：计算成本
                                mCostLong = FuturesUtil.calCost(
                                    getCurrentPriceNew(OpenType.Long),
                                    FuturesUtil.dealQtyValue3(
                                        longValue,
                                        NumType.Cont,
                                        currentFuturesData?.coin
                                    ),
                                    longMarginLeverage!!.leverage,
                                    longMarginLeverage!!.mmr,
                                    this@run,
                                    OpenType.Long
                                )
                            }
                            if (null != shortMarginLeverage) {
                                //第一步：计算输入框数量,调用者可能传币数量也可能是张数所以，都需要先计算张
                                //开空计算数量
                                val shortValue = if (numtype == NumType.QuoteByCost) {
                                    FuturesUtil.calCont(
                                        getCurrentPriceNew(OpenType.Short),
                                        inputValue,
                                        shortMarginLeverage!!.leverage,
                                        shortMarginLeverage!!.mmr,
                                        this@run,
                                        OpenType.Short
                                    )
                                } else {
                                    FuturesUtil.getQtyAmount(
                                        numtype!!, NumType.Cont,
                                        currentFuturesData?.coin?.faceValue() ?: 0.0,
                                        getCurrentPriceNew(OpenType.Short),
                                        inputValue
                                    )
                                }

                                //第二步：计算成本
                                mCostShort = FuturesUtil.calCost(
                                    getCurrentPriceNew(OpenType.Short),
                                    FuturesUtil.dealQtyValue3(
                                        shortValue,
                                        NumType.Cont,
                                        currentFuturesData?.coin
                                    ),
                                    shortMarginLeverage!!.leverage,
                                    shortMarginLeverage!!.mmr,
                                    this@run,
                                    OpenType.Short
                                )
                            }
                        }
                    }
                    val mCostLongTemp = mCostLong
                    val mCostShortTemp = mCostShort
                    requireActivity().runOnUiThread {
                        tvCostOpenLong?.text =
                            StringUtil.getInstance()
                                .prePrecisionToString2(mCostLongTemp, marginScale)
                        tvCostOpenShort?.text =
                            StringUtil.getInstance()
                                .prePrecisionToString2(mCostShortTemp, marginScale)
                    }
                }
                else -> {
                    //do nothing  目前只有开仓有成本
                }
            }
        } else {
            //百分比计算数量，
            val percent =
                if (currentPercentModeIsSlide()) percentSlide?.progress?.toDouble()
                    ?: 0.0 else percentBlock?.currentPercent?.toDouble() ?: 0.0
            when (tradeType) {
                OperationType.Open -> {
                    //第1步，计算最大可以数量
                    val maxLongCont = FuturesUtil.dealQtyValue3(
                        maxOpenLongContValue,
                        NumType.Cont,
                        currentFuturesData?.coin
                    )
                    val maxShortCont = FuturesUtil.dealQtyValue3(
                        maxOpenShortContValue,
                        NumType.Cont,
                        currentFuturesData?.coin
                    )
                    //第2步，按百分比的数量计算成本
                    var mCostLong: Double = 0.0
                    var mCostShort: Double = 0.0
                    if (null != currentFuturesData?.coin) {
                        currentFuturesData?.coin?.run {
                            if (null != longMarginLeverage) {
                                //第2步：计算成本
                                mCostLong = FuturesUtil.calCost(
                                    getCurrentPriceNew(OpenType.Long),
                                    FuturesUtil.dealQtyValue3(
                                        maxLongCont * percent / 100,
                                        NumType.Cont,
                                        currentFuturesData?.coin
                                    ),
                                    longMarginLeverage!!.leverage,
                                    longMarginLeverage!!.mmr,
                                    this@run,
                                    OpenType.Long
                                )
                            }
                            if (null != shortMarginLeverage) {
                                //第2步：计算成本
                                mCostShort = FuturesUtil.calCost(
                                    getCurrentPriceNew(OpenType.Short),
                                    FuturesUtil.dealQtyValue3(
                                        maxShortCont * percent / 100,
                                        NumType.Cont,
                                        currentFuturesData?.coin
                                    ),
                                    shortMarginLeverage!!.leverage,
                                    shortMarginLeverage!!.mmr,
                                    this@run,
                                    OpenType.Short
                                )
                            }
                        }
                    }
                    val mCostLongTemp = mCostLong
                    val mCostShortTemp = mCostShort
                    if (isAdded)
                        requireActivity().runOnUiThread {
                            tvCostOpenLong?.text =
                                StringUtil.getInstance()
                                    .prePrecisionToString2(mCostLongTemp, marginScale)
                            tvCostOpenShort?.text =
                                StringUtil.getInstance()
                                    .prePrecisionToString2(mCostShortTemp, marginScale)
                        }

                }
                else -> {
                    //do nothing  目前只有开仓有成本
                }
            }

        }
        updateQtyContent()
    }

}
