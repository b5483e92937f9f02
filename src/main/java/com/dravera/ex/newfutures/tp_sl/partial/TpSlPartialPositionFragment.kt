/*
 * Adds per-side quantity fields to the shared take-profit/stop-loss page for a position. It reads
 * the contracts still free from its arguments, shows and accepts quantities in the host's unit,
 * and converts them back to contracts for the base fragment. Unless setTpSlPartialListener was
 * called before the view is created, labels and conversions use contracts. The free amounts feed
 * both canBeSet and getPrepareConfirmError.
 */
package com.dravera.ex.newfutures.tp_sl.partial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.tp_sl.TpSlPositionBaseFragment
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.edittext.float_input.MeetBaseFloatEditView
import com.valdanix.meet.util.StringUtil

/**
 * 部分仓位的止盈止损: each side carries its own quantity, entered in the user's quantity unit and
 * sent in contracts. A new order may take at most what is left of the position after the other
 * partial orders (futures_partial_tp_count / futures_partial_sl_count, in contracts); editing an
 * order adds its own volume back.
 */
@CreatePresenter(TpSlPartialPositionPresenter::class)
class TpSlPartialPositionFragment :
    TpSlPositionBaseFragment<ITpSlPartialView, TpSlPartialPositionPresenter>(), ITpSlPartialView {

    override fun getContentId(): Int {
        return R.layout.fragment_tp_sl_position_partial
    }

    private var tpSlPartialListener: TpSlPartialPositionListener? = null
    private var etTpQty: MeetBaseFloatEditView? = null
    private var etSlQty: MeetBaseFloatEditView? = null
    private var tvTpQtyUnit: TextView? = null
    private var tvSlQtyUnit: TextView? = null
    private var tvTpQtyMax: TextView? = null
    private var tvSlQtyMax: TextView? = null
    /**
     * These hold the contracts still free for a TP and an SL order, always in contracts whatever
     * the display unit, and are set once in onCreateView.
     */
    private var leftTpCont = 0.0
    private var leftSlCont = 0.0

    fun setTpSlPartialListener(listener: TpSlPartialPositionListener) {
        // The listener is passed to the base as well, so both layers share one host.
        super.setSelfListener(listener)
        tpSlPartialListener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // A missing argument reads as 0.0, which leaves that side disabled unless an edited order
        // already has it.
        leftTpCont = arguments?.getDouble("futures_partial_tp_count") ?: 0.0
        leftSlCont = arguments?.getDouble("futures_partial_sl_count") ?: 0.0
        // Editing an order: its own volume counts as free again.
        currentTpSlOrderData?.let {
            // With 30 contracts free and an edited order of 20, the limit becomes 50.
            leftTpCont += it.takeProfitVol ?: 0.0
            leftSlCont += it.stopLossVol ?: 0.0
        }
        etTpQty = view?.findViewById(R.id.et_tp_qty)
        etSlQty = view?.findViewById(R.id.et_sl_qty)
        tvTpQtyUnit = view?.findViewById(R.id.tv_tp_qty_unit)
        tvSlQtyUnit = view?.findViewById(R.id.tv_sl_qty_unit)
        tvTpQtyMax = view?.findViewById(R.id.tv_tp_qty_max)
        tvSlQtyMax = view?.findViewById(R.id.tv_sl_qty_max)
        // The unit is resolved once here, so a later change of the host's unit does not relabel
        // these fields.
        val numType = getNumType()
        val unit = numType.getShowLab(requireContext(), currentFuturesCoin?.coin)
        tvTpQtyUnit?.text = unit
        tvSlQtyUnit?.text = unit
        tvTpQtyMax?.text = StringUtil.getInstance().plus(getString(R.string.key_futures_tp_quantity_tip), " ≤ ", showQty(leftTpCont), " ", unit)
        tvSlQtyMax?.text = StringUtil.getInstance().plus(getString(R.string.key_futures_sl_quantity_tip), " ≤ ", showQty(leftSlCont), " ", unit)
        currentTpSlOrderData?.let {
            it.takeProfitVol?.let { v -> etTpQty?.setEditTextContent(showQty(v)) }
            it.stopLossVol?.let { v -> etSlQty?.setEditTextContent(showQty(v)) }
        }
        etTpQty?.setOnInputChangeListener(object : MeetBaseFloatEditView.OnInputChange {
            override fun onChange(content: String) {
                updateTpDesUI()
            }
        })
        etSlQty?.setOnInputChangeListener(object : MeetBaseFloatEditView.OnInputChange {
            override fun onChange(content: String) {
                updateSlDesUI()
            }
        })
        // The enabled state is fixed at creation, since leftTpCont and leftSlCont do not change
        // afterwards in this class.
        etTpQty?.setEnable(canBeSet(OpenOrderTpSlData.TpSlType.TP))
        etSlQty?.setEnable(canBeSet(OpenOrderTpSlData.TpSlType.SL))
        return view
    }

    private fun getNumType(): NumType = tpSlPartialListener?.getNumType() ?: NumType.Cont

    /** Contracts shown in the user's unit at the current price. */
    private fun showQty(cont: Double): String {
        // Without a current coin there is no price or face value, so contracts are shown with no
        // decimals.
        val coin = currentFuturesCoin ?: return StringUtil.getInstance().formatDecimalToStringRemoveScientific(cont, 0)
        return FuturesUtil.getQtyShowAmount(NumType.Cont, getNumType(), coin.coin.faceValue(), coin.ticker.curPrice, cont, coin.coin)
    }

    override fun getQty(type: OpenOrderTpSlData.TpSlType): Double {
        val input = when (type) {
            OpenOrderTpSlData.TpSlType.TP -> etTpQty
            OpenOrderTpSlData.TpSlType.SL -> etSlQty
            else -> null
        }
        // Empty or unparseable input counts as 0, and a side other than TP or SL has no field and
        // also yields 0.
        val value = input?.getContent()?.toDoubleOrNull() ?: 0.0
        // Without a coin the typed number is returned as it is, so it is taken as contracts
        // whatever unit is shown.
        val coin = currentFuturesCoin ?: return value
        // Converts from the display unit to contracts, the reverse direction of showQty.
        return FuturesUtil.getQtyAmount(getNumType(), NumType.Cont, coin.coin.faceValue(), coin.ticker.curPrice, value)
    }

    /**
     * A side can be set while volume is left for it; an edited order keeps the sides it has.
     */
    override fun canBeSet(type: OpenOrderTpSlData.TpSlType): Boolean {
        val order = currentTpSlOrderData
        return when (type) {
            // An edited order with only a stop-loss, and 0 contracts free for TP, gives false for
            // TP and true for SL.
            OpenOrderTpSlData.TpSlType.TP -> (order != null && order.tpConfig != null) || leftTpCont > 0
            OpenOrderTpSlData.TpSlType.SL -> (order != null && order.slConfig != null) || leftSlCont > 0
            else -> false
        }
    }

    /**
     * A side with a price needs a quantity above zero and within what is left of the position.
     */
    override fun getPrepareConfirmError(tpPrice: CurrentResult, slPrice: CurrentResult): String {
        if (tpPrice.hasSetting()) {
            // Only sides with a price are checked, and the zero test comes before the limit, so an
            // empty field reports the quantity hint; 60 contracts against a limit of 50 gives the
            // max-volume message.
            if (tpPrice.volCont <= 0) return getString(R.string.key_futures_tp_quantity_tip)
            if (tpPrice.volCont > leftTpCont) return getString(R.string.key_futures_max_market_vol_cannot_exceed_tp)
        }
        if (slPrice.hasSetting()) {
            if (slPrice.volCont <= 0) return getString(R.string.key_futures_sl_quantity_tip)
            if (slPrice.volCont > leftSlCont) return getString(R.string.key_futures_max_market_vol_cannot_exceed_sl)
        }
        // The base checks run only after both quantities pass.
        return super.getPrepareConfirmError(tpPrice, slPrice)
    }

    /**
     * Host callbacks of the partial page: the quantity unit to show and whether the page may switch
     * between entire and partial.
     */
    interface TpSlPartialPositionListener : TpSlPositionBaseListener {
        fun getNumType(): NumType?
        fun currentPageIsCanChange(): Boolean
    }
}
