/*
 * Shows a grid of coins as check items whose selection lives not in the adapter but in the mutable
 * list returned by RecommendListener.querySelectList, which every lookup fetches again. A tap adds
 * or removes the coin from that list and redraws only that row. getCheckData then reports the
 * selected coins in the adapter's own order. Two items count as the same coin when both
 * getFavoriteCoinKey and priceAlertCode match. RecommendItemDecoration spaces a two-column grid
 * and uses a configurable gap above the first row.
 */
package com.dravera.ex.coin.bitcoin

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

import java.util.ArrayList

class RecommendAdapter<T : IMarketData>(private val recommendContext: Context,
                                        isLight: Boolean,
                                        private val recommendListener: RecommendListener<T>,
                                        val coins: List<T> = ArrayList()) : BaseRecyclerViewAdapter<T, RecommendAdapter.ViewHolder>(recommendContext, coins, isLight) {
    /**
     * Both colours are read once at construction; only the choice between them follows
     * curThemeIsLight at bind time.
     */
    private var textLightColor: Int = ContextCompat.getColor(recommendContext, R.color.bic_text_color_light)
    private var textDarkColor: Int = ContextCompat.getColor(recommendContext, R.color.bic_text_color_dark)


    override fun changeAdapterTheme(isLight: Boolean) {
        super.changeAdapterTheme(isLight)

        // A full refresh is needed because each row picks its text colour and background from
        // curThemeIsLight inside setItemData.
        notifyDataSetChanged()
    }

    fun getCheckData(): List<T> {
        val selectList = ArrayList<T>()
        // Walks coins rather than the selection list, so the result follows display order and
        // omits selected entries that are not shown here; the returned list is a new copy.
        for (data in coins) {
            if (findHasSelect(data) > -1) {
                selectList.add(data)
            }
        }
        return selectList.toMutableList()
    }

    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_market_recommend
    }

    override fun setItemData(holder: ViewHolder, toCoinData: T, position: Int) {
        holder.tvName?.run {
            setText(toCoinData.uniformCoinName)
        }
        holder.itemView.setOnClickListener {
            // Toggles membership in the listener's list: an existing match is removed at its
            // index, otherwise this coin is appended.
            val findSelectIndex = findHasSelect(toCoinData)
            if (findSelectIndex > -1) {
                recommendListener.querySelectList().removeAt(findSelectIndex)
            } else {
                recommendListener.querySelectList().add(toCoinData)
            }
            // Repaints by looking up the coin's index in coins with the same key match, not by the
            // bound position.
            notifyItemChanged(findItemIndex(toCoinData))
        }
        // Checked state is recomputed from the shared list on every bind, so a rebind reflects
        // changes made to that list elsewhere.
        val foundSelect = findHasSelect(toCoinData) > -1

        holder.cbCheck?.run {
            setImageResource(if (foundSelect) R.mipmap.icon_checkbox_round_02_select else R.mipmap.icon_checkbox_round_02_normal)
        }

        holder.tvName?.run {
            setTextColor(if (curThemeIsLight) textLightColor else textDarkColor)
        }

        // Rounded 6dp background whose fill colour follows the theme.
        ShapeUtil.getInstance().setFillViewRadio(recommendContext,
                holder.itemView, null, if (curThemeIsLight) R.color.bic_btn_disable_bg_color_light
        else R.color.radio_select_bg_color_dark, ScreenUtil.dip2px(recommendContext, 6f).toFloat())

    }

    // Index of the matching item in the selection list, or -1 if not selected
    private fun findHasSelect(selfData: T): Int {
        // Linear scan, so each bind costs time in proportion to the selection size; with
        // duplicates the first match wins.
        recommendListener.querySelectList().forEachIndexed { index, data ->
            if (data.getFavoriteCoinKey() == selfData.getFavoriteCoinKey()
                    && selfData.priceAlertCode == data.priceAlertCode) {
                return index
            }
        }
        return -1
    }

    /**
     * Same matching rule as findHasSelect but over coins; -1 when the coin is not displayed.
     */
    private fun findItemIndex(selfData: T): Int {
        coins.forEachIndexed { index, data ->
            if (data.getFavoriteCoinKey() == selfData.getFavoriteCoinKey()
                    && selfData.priceAlertCode == data.priceAlertCode) {
                return index
            }
        }
        return -1
    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(view)
    }

    class ViewHolder(view: View) : BaseViewHolder(view) {
        var tvName: TextView? = view.findViewById(R.id.tv_name)
        var cbCheck: ImageView? = view.findViewById(R.id.iv_select)
        var llItemParent: LinearLayout? = view.findViewById(R.id.ll_item_market_parent)
    }

    class RecommendItemDecoration(val recommendItemContext: Context,
                                  val marginTop: Float) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildLayoutPosition(view)
            // Assumes a GridLayoutManager; any other layout manager makes this cast throw.
            val gridLayoutManager = parent.layoutManager as GridLayoutManager
            val spanCount = gridLayoutManager.spanCount
            val row = itemPosition / spanCount
            val col = itemPosition % spanCount
            // Example with spanCount 2: position 3 gives row 1, col 1, so left is 6dp, right 0 and
            // top 12dp. Columns beyond 1 get no horizontal offset from this code.
            when (col) {
                0 -> {
                    outRect.right = ScreenUtil.dip2px(recommendItemContext, 6.0f)
                    outRect.left = 0
                }
                1 -> {
                    outRect.right = 0
                    outRect.left = ScreenUtil.dip2px(recommendItemContext, 6.0f)
                }
                else -> {
                }
            }
            // marginTop is in dp and is converted the same way as the fixed 12dp gap used for
            // later rows.
            outRect.top = ScreenUtil.dip2px(recommendItemContext, if (row == 0) marginTop else 12.0f)
        }
    }

    /**
     * The implementer owns the selection list; the adapter mutates it in place.
     */
    interface RecommendListener<B : IMarketData> {
        fun querySelectList(): MutableList<B>
    }
}
