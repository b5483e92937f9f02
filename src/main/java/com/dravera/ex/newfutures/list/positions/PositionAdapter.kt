/*
 * Binds each open-position row of a list: setItemData fills one ViewHolder with the symbol, side
 * colours, captions with units and theme colours, and hands the numeric fields to setPositionInfo,
 * which subclasses can override. All colours are read from resources once, at construction, into
 * fields; which colour a row gets is decided at bind time from the side, the sign of the PnL and
 * curThemeIsLight. changeAdapterTheme passes the new flag to the base class and then rebinds every
 * row, so theme-dependent colours are picked again. The listener supplies the coupon amount that
 * decides which liquidation price and label are shown.
 */
package com.dravera.ex.newfutures.list.positions

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.newfutures.OpenType
import com.dravera.ex.widget.DottedUnderlineSpanPingFangText
import com.ice.work.lib.R as LibR
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

/**
 * Declared abstract, so only subclasses are instantiated; the list and theme flag go straight to
 * the base adapter, and the listener is kept for liquidation-price lookups.
 */
abstract class PositionAdapter(
    positionContext: Context,
    isLightTheme: Boolean,
    positions: List<PositionShowData>,
    private val positionListener: PositionBaseListener,
) : BaseRecyclerViewAdapter<PositionShowData, PositionAdapter.ViewHolder>(
    positionContext,
    positions,
    isLightTheme
) {

    /**
     * Public copy of the constructor context, used here only for the perpetual suffix after the
     * symbol; captions use mContext instead.
     */
    val positionContext = positionContext
    /**
     * Mutable and public, so a subclass or caller can swap it; it colours both a Long side and a
     * positive PnL, while downColor colours every other side and a negative PnL.
     */
    var upColor = ContextCompat.getColor(positionContext, LibR.color.ups_main)
    var downColor = ContextCompat.getColor(positionContext, LibR.color.downs_main)
    /**
     * The background variants are private and used only behind the side badge and the margin-mode
     * label.
     */
    private var upColorAlpha = ContextCompat.getColor(positionContext, LibR.color.c_green_l)
    private var downColorAlpha = ContextCompat.getColor(positionContext, LibR.color.c_red_l)
    /**
     * Neutral text colours chosen by curThemeIsLight: used for a zero PnL and for the batch of
     * plain text views at the end of setItemData.
     */
    var lightTextColor = ContextCompat.getColor(positionContext, R.color.bic_text_color_light)
    var darkTextColor = ContextCompat.getColor(positionContext, R.color.bic_text_color_dark)
    /**
     * Divider colours for vLine, also chosen per theme at bind time.
     */
    var lineLightColor = ContextCompat.getColor(positionContext, R.color.bic_new_input_bg_color_light)
    var lineDarkColor = ContextCompat.getColor(positionContext, R.color.bic_new_input_bg_color_dark)

    /**
     * The rebind is required because colours are resolved inside setItemData; without it, rows
     * already on screen keep the old theme's colours.
     */
    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        notifyDataSetChanged()
    }

    /**
     * Every view type uses the same row layout.
     */
    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_new_futures_position
    }

    /**
     * Only the PnL and ROE views are coloured here, both with the same sign-based colour: pnlValue
     * 3.2 gives upColor, -0.5 gives downColor, 0.0 gives the neutral theme colour. A null view is
     * skipped by the safe calls.
     */
    open fun setPositionInfo(
        data: PositionShowData, tvUnRealizedPNL: TextView?, tvRoe: TextView?, tvSize: TextView?,
        tvMarginPrice: TextView?, tvMarginRatio: TextView?, tvEntryPrice: TextView?, tvMarkPrice: TextView?,
        tvLiqPriceFlag: TextView?, tvLiqPrice: TextView?,
    ) {
        val color = if (data.pnlValue > 0) {
            upColor
        } else if (data.pnlValue < 0) {
            downColor
        } else {
            if (curThemeIsLight) {
                lightTextColor
            } else {
                darkTextColor
            }
        }
        tvUnRealizedPNL?.setTextColor(color)
        tvUnRealizedPNL?.text = data.pnlStr
        tvRoe?.setTextColor(color)
        tvRoe?.text = data.roeStr
        tvSize?.text = data.sizeStr
        tvMarginPrice?.text = data.marginStr
        tvMarginRatio?.text = data.marginRatioStr
        tvEntryPrice?.text = data.entryPrice
        tvMarkPrice?.text = data.markPriceStr
        // Of the returned triple, first picks the caption (coupon liquidation price when true,
        // estimated otherwise) and third is the price text; second is not used here.
        data.getLiqPriceShowInfo(positionListener.getCouponAvailable()).apply {
            tvLiqPrice?.text = third
            tvLiqPriceFlag?.setText(if (first) R.string.key_futures_coupon_liq_price else R.string.key_futures_est_liq_price_1)
        }
    }

    override fun setItemData(holder: ViewHolder, data: PositionShowData, position: Int) {
        holder.tvSymbol?.text = StringUtil.getInstance().plus(
            data.showSymbol, " ", positionContext.getString(R.string.key_home_search_perpetual)
        )
        // Any side other than OpenType.Long takes the down colours.
        val textColor = if (data.openType == OpenType.Long) {
            upColor
        } else {
            downColor
        }
        val bgColor = if (data.openType == OpenType.Long) {
            upColorAlpha
        } else {
            downColorAlpha
        }
        // Arrow and leverage are hidden in this list, and the click handler is cleared so a
        // recycled holder does not keep one set on it before.
        holder.ivArrow?.visibility = View.GONE
        holder.llTradeLeverage?.visibility = View.GONE
        holder.llTradeLeverage?.setOnClickListener(null)
        holder.tvTradeMarginMode?.setBackgroundColor(bgColor)
        holder.tvTradeMarginMode?.setTextColor(textColor)

        holder.tvPositionType?.setText(data.openType.textRes)
        holder.tvPositionType?.setTextColor(textColor)
        holder.tvPositionType?.setBackgroundColor(bgColor)
        // Sign colours for PnL and ROE are set here, before the neutral colour pass below.
        setPositionInfo(
            data, holder.tvUnRealizedPNL, holder.tvRoe, holder.tvSize, holder.tvMarginPrice,
            holder.tvMarginRatio, holder.tvEntryPrice, holder.tvMarkPrice, holder.tvLiqPriceFlag, holder.tvLiqPrice
        )
        // Each caption is the localized label followed directly by the row's unit string, with no
        // separator added.
        holder.tvUnRealizedPNLFlag?.text = StringUtil.getInstance().plus(
            mContext.getString(R.string.key_futures_unrealized_pnl), data.pnlUnit
        )
        holder.tvSizeFlag?.text = StringUtil.getInstance().plus(
            mContext.getString(R.string.key_futures_size), data.sizeUnit
        )
        holder.tvMarginPriceFlag?.text = StringUtil.getInstance().plus(
            mContext.getString(R.string.key_assets_contract_margin), data.marginUnit
        )
        holder.vLine?.setBackgroundColor(if (curThemeIsLight) lineLightColor else lineDarkColor)
        // The neutral colour goes to symbol, buttons and plain values only; tvUnRealizedPNL and
        // tvRoe are left out so their sign colours from setPositionInfo stay.
        TextViewUtil.getInstance().setTextColor2(
            if (curThemeIsLight) { lightTextColor } else { darkTextColor },
            holder.tvTpSlBtn, holder.tvSymbol, holder.tvReverse, holder.tvClose, holder.tvFlashClose,
            holder.tvSize, holder.tvMarginPrice, holder.tvMarginRatio, holder.tvEntryPrice,
            holder.tvMarkPrice, holder.tvLiqPrice
        )
    }

    /**
     * One holder per inflated row view; all lookups happen in its constructor.
     */
    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * Supplies the coupon amount that getLiqPriceShowInfo uses to choose which liquidation price
     * to show.
     */
    interface PositionBaseListener {
        fun getCouponAvailable(): Double
    }

    /**
     * Views are looked up once per holder. findViewById returns null when an id is missing from
     * the layout, which is why the adapter reaches every field through safe calls.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        val vChangeCoin = view.findViewById<View>(R.id.v_change_coin)
        val ivAdjustMargin = view.findViewById<ImageView>(R.id.iv_adjust_margin)
        val tvMarginPriceFlag = view.findViewById<DottedUnderlineSpanPingFangText>(R.id.tv_margin_price_flag)
        val tvMarginPrice = view.findViewById<TextView>(R.id.tv_margin_price)
        val tvRoe = view.findViewById<TextView>(R.id.tv_roe)
        val tvPositionType = view.findViewById<MeetTextView>(R.id.tv_position_type)
        val llMargin = view.findViewById<LinearLayout>(R.id.ll_margin)
        val tvSymbol = view.findViewById<TextView>(R.id.tv_symbol)
        val vLine = view.findViewById<View>(R.id.v_line)
        val tvTpSlBtn = view.findViewById<TextView>(R.id.tv_tp_sl)
        val tvReverse = view.findViewById<TextView>(R.id.tv_reverse)
        val tvClose = view.findViewById<TextView>(R.id.tv_close)
        val tvFlashClose = view.findViewById<TextView>(R.id.tv_flash_close)
        val tvUnRealizedPNLFlag = view.findViewById<DottedUnderlineSpanPingFangText>(R.id.tv_unrealized_pnl_position_flag)
        val tvRoeFlag = view.findViewById<DottedUnderlineSpanPingFangText>(R.id.tv_roe_flag)
        val tvUnRealizedPNL = view.findViewById<TextView>(R.id.tv_unrealized_pnl)
        val tvSize = view.findViewById<TextView>(R.id.tv_size)
        val tvSizeFlag = view.findViewById<DottedUnderlineSpanPingFangText>(R.id.tv_size_flag)
        val tvMarginRatioFlag = view.findViewById<DottedUnderlineSpanPingFangText>(R.id.tv_margin_ratio_flag)
        val tvMarginRatio = view.findViewById<TextView>(R.id.tv_margin_ratio)
        val tvEntryPriceFlag = view.findViewById<DottedUnderlineSpanPingFangText>(R.id.tv_entry_price_flag)
        val tvMarkPriceFlag = view.findViewById<DottedUnderlineSpanPingFangText>(R.id.tv_mark_price_flag)
        val tvLiqPriceFlag = view.findViewById<DottedUnderlineSpanPingFangText>(R.id.tv_liq_price_flag)
        val tvEntryPrice = view.findViewById<TextView>(R.id.tv_entry_price)
        val tvMarkPrice = view.findViewById<TextView>(R.id.tv_mark_price)
        val tvLiqPrice = view.findViewById<TextView>(R.id.tv_liq_price)
        val llAutoIncreaseMargin = view.findViewById<LinearLayout>(R.id.ll_auto_increase_margin)
        val ivAutoIncreaseMargin = view.findViewById<ImageView>(R.id.iv_auto_increase_margin)
        val ivShare = view.findViewById<ImageView>(R.id.iv_share)
        val tvTradeMarginMode = view.findViewById<MeetTextView>(R.id.tv_trade_margin_mode)
        val llTradeLeverage = view.findViewById<LinearLayout>(R.id.ll_trade_leverage)
        val tvTradeLeverage = view.findViewById<MeetTextView>(R.id.tv_trade_leverage)
        val ivPositionEdit = view.findViewById<ImageView>(R.id.iv_position_edit)
        val ivArrow = view.findViewById<ImageView>(R.id.iv_arrow)
        val clTpSlParent = view.findViewById<ConstraintLayout>(R.id.cl_position_tp_sl)
        val tvEntireFlag = view.findViewById<TextView>(R.id.tv_entire_flag)
        val tvEntire = view.findViewById<TextView>(R.id.tv_entire)
        val ivEntireArrow = view.findViewById<ImageView>(R.id.iv_entire_arrow)
        val vEntireClick = view.findViewById<View>(R.id.v_entire_position_click)
        val tvPartialFlag = view.findViewById<TextView>(R.id.tv_partial_flag)
        val tvPartial = view.findViewById<TextView>(R.id.tv_partial)
        val ivPartialArrow = view.findViewById<ImageView>(R.id.iv_partial_arrow)
        val vPartialClick = view.findViewById<View>(R.id.v_partial_position_click)
    }
}
