/*
 * Binds each SelectableCoin row of an editable favorites list, showing the coin name, either a
 * secondary title or a futures flag depending on the data type, and a checkbox icon that reflects
 * the selection flag. The adapter changes the same list it was given: pin-to-top reorders it
 * directly, while drag starts and selection toggles go to EditFavoriteAdapterListener so the owner
 * can run the drag and react. ViewHolder finds its views once and applies theme-dependent icons
 * and title color when it is created, so setItemData only sets per-item content and listeners.
 */
package com.dravera.ex.coin.bitcoin.editfavorite.child

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.coin.bitcoin.editfavorite.SelectableCoin
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.tools.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

/**
 * 自选管理 child adapter
 */
class EditFavoriteAdapter<T : IMarketData>(
    editFavoriteContext: Context,
    editIsLight: Boolean,
    private val editList: MutableList<SelectableCoin<T>>,
    private val editDragListener: EditFavoriteAdapterListener<T>,
) : BaseRecyclerViewAdapter<SelectableCoin<T>, EditFavoriteAdapter.ViewHolder>(editFavoriteContext, editList, editIsLight) {
    override fun setItemLayout(viewType: Int): Int {
        return R.layout.item_edit_favorite
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun setItemData(holder: ViewHolder, data: SelectableCoin<T>, position: Int) {

        // Pressing the sort handle asks the listener to start a drag for this holder; returning
        // false leaves the touch unconsumed, so the view's normal touch handling still runs.
        holder.ivSort?.setOnTouchListener { v, event ->
            if (event?.action == MotionEvent.ACTION_DOWN) {
                editDragListener.onStartDrag(holder)
            }
            false
        }
        // move the item to the top of the list
        holder.ivTop?.setOnClickListener {
            // Row 0 is already at the top. Tapping row 3, for example, removes it and inserts it
            // at index 0, which shifts old rows 0 to 2 down by one, so the whole list is
            // refreshed.
            if (position != 0) {
                val remove = editList.removeAt(position)
                editList.add(0, remove)
                notifyDataSetChanged()
            }
        }

        holder.tvTitle?.text = data.coinData.marketName
        // HomeCoin rows show their subject name as a secondary title. Every other IMarketData type
        // hides it and shows the futures flag with a bic_05_color fill, using 2dp converted to
        // pixels.
        if (data.coinData is HomeCoin) {
            holder.tvSecTitle?.visibility = View.VISIBLE
            holder.tvFuturesFlag?.visibility = View.GONE
            holder.tvSecTitle?.text = data.coinData.marketSubjectName
        } else {
            holder.tvSecTitle?.visibility = View.GONE
            holder.tvFuturesFlag?.visibility = View.VISIBLE
            ShapeUtil.getInstance().setFillViewRadio(
                mContext,
                holder.tvFuturesFlag,
                null,
                R.color.bic_05_color,
                ScreenUtil.dpToPx(mContext, 2f)
            )

        }
        // The icon always mirrors the current select flag, so redrawing a row is enough to show a
        // toggle.
        holder.ivCheck?.setImageResource(if (data.select) R.mipmap.icon_checkbox_round_02_select else R.mipmap.icon_checkbox_round_02_normal)

        // This flips the flag on the shared SelectableCoin, redraws only this row, and then tells
        // the listener, so the listener already sees the new value.
        holder.itemView.setOnClickListener {
            data.select = !data.select
            notifyItemChanged(position)
            editDragListener.onSelectChange(data)
        }


    }

    override fun onSetViewHolder(view: View, viewType: Int): ViewHolder {
        return ViewHolder(mContext, view, curThemeIsLight)
    }

    /**
     * The owner implements this to start the drag and to recompute state that depends on
     * selection.
     */
    interface EditFavoriteAdapterListener<B : IMarketData> {
        /**
         * start drag view
         *
         * @param viewHolder ViewHolder
         */
        fun onStartDrag(viewHolder: RecyclerView.ViewHolder)

        /**
         * select status change
         *
         * @param data
         */
        fun onSelectChange(data: SelectableCoin<B>)
    }

    /**
     * Each view lookup may return null if the layout lacks that id, and every use goes through a
     * safe call.
     */
    class ViewHolder(context: Context, view: View, isLight: Boolean) : BaseViewHolder(view) {
        val ivCheck: ImageView? = view.findViewById(R.id.iv_check)
        val tvTitle: TextView? = view.findViewById(R.id.tv_title)
        val tvSecTitle: TextView? = view.findViewById(R.id.tv_title_sec)
        val tvFuturesFlag: TextView? = view.findViewById(R.id.tv_futures_flag)
        val ivTop: ImageView? = view.findViewById(R.id.iv_top)
        val ivSort: ImageView? = view.findViewById(R.id.iv_sort)

        /**
         * The theme is fixed per holder at creation, so a theme change affects only holders
         * created afterwards.
         */
        init {
            ivSort?.setImageResource(if (isLight) R.mipmap.icon_sort_light else R.mipmap.icon_sort_dark)
            ivTop?.setImageResource(if (isLight) R.mipmap.icon_favorite_top02_light else R.mipmap.icon_favorite_top02_dark)

            tvTitle?.setTextColor(ContextCompat.getColor(context, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark))

        }
    }

}
