/*
 * Bottom confirm dialog showing a position's profit and loss. It shows a realized total and three
 * component rows for closing, funding and trading fees, parsed from PositionFeesData strings, plus
 * an optional unrealized row. showDialog stores the data and draws it. changePositionData later
 * refreshes the unrealized value for the same position id, and closeCheck dismisses the dialog
 * when that position is reported. reloadTheme recolors the static parts and redraws every value,
 * because the neutral value color depends on the theme.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.data.PositionFeesData
import com.dravera.ex.newfutures.PriceChangeType
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.tools.utils.ThreadUtils
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

/**
 * Displays the details of profit and loss
 */
class FuturesPnlDetailDialog(private val pnlContext: Context,
                             private val pnlTitle: String,
                             private val futuresPnlDetailListener: FuturesPnlListener) :
    CustomConfirmBottomDialog(pnlContext, futuresPnlDetailListener) {

    /**
     * Bound in getConfirmCustomLayout. Every access uses a safe call, so updates made before
     * binding do nothing.
     */
    private var clUnRealizedInfo: ConstraintLayout? = null
    private var tvUnRealizedFlag: TextView? = null
    private var tvUnRealized: TextView? = null
    private var tvUnRealizedTip: TextView? = null
    private var vUnRealizedLine: View? = null
    private var tvRealizedFlag: TextView? = null
    private var tvRealized: TextView? = null
    private var clRealizedInfo: ConstraintLayout? = null
    private var tvClosedPnlFlag: TextView? = null
    private var tvClosedPnl: TextView? = null
    private var tvFundingFeeFlag: TextView? = null
    private var tvFundingFee: TextView? = null
    private var tvTradingFeeFlag: TextView? = null
    private var tvTradingFee: TextView? = null

    /**
     * Kept so updateUI can redraw the same values after a theme change.
     */
    private var localFeesData: PositionFeesData? = null
    private var realizedPnl: Double = 0.0

    /**
     * The held object is mutated in place by changePositionData. Its id is what changePositionData
     * and closeCheck match against.
     */
    private var positionInfo: PositionPnlInfoData? = null

    fun showDialog(unRealizedInfo: PositionPnlInfoData?,
                   itemRealizedPnl: Double,
                   feesInfo: PositionFeesData,
                   data: PositionsData) {
        // show() runs before the new fields are stored, and updateUI afterwards redraws everything
        // with the new values.
        show()
        localFeesData = feesInfo
        realizedPnl = itemRealizedPnl
        positionInfo = unRealizedInfo
        updateUI()
        tvRealizedFlag?.text = data.getShowTitle(pnlContext)
        // A null unRealizedInfo hides the section and leaves positionInfo null, so
        // updateUnRealizedUI draws nothing.
        clUnRealizedInfo?.visibility = if (unRealizedInfo == null) View.GONE else View.VISIBLE
    }

    private fun updateUI() {
        // Null or non-numeric strings fall back to 0.0, so such a row shows zero.
        val feeProfit = localFeesData?.feeProfit?.toDoubleOrNull() ?: 0.0
        val fundingProfit = localFeesData?.fundingProfit?.toDoubleOrNull() ?: 0.0
        val pricePrifit = localFeesData?.priceProfit?.toDoubleOrNull() ?: 0.0
        // priceProfit fills the closed PnL row, fundingProfit the funding fee row and feeProfit
        // the trading fee row.
        getShowText(pricePrifit, tvClosedPnl)
        getShowText(fundingProfit, tvFundingFee)
        getShowText(feeProfit, tvTradingFee)
        getShowText(realizedPnl, tvRealized)
        updateUnRealizedUI()
    }

    private fun updateUnRealizedUI() {
        // The text is written only when the listener runs the runnable passed to getUI. pnlValue
        // is read at that moment, so the latest value changePositionData stored is the one shown.
        ThreadUtils.runOnUIThread {
            positionInfo?.let { info ->
                futuresPnlDetailListener.getUI {
                    getShowText(info.pnlValue, tvUnRealized)
                }
            }
        }
    }

    /**
     * The color comes from PriceChangeType's resColor, or the theme text color when that is null.
     * Only positive numbers get a "+" prefix. For example, 12.5 becomes "+", then the formatter's
     * 4-decimal text, then " USDT". Zero gets no prefix.
     */
    private fun getShowText(number: Double, tvShow: TextView?) {
        val typeCurrent = PriceChangeType.getPriceChangeType(number)
        // The fallback reads App.getApp().isLight, not the isLight value passed to reloadTheme.
        tvShow?.setTextColor(ContextCompat.getColor(pnlContext, typeCurrent.resColor
            ?: if (App.getApp().isLight) {
                R.color.bic_text_color_light
            } else {
                R.color.bic_text_color_dark
            }))
        tvShow?.text = StringUtil.getInstance().plus(
            if (number > 0) "+" else "",
            StringUtil.getInstance().formatDecimalToString(number, 4), " USDT"
        )
    }

    /**
     * Confirm only closes the dialog; no result is reported.
     */
    override fun getConfirmClick() {
        dismiss()
    }

    override fun getConfirmCustomLayout(): View {
        // Inflated with no parent, then every row view is bound for later updates.
        val contentView = LayoutInflater.from(pnlContext).inflate(R.layout.dialog_bottom_pnl_detail, null, false)
        clUnRealizedInfo = contentView.findViewById(R.id.cl_unrealized)
        tvUnRealizedFlag = contentView.findViewById(R.id.tv_unrealized_flag)
        tvUnRealized = contentView.findViewById(R.id.tv_unrealized)
        tvUnRealizedTip = contentView.findViewById(R.id.tv_unrealized_tip)
        vUnRealizedLine = contentView.findViewById(R.id.v_unrealized_line)
        tvRealizedFlag = contentView.findViewById(R.id.tv_realized_flag)
        tvRealized = contentView.findViewById(R.id.tv_realized)
        clRealizedInfo = contentView.findViewById(R.id.cl_pnl_info)
        tvClosedPnlFlag = contentView.findViewById(R.id.tv_closed_pnl_flag)
        tvClosedPnl = contentView.findViewById(R.id.tv_closed_pnl)
        tvFundingFeeFlag = contentView.findViewById(R.id.tv_funding_fee_flag)
        tvFundingFee = contentView.findViewById(R.id.tv_funding_fee)
        tvTradingFeeFlag = contentView.findViewById(R.id.tv_trading_fee_flag)
        tvTradingFee = contentView.findViewById(R.id.tv_trading_fee)
        return contentView
    }

    override fun getTitleStr(): String {
        return pnlTitle
    }

    /**
     * After the labels, the separator and the 8dp rounded background are recolored, updateUI
     * redraws the values so neutral-colored values pick up the new theme.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        val textColor =
            ContextCompat.getColor(App.getContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        val bgColor =
            ContextCompat.getColor(App.getContext(), (if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark))
        TextViewUtil.getInstance().setTextColor2(textColor, tvUnRealizedFlag, tvRealizedFlag)
        vUnRealizedLine?.setBackgroundColor(bgColor)
        ShapeUtil.getInstance().setFillViewRadio2(pnlContext, clRealizedInfo, bgColor, ScreenUtil.dip2px(pnlContext, 8.0f))
        updateUI()
    }

    fun changePositionData(positionData: PositionShowData) {
        // Updates only a showing dialog for the same position id. Other positions' updates are
        // ignored.
        if (positionInfo?.id == positionData.originData.id && isShowing) {
            positionInfo?.let {
                it.pnlValue = positionData.pnlValue
                updateUnRealizedUI()
            }
        }
    }

    /**
     * Dismisses the dialog when the given position matches the one being shown.
     */
    fun closeCheck(positionData: PositionsData) {
        if (isSame(positionData) && isShowing) {
            dismiss()
        }
    }

    //pnl shows the same position
    private fun isSame(position: PositionsData): Boolean {
        // When no unrealized info was given, positionInfo is null, and its null id matches no
        // non-null position id.
        if (positionInfo?.id == position.id) {
            return true
        }

        return false
    }


    interface FuturesPnlListener : ShowToastListener {
        /**
         * Receives the runnable that writes the unrealized value. When and on which thread it runs
         * is left to the implementer.
         */
        fun getUI(runnable: Runnable)
    }

    /**
     * pnlValue is a var so changePositionData can update it without replacing the object.
     */
    data class PositionPnlInfoData(val id: Long, var pnlValue: Double)
}
