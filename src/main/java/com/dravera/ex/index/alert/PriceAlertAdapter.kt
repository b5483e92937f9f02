/*
 * Binds price-alert groups, one per trading symbol, into expandable rows, each hosting a nested
 * PriceAlertItemAdapter list of that symbol's alerts. On each bind, setItemData shows the group
 * checkbox (edit mode only), the logo, the formatted name, the fold arrow, and either the child
 * list or an empty tip. It then refills the holder's child list and redraws the nested adapter.
 * Fold and select-all taps change the PriceAlertData in place and rebind the row, while child
 * events are forwarded through the ViewHolder to PriceAlertAdapterListener.
 */
package com.dravera.ex.index.alert

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.klinelib.entity.PriceAlertItemData
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.valdanix.meet.util.StringUtil

class PriceAlertAdapter(
    private val priceAlertContext: Context,
    alertIsLight: Boolean,
    private val alertIsSpot: Boolean,
    priceList: MutableList<PriceAlertData>,
    val listener: PriceAlertAdapterListener
) : BaseRecyclerViewAdapter<PriceAlertData, PriceAlertAdapter.ViewHolder>(
    priceAlertContext, priceList, alertIsLight
) {
    /**
     * One Glide request manager tied to the adapter's context serves every logo load.
     */
    private var glideRequestManager: RequestManager = Glide.with(priceAlertContext)
    /**
     * A single circle-crop transformation is reused for all logos.
     */
    private var requestOptions: RequestOptions = RequestOptions.bitmapTransform(CircleCrop())

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_price_alert_manager
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        // The holder receives the value of getCurThemeIsLight() at creation, and its nested
        // adapter is built with that value.
        return ViewHolder(priceAlertContext, getCurThemeIsLight(), view, listener)
    }

    override fun setItemData(holder: ViewHolder, data: PriceAlertData, position: Int) {
        // childAllIsSelect is true for an empty list, so without the isNotEmpty check an empty
        // group would show a checked box.
        if (listener.isEdit() && data.list.isNotEmpty()) {
            holder.ivCheck?.visibility = View.VISIBLE
            holder.ivCheck?.setImageResource(
                if (data.childAllIsSelect()) R.mipmap.icon_checkbox_round_02_select
                else R.mipmap.icon_checkbox_round_02_normal
            )
            // Tapping flips the whole group: if every child is selected all are cleared, otherwise
            // (e.g. 1 of 3 selected) all three become selected; the row is then rebound and the
            // listener told which group changed.
            holder.ivCheck?.setOnClickListener {
                if (data.childAllIsSelect()) {
                    data.list.forEach {
                        it.isSelect = false
                    }
                } else {
                    data.list.forEach {
                        it.isSelect = true
                    }
                }
                notifyItemChanged(position)
                listener.onParentSelectAllChange(position)
            }
        } else {
            // Clearing the listener keeps a recycled holder from acting on a previous group's tap.
            holder.ivCheck?.visibility = View.GONE
            holder.ivCheck?.setOnClickListener(null)
        }
        holder.ivLogo?.let {
            glideRequestManager.load(data.icon).apply(requestOptions).into(it)
        }
        holder.tvName?.setTextColor(
            ContextCompat.getColor(
                priceAlertContext,
                if (getCurThemeIsLight()) R.color.bic_text_color_light
                else R.color.bic_text_color_dark
            )
        )
        // Spot symbols must split into exactly two parts on underscores: "BTC_USDT" passes BTC,
        // "/", USDT to StringUtil.plus, while "BTC" or "A_B_C" shows the error string.
        holder.tvName?.text = if (alertIsSpot) {
            val name = data.symbol.split("_")
            if (name.size == 2) {
                StringUtil.getInstance()?.plus(name[0], "/", name[1])
            } else {
                priceAlertContext.getString(R.string.error)
            }
        } else {
            // Contract names drop every underscore and add the perpetual label after a space, so
            // "BTC_USDT" becomes BTCUSDT followed by that label.
            StringUtil.getInstance().plus(
                data.symbol.replace("_", ""),
                " ",
                priceAlertContext.getString(R.string.key_home_search_perpetual)
            )
        }

        // itemList is the list handed to this holder's nested adapter, so it is refilled in place;
        // its elements are the group's own objects, so selections made in the nested list also
        // change data.list.
        holder.itemList.clear()
        holder.itemList.addAll(data.list)

        // Fold state lives on the data object, so it survives recycling, and the rebind redraws
        // the arrow and content.
        holder.itemView.setOnClickListener {
            data.fold = !data.fold
            notifyItemChanged(position)
        }
        // Down arrow when folded, up arrow when expanded.
        holder.ivArrowDown?.setImageResource(
            if (data.fold) R.mipmap.icon_arrow_down_04 else R.mipmap.icon_arrow_up_04
        )

        if (data.fold) {
            holder.llListContent?.visibility = View.GONE
        } else {
            holder.llListContent?.visibility = View.VISIBLE
            // An expanded group with no alerts shows the empty tip instead of the list.
            if (data.list.isEmpty()) {
                holder.rvList?.visibility = View.GONE
                holder.tvNoDataTip?.visibility = View.VISIBLE
            } else {
                holder.rvList?.visibility = View.VISIBLE
                holder.tvNoDataTip?.visibility = View.GONE
            }
        }
        // This runs even when the group is folded, so the nested list always matches the refilled
        // itemList.
        holder.itemAdapter?.notifyDataSetChanged()
    }

    /**
     * Each holder builds its own vertical list and nested adapter once; later binds only swap the
     * contents of itemList.
     */
    class ViewHolder(
        context: Context,
        isLight: Boolean,
        view: View,
        val listener: PriceAlertAdapterListener
    ) : BaseViewHolder(view) {
        val ivCheck = view.findViewById<ImageView>(R.id.iv_check)
        val ivLogo = view.findViewById<ImageView>(R.id.iv_logo)
        val tvName = view.findViewById<TextView>(R.id.tv_name)
        val ivArrowDown = view.findViewById<ImageView>(R.id.iv_arrow_down)
        val llListContent = view.findViewById<LinearLayout>(R.id.ll_list_content)
        val rvList = view.findViewById<RecyclerView>(R.id.rv_coin_list)
        val tvNoDataTip = view.findViewById<TextView>(R.id.tv_empty_tip)

        val itemList = mutableListOf<PriceAlertItemData>()
        var itemAdapter: PriceAlertItemAdapter?
        init {
            rvList?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            itemAdapter = PriceAlertItemAdapter(
                context,
                isLight,
                itemList,
                object : PriceAlertItemAdapter.ChangeStatusListener {
                    override fun isEdit(): Boolean {
                        return listener.isEdit()
                    }

                    override fun onEditChange(data: PriceAlertItemData) {
                        listener.onItemEditChange(data)
                    }

                    override fun onItemClick(data: PriceAlertItemData) {
                        listener.onItemDetailChange(data)
                    }

                    override fun change(data: PriceAlertItemData) {
                        listener.change(data)
                    }
                }
            )
            rvList?.adapter = itemAdapter
        }
    }

    /**
     * isEdit is consulted on every bind and tap in both adapters, so rows keep their old checkbox
     * and switch look until they are rebound.
     */
    interface PriceAlertAdapterListener {
        fun isEdit(): Boolean
        fun onItemEditChange(data: PriceAlertItemData)
        fun onItemDetailChange(data: PriceAlertItemData)
        fun onParentSelectAllChange(position: Int)
        fun change(data: PriceAlertItemData)
    }

}
