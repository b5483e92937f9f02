/*
 * Shows an order book as a bottom sheet, pairing buy and sell depth entries side by side, one row
 * per index. A header above the rows carries the current price, a secondary price, a buy/sell
 * ratio bar and the quantity unit. show sets precision and unit on the adapter, builds the rows
 * and fills the header, while resetDepthList repaints rows and ratio bar only while the dialog is
 * showing. Rows are paired on the caller's thread, but the list and views are changed inside
 * ThreadUtils.runOnUIThread. Subclasses choose the depth type and adapter and may make the
 * secondary price clickable through rightClick.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.kline.IBaseDepth
import com.dravera.ex.base.kline.KLineDepthAdapter
import com.dravera.ex.newfutures.PriceChangeType
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.view.bic.PercentProgressView
import com.dravera.ex.widget.DottedUnderlineSpanPingFangText
import com.dravera.ex.widget.dialog.bottom.custom.list.base.BaseCustomListAndAdapterBottomDialog
import kotlin.math.max

abstract class OrderBookDialog<T : IBaseDepth, AD : KLineDepthAdapter<T>> constructor(
    orderContext: Context, val orderBookListener: OrderBookListener
) : BaseCustomListAndAdapterBottomDialog<Pair<T?, T?>, AD,
        KLineDepthAdapter.ViewHolder>(orderContext) {
    /**
     * Header views are bound in addHeadView and stay null until then, so each update uses ?. and
     * does nothing before the header exists.
     */
    private var tvPrice: TextView? = null
    var tvDollarPrice: DottedUnderlineSpanPingFangText? = null
    private var percentProgress: PercentProgressView? = null
    private var vProcessCover: View? = null
    private var tvBuyPercent: TextView? = null
    private var tvSellPercent: TextView? = null
    private var tvBuyQty: TextView? = null
    private var tvSellQty: TextView? = null
    override fun addHeadView(): View {
        val headView = LayoutInflater.from(context).inflate(R.layout.layout_order_book_top, null)
        tvPrice = headView.findViewById(R.id.tv_price_left)
        tvDollarPrice =
            headView.findViewById(R.id.tv_price_right)
        vProcessCover = headView.findViewById(R.id.v_process_cover)
        tvBuyPercent = headView.findViewById(R.id.tv_buy_percent)
        tvSellPercent = headView.findViewById(R.id.tv_sell_percent)
        percentProgress = headView.findViewById(R.id.pv_progress)
        tvBuyQty = headView.findViewById(R.id.num_tag1)
        tvSellQty = headView.findViewById(R.id.num_tag2)
        tvSellQty = headView.findViewById(R.id.num_tag2)
        // A subclass that returns a listener makes the secondary price clickable; with the default
        // null, the dotted underline is switched off instead.
        rightClick()?.let { tvDollarPrice?.setOnClickListener(it) } ?: kotlin.run {
            tvDollarPrice?.changeOpenDotted(false)
        }
        // Taps on the cover view are forwarded to onProcessClick rather than handled here.
        vProcessCover?.setOnClickListener {
            orderBookListener.onProcessClick()
        }
        return headView
    }

    override fun getTitleStr(): String = context.getString(R.string.key_kline_order_book)


    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        // The rows are redrawn so they pick up the new theme along with the ratio bar and
        // secondary price colour.
        notifyDataSetChanged()
        percentProgress?.reloadTheme(isLight)
        tvDollarPrice?.setTextColor(
            ContextCompat.getColor(
                context,
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )
    }

    fun show(
        pricePrecision: Int,
        priceGearValue: Double,
        unmPrecision: Int,
        qtyUnit: String,
        buyList: List<T>,
        sellList: List<T>,
        buyAmount: Double,
        sellAmount: Double,
        buyRatioStr: String,
        sellRatioStr: String,
        priceInfo: Triple<String, String, PriceChangeType>?
    ) {
        super.show()
        currentAdapter?.setPrecision(pricePrecision, unmPrecision, priceGearValue)
        setQtyStr(qtyUnit)
        setPercentUI(
            buyAmount,
            sellAmount,
            buyRatioStr,
            sellRatioStr,
            buyList, sellList
        )
        // When priceInfo is given, first is the price text, coloured from the change type in third
        // for the current theme, and second is the secondary price text. When it is null, both
        // price views keep whatever they showed before.
        priceInfo?.let {
            val leftPrice = it.first
            val priceChangeType = it.third
            val colorId = priceChangeType.getShowColor(context, getCurrentLight())
            updateCurrentPriceInfoUI(leftPrice, colorId)
            updateCurrentSecPriceInfoUI(it.second)
        }
    }

    /**
     * Backing list for the adapter, cleared and refilled on the UI thread by setPercentUI on every
     * update.
     */
    val tempOrderList = mutableListOf<Pair<T?, T?>>()

    private fun setQtyStr(setQtyUnit: String) {
        tvBuyQty?.text = setQtyUnit
        tvSellQty?.text = setQtyUnit
    }

    fun resetDepthList(
        buyTotalAmount: Double,
        sellTotalAmount: Double,
        buyRatioStr: String,
        sellRatioStr: String,
        buy: List<T>,
        sell: List<T>,
    ) {
        // Updates that arrive while the dialog is hidden are dropped; the next show receives fresh
        // lists as parameters.
        if (isShowing) {
            setPercentUI(buyTotalAmount, sellTotalAmount, buyRatioStr, sellRatioStr, buy, sell)
        }
    }

    private fun setPercentUI(
        buyTotalAmount: Double,
        sellTotalAmount: Double,
        buyRatioStr: String,
        sellRatioStr: String,
        buy: List<T>,
        sell: List<T>
    ) {
        val rows = mutableListOf<Pair<T?, T?>>()
        // The shorter side is padded with null. For example, five buy entries and three sell
        // entries give five rows, the last two with a null sell side.
        val size = max(buy.size, sell.size)
        for (index in 0 until size) {
            val left = if (index < buy.size) buy[index] else null
            val right = if (index < sell.size) sell[index] else null
            rows.add(Pair(left, right))
        }

        // The rows are built into a local list on the calling thread, and tempOrderList and the
        // views are touched only on the UI thread.
        ThreadUtils.runOnUIThread {
            tempOrderList.clear()
            tempOrderList.addAll(rows)
            percentProgress?.setValues(buyTotalAmount.toFloat(), sellTotalAmount.toFloat())
            tvBuyPercent?.text = buyRatioStr
            tvSellPercent?.text = sellRatioStr
            addAllList(
                tempOrderList
            )
        }
    }

    /**
     * 刷新当前价格和对应颜色
     */
    protected fun updateCurrentPriceInfoUI(leftPrice: String, priceColor: Int) {
        ThreadUtils.runOnUIThread {
            tvPrice?.let {
                it.text = leftPrice
                it.setTextColor(priceColor)
            }
        }
    }

    /**
     * 刷新当前美金价格
     */
    protected fun updateCurrentSecPriceInfoUI(price: String) {
        ThreadUtils.runOnUIThread {
            tvDollarPrice?.let {
                it.text = price
            }
        }
    }

    /**
     * 右侧价格的点击事件，返回 null 时不显示虚线
     */
    open fun rightClick(): View.OnClickListener? = null

    /**
     * Header and rows are blanked with empty text, "--" ratios, zero totals and empty lists before
     * the base dismissal. A later show whose priceInfo is null then finds empty price views, not
     * old ones.
     */
    override fun onDialogDismiss() {
        setQtyStr("")
        updateCurrentPriceInfoUI(
            "",
            ContextCompat.getColor(
                context,
                if (getCurrentLight()) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )
        updateCurrentSecPriceInfoUI("")
        setPercentUI(0.0, 0.0, "--", "--", mutableListOf(), mutableListOf())
        super.onDialogDismiss()
    }

    /**
     * Height follows the content.
     */
    override fun scrollViewHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    interface OrderBookListener {
        /**
         * 点击进度条回调
         */
        fun onProcessClick()
    }
}
