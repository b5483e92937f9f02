package com.dravera.ex.newfutures

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.newfutures.list.openorders.OpenOrderType
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderBookDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeOpenOrderType
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.edittext.CustomTextInput2
import com.valdanix.meet.util.NumberFormatUtil
import com.valdanix.meet.util.StringUtil

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment : BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(), INewFuturesView {

    companion object {
        const val marginScale = 4
    }

    var currentFuturesData: FuturesDataWrapper? = null
    private var openOrderFragment: OpenOrdersListFragment? = null
    private val openOrderTypeCount: MutableMap<OpenOrderType, Int> = mutableMapOf()
    private var selectOpenOrdersType: FuturesChangeOpenOrderType? = null
    private var orderBookDialog: FuturesOrderBookDialog? = null
    private val originTop20BuyDepth: MutableList<ItemDepthData> = mutableListOf()
    private val originTop20SellDepth: MutableList<ItemDepthData> = mutableListOf()
    private var originTop20BuyTotalNum: Double = 0.0
    private var originTop20SellTotalNum: Double = 0.0
    private var tvQtyPercentHit: TextView? = null
    private var etQtyInput: CustomTextInput2? = null
    private var llQtyTypeChange: LinearLayout? = null
    private lateinit var numInputType: NumInputType
    private lateinit var numtype: NumType
    private lateinit var currentGear: String

    private fun updateQtyUnitUI() {
        var currentIsFocus = false
        if (etQtyInput != null) {
            currentIsFocus = etQtyInput!!.currentIsFocus
        }

        val qtyInputContent = getQtyInputContent()
        val showLab: String = numtype.getShowLab(requireContext(), currentFuturesData?.coin)
        // The unit switch row is shown only for free input while the field is unfocused and empty;
        // typing or focusing hides it so it cannot overlap the entered text.
        if (numInputType == NumInputType.Input && !currentIsFocus && TextUtils.isEmpty(qtyInputContent)) {
            llQtyTypeChange?.visibility = View.VISIBLE
        } else {
            llQtyTypeChange?.visibility = View.GONE
        }

        // With an empty unit label the title is the plain quantity text, so no empty parentheses
        // appear.
        val str: String = if (!TextUtils.isEmpty(showLab)) {
            StringUtil.getInstance().plus(
                getString(R.string.key_futures_adjust_margin_qty),
                " ",
                StringUtil.getInstance().addParenthesis(showLab)
            )
        } else {
            getString(R.string.key_futures_adjust_margin_qty)
        }

        // hint
        Handler(Looper.getMainLooper()).postDelayed(
            { etQtyInput?.setHint(str) },
            50 // delay
        )

        tvQtyPercentHit?.text = str
    }

    enum class PushType(val iconRes: Int, val priority: Int) {
        Normal(R.mipmap.icon_future_push_normal, 1),
        Warning(R.mipmap.icon_future_push_warning, 2)
    }

    class PushTypeComparator : Comparator<Triple<PushType, String, String>> {
        override fun compare(o1: Triple<PushType, String, String>, o2: Triple<PushType, String, String>): Int {
            // Sorts by PushType priority first, so Normal (1) comes before Warning (2) in
            // ascending order; ties fall back to the second string, then the third.
            val p = o1.first.priority.compareTo(o2.first.priority)
            if (p != 0) return p
            val s = o1.second.compareTo(o2.second)
            if (s != 0) return s
            return o1.third.compareTo(o2.third)
        }
    }

    /**
     * Quantity in contracts, paired with the leverage and margin mode it applies to.
     */
    data class QtyAndLvg(val qtyCont: Double, val lvg: Int, val marginMode: MarginMode)

    override fun onTabReSelect(pos: Int) {
        /**
         * Only the tab at position 1 opens the open order type selector; reselecting any other tab
         * does nothing here.
         */
        if (pos == 1) {
            // The selector is built once and reused on later reselects, so the initial
            // changeSelect(All) runs only on first creation.
            if (selectOpenOrdersType == null) {
                selectOpenOrdersType = FuturesChangeOpenOrderType(requireContext(), object : FuturesChangeOpenOrderType.FuturesChangeOpenOrderListener {
                    override fun getOrderCount(data: OpenOrderType): Int {
                        return when (data) {
                            OpenOrderType.Limit -> openOrderTypeCount[OpenOrderType.Limit] ?: 0
                            OpenOrderType.TpOrSl -> openOrderTypeCount[OpenOrderType.TpOrSl] ?: 0
                            OpenOrderType.Conditional -> openOrderTypeCount[OpenOrderType.Conditional] ?: 0
                            // All is the sum of the three concrete types, each counted as 0 when
                            // no count has been recorded yet.
                            OpenOrderType.All ->
                                (openOrderTypeCount[OpenOrderType.Limit] ?: 0) +
                                    (openOrderTypeCount[OpenOrderType.TpOrSl] ?: 0) +
                                    (openOrderTypeCount[OpenOrderType.Conditional] ?: 0)
                        }
                    }

                    override fun onDialogShow(show: Boolean) = updateTabOpenOrdersIcon()

                    override fun onSelected(data: OpenOrderType) {
                        openOrderFragment?.setCurrentType(data)
                        updateOpenOrderCountUI()
                    }

                    override fun showToast(msg: String) = this@NewFuturesFragment.showFailToastMsg(msg)
                }).apply { changeSelect(OpenOrderType.All) }
            }
            selectOpenOrdersType?.show()
        }
    }

    // -----------------------------------------------------------------------------------------
    // Order Book Dialog
    // -----------------------------------------------------------------------------------------

    private fun showOrderBookDialog() {
        // Without futures data there is nothing to show, so the user gets an error toast; a
        // detached fragment returns silently because requireContext() would throw.
        if (currentFuturesData == null) {
            showFailToastMsg(R.string.error)
            return
        }
        if (!isAdded || context == null) {
            return
        }

        if (orderBookDialog == null) {
            orderBookDialog = FuturesOrderBookDialog(requireContext(), object : FuturesOrderBookDialog.FuturesOrderBookListener {
                override fun onProcessClick() = showOrderBookTipDialog()
                override fun onMarkPriceClick() = showMarkPriceTipDialog()

                override fun toAmount(price: Double, cont: Double): String {
                    // The listener outlives this call, so the data is checked again each time an
                    // amount is formatted.
                    return if (currentFuturesData == null) {
                        getString(R.string.error)
                    } else {
                        // Depth quantities arrive in contracts, so they are converted from
                        // NumType.Cont into the unit currently selected for display.
                        var value = FuturesUtil.getQtyAmount(
                            NumType.Cont,
                            numtype,
                            currentFuturesData!!.coin.faceValue(),
                            price,
                            cont
                        )
                        NumberFormatUtil.formatWithUnit(value, numtype.getPrecision3(currentFuturesData!!.coin))
                    }
                }
            })
        }

        // Unlike updateQtyUnitUI, this title adds no space before the parenthesised unit.
        val currentGearTitle = StringUtil.getInstance().plus(
            getString(R.string.key_futures_adjust_margin_qty),
            StringUtil.getInstance().addParenthesis(numtype.getShowLab(requireContext(), currentFuturesData!!.coin))
        )

        // The ratio is taken from the stored top 20 totals, so the dialog reflects the last depth
        // snapshot kept here, not a fresh fetch.
        val depthRatio = getDepthRatio(originTop20BuyTotalNum, originTop20SellTotalNum)

        val coinPrice = getCurrentCoinPriceInfo(currentFuturesData!!)

        orderBookDialog?.show(
            currentFuturesData!!.coin.priceScale(),
            currentGear.toDouble(),
            numtype.getPrecision3(currentFuturesData!!.coin),
            currentGearTitle,
            originTop20BuyDepth,
            originTop20SellDepth,
            originTop20BuyTotalNum,
            originTop20SellTotalNum,
            depthRatio.first,
            depthRatio.second,
            Triple(coinPrice.first, getMarketPriceStr(currentFuturesData!!), coinPrice.second)
        )
    }

    private fun showMarkPriceTipDialog() {
        // Returns without showing anything when no futures data is loaded.
        val data = currentFuturesData ?: return
        this.markPriceDialog(
            getString(R.string.key_futures_mark_price),
            getString(
                R.string.key_futures_order_book_market_price_tip,
                StringUtil.getInstance().formatDecimalToString(data.ticker.getFairPrice(), data.coin.priceScale(), true)
            )
        )
    }

    override fun enableRefresh(enableRefresh: Boolean): Boolean = enableRefresh

    interface FuturesListener : BaseTradeFragment.BaseTradeFragmentListener<FuturesDataWrapper> {
        fun onPositionList(listBaseData: MutableList<PositionShowData>)
    }

}
