package com.dravera.ex.widget.dialog.bottom.custom.futures_confirm.close

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesSide
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.MarginLeverageData
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.widget.dialog.bottom.custom.CustomConfirmBottomDialog
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

/**
 * Close-position confirmation sheet; subclasses supply the entry price and perform the actual
 * submit.
 */
abstract class BaseCloseConfirmDialog(
    private val selfContext: Context,
    private val baseCloseConfirmDialogListener: BaseCloseConfirmDialogListener
) : CustomConfirmBottomDialog(selfContext, baseCloseConfirmDialogListener) {

    private var tvSymbol: TextView? = null
    private var tvEstPnl: TextView? = null
    private var tvEntryPrice: TextView? = null
    private var tvShowTip: TextView? = null
    private var tvQTY: TextView? = null
    private var tvQtyUnit: TextView? = null
    private var tvLiqPriceUnit: TextView? = null
    private var tvEntryPriceUnit: TextView? = null
    private var tvEstPnlUnit: TextView? = null
    private var ivDoNotShowAgain: ImageView? = null
    /**
     * Toggled by the "do not show again" row and reset to false on every dismiss, so callers must
     * read it before the sheet closes.
     */
    var openOrderConfirmFlag = false
        private set

    private var closeType: OpenType? = null
    private var contractSymbol: FuturesDataWrapper? = null
    private var qtyAmount: Double = 0.00
    private var marginLeverageData: MarginLeverageData? = null


    /**
     * Null means a market close: the price row shows the market label and PnL is estimated from
     * the ticker's current price.
     */
    abstract fun getEntryPrice(): Double?

    override fun getConfirmCustomLayout(): View? {
        return LayoutInflater.from(selfContext).inflate(R.layout.dialog_futures_close, null).apply {
            ivDoNotShowAgain = findViewById(R.id.iv_do_not_show_again)
            tvSymbol = findViewById(R.id.tv_symbol)
            tvEntryPrice = findViewById(R.id.tv_price)
            tvQTY = findViewById(R.id.tv_qty)
            tvEntryPriceUnit = findViewById(R.id.tv_price_unit)
            tvQtyUnit = findViewById(R.id.tv_qty_unit)
            tvEstPnlUnit = findViewById(R.id.tv_est_pnl_unit)
            tvEstPnl = findViewById(R.id.tv_est_pnl)
            tvShowTip = findViewById(R.id.tv_tip_show)
            findViewById<View>(R.id.ll_do_not_show_again)?.setOnClickListener {
                openOrderConfirmFlag = !openOrderConfirmFlag
                updateAgreeDoNotShowAgainUI()
            }
            updateAgreeDoNotShowAgainUI()
        }
    }

    /**
     * Placeholder title; show() replaces it with the side's label via setCustomTitle.
     */
    override fun getTitleStr(): String {
        return context.getString(R.string.error)
    }

    private fun updateAgreeDoNotShowAgainUI() {
        ivDoNotShowAgain?.setImageResource(
            if (openOrderConfirmFlag) R.mipmap.icon_checkbox_round_02_select else R.mipmap.icon_checkbox_round_02_normal
        )
    }

    /**
     * @param qtyAmount 总数 仓位*数量
     */
    fun show(
        openType: OpenType,
        contractSymbol: FuturesDataWrapper,
        qtyAmount: Double,
        marginLeverageData: MarginLeverageData
    ) {
        // The sheet is shown before fields are filled, so the views already exist when the values
        // below are written.
        super.show()

        closeType = openType
        this.contractSymbol = contractSymbol
        this.qtyAmount = qtyAmount
        this.marginLeverageData = marginLeverageData

        val openPriceAndOimFromPosition = baseCloseConfirmDialogListener.getOpenPriceAndOimFromPosition(
            openType,
            contractSymbol
        )

        // Opening side maps to the matching close side, e.g. Long becomes CloseLong; this drives
        // the symbol color and title.
        val futureSide = when (openType) {
            OpenType.Long -> FuturesSide.CloseLong
            OpenType.Short -> FuturesSide.CloseShort
            OpenType.NULL -> FuturesSide.NULL
        }

        tvQtyUnit?.text = baseCloseConfirmDialogListener.getShowQtyUnit(contractSymbol)
        tvSymbol?.setTextColor(ContextCompat.getColor(selfContext, futureSide.flagColor))

        val futuresOpenType = OpenType.sideToType(futureSide)
        val title = selfContext.getString(futureSide.showRes)
        setCustomTitle(title)
        tvSymbol?.text = StringUtil.getInstance().plus(
            contractSymbol.coin.showSymbol, " ",
            selfContext.getString(R.string.key_futures_perpetual),
            " / ",
            context.getString(futuresOpenType.textRes), " ",
            marginLeverageData.leverage.toString(), "X"
        )

        val numType = baseCloseConfirmDialogListener.getCurrentNumType()
        // With no current unit type the quantity text is left unchanged.
        numType?.let {
            // qtyAmount arrives in contracts and is converted into the display unit using face
            // value and the listener's price.
            val qtyAmountValue = FuturesUtil.getQtyAmount(
                NumType.Cont, it,
                contractSymbol.coin.faceValue(),
                baseCloseConfirmDialogListener.getCalculatePrice(openType, contractSymbol),
                qtyAmount
            )
            tvQTY?.text = StringUtil.getInstance().prePrecisionToString2(
                qtyAmountValue,
                it.getPrecision3(contractSymbol.coin)
            )
        }

        val quote = contractSymbol.coin.quote()
        tvLiqPriceUnit?.text = quote
        // 有委托价格时用委托价格，否则用当前价格
        val markPrice: Double
        // The same price both fills the entry row and feeds the PnL estimate.
        val entryPrice = getEntryPrice()
        if (entryPrice != null) {
            tvEntryPriceUnit?.visibility = View.VISIBLE
            tvEntryPriceUnit?.text = quote
            tvEntryPrice?.text = StringUtil.getInstance().preStatisc(
                entryPrice,
                contractSymbol.coin.priceScale()
            )
            markPrice = entryPrice
        } else {
            tvEntryPriceUnit?.visibility = View.GONE
            tvEntryPrice?.text = selfContext.getString(R.string.key_futures_conditional_market)
            markPrice = contractSymbol.ticker.curPrice
        }

        // 预计的收益
        val pnlTriple = baseCloseConfirmDialogListener.calculatePNL(
            marginLeverageData.leverage,
            openPriceAndOimFromPosition?.holdAvgPrice ?: 0.0,
            markPrice,
            openType,
            contractSymbol.coin.faceValue(),
            qtyAmount,
            openPriceAndOimFromPosition?.oim ?: 0.0
        )
        // Color follows the sign of the numeric third value: positive uses the up color, negative
        // the down color, zero the theme text color.
        val colorId = when {
            pnlTriple.third > 0.0 -> com.ice.work.lib.R.color.ups_main
            pnlTriple.third < 0.0 -> com.ice.work.lib.R.color.downs_main
            else -> {
                val isLight = App.getApp().getIsLight()
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            }
        }
        ContextCompat.getColor(selfContext, colorId).run {
            tvEstPnl?.setTextColor(this)
            tvEstPnlUnit?.setTextColor(this)
        }
        tvEstPnl?.text = pnlTriple.first
        tvEstPnlUnit?.text = contractSymbol.coin.quote()
    }

    override fun getConfirmClick() {
        val closeTypeTmp = closeType
        val contractSymbolTmp = contractSymbol
        val marginLeverageDataTmp = marginLeverageData

        // Blocks submit unless show() has set every field and quantity is positive; otherwise only
        // a toast appears.
        if (closeTypeTmp == null || contractSymbolTmp == null || qtyAmount <= 0.0 || marginLeverageDataTmp == null) {
            baseCloseConfirmDialogListener.showToast(context.getString(R.string.error))
            return
        }

        needToRequestSubmit(closeTypeTmp, qtyAmount, contractSymbolTmp, marginLeverageDataTmp)
    }

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)

        val contentTextColor = ContextCompat.getColor(context, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)

        TextViewUtil.getInstance().setTextColor2(
            contentTextColor,
            tvEntryPrice, tvQTY, tvQtyUnit, tvShowTip, tvEntryPriceUnit
        )
    }

    override fun onDialogDismiss() {
        super.onDialogDismiss()

        openOrderConfirmFlag = false
        updateAgreeDoNotShowAgainUI()
    }

    interface BaseCloseConfirmDialogListener: ShowToastListener {

        fun calculatePNL(
            leverage: Int,
            openAvgPrice: Double,
            closePrice: Double,
            openType: OpenType,
            faceValue: Double,
            cont: Double,
            oim: Double
        ): Triple<String, String, Double>

        fun getCalculatePrice(
            openType: OpenType,
            contractSymbol: FuturesDataWrapper
        ): Double

        fun getShowQtyUnit(contractSymbol: FuturesDataWrapper): CharSequence

        fun getOpenPriceAndOimFromPosition(
            openType: OpenType,
            contractSymbol: FuturesDataWrapper
        ): PositionsData?

        fun getCurrentNumType(): NumType?
    }

    abstract fun needToRequestSubmit(
        closeType: OpenType,
        qty: Double,
        contractInfo: FuturesDataWrapper,
        marginLeverage: MarginLeverageData
    )
}
