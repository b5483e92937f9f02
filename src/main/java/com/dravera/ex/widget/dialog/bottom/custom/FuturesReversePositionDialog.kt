/*
 * Shows a bottom confirmation dialog for reversing an open futures position. The base confirm
 * dialog hosts a custom layout, which is filled from a PositionsData with the symbol, margin mode,
 * current and reversed direction, and quantity. The listener looks up the contract, formats the
 * quantity and receives the reverse request. show must store a position before confirm is clicked.
 * The risk-acknowledgement flag, which drives the confirm enable state, is reset on every show and
 * on dismiss.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.valdanix.meet.util.TextViewUtil

/**
 * 仓位反向dialog
 */
class FuturesReversePositionDialog(
    private val futuresReverseContext: Context,
    private val positionReverseListener: PositionReverseListener
) :
    CustomConfirmBottomDialog(futuresReverseContext, positionReverseListener) {
    //反向仓位icon
    private var ivReverseIcon: ImageView? = null

    //永续标志
    private var tvSymbolFlag: TextView? = null
    private var tvSymbol: TextView? = null

    //全仓逐仓标志
    private var tvMarginMode: TextView? = null

    //反向张数
    private var tvQty: TextView? = null

    //我已充分了解风险
    private var tvUnderstandFlag: TextView? = null

    //反向张数单位
    private var tvQtyUnit: TextView? = null

    //原先仓位，多：空
    private var tvDirectionFrom: TextView? = null

    //反向后仓位 空：多
    private var tvDirectionTo: TextView? = null

    //分割线
    private var vLineReverse:View? = null

    //理解风险标识
    private var understandFlag = false
    private var ivUnderstand: ImageView? = null
    private var llUnderstand: LinearLayout? = null

    //当前持仓信息
    private var currentPositionData: PositionsData? = null

    /**
     * Inflates with a null parent and keeps the views in fields, which stay null until this runs,
     * so every later update uses safe calls.
     */
    public override fun getConfirmCustomLayout(): View {
        val view = LayoutInflater.from(futuresReverseContext)
            .inflate(R.layout.dialog_futures_reverse_position, null)
        ivReverseIcon = view.findViewById(R.id.tv_direction_arrow)
        tvSymbolFlag = view.findViewById(R.id.tv_perpetual_flag)
        tvSymbol = view.findViewById(R.id.tv_symbol)
        tvMarginMode = view.findViewById(R.id.tv_margin_mode)
        tvQty = view.findViewById(R.id.tv_qty)
        tvUnderstandFlag = view.findViewById(R.id.tv_understand_flag)
        tvQtyUnit = view.findViewById(R.id.tv_qty_unit)
        tvDirectionFrom = view.findViewById(R.id.tv_direction_from)
        tvDirectionTo = view.findViewById(R.id.tv_direction_to)
        vLineReverse = view.findViewById(R.id.v_line_open)
        llUnderstand = view.findViewById<LinearLayout?>(R.id.ll_understand)
        //理解风险
        ivUnderstand = view.findViewById<ImageView>(R.id.iv_understand)
        // Syncs the checkbox icon and confirm enable state with the current flag before any click
        // happens.
        updateUnderstandUI()
        // Tapping the whole row flips the flag, and updateUnderstandUI refreshes the icon and
        // confirm state together.
        llUnderstand?.setOnClickListener {
            understandFlag = !understandFlag
            updateUnderstandUI()
        }
        return view
    }

    override fun getTitleStr(): String {
        return context.getString(R.string.key_futures_reverse_position_title)
    }

    //更新理解风险UI
    private fun updateUnderstandUI() {
        // Keeps the icon and the confirm button in step: both follow understandFlag alone.
        ivUnderstand?.setImageResource(if (understandFlag) R.mipmap.icon_checkbox_round_02_select else R.mipmap.icon_checkbox_round_02_normal)
        setConfirmConfirmEnable(understandFlag)
    }
    /*@Param data 持仓数据
     * @Param qtyType 张、币、U
     * */
    fun show(data: PositionsData, qtyType: NumType) {
        // The flag is cleared after super.show, so a box checked on an earlier opening does not
        // leave confirm enabled.
        super.show()
        understandFlag = false
        updateUnderstandUI()
        currentPositionData = data
        tvMarginMode?.text = futuresReverseContext.getString(data.marginMode.showRes)
        val color = getColor(data.openType_2)
        tvSymbol?.setTextColor(color)
        tvSymbolFlag?.setTextColor(color)
        // Drops underscores for display, for example "BTC_USDT" becomes "BTCUSDT".
        tvSymbol?.text = data.symbol.replace("_", "")
        tvDirectionFrom?.text = futuresReverseContext.getString(data.openType_2.textRes)
        // The target direction comes from OpenType.reverse, and its color is chosen separately
        // from the source direction's color.
        val reverse = OpenType.reverse(data.openType_2)
        tvDirectionTo?.text = futuresReverseContext.getString(reverse.textRes)
        tvDirectionFrom?.setTextColor(color)
        tvDirectionTo?.setTextColor(getColor(reverse))
        // getCoin may return null, and calculateQty accepts a nullable contract, so the listener
        // decides how to format in that case.
        tvQty?.text =
            positionReverseListener.calculateQty(
                positionReverseListener.getCoin(data.symbol),
                data.totalVol,
                qtyType
            )
        // The unit label gets the contract's coin, or null when no contract is found for the
        // symbol.
        tvQtyUnit?.text =
            qtyType.getShowLab(
                futuresReverseContext,
                positionReverseListener.getCoin(data.symbol)?.coin
            )
    }

    /**
     * Long maps to ups_main, and every other OpenType maps to downs_main.
     */
    private fun getColor(type: OpenType): Int {
        return ContextCompat.getColor(
            futuresReverseContext,
            if (type == OpenType.Long) com.ice.work.lib.R.color.ups_main else com.ice.work.lib.R.color.downs_main
        )
    }

    override fun getConfirmCannotClickTipStr(): String {
        // Shows the generic error text while no position is stored or the risk is not
        // acknowledged; otherwise it defers to the base tip.
        return if (currentPositionData == null || !understandFlag
        ) futuresReverseContext.getString(R.string.error) else super.getConfirmCannotClickTipStr()
    }

    override fun getConfirmClick() {
        // Requires that show has already stored a position, because the non-null assertion throws
        // otherwise.
        positionReverseListener.onReversePosition(currentPositionData!!)
    }

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        val color = ContextCompat.getColor(
            futuresReverseContext,
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        // Applies one theme text color to the margin mode, quantity, unit and acknowledgement
        // labels at once.
        TextViewUtil.getInstance().setTextColor2(color,tvMarginMode,tvQty,tvQtyUnit,tvUnderstandFlag)
        //反向仓位三角形箭头
        ivReverseIcon?.setImageResource(if (isLight) R.mipmap.icon_arrow_right_04_light else R.mipmap.icon_arrow_right_04_dark)
        /**
         * 反向分割线颜色
         */
        vLineReverse?.setBackgroundColor(ContextCompat.getColor(futuresReverseContext,if(isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark))
    }

    override fun onDialogDismiss() {
        super.onDialogDismiss()
        // Only the flag is cleared here; the icon and confirm state are refreshed by
        // updateUnderstandUI when show runs next.
        understandFlag = false
    }

    /**
     * Gets toast support from ShowToastListener and adds contract lookup, quantity formatting and
     * the reverse callback.
     */
    interface PositionReverseListener : ShowToastListener {
        fun onReversePosition(currentPositionData: PositionsData)

        fun getCoin(symbol: String): FuturesDataWrapper?
        /*
        * @Param data 该合约信息
        * @Param totalVol 持仓张数
        * @Param qtyType 张、币、U
        * */
        fun calculateQty(
            data: FuturesDataWrapper?,
            totalVol: Double,
            qtyType: NumType
        ): String
    }
}
