/*
 * Renders a vertical list of EarningsData rows, each with a logo, name and rate, plus a nested
 * list of EarningItem entries that can be folded open or shut. The fold state lives in each row's
 * data.explain flag: setItemData applies it on every bind, and a row tap flips it, redraws the row
 * and reports the new state to the listener. Each ViewHolder builds its own EarningHoldAdapter
 * once and keeps earnList, which setItemData clears and refills on every bind. Subscribe taps in
 * nested rows are passed to the holder's listener, which here is the same object that receives row
 * taps.
 */
package com.dravera.ex.index.earn.home

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.index.earn.EarningsData.EarningItem
import com.dravera.ex.index.earn.home.EarningHoldAdapter.OnSubscribeClick
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.valdanix.meet.util.TextViewUtil

class EarningsAdapter(
    earnsAdapterContext: Context,
    earnThemeIsLight: Boolean,
    list: MutableList<EarningsData>,
    val listener: OnSubscribeParentClick
) :
    BaseRecyclerViewAdapter<EarningsData, EarningsAdapter.ViewHolder>(
        earnsAdapterContext, list, earnThemeIsLight
    ) {

    /**
     * Extends the nested subscribe callback, so one object handles both row toggles and subscribe
     * taps from the inner lists.
     */
    interface OnSubscribeParentClick : OnSubscribeClick {
        fun onItemViewClick(data: EarningsData, position: Int, isExpanded: Boolean)
    }

    /**
     * Built once and reused for every logo load, so each icon is drawn as a circle.
     */
    private val requestOptions: RequestOptions = RequestOptions.bitmapTransform(CircleCrop())
    /**
     * Resolved once from the theme flag and passed to every ViewHolder, so each row does not look
     * it up again.
     */
    private val nameTextColor: Int = ContextCompat.getColor(
        earnsAdapterContext,
        if (earnThemeIsLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
    )
    val glide: RequestManager = Glide.with(earnsAdapterContext)

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_earnings
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view, mContext, curThemeIsLight, nameTextColor, listener)
    }

    /**
     * Fold state is applied before the text so a recycled holder never shows the previous row's
     * arrow or list visibility.
     */
    override fun setItemData(holder: ViewHolder, data: EarningsData, position: Int) {
        holder.ivLogo?.let {
            glide.load(data.icon).apply(requestOptions).into(it)
        }
        changeClParent(holder.ivFold, holder.rvDetailList, data.explain)
        holder.tvName?.text = data.name
        holder.tvRate?.text = data.apy_rate
        // The listener is replaced on every bind and captures this bind's data and position.
        // Example: with explain false, a tap sets it true, shows the up arrow and the nested list,
        // rebinds the row and calls onItemViewClick with isExpanded true.
        holder.itemView.setOnClickListener {
            data.explain = !data.explain
            changeClParent(holder.ivFold, holder.rvDetailList, data.explain)
            notifyItemChanged(position)
            listener.onItemViewClick(data, position, data.explain)
        }
        // earnList is the list object given to EarningHoldAdapter at construction, so it is
        // cleared and refilled in place rather than reassigned; a row with a null earn_save_list
        // ends up with an empty nested list.
        holder.earnList.clear()
        data.earn_save_list?.let { holder.earnList.addAll(it) }
        holder.itemAdapter?.notifyDataSetChanged()
    }

    /**
     * true gives an up arrow and a VISIBLE list; false gives a down arrow and a GONE list, so the
     * folded list takes no space. Null views are skipped.
     */
    private fun changeClParent(ivFold: ImageView?, recyclerView: RecyclerView?, expend: Boolean) {
        ivFold?.setImageResource(
            if (expend) R.mipmap.icon_arrow_up_04
            else R.mipmap.icon_arrow_down_04
        )
        recyclerView?.visibility = if (expend) View.VISIBLE else View.GONE
    }

    class ViewHolder(
        view: View,
        context: Context,
        selfIsLight: Boolean,
        val textColor: Int,
        var listener: OnSubscribeClick,
    ) : BaseViewHolder(view) {

        var earnList: MutableList<EarningItem> = mutableListOf()
        var ivLogo: ImageView? = view.findViewById(R.id.iv_logo)
        var tvName: TextView? = view.findViewById(R.id.tv_name)
        var tvRate: TextView? = view.findViewById(R.id.tv_rate)
        var ivFold: ImageView? = view.findViewById(R.id.iv_fold)
        var rvDetailList: RecyclerView? = view.findViewById(R.id.rv_earn_list)
        var tvSubscribe: TextView? = view.findViewById(R.id.tv_subscribe)
        var itemAdapter: EarningHoldAdapter? = null

        /**
         * Runs once per holder, so the nested layout manager and adapter are created once and only
         * their data changes on later binds.
         */
        init {
            TextViewUtil.getInstance().setTextColor2(textColor, tvName, tvRate)
            rvDetailList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            itemAdapter = EarningHoldAdapter(context, selfIsLight, earnList, object :OnSubscribeClick {
                override fun click(earningItemData: EarningItem) {
                    // Reads the current listener so later reassignments are honoured
                    this@ViewHolder.listener.click(earningItemData)
                }
            })
            rvDetailList?.adapter = itemAdapter
        }

    }

}
