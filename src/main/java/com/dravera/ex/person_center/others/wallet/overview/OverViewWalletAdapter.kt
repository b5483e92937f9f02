/*
 * Turns a list of OverViewData into overview rows. Each row shows an icon picked from the wallet
 * type and the current theme, a label from walletType.labShowRes, and an amount string. The amount
 * comes from the listener, or its hide text when hideBalance is true. Text colour is cached in one
 * field and recomputed on theme change, followed by a full rebind. hideBalance is a public var,
 * and changing it only shows on rows bound afterwards, so the caller must trigger a refresh.
 */
package com.dravera.ex.person_center.others.wallet.overview

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.person_center.others.wallet.WalletType

class OverViewWalletAdapter(
    private val overViewContext: Context,
    light: Boolean,
    list: MutableList<OverViewData>,
    val listener: OverViewTestListener,
    var hideBalance: Boolean
) :
    BaseRecyclerViewAdapter<OverViewData, OverViewWalletAdapter.ViewHolder>(
        overViewContext,
        list,
        light
    ) {

    /**
     * Computed once from the constructor's light flag and reused for every row until
     * changeAdapterTheme replaces it.
     */
    private var textColor = ContextCompat.getColor(
        App.getContext(),
        if (light) R.color.bic_text_color_light else R.color.bic_text_color_dark
    )

    /**
     * A full notifyDataSetChanged is needed because both the cached colour and the per-bind icon
     * choice depend on the theme, and rows already on screen would otherwise keep the old look.
     */
    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)

        textColor = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        notifyDataSetChanged()
    }

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_wallet_overview
    }

    override fun setItemData(holder: ViewHolder, data: OverViewData, position: Int) {
        data.let { items ->
            holder.ivLogo?.setImageResource(
                when (items.walletType) {
                    // The OverView type has no icon, and resource id 0 leaves the ImageView
                    // without a drawable. For example, Futures in a dark theme resolves to
                    // icon_wallet_futures_dark.
                    WalletType.OverView -> 0
                    WalletType.Spot -> {
                        if (getCurThemeIsLight()) R.mipmap.icon_wallet_spot_light else R.mipmap.icon_wallet_spot_dark
                    }
                    WalletType.Futures -> {
                        if (getCurThemeIsLight()) R.mipmap.icon_wallet_futures_light else R.mipmap.icon_wallet_futures_dark
                    }
                    WalletType.Earn -> {
                        if (getCurThemeIsLight()) R.mipmap.icon_wallet_earn_light else R.mipmap.icon_wallet_earn_dark
                    }
                    WalletType.Funding -> {
                        if (getCurThemeIsLight()) R.mipmap.icon_wallet_funding_light else R.mipmap.icon_wallet_funding_dark
                    }
                    WalletType.CopyTrading -> {
                        if (getCurThemeIsLight()) R.mipmap.icon_wallet_copy_trading_light else R.mipmap.icon_wallet_copy_trading_dark
                    }
                }
            )
            holder.tvName?.text = overViewContext.getString(items.walletType.labShowRes)
            // Formatting is left to the listener. A null from it shows as empty text.
            holder.tvCurrency?.text =
                if (hideBalance) listener.getHideText() else listener.showItemCurrencyStr(items)
            // Colours are set on every bind because recycled holders may still carry a previous
            // theme's colour.
            holder.tvCurrency?.setTextColor(textColor)
            holder.tvName?.setTextColor(textColor)
        }
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * All three views are nullable lookups. tvCurrency is assigned in init, which has the same
     * effect as an inline initializer.
     */
    class ViewHolder(view: View) : BaseViewHolder(view) {
        var ivLogo: ImageView? = view.findViewById(R.id.iv_icon)
        var tvName: TextView? = view.findViewById(R.id.tv_lab_name)
        var tvCurrency: TextView? = null

        init {
            tvCurrency = view.findViewById(R.id.tv_overview_item_currency)
        }
    }

    /**
     * The adapter's owner supplies the display strings: the per-row amount text, and the
     * placeholder used while balances are hidden.
     */
    interface OverViewTestListener {
        fun showItemCurrencyStr(data: OverViewData): String?
        fun getHideText(): String?
    }
}
