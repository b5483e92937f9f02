/*
 * Lists buy-crypto payment channels; each row shows the quoted rate, the channel logo and a
 * highlight when selected. setSymbol supplies the fiat code and crypto name used in the rate text,
 * and they stay blank until it is called. On each bind, the row reads the entered amount from the
 * listener, divides it by that channel's price, and reports the receive amount back through
 * getShowReceiveNum.
 */
package com.dravera.ex.home.buycrypto

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil

class BuyCryptoChannelAdapter(
    context: Context, val light: Boolean, var list: MutableList<ChannelData>, val channelListener: BuyCryptoChannelAdapterListener
)
    : BaseRecyclerViewAdapter<ChannelData, BuyCryptoChannelAdapter.ViewHolder>(context, list, light, channelListener) {

    /**
     * Resolved once at construction and applied when each holder is created, not on every bind.
     */
    private val textColor = ContextCompat.getColor(
        App.getContext(), if (light) R.color.bic_light_grey_color else R.color.bic_deep_grey_color
    )
    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_buy_crypto_channel
    }

    private var currentFaitCoinData: FaitCoinData? = null
    private var currentCryptoData: CryptoCoinData? = null

    override fun setItemData(holder: ViewHolder, data: ChannelData, position: Int) {
        val inputPriceNum = channelListener.getInputAmount()
        // An empty price is shown as 0, and a missing fiat or crypto falls back to empty text.
        holder.tvRate.text = StringUtil.getInstance().plus(
            if (TextUtils.isEmpty(data.price)) "0" else data.price,
            " ",
            currentFaitCoinData?.fiat_code ?: "",
            "/",
            currentCryptoData?.name ?: ""
        )
        // The selected channel gets the brand colour as its rounded background, and the others get
        // the theme's input colour.
        val bgId = if (data.select) R.color.bic_color else
            if (light) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
        ShapeUtil.getInstance().setFillViewRadio(
            App.getContext(), holder.rlParent, null, bgId,
            ScreenUtil.dip2px(App.getContext(), 10f)
        )
        holder.ivSelect.visibility = if (data.select) View.VISIBLE else View.INVISIBLE
        // A non-numeric price is treated as 0.0 so the bind does not fail.
        val price = try {
            (if (TextUtils.isEmpty(data.price)) "0" else data.price).toDouble()
        } catch (e: Exception) {
            0.0
        }
        // A zero price yields 0.0 instead of dividing by zero. Example: amount 100 at price 25000
        // gives 0.004.
        val showReceiveNum = if (price != 0.0) {
            inputPriceNum / price
        } else {
            0.0
        }
        // The listener receives one value for each row as it is bound, in bind order, and the
        // returned string is not used.
        channelListener.getShowReceiveNum(showReceiveNum, currentCryptoData?.name ?: "")
        holder.ivImg.setImageResource(data.name.getLogoRes(light))
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(
            view,
            textColor
        )
    }

    class ViewHolder(view: View, textColor: Int) : BaseViewHolder(view) {
        val rlParent: RelativeLayout = view.findViewById(R.id.rl_parent)
        val ivImg: ImageView = view.findViewById(R.id.iv_channel_logo)
        val ivSelect: ImageView = view.findViewById(R.id.iv_select)
        val tvRate: TextView = view.findViewById(R.id.tv_rate)

        init {
            tvRate.setTextColor(textColor)
        }
    }

    interface BuyCryptoChannelAdapterListener : BaseRecyclerViewAdapter.OnItemClickListener<ChannelData> {
        /**
         * 输入的金额数量
         */
        fun getInputAmount(): Double

        /**
         * 使用当前渠道报价这个数量能够 买到的币的数量
         */
        fun getShowReceiveNum(showPrice: Double, name: String): String
    }

    /**
     * Returns the first channel whose select flag is set, or null when none is.
     */
    fun getSelectChannelData() = list.firstOrNull { it.select }

    fun setSymbol(faitCoinData: FaitCoinData, cryptoData: CryptoCoinData) {
        this.currentFaitCoinData = faitCoinData
        this.currentCryptoData = cryptoData
    }

}
