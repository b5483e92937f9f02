/*
 * Shows take-profit and stop-loss inputs for a position and adds a reverse toggle for each side to
 * the base fragment. onCreateView fills each price field and trigger type from
 * currentTpSlOrderData, reads both stored reverse flags, then redraws both toggles. Icon taps flip
 * tpReverse or slReverse and redraw that side. The base class reads the choices back through
 * getCurrentReverse and the quantity through getQty. Taps on the reverse labels reach the listener
 * registered with setTpSlEntirePosition.
 */
package com.dravera.ex.newfutures.tp_sl.entire

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.StopPlanOrderReverseType
import com.dravera.ex.newfutures.tp_sl.TpSlPositionBaseFragment
import com.dravera.ex.newfutures.tp_sl.TpSlType
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

/**
 * 持仓的止盈止损
 */
@CreatePresenter(TpSlEntirePositionPresenter::class)
class TpSlEntirePositionFragment :
    TpSlPositionBaseFragment<ITpSlEntireView, TpSlEntirePositionPresenter>(), ITpSlEntireView {

    override fun getContentId(): Int {
        return R.layout.fragment_tp_sl_position_entire
    }

    /**
     * Assigned in onCreateView and null before then, so updateReverseUI does nothing until the
     * view exists.
     */
    private var ivTpReverseIcon: ImageView? = null
    private var ivSlReverseIcon: ImageView? = null

    /**
     * The current reverse choice for each side starts as NO, is seeded from the existing order in
     * onCreateView, and is changed by icon taps.
     */
    private var tpReverse = StopPlanOrderReverseType.NO
    private var slReverse = StopPlanOrderReverseType.NO

    private var tpSlEntirePositionListener: TpSlEntirePosition? = null

    /**
     * Registers the listener with the base class and keeps it here too, so showBicDialog calls
     * reach it; if this is never called, label taps do nothing.
     */
    fun setTpSlEntirePosition(listener: TpSlEntirePosition) {
        super.setSelfListener(listener)
        tpSlEntirePositionListener = listener
    }

    private var tvTpReverseFlag: TextView? = null

    private var tvSlReverseFlag: TextView? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The base class inflates the layout from getContentId, and every findViewById below
        // depends on that view.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        ivTpReverseIcon = view?.findViewById(R.id.iv_tp_reverse)
        ivSlReverseIcon = view?.findViewById(R.id.iv_sl_reverse)

        tvTpReverseFlag = view?.findViewById(R.id.tv_tp_reverse)
        tvSlReverseFlag = view?.findViewById(R.id.tv_sl_reverse)
        tvTpReverseFlag?.setOnClickListener {
            tpSlEntirePositionListener?.showBicDialog(
                R.string.key_futures_tp_reverse,
                R.string.key_futures_take_profit_reverse_tip
            )
        }
        tvSlReverseFlag?.setOnClickListener {
            tpSlEntirePositionListener?.showBicDialog(
                R.string.key_futures_sl_reverse,
                R.string.key_futures_stop_loss_reverse_tip
            )
        }
        ivTpReverseIcon?.setOnClickListener {
            // negation flips the stored choice, and only the TP side's icon and description are
            // redrawn.
            tpReverse = tpReverse.negation()
            updateReverse(OpenOrderTpSlData.TpSlType.TP)
        }

        ivSlReverseIcon?.setOnClickListener {
            slReverse = slReverse.negation()
            updateReverse(OpenOrderTpSlData.TpSlType.SL)
        }

        val quotePrecision =
            TpSlType.Coin.getInputPrecision(currentFuturesCoin?.coin)
        //各种初始化逻辑
        currentTpSlOrderData?.let {
            val tpConfig = it.tpConfig
            if (tpConfig != null) {
                // A stored price of zero or below leaves the field empty instead of showing 0; any
                // other price is formatted to the coin's input precision.
                etTpInput?.setEditTextContent(if (tpConfig.price <= 0) "" else StringUtil.getInstance().preStatics(tpConfig.price,quotePrecision))
                // The trigger type is assigned before updateTriggerPriceType so the refresh shows
                // the stored type.
                tpPriceType = tpConfig.triggerType
                updateTriggerPriceType(OpenOrderTpSlData.TpSlType.TP)
            }
        }

        currentTpSlOrderData?.let {
            val slConfig = it.slConfig
            if (slConfig != null) {
                etSlInput?.setEditTextContent(if (slConfig.price <= 0) "" else StringUtil.getInstance().preStatics(slConfig.price ,quotePrecision))
                slPriceType = slConfig.triggerType
                updateTriggerPriceType(OpenOrderTpSlData.TpSlType.SL)
            }
        }

        currentTpSlOrderData?.let {
            // Any stored value other than YES, NONE included, becomes NO, so the toggles only ever
            // hold YES or NO.
            tpReverse = if (it.tpReverseType == StopPlanOrderReverseType.YES) it.tpReverseType else StopPlanOrderReverseType.NO
            slReverse = if (it.slReverseType == StopPlanOrderReverseType.YES) it.slReverseType else StopPlanOrderReverseType.NO
        }
        // Both sides are redrawn even when there is no existing order, so the icons and
        // descriptions match the default NO state.
        updateReverse(OpenOrderTpSlData.TpSlType.TP)
        updateReverse(OpenOrderTpSlData.TpSlType.SL)
        return view
    }

    /**
     * Sets the side's checkbox icon and refreshes its description text; NONE changes nothing.
     */
    private fun updateReverse(tpSlType: OpenOrderTpSlData.TpSlType) {

        when (tpSlType) {
            OpenOrderTpSlData.TpSlType.TP -> {
                updateReverseUI(ivTpReverseIcon, tpReverse)
                updateTpDesUI()
            }

            OpenOrderTpSlData.TpSlType.SL -> {
                updateReverseUI(ivSlReverseIcon, slReverse)
                updateSlDesUI()
            }

            else -> {

            }
        }
    }

    private fun updateReverseUI(iv: ImageView?, reverse: StopPlanOrderReverseType) {
        iv?.setImageResource(if (reverse == StopPlanOrderReverseType.YES) R.mipmap.icon_checkbox_round_02_select else R.mipmap.icon_checkbox_round_02_normal)
    }

    //获取当前的要修改的
    override fun getCurrentReverse(tpSlType: OpenOrderTpSlData.TpSlType)=
         when(tpSlType) {
             // NONE is returned only for the NONE type and is never a toggle value.
             OpenOrderTpSlData.TpSlType.NONE-> StopPlanOrderReverseType.NONE
             OpenOrderTpSlData.TpSlType.TP-> tpReverse
             OpenOrderTpSlData.TpSlType.SL-> slReverse
         }

    /**
     * The type is ignored, so both sides use the position's full totalVol, or 0.0 when the
     * position or its data is missing.
     */
    override fun getQty(type: OpenOrderTpSlData.TpSlType): Double {
        return positionInfo?.originData?.totalVol ?: 0.0
    }

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        // Returns early while the fragment is not attached, because requireContext would throw.
        if (!isAdded){
            return
        }
        val color = ContextCompat.getColor(
            requireContext(),
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        TextViewUtil.getInstance().setTextColor2(
            color,
            tvTpReverseFlag,
            tvSlReverseFlag
        )
    }

    /**
     * The host implements this to show the explanation dialogs opened from the reverse labels.
     */
    interface TpSlEntirePosition : TpSlPositionBaseFragment.TpSlPositionBaseListener {
        //显示提示弹框
        fun showBicDialog(title: Int, content: Int)
    }
}
