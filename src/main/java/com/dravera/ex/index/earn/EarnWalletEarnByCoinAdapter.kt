/*
 * Binds earn holdings (MyEarnData) into wallet rows in one of two layouts chosen by byCoin. One
 * layout labels rows by the term type's product name with no logo, the other by token with a round
 * icon. Amount formatting, the masked text and row clicks are passed to the EarnCoinListener.
 * hideBalance and the current theme are read at bind time, so rows must be rebound after either
 * changes; changeAdapterTheme does this itself.
 */
package com.dravera.ex.index.earn

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.tools.utils.IntroMap
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

class EarnWalletEarnByCoinAdapter (private val earnByCoinContext:Context,
                                  earnByCoinList:List<MyEarnData>, var hideBalance:Boolean,
                                  isLight:Boolean, private val byCoin:Boolean,private val earnByCoinListener:EarnCoinListener)
    :BaseRecyclerViewAdapter<MyEarnData,EarnWalletEarnByCoinAdapter.ViewHolder>(earnByCoinContext,earnByCoinList,isLight){
    /**
     * Bound to the constructor's context, so image loads follow that context's lifecycle.
     */
    var glide: RequestManager = Glide.with(earnByCoinContext)
    private val requestOptions = RequestOptions.bitmapTransform(CircleCrop())//使图片变成圆形

    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)
        notifyDataSetChanged()
    }

    override fun setItemLayout(viewType: Int) = R.layout.item_wallet_earn_coin_child

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    /**
     * Colors are resolved once when the adapter is built, and setItemData only picks between the
     * light and dark pair.
     */
    private var textLightColor = ContextCompat.getColor(getMContext(),R.color.bic_text_color_light)

    private var textDarkColor = ContextCompat.getColor(getMContext(),R.color.bic_text_color_dark)

    private var bgLightColor = ContextCompat.getColor(getMContext(),R.color.bic_border_color_light)

    private var bgDarkColor = ContextCompat.getColor(getMContext(),R.color.bic_border_color_dark)
    override fun setItemData(holder: ViewHolder, data: MyEarnData, position: Int) {
        holder.itemView.setOnClickListener {
            earnByCoinListener.onEarnClick(data)
        }
        val i = if (getCurThemeIsLight()) textLightColor else textDarkColor
        TextViewUtil.getInstance()
            .setTextColor2(i, holder.tvType, holder.tvAmount)
        // When byCoin is true, a null term_type shows the error string; otherwise the token name
        // is shown.
        holder.tvType?.text = if (byCoin) data.term_type?.getWalletProductName(earnByCoinContext)?:earnByCoinContext.getString(R.string.error) else data.token
        val durationStr = data.getDurationStr(earnByCoinContext)
        // Duration views appear only for fixed-term items, because getDurationStr returns an empty
        // string for flexible or missing term types.
        if (!TextUtils.isEmpty(durationStr)){
            holder.tvDuration?.visibility = View.VISIBLE
            holder.tvDurationFlag?.visibility = View.VISIBLE
        }else{
            holder.tvDuration?.visibility = View.GONE
            holder.tvDurationFlag?.visibility = View.GONE
        }

        // With hideBalance set, all four value fields show the listener's masked text, duration
        // included, while duration visibility stays as decided above.
        if (hideBalance) {
            val hindText = earnByCoinListener.getHindText()
            holder.tvAmount?.text = hindText
            holder.tvInterest?.text = hindText
            holder.tvApr?.text = hindText
            holder.tvDuration?.text = hindText
        } else {
            // The amount's precision is looked up in IntroMap by token symbol.
            holder.tvAmount?.text = earnByCoinListener.getShowAmountStr(data.amount, IntroMap.queryAssetPrecision(data.token))
            holder.tvInterest?.text = StringUtil.getInstance().plus(data.total_earnings, " ", data.token)
            // apy_rate is a fraction: 0.0525 becomes 5.25 and is shown as "5.25%" with two
            // decimals.
            holder.tvApr?.text = StringUtil.getInstance()
                .plus(StringUtil.getInstance()
                    .formatDecimalToString(data.apy_rate * 100, 2, true), "%")
            holder.tvDuration?.text = durationStr
        }
        // The row background is a 6dp rounded fill whose color follows the current theme.
        ShapeUtil.getInstance().setFillViewRadio2(
            earnByCoinContext,holder.itemView, null,
            if (getCurThemeIsLight()) bgLightColor else bgDarkColor,
            ScreenUtil.dip2px(earnByCoinContext,6f))
        if (!byCoin){
            holder.ivLogo?.visibility = View.VISIBLE
            holder.ivLogo?.let {iv->
                glide.load(data.icon).apply(requestOptions).into(iv)
            }
        }else{
            holder.ivLogo?.visibility = View.GONE
        }

    }

    class ViewHolder(view: View): BaseViewHolder(view){
        val ivLogo = view.findViewById<ImageView>(R.id.iv_earn_coin_logo)

        val tvType =  view.findViewById<TextView>(R.id.tv_earn_coin_type)

        val tvAmount =  view.findViewById<TextView>(R.id.tv_earn_coin_amount)

        val tvApr =  view.findViewById<TextView>(R.id.tv_earn_coin_apr)

        val tvInterest =  view.findViewById<TextView>(R.id.tv_earn_interest_term)

        val tvDurationFlag = view.findViewById<TextView>(R.id.tv_earn_coin_duration_flag)

        val tvDuration = view.findViewById<TextView>(R.id.tv_earn_coin_duration)

    }

    /**
     * Implemented by the screen that owns the adapter, to supply masked text, formatted amounts
     * and click handling.
     */
    interface EarnCoinListener{
        fun getHindText():String
        fun getShowAmountStr(amount:Double,precision:Int):String
        fun onEarnClick(data:MyEarnData)
    }
}
