/*
 * Adapts a list to a RecyclerView that can also show an optional header row, an optional footer
 * row and an empty-state row. getItemCount and getItemViewType must agree on one layout: the
 * header goes at position 0, the footer at the last position, and between them go either the data
 * rows or a single empty row. The empty row appears only when the data is empty and both
 * supportNoData and isShowEmpty are true. onCreateViewHolder reuses the single header, footer and
 * empty views. onBindViewHolder maps each position back to a data index, wires the click and
 * long-click listeners, and hands the item to the subclass's setItemData.
 */
package com.dravera.ex.base.recycler

import android.content.Context
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.R
import com.elvishew.xlog.XLog
import com.ice.work.lib.utils.ScreenUtil

abstract class BaseRecyclerViewAdapter<T, VH : BaseViewHolder>(protected val mContext: Context, data: List<T>, baseRecyclerIsLight: Boolean,
                                                                listener: OnItemClickListener<T>? = null) : RecyclerView.Adapter<VH>() {
    // the caller's own list when it is mutable (addAllList writes through to it)
    private val mData: MutableList<T> = if (data is MutableList<T>) data else data.toMutableList()
    var TYPE_HEADER = 0
        private set

    val TYPE_FOOTER = 1

    val TYPE_NORMAL = 2

    val TYPE_NODATA = 3

    private var baseRecyclerIsLight = false

    /**
     * Together with supportNoData, this decides whether an empty list shows the empty row or no
     * rows at all.
     */
    var isShowEmpty = false

    //用来处理是否支持显示暂无数据的布局 默认支持（为true）
    var supportNoData = true

    @JvmName("mContextOf") protected fun getMContext() = mContext

    @JvmName("setShowEmptyOf") fun setShowEmpty(show: Boolean) { isShowEmpty = show }
    @JvmName("setSupportNoDataOf") fun setSupportNoData(support: Boolean) { supportNoData = support }

    open fun changeAdapterTheme(isLight: Boolean) {
        baseRecyclerIsLight = isLight
        // Rebinds the empty row so that its icon follows the new theme.
        if (mData.isEmpty() && supportNoData && isShowEmpty) {
            notifyItemChanged(0)
        }
    }

    fun getCurThemeIsLight(): Boolean {
        return baseRecyclerIsLight
    }

    val curThemeIsLight: Boolean @JvmName("curThemeIsLightOf") get() = baseRecyclerIsLight

    /**
     * 第一个View抬头 第二个 footView 第三个正常数据view 第四个no data
     */
    override fun getItemViewType(position: Int): Int {
        // The branches reduce to one rule. Header at 0, footer at itemCount - 1, otherwise NODATA
        // if the list is empty with both flags on, else NORMAL. For example, a header, a footer
        // and 3 items give a count of 5: position 0 is the header, 4 is the footer, and 1 to 3 are
        // NORMAL.
        return if (mHeaderView == null) {
            if (mFooterView == null) {
                if (mData.isEmpty()) {
                    if (supportNoData) {
                        if (isShowEmpty) TYPE_NODATA else TYPE_NORMAL
                    } else {
                        TYPE_NORMAL
                    }
                } else {
                    TYPE_NORMAL
                }
            } else {
                if (position == itemCount - 1) {
                    TYPE_FOOTER
                } else {
                    if (mData.isEmpty()) {
                        if (supportNoData) {
                            if (isShowEmpty) TYPE_NODATA else TYPE_NORMAL
                        } else {
                            TYPE_NORMAL
                        }
                    } else {
                        TYPE_NORMAL
                    }
                }
            }
        } else {
            if (mFooterView == null) {
                if (position == 0) TYPE_HEADER else {
                    if (mData.isEmpty()) {
                        if (supportNoData) {
                            if (isShowEmpty) TYPE_NODATA else TYPE_NORMAL
                        } else {
                            TYPE_NORMAL
                        }
                    } else {
                        TYPE_NORMAL
                    }
                }
            } else {
                if (position == 0) TYPE_HEADER else {
                    if (position == itemCount - 1) {
                        TYPE_FOOTER
                    } else {
                        if (mData.isEmpty()) {
                            if (supportNoData) {
                                if (isShowEmpty) TYPE_NODATA else TYPE_NORMAL
                            } else {
                                TYPE_NORMAL
                            }
                        } else {
                            TYPE_NORMAL
                        }
                    }
                }
            }
        }
    }

    fun isDataLayout(itemViewType: Int): Boolean {
        return itemViewType == TYPE_NORMAL
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // The header, footer and empty rows are prebuilt views, so they are wrapped as they are
        // rather than inflated.
        if (viewType == TYPE_HEADER && mHeaderView != null) return onSetViewHolder(mHeaderView!!, viewType)
        if (viewType == TYPE_FOOTER && mFooterView != null) return onSetViewHolder(mFooterView!!, viewType)
        if (viewType == TYPE_NODATA && supportNoData && isShowEmpty) return onSetViewHolder(mEmptyView!!, viewType)
        // Every other view type is inflated from the subclass's layout, including NODATA when the
        // empty flags are off.
        val view = mInflater.inflate(setItemLayout(viewType), parent, false)
        return onSetViewHolder(view, viewType)
    }

    protected abstract fun onSetViewHolder(view: View, viewType: Int): VH

    private var mHeaderView: View? = null

    private var mFooterView: View? = null

    fun getHeaderView(): View? {
        return mHeaderView
    }

    fun setHeaderView(headerView: View) {
        mHeaderView = headerView
        // The header spans the full width and wraps its height, and the data rows shift down by
        // one.
        headerView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        notifyItemInserted(0)
    }

    // Kotlin callers write adapter.headerView (the functions above are Kotlin's, so no synthetic property)
    var headerView: View?
        @JvmName("headerViewOf") get() = mHeaderView
        /**
         * Assigning null removes the header.
         */
        @JvmName("setHeaderViewOf") set(value) = if (value != null) setHeaderView(value) else removeHeaderView()

    fun removeHeaderView() {
        mHeaderView = null
        notifyDataSetChanged()
    }

    fun getFooterView(): View? {
        return mFooterView
    }

    fun setFooterView(footerView: View) {
        onlySetFooterView(footerView)
        // The count already includes the new footer, so itemCount - 1 is the footer's position.
        notifyItemInserted(itemCount - 1)
    }

    /**
     * Only changes state and sends no notification, so the caller must notify the RecyclerView
     * itself.
     */
    fun onlySetFooterView(footerView: View) {
        mFooterView = footerView
        footerView.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    fun removeFooterView() {
        onlyRemoveFooterView()
        notifyDataSetChanged()
    }

    fun onlyRemoveFooterView() {
        mFooterView = null
    }

    /**
     * Turns an adapter position into a data index: with a header, position 1 maps to index 0.
     */
    fun getRealPos(pos: Int): Int {
        return if (mHeaderView != null) pos - 1 else pos
    }

    override fun getItemCount(): Int {
        // The count is the data rows plus one each for the header and footer. An empty list with
        // both empty flags on counts as one row, so a header with an empty list gives 2.
        return if (mHeaderView != null) {
            if (mFooterView != null) {
                if (supportNoData && isShowEmpty) if (mData.isEmpty()) {
                    3
                } else mData.size + 2 else mData.size + 2
            } else {
                if (supportNoData && isShowEmpty) if (mData.isEmpty()) 2 else mData.size + 1 else mData.size + 1
            }
        } else {
            if (mFooterView != null) {
                if (supportNoData && isShowEmpty) if (mData.isEmpty()) 2 else mData.size + 1 else mData.size + 1
            } else {
                if (supportNoData && isShowEmpty) if (mData.isEmpty()) 1 else mData.size else mData.size
            }
        }
    }

    public override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so that long-press handling can stop the RecyclerView from intercepting touches.
        this.selfRecyclerView = recyclerView
    }

    private var selfRecyclerView: RecyclerView? = null

    override fun onBindViewHolder(holder: VH, position: Int) {
        try {
            // Holders are recycled, so listeners left from an earlier bind are cleared first.
            holder.itemView.setOnClickListener(null)
            holder.itemView.setOnLongClickListener(null)
            val itemViewType = getItemViewType(position)
            if (itemViewType == TYPE_HEADER || itemViewType == TYPE_FOOTER) {
                return
            } else if (itemViewType == TYPE_NODATA) {
                // The empty row only swaps its icon to match the current theme.
                ivEmptyIcon?.setImageResource(if (baseRecyclerIsLight) R.mipmap.icon_no_data_light else R.mipmap.icon_no_data_dark)
                return
            }
            val realPos = if (mHeaderView != null) position - 1 else position
            var t: T? = null
            // An index out of range, or a null item, goes to setNullItemData instead of throwing.
            if (realPos in mData.indices) {
                t = mData[realPos]
            }
            if (t != null) {
                val finalT: T = t
                val clickListener = itemClickListener
                if (clickListener != null) {
                    // The click passes the position as it was at bind time.
                    holder.itemView.setOnClickListener { clickListener.onItemClick(finalT, position) }
                }
                val longClickListener = itemLongClickListener
                if (longClickListener != null) {
                    holder
                            .itemView.setOnLongClickListener { view ->
                        longClickListener.onItemLongClick(view, finalT, position)
                        // keep the parent from stealing the gesture until the touch ends
                        selfRecyclerView?.requestDisallowInterceptTouchEvent(true)
                        true
                    }
                }
                // Once the touch ends or is cancelled, this releases the intercept lock that the
                // long-press set, and then removes itself. It returns false so that the click and
                // long-click handlers still get the events.
                holder.itemView.setOnTouchListener { _, event ->
                    if (event.action == MotionEvent.ACTION_UP || event
                                    .action == MotionEvent.ACTION_CANCEL) {
                        selfRecyclerView?.requestDisallowInterceptTouchEvent(false)
                        holder.itemView.setOnTouchListener(null)
                    }
                    false
                }
                this.setItemData(holder, t, position)
            } else {
                this.setNullItemData(holder, position)
            }
        } catch (e: Exception) {
            // Any exception during binding is logged and swallowed, so the row may stay partly
            // bound.
            XLog.e("BaseRecyclerVewAdapter-->onBindViewHolderERROR", e)
        }
    }

    protected abstract fun setItemLayout(viewType: Int): Int

    protected abstract fun setItemData(holder: VH, data: T, position: Int)

    /**
     * Called for positions that have no item; the default leaves the holder untouched.
     */
    open fun setNullItemData(holder: VH, position: Int) {}

    /**
     * Starts with the listener passed to the constructor.
     */
    var itemClickListener: OnItemClickListener<T>? = null
        private set

    private var itemLongClickListener: OnItemLongClickListener<T>? = null

    open fun setOnItemClickListener(listener: OnItemClickListener<T>?) {
        itemClickListener = listener
    }

    open fun setOnItemLongClickListener(listener: OnItemLongClickListener<T>) {
        itemLongClickListener = listener
    }

    interface OnItemClickListener<T> {
        fun onItemClick(data: T, pos: Int)
    }

    interface OnItemLongClickListener<T> {
        fun onItemLongClick(view: View, data: T, pos: Int)
    }

    /**
     * Replaces all the content and rebinds every row.
     */
    open fun addAllList(list: List<T>) {
        mData.clear()
        mData.addAll(list)
        notifyDataSetChanged()
    }

    protected var mInflater: LayoutInflater

    private var mEmptyView: View? = null

    private var mEmptyParent: LinearLayout? = null

    private var mEmptyMsg: TextView? = null

    private var ivEmptyIcon: ImageView? = null

    init {
        this.baseRecyclerIsLight = baseRecyclerIsLight
        // The empty view is inflated without a parent, and its root gets RecyclerView layout
        // params so that it can be used directly as a row.
        mEmptyView = LayoutInflater.from(mContext).inflate(R.layout.layout_empty, null)
        mEmptyParent = mEmptyView?.findViewById(R.id.ll_empty_parent)
        mEmptyMsg = mEmptyView?.findViewById(R.id.tv_empty_msg)
        ivEmptyIcon = mEmptyView?.findViewById(R.id.iv_empty_icon)
        mEmptyParent?.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        val strNoData = mContext.getString(R.string.key_common_no_data)
        // Every adapter starts with the common no-data text, which subclasses may override through
        // setEmptyMsg.
        setEmptyMsg(strNoData)
        mInflater = LayoutInflater.from(mContext)
        itemClickListener = listener
    }

    fun setEmptyHeight(contentView: Int) {
        val params = mEmptyParent?.layoutParams
        val defaultSize = ScreenUtil.dip2px(mContext, 300f)
        // The height never drops below the pixel value ScreenUtil.dip2px gives for 300. If that
        // value is 900, a contentView of 600 yields 900 and a contentView of 1200 yields 1200.
        params?.height = if (contentView < defaultSize) defaultSize else contentView
        mEmptyParent?.layoutParams = params
    }

    open fun setEmptyMsg(msg: String) {
        mEmptyMsg?.text = msg
    }
}
