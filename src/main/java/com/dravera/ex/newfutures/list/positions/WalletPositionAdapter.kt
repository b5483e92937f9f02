/*
 * Adapts the position list for a wallet screen where position figures can be masked. Each row's
 * figures go through setPositionInfo, which asks the listener for a mask string: if it is empty
 * the base adapter formats the row, otherwise every value field shows the mask. setItemData runs
 * the base binding first, then overwrites the margin-mode label and turns off the dotted style on
 * every field label.
 */
package com.dravera.ex.newfutures.list.positions

import android.content.Context
import android.text.TextUtils
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.valdanix.meet.util.StringUtil

class WalletPositionAdapter(
        walletContext: Context,
        walletTheme: Boolean,
        walletList: List<PositionShowData>,
        private val walletListener: WalletPositionListener
) : PositionAdapter(walletContext, walletTheme, walletList, walletListener) {
    interface WalletPositionListener : PositionBaseListener {
        fun hideStr(): String
    }

    /**
     * Both colors are resolved once at construction; getNormalTextColor picks one per call from
     * the current theme flag.
     */
    private val lightColor = ContextCompat.getColor(walletContext, R.color.bic_text_color_light)
    private val darkColor = ContextCompat.getColor(walletContext, R.color.bic_text_color_dark)

    override fun setPositionInfo(
            data: PositionShowData,
            tvUnRealizedPNL: TextView?,
            tvRoe: TextView?,
            tvSize: TextView?,
            tvMarginPrice: TextView?,
            tvMarginRatio: TextView?,
            tvEntryPrice: TextView?,
            tvMarkPrice: TextView?,
            tvLiqPriceFlag: TextView?,
            tvLiqPrice: TextView?) {
        // Read on every bind, so a change in the mask string shows only when rows are rebound.
        val hideStr = walletListener.hideStr()
        if (TextUtils.isEmpty(hideStr)) {
            super.setPositionInfo(data, tvUnRealizedPNL, tvRoe, tvSize, tvMarginPrice, tvMarginRatio, tvEntryPrice, tvMarkPrice, tvLiqPriceFlag, tvLiqPrice)
        } else {
            // Only PnL and ROE get their color reset to the neutral theme color; tvLiqPriceFlag is
            // left unchanged.
            tvUnRealizedPNL?.setTextColor(getNormalTextColor())
            tvUnRealizedPNL?.text = hideStr
            tvRoe?.setTextColor(getNormalTextColor())
            tvRoe?.text = hideStr
            tvSize?.text = hideStr
            tvMarginPrice?.text = hideStr
            tvMarginRatio?.text = hideStr
            tvEntryPrice?.text = hideStr
            tvMarkPrice?.text = hideStr
            tvLiqPrice?.text = hideStr
        }
    }

    private fun getNormalTextColor(): Int {
        return if (curThemeIsLight) lightColor else darkColor
    }

    override fun setItemData(holder: ViewHolder, data: PositionShowData, position: Int) {
        super.setItemData(holder, data, position)
        // Runs after the base binding so it replaces that label, e.g. the mode's string resource,
        // a space, leverageStr "20" and "X" give "<mode> 20X".
        holder.tvTradeMarginMode?.text = StringUtil.instance.plus(mContext.getString(data.marginMode.showRes), " ", data.leverageStr, "X")
        data.apply {
            // Each label is set to non-dotted whatever the row's data holds.
            holder.tvUnRealizedPNLFlag?.changeOpenDotted(false)
            holder.tvMarginPriceFlag?.changeOpenDotted(false)
            holder.tvMarginRatioFlag?.changeOpenDotted(false)
            holder.tvRoeFlag?.changeOpenDotted(false)
            holder.tvSizeFlag?.changeOpenDotted(false)
            holder.tvEntryPriceFlag?.changeOpenDotted(false)
            holder.tvMarkPriceFlag?.changeOpenDotted(false)
            holder.tvLiqPriceFlag?.changeOpenDotted(false)
        }
    }
}
