/*
 * Shows a bottom confirmation dialog for closing a whole futures position at market price, and
 * reports the result through a listener. getConfirmCustomLayout inflates the body and binds the
 * view fields. show(data, futuresData) then stores the position and contract and fills in the
 * entry price, the available size and the header. The listener supplies the quantity unit, the
 * close-side market price and the PnL figures, and it receives the confirmation. onTickerUpdate
 * recomputes the PnL while the dialog is visible, and the "do not show again" checkbox state is
 * written to Hawk on confirm and cleared on dismiss.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.ShowToastListener
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.FuturesTickerData
import com.dravera.ex.newfutures.FuturesUtil
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

/**
 * The same listener is passed to the base dialog and kept here for price, unit, PnL and confirm
 * callbacks.
 */
class FuturesFlashClosePositionDialog(
    private val futuresFlashCloseContext: Context,
    private val flashCloseListener: FlashCloseListener
) :
    CustomConfirmBottomDialog(futuresFlashCloseContext, flashCloseListener) {

    /**
     * Every view field stays null until this runs, which is why all later view access uses safe
     * calls.
     */
    override fun getConfirmCustomLayout(): View {
        val inflate: View = LayoutInflater.from(futuresFlashCloseContext)
            .inflate(R.layout.dialog_futures_flash_close, null)
        tvSymbolFlag = inflate.findViewById(R.id.tv_symbol_flag)
        tvLeverage = inflate.findViewById(R.id.tv_leverage)
        tvPositionType = inflate.findViewById(R.id.tv_direction)
        tvSlash = inflate.findViewById(R.id.tv_slash)
        tvPerpetual = inflate.findViewById(R.id.tv_perpetual)
        vLine = inflate.findViewById(R.id.v_line_close)
        tvSymbol = inflate.findViewById(R.id.tv_symbol)
        tvEntryPriceFlag = inflate.findViewById(R.id.tv_entry_price_flag)
        tvEntryPriceUnit = inflate.findViewById(R.id.tv_price_unit)
        tvEntryPrice = inflate.findViewById(R.id.tv_price)
        tvAvailSizeFlag = inflate.findViewById(R.id.tv_ava_size_flag)
        tvAvailSizeUnit = inflate.findViewById(R.id.tv_ava_size_unit)
        tvAvailSize = inflate.findViewById(R.id.tv_ava_size)
        tvEstPnlFlag = inflate.findViewById(R.id.tv_pnl_flag)
        tvEstPnlUnit = inflate.findViewById(R.id.tv_pnl_unit)
        tvEstPnl = inflate.findViewById(R.id.tv_pnl)
        ivDoNotShowAgain = inflate.findViewById(R.id.iv_do_not_show_again)
        tvShowTip = inflate.findViewById(R.id.tv_tip_show)
        // Tapping the row toggles the in-memory flag only; nothing is persisted until confirm.
        inflate.findViewById<View?>(R.id.ll_do_not_show_again)?.setOnClickListener {
            openOrderConfirmFlag = !openOrderConfirmFlag
            updateAgreeDoNotShowAgainUI()
        }

        // Syncs the icon with the current flag, so a freshly inflated body matches the flag's
        // current value.
        updateAgreeDoNotShowAgainUI()
        return inflate
    }

    /**
     * A selected icon means the flag is true; otherwise the normal icon is shown.
     */
    private fun updateAgreeDoNotShowAgainUI() {
        ivDoNotShowAgain?.setImageResource(
            if (openOrderConfirmFlag)
                R.mipmap.icon_checkbox_round_02_select
            else
                R.mipmap.icon_checkbox_round_02_normal
        )
    }

    override fun getTitleStr(): String {
        return context.getString(R.string.key_futures_flash_close)
    }

    /**
     * Both are set by show and read by calculatePNL, onTickerUpdate and getConfirmClick; they stay
     * null until the first show.
     */
    private var positionData: PositionsData? = null
    private var futuresData: FuturesDataWrapper? = null

    // symbol
    private var tvSymbol: TextView? = null

    //进场价 单位
    private var tvEntryPrice: TextView? = null
    private var tvEntryPriceUnit: TextView? = null
    private var tvEntryPriceFlag: TextView? = null

    // 预计盈亏 单位
    private var tvEstPnl: TextView? = null
    private var tvEstPnlUnit: TextView? = null
    private var tvEstPnlFlag: TextView? = null

    // 可下单数量 单位
    private var tvAvailSize: TextView? = null
    private var tvAvailSizeUnit: TextView? = null
    private var tvAvailSizeFlag: TextView? = null

    //头部标记 杠杆倍数 下单方向 永续合约
    private var tvLeverage: TextView? = null
    private var tvPositionType: TextView? = null
    private var tvSlash: TextView? = null
    private var tvPerpetual: TextView? = null
    private var tvSymbolFlag: TextView? = null
    private var tvShowTip: TextView? = null

    private var vLine: View? = null

    /**
     * Holds the "do not show again" choice for the current showing; onDialogDismiss resets it to
     * false.
     */
    private var openOrderConfirmFlag = false
    private var ivDoNotShowAgain: ImageView? = null

    //按平仓方向（与持仓方向相反）取市价，用于换算数量和盈亏
    private fun getConvertPrice(position: PositionsData, conInfo: FuturesDataWrapper): Double {
        return flashCloseListener.getMarketCalculatePrice(position.openType_2.reverse(), conInfo)
    }

    private var themeIsLight: Boolean = true

    /**
     * Does nothing unless show has stored both the position and the contract, so earlier ticker
     * updates are ignored.
     */
    private fun calculatePNL() {
        val md = positionData
        val fut = futuresData
        if (null != md && null != fut) {
            // The close price comes from the opposite side's market price, and the whole totalVol
            // is closed.
            val pnl = flashCloseListener.calculatePNL(
                leverage = md.leverage,
                openPrice = positionData?.holdAvgPrice ?: 0.0,
                closePrice = getConvertPrice(md, fut),
                closeCont = md.totalVol,
                openType = md.openType_2,
                faceValue = fut.coin.faceValue(),
                oim = md.oim
            )
            // The first element of the Triple is the display text, and the third is the numeric
            // value whose sign picks the colour.
            tvEstPnl?.text = pnl.first
            // Strictly positive values use ups_main; zero and negative values use downs_main, so a
            // PnL of 0.0 shows in the down colour.
            val blueColorRes =
                if (pnl.third > 0) com.ice.work.lib.R.color.ups_main else com.ice.work.lib.R.color.downs_main
            val blueColor = ContextCompat.getColor(futuresFlashCloseContext, blueColorRes)
            tvEstPnl?.setTextColor(blueColor)
            tvEstPnlUnit?.setTextColor(blueColor)
        }
    }

    /**
     * super.show() runs before the data fields are assigned, and every view update below reads the
     * arguments directly.
     */
    fun show(data: PositionsData, futuresData: FuturesDataWrapper) {
        super.show()
        this.futuresData = futuresData
        this.positionData = data
        val entryPrice: String =
            StringUtil.getInstance().preStatics(data.holdAvgPrice, futuresData.coin.priceScale())
        tvEntryPrice?.text = entryPrice
        // The listener's current quantity type decides the size unit, the conversion target and
        // the display precision.
        val posQtyType: NumType = flashCloseListener.currentQtyType
        val priceUnit: String = futuresData.coin.quote()
        val posQtyUnit = flashCloseListener.getQtyUnit(futuresData, posQtyType)

        tvLeverage?.text = StringUtil.getInstance().plus(data.leverage.toString(), "X")

        tvPositionType?.text = futuresFlashCloseContext.getString(data.openType_2.textRes)

        tvSymbol?.text = data.showSymbol
        tvEntryPriceUnit?.text = priceUnit
        tvAvailSizeUnit?.text = posQtyUnit
        tvEstPnlUnit?.text = priceUnit
        val posCont = data.totalVol
        // Converts the position's contract count into the selected quantity type, using the face
        // value and the close-side market price.
        val amt = FuturesUtil.getQtyAmount(
            NumType.Cont,
            posQtyType,
            futuresData.coin.faceValue(),
            getConvertPrice(data, futuresData),
            posCont
        )
        // dealQtyValue3 adjusts the converted amount for the coin, then it is formatted to the
        // precision of the chosen quantity type.
        val availQty = StringUtil.getInstance().preStatisc(
            FuturesUtil.dealQtyValue3(
                amt,
                posQtyType,
                futuresData.coin
            ),
            posQtyType.getPrecision3(futuresData.coin)
        )
        tvAvailSize?.text = availQty
        // The header parts are tinted with the position direction's flag colour, so long and short
        // positions look different.
        TextViewUtil.getInstance().setTextColor2(
            ContextCompat.getColor(
                futuresFlashCloseContext,
                data.openType_2.flagColor
            ), tvSymbol, tvPerpetual, tvSlash, tvPositionType, tvLeverage
        )
        // Runs last, after both fields are set, so the PnL reflects the current market price.
        calculatePNL()
    }

    /**
     * Without a stored position, the dialog shows an error toast and does not call the listener.
     */
    override fun getConfirmClick() {
        positionData ?: kotlin.run {
            flashCloseListener.showToast(futuresFlashCloseContext.getString(R.string.error))
            return
        }
        // Only a checked box writes false under the key; an unchecked box leaves any stored value
        // unchanged.
        if (openOrderConfirmFlag) {
            Hawk.put("futures_config_flash_close", false)
        }
        // The position was checked for null at the top of this method.
        flashCloseListener.onCloseConfirm(positionData!!)
    }

    /**
     * Recolours only neutral text and the divider; the PnL and header colours set in show and
     * calculatePNL are left alone.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        this.themeIsLight = isLight
        //文字颜色 价格 可下单数量
        val normalTextColorRes =
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        val normalTextColor =
            ContextCompat.getColor(context, normalTextColorRes)
        TextViewUtil.getInstance()
            .setTextColor2(
                normalTextColor,
                tvAvailSize,
                tvAvailSizeUnit,
                tvEntryPriceUnit,
                tvEntryPrice,
                tvShowTip
            )
        //分割线
        val colorRes = if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
        vLine?.setBackgroundColor(
            ContextCompat.getColor(futuresFlashCloseContext, colorRes)
        )
    }

    /**
     * Clearing the flag on dismiss makes the next showing start unchecked, and the icon is
     * refreshed to match.
     */
    override fun onDialogDismiss() {
        super.onDialogDismiss()
        openOrderConfirmFlag = false
        updateAgreeDoNotShowAgainUI()
    }

    //盈亏相关
    fun onTickerUpdate(ticker: FuturesTickerData) {
        // Ticks that arrive while the dialog is hidden are dropped, and the symbol check filters
        // out ticks for other contracts.
        if (!isShowing()) return
        futuresData?.apply {
            if (ticker.symbol == this.coin.symbol) {
                calculatePNL()
            }
        }
    }

     /**
      * The host implements this to supply market data and formatting, and to carry out the close.
      */
     interface FlashCloseListener: ShowToastListener {
        fun getQtyUnit(futuresData: FuturesDataWrapper, numType: NumType): String
        val currentQtyType: NumType

        /**
         * 获取市价计算盈亏使用的 currentPrice
         * @param type 这里是平单方向，即和持仓方向相反
         */
        fun getMarketCalculatePrice(type: OpenType, futuresData: FuturesDataWrapper): Double

        /**
         * Only the first and third elements of the result are read in this dialog.
         */
        fun calculatePNL(
            leverage: Int,
            openPrice: Double,
            closePrice: Double,
            closeCont: Double,
            openType: OpenType,
            faceValue: Double,
            oim: Double,
        ): Triple<String, String, Double>

        /**
         * Called only after a position has been stored, with the position passed to show.
         */
        fun onCloseConfirm(positionData: PositionsData)
    }
}
