/*
 * Shows a horizontal, scrollable row of tabs inside a LinearLayout and tracks which one is
 * selected. tabDataList is the same list object the adapter displays, so changes here appear after
 * a notify. addTabs or addTabList load the tabs, mark the initial selection and report it to
 * OnTabSelectedListener with the initial flag true. A click goes from the adapter to onItemClick
 * and then to selectItemImpl, which lets the listener accept or refuse before the select flags
 * move. Redraws after a selection are posted through a Handler, and DynamicSpacingDecoration
 * spreads any spare width between tabs.
 */
package com.dravera.ex.widget.newtab

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Rect
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.valdanix.meet.util.ScreenUtil

class NewTabLayout : LinearLayout,
    BaseRecyclerViewAdapter.OnItemClickListener<NewTabData>, NewTabAdapter.NewTabAdapterListener {

    /**
     * This instance is handed to the adapter, so clearing or adding to it changes what the adapter
     * shows.
     */
    private val tabDataList: MutableList<NewTabData> = mutableListOf()

    private lateinit var cusContext: Context

    private var recyclerView: RecyclerView? = null

    internal var adapter: NewTabAdapter? = null

    private var listener: OnTabSelectedListener? = null

    /**
     * Set before the listener answers in selectItemImpl and restored if the listener refuses.
     */
    private var currentSelectData: NewTabData? = null

    /**
     * Uses the Looper of the thread that builds the view; any message it receives triggers a full
     * rebind.
     */
    private val refreshHandler = @SuppressLint("HandlerLeak") object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            adapter?.notifyDataSetChanged()
        }
    }

    private var gridItemCount = 0

    constructor(context: Context) : this(context, null)

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : this(context, attrs, -1)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        initAllViews(context, attrs)
    }

    /**
     * Reads grid_item and recycles the TypedArray, then adds a RecyclerView that fills the layout
     * (-1 is MATCH_PARENT); the adapter starts in light theme.
     */
    private fun initAllViews(context: Context, attrs: AttributeSet?) {
        if (attrs != null) {
            val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.NewTabLayout)
            gridItemCount = typedArray.getInt(R.styleable.NewTabLayout_grid_item, gridItemCount)
            typedArray.recycle()
        }
        cusContext = context
        recyclerView = RecyclerView(context)
        addView(recyclerView, LayoutParams(-1, -1))
        recyclerView?.layoutManager = LinearLayoutManager(cusContext, LinearLayoutManager.HORIZONTAL, false)
        recyclerView?.addItemDecoration(DynamicSpacingDecoration(context))

        adapter = NewTabAdapter(context, tabDataList, true, this)
        recyclerView?.adapter = adapter
    }

    /**
     * An out-of-range index yields null instead of throwing; for example, index 5 with three tabs
     * returns null.
     */
    fun getItemData(pos: Int): NewTabData? {
        return try {
            tabDataList[pos]
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Only the first name is selected, and it is reported before it is added to the list. An empty
     * list clears the tabs but leaves currentSelectData unchanged.
     */
    fun addTabs(names: List<String>) {
        tabDataList.clear()
        names.forEachIndexed { index, s ->
            if (index == 0) {
                NewTabData(s, true).let {
                    currentSelectData = it
                    listener?.onSelected(it, index, true)
                    tabDataList.add(it)
                }

            } else {
                tabDataList.add(NewTabData(s, false))
            }
        }
        adapter?.notifyDataSetChanged()
    }

    /**
     * Selection comes from the data itself. If no tab is selected, nothing is reported. If several
     * are selected, each one is reported and the last becomes currentSelectData.
     */
    fun addTabList(tabs: List<NewTabData>) {
        tabDataList.clear()
        val hasSelect = tabsHasSelect(tabs) != -1
        tabs.forEachIndexed { index, newTabData ->
            if (hasSelect && newTabData.select) {
                currentSelectData = newTabData
                listener?.onSelected(newTabData, index, true)
            }
            tabDataList.add(newTabData)
        }
        refreshHandler.sendEmptyMessage(111)

    }

    /**
     * Returns the index of the first selected tab, or -1 if none is selected.
     */
    private fun tabsHasSelect(tabs: List<NewTabData>): Int {
        tabs.forEachIndexed { index, newTabData ->
            if (newTabData.select) {
                return index
            }
        }
        return -1
    }

    /**
     * Relays the adapter's per-row hook to the external listener.
     */
    override fun onSetItemData(context: Context, holder: NewTabAdapter.ViewHolder, data: NewTabData) {
        listener?.onSetItemData(context, holder, data)
    }

    override fun onItemClick(data: NewTabData, pos: Int) {
        selectItemImpl(data,pos,true)
    }

    /**
     * With needCallBack set, the selection only moves if onSelected returns true. Any other
     * answer, including null when no listener is set, restores the previous currentSelectData and
     * leaves the flags alone. Without the callback, the flags move directly. Tabs are matched by
     * data-class equality.
     */
    public fun selectItemImpl(data: NewTabData, pos: Int, needCallBack: Boolean) {
        var lastSelect = currentSelectData
        currentSelectData = data
        if (needCallBack) {
            // currentSelectData already points at data here, so getSelectData called inside
            // onSelected returns the new tab.
            listener?.onSelected(data, pos, false)
                    .run {
                        if (this == true) {
                            tabDataList.forEach {
                                it.select = it == data
                            }
                            refreshHandler.sendEmptyMessage(111)
                        } else {
                            currentSelectData = lastSelect
                        }
                    }
        } else {
            tabDataList.forEach {
                it.select = it == data
            }
            refreshHandler.sendEmptyMessage(111)
        }
    }

    fun addListener(listener: OnTabSelectedListener) {
        this.listener = listener
    }

    /**
     * Unlike getItemData, a bad index throws. A valid one goes through the same listener check as
     * a click.
     */
    fun changeSelect(i: Int) {
        onItemClick(tabDataList[i], i)
    }

    fun getSelectData(): NewTabData? {
        return currentSelectData
    }

    private fun refreshView() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * An unknown index changes nothing, but the list is still redrawn.
     */
    fun setItemTabText(index: Int, name: String) {
        getItemData(index)?.name = name
        refreshView()
    }

    /**
     * Returns the live backing list, so changes made through it affect the adapter.
     */
    fun getTabListData(): List<NewTabData> {
        return tabDataList
    }


    /**
     * For every offsets query, binds and measures each item to find the total natural width. It
     * then splits the leftover width into equal gaps, with a floor of 5dp per side.
     */
    class DynamicSpacingDecoration(val decorationContext: Context) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect, view: View,
            parent: RecyclerView, state: RecyclerView.State
        ) {
            super.getItemOffsets(outRect, view, parent, state)

            @Suppress("UNCHECKED_CAST")
            val adapter = (parent.adapter ?: return) as RecyclerView.Adapter<RecyclerView.ViewHolder>

            val itemCount = adapter.itemCount
            val itemWidths = mutableListOf<Int>()

            // An UNSPECIFIED width gives each tab its natural width, and the height is fixed to
            // the parent's height.
            for (i in 0 until itemCount) {
                val holder = adapter.createViewHolder(parent, adapter.getItemViewType(i))
                adapter.onBindViewHolder(holder, i)
                holder.itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(parent.height, View.MeasureSpec.EXACTLY)
                )
                itemWidths.add(holder.itemView.measuredWidth)
            }

            // 计算出剩余的空间
            val childAdapterPosition = parent.getChildAdapterPosition(view)
            // Detached views and single-tab lists get no offsets.
            if (childAdapterPosition == RecyclerView.NO_POSITION || itemCount <= 1) return

            val totalWidth = itemWidths.sum()
            val remainingSpace = parent.width - parent.paddingLeft - parent.paddingRight - totalWidth

            if (remainingSpace <= 0) return

            // Example: 400px of usable width and tabs totalling 250px leave 150. With four tabs,
            // 150/3 = 50, halved to 25 on each side, which puts 50 between neighbours.
            val itemSpacing = (remainingSpace / (itemCount - 1)) / 2
            val horizontalMargin = ScreenUtil.dip2px(
                decorationContext,
                5f
            )
            val spacing = if (itemSpacing >= horizontalMargin) itemSpacing else horizontalMargin
            // The outer edges get no offset, so the first and last tabs stay flush with the
            // padding.
            if (childAdapterPosition == 0) {
                outRect.left = 0
                outRect.right = spacing
            } else if (childAdapterPosition == itemCount - 1) {
                outRect.left = spacing
                outRect.right = 0
            } else {
                outRect.left = spacing
                outRect.right = spacing
            }
        }
    }

    /**
     * The adapter rebinds all rows with the new theme colors.
     */
    fun setTheme(isLight: Boolean) {
        adapter?.changeAdapterTheme(isLight)
    }
}
