/*
 * Shows a row of selectable tabs, each with text, an optional icon and an optional underline,
 * built on a RecyclerView. Callers pass strings or NewData3 items to a resetTabList method. These
 * become TabData entries with exactly one checked flag, stored in one shared list that SelfAdapter
 * and the spacing decoration both read. Taps go from the adapter through letItemCheck, which moves
 * the check flag and calls OnTab3SelectedListener; setupWithViewPager wires that listener and a
 * page listener so tabs and pages follow each other. XML attributes fix the layout mode at
 * construction: fixed mode uses a grid with one equal column per tab, otherwise the tabs scroll
 * horizontally and the chosen one is centered.
 */
package com.dravera.ex.widget.newtab

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.ScreenUtil

/**
 *
 * 新版本tabItem
 * 可单点设定Tab用于选择
 * 也可通过绑定ViewPager的方式进行Tab选择
 *
 */
class NewTabLayout3 : androidx.recyclerview.widget.RecyclerView {

    /**
     * The same list instance is handed to SelfAdapter and to the item decoration, so it is only
     * cleared and refilled, never replaced; otherwise they would keep showing the old tabs.
     */
    private val tabStrList: ArrayList<TabData> = arrayListOf()

    /**
     * Stays null only until setupAdapter runs in initSelf; the null-safe calls below rely on that.
     */
    private var tabAdapter: SelfAdapter? = null

    /**
     * 当前是否为白天模式
     */
    private var currentIsLight: Boolean = App.getApp().isLight

    /**
     * 选中的Tab
     */
    private var tabSelectedListener: OnTab3SelectedListener? = null

    private var tabRealSelectListener: OnTabRealSelectListener? = null

    /**
     * Default is true, and the XML attribute bic_tab_under_line_show can override it; only the
     * checked tab ever shows the line.
     */
    private var showSelfItemLine = true

    /**
     * Held in dp: initSelf converts the XML pixel value with px2dip, and the decorations turn it
     * back into pixels with dip2px.
     */
    private var itemMiddleGap = 16f

    /**
     * Held in sp and applied to each holder's text when that holder is created.
     */
    private var tabItemTextSize = 14f



    //---------------------------TAB样式更新-------------------------

    private var defaultSelectLightColor = R.color.bic_text_color_light
    /**
     * These are color resource ids, not color values; the adapter resolves them with
     * ContextCompat.getColor when binding.
     */
    private var defaultUnSelectLightColor = R.color.new_gray
    private var defaultSelectDarkColor = R.color.bic_text_color_dark
    private var defaultUnSelectDarkColor = R.color.new_gray


    /**
     * 切换Theme
     */
    fun reLoadTheme(light: Boolean) {
        // Store the flag first, because changeAdapterTheme triggers a full rebind that reads it
        // back through selfLight().
        currentIsLight = light
        tabAdapter?.changeAdapterTheme(light)
    }

    /**
     * 获取当前被选中的Item内容
     */
    fun getCurrentCheckData(): TabData? {
        // Returns the first checked entry; verifyListData keeps at most one checked, so this is
        // normally the only one.
        for (data in tabStrList) {
            if (data.check) return data
        }
        return null
    }

    /**
     * 检查Item中 extra是否有和传过来一样的情况
     */
    fun getIndexByExtra(extra: Any?): Int {
        for ((index, item) in tabStrList.withIndex()) {
            // A null extra never matches, not even another null, so tabs built by resetTabList3
            // (all extras null) always give -1.
            if (item.extra != null && extra != null && item.extra == extra) {
                return index
            }
        }
        return -1
    }

    /**
     * 获取当前被选中的Item对应下标
     */
    fun getCurrentCheckPosition(): Int {
        // pos is the index assigned when the list was built, so it matches the adapter position.
        return getCurrentCheckData()?.pos ?: -1
    }

    /**
     * Input form for resetTabList1: display info plus an arbitrary extra that comes back in
     * onSelected.
     */
    data class NewData3(
        val name: ItemInfo,
        val extra: Any?
    )

    /**
     * Mutable so setItemTabText and setItemTabIcon can edit a tab in place; res is a drawable
     * resource id, or null for no icon.
     */
    data class ItemInfo(
        var name: String,
        var res: Int?,
    )

    /**
     * check marks the selected tab; letItemCheck and verifyListData keep it true for at most one
     * entry.
     */
    data class TabData(
        var pos: Int,
        var check: Boolean,
        var showStr: ItemInfo,
        var extra: Any?
    )

    /**
     * Receives the selected position when a tab or a ViewPager page changes after
     * setupWithViewPager.
     */
    interface OnTabRealSelectListener {
        /**
         * 外部真实点击回调监听
         */
        fun onSelect(pos: Int)

        /**
         * Default does nothing, so implementers only override it if they need it.
         */
        fun onReSelected(pos: Int) {}
    }

    /**
     * One instance at a time: addListener replaces the previous one, and setupWithViewPager
     * installs its own.
     */
    interface OnTab3SelectedListener {
        /**
         * 外部真实点击回调监听
         */
        fun onSelected(pos: Int, extra: Any?)


        /**
         * 内部Item塞view时候的回调 改变View属性时候用 自定义Text处理不进去的情况
         */
        fun selfItemShow(tvShow: MeetTextView, pos: Int): Boolean {
            return false
        }

        /**
         * letItemCheck calls this when the already-checked tab is chosen again, whatever
         * needCallBack is.
         */
        fun onReSelected(pos: Int) {}

    }


    /**
     * Every constructor ends up in the three-argument one, so initSelf always runs.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, -1)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attributeSet,
        defStyleAttr
    ) {
        // Kotlin runs all property initializers before this body, so currentFixedMode, declared
        // further down, already holds false when initSelf reads and overrides it.
        initSelf(context, attributeSet)
    }

    /**
     * 目前默认的颜色支持区别获取状态
     * bic_text_color_light / bic_text_color_dark 作为选中色
     * new_gray 作为非选中色
     */
    @SuppressLint("Recycle")
    private fun initSelf(context: Context, attributeSet: AttributeSet?) {
        // Without attributes the defaults above are kept, and only setupAdapter runs.
        attributeSet?.let {
            // The colour, mode and size values must be read before setupAdapter, because
            // SelfAdapter copies them at construction and the layout manager is picked from
            // currentFixedMode only once.
            val typedArray = context.obtainStyledAttributes(it, R.styleable.NewTabLayout3)
            this.showSelfItemLine = typedArray.getBoolean(
                R.styleable.NewTabLayout3_bic_tab_under_line_show,
                showSelfItemLine
            )
            this.defaultSelectLightColor = typedArray.getResourceId(
                R.styleable.NewTabLayout3_bic_tab_select_color_light,
                defaultSelectLightColor
            )
            this.defaultUnSelectLightColor = typedArray.getResourceId(
                R.styleable.NewTabLayout3_bic_tab_unselect_color_light,
                defaultUnSelectLightColor
            )
            this.defaultSelectDarkColor = typedArray.getResourceId(
                R.styleable.NewTabLayout3_bic_tab_select_color_dark,
                defaultSelectDarkColor
            )
            this.defaultUnSelectDarkColor = typedArray.getResourceId(
                R.styleable.NewTabLayout3_bic_tab_unselect_color_dark,
                defaultUnSelectDarkColor
            )
            this.currentFixedMode = typedArray.getBoolean(
                R.styleable.NewTabLayout3_bic_tab_fix_mode,
                currentFixedMode
            )

            // getDimension returns pixels; converting to dp and clamping negatives to 0 keeps the
            // decoration's half-gap non-negative, e.g. -4px becomes 0.
            if (typedArray.hasValue(R.styleable.NewTabLayout3_bic_tab_space)) {
                val showEndPaddingValue = typedArray.getDimension(
                    R.styleable.NewTabLayout3_bic_tab_space,
                    0f
                )
                itemMiddleGap = ScreenUtil.px2dip(context,showEndPaddingValue).let { temp ->
                    if (temp < 0f ) {
                        0f
                    } else {
                        temp
                    }
                }
            }

            if (typedArray.hasValue(R.styleable.NewTabLayout3_bic_tab_text_size)) {
                val showTextSize = typedArray.getDimension(
                    R.styleable.NewTabLayout3_bic_tab_text_size,
                    0f
                )
                // An explicit 0 is ignored so the 14sp default survives; any other pixel value
                // becomes sp through px2sp.
                if (showTextSize != 0f) {
                    tabItemTextSize = ScreenUtil.px2sp(context, showTextSize)
                }
            }
            typedArray.recycle()
        }
        setupAdapter(context)
        // Removing the animator lets notifyItemChanged redraw the two tabs at once, with no
        // default change animation.
        itemAnimator = null
    }

    /**
     * Decides grid versus horizontal list; it is set only from XML, before setupAdapter chooses
     * the layout manager.
     */
    private var currentFixedMode = false

    /**
     * 设定是内部点击选中 还是外部选中
     */
    private fun letItemCheck(newPos: Int, needCallBack: Boolean) {
        val currentData = getCurrentCheckData()
        if (currentData != null) {
            // Example: tab 2 checked, newPos 4 → flags cleared except index 4, onSelected(4,
            // extra) if requested, then tabs 2 and 4 rebound.
            if (currentData.pos != newPos) {
                tabStrList.forEachIndexed { index, tabData ->
                    tabData.check = index == newPos
                }
                // The flags are updated before the callback, so a listener that calls
                // getCurrentCheckPosition already sees the new tab; setupWithViewPager depends on
                // this.
                getCurrentCheckData()?.let {
                    if (needCallBack) {
                        tabSelectedListener?.onSelected(it.pos, it.extra)
                    }
                }
                tabAdapter?.notifyItemChanged(currentData.pos)
                tabAdapter?.notifyItemChanged(newPos)
            } else {
                tabSelectedListener?.onReSelected(newPos)
            }
        } else {
            // No tab checked yet: only the new one needs a rebind.
            tabStrList.forEachIndexed { index, tabData ->
                tabData.check = index == newPos
            }
            getCurrentCheckData()?.let {
                if (needCallBack) {
                    tabSelectedListener?.onSelected(it.pos, it.extra)
                }
            }
            tabAdapter?.notifyItemChanged(newPos)
        }
    }

    private fun setupAdapter(context: Context) {
        tabAdapter =
            SelfAdapter(
                getContext(),
                tabItemTextSize,
                showSelfItemLine,
                defaultSelectLightColor,
                defaultSelectDarkColor,
                defaultUnSelectLightColor,
                defaultUnSelectDarkColor,
                tabStrList,
                currentIsLight,
                object : SelfAdapterListener {
                    // Callbacks read the outer view's live fields instead of values copied into
                    // the adapter, so a theme change or new listener takes effect on the next
                    // bind.
                    override fun selfLight(): Boolean {
                        return currentIsLight
                    }

                    /**
                     * 内部交给外部处理的回调
                     */
                    override fun selfItemShow(tvShow: MeetTextView, pos: Int): Boolean {
                        return tabSelectedListener?.selfItemShow(tvShow, pos) ?: false
                    }

                    override fun selfFixedMode(): Boolean {
                        return currentFixedMode
                    }

                    // Every tap goes through letItemCheck with callbacks enabled.
                    override fun onItemClick(data: TabData, pos: Int) {
                        letItemCheck(pos, true)
                    }
                })
        adapter = tabAdapter

        // In fixed mode the span count is the tab count at this moment; resetTabListInternal
        // updates it when the list changes.
        val newManager = if (currentFixedMode) {
            GridLayoutManager(context, tabStrList.size)
        } else {
            LinearLayoutManager(context, androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false)
        }

        layoutManager = newManager

        val curDecoration = if (currentFixedMode) {
            GridItemDecoration(context, tabStrList,itemMiddleGap)
        } else {
            LinearItemDecoration(context, tabStrList,itemMiddleGap)
        }
        // Only one decoration is added here; setItemSpace edits it in place instead of adding
        // another.
        addItemDecoration(curDecoration)
    }

    /**
     * 判断范围是否合法;
     */
    private fun checkLegitimate(pos: Int): Boolean {
        // Valid indices are 0 to size-1; with an empty list every position fails.
        return pos >= 0 && pos < tabStrList.size
    }

    fun setItemCheck(pos: Int) {
        /**
         * 如果是外部直接调用方法 默认不会发生回调
         */
        setItemCheck(pos, false)
    }

    /**
     * Out-of-range positions are ignored. In fixed mode every tab is already visible, so no scroll
     * is needed.
     */
    fun setItemCheck(pos: Int, needCallBack: Boolean) {
        if (checkLegitimate(pos)) {
            letItemCheck(pos, needCallBack)
            if (!currentFixedMode) {
                scrollToCenter(pos)
            }
        }
    }

    /**
     * 滚动到中间;
     * 不在可见范围内时 先滚动到该位置再居中
     */
    fun scrollToCenter(position: Int) {
        if (checkLegitimate(position).not()) return
        (layoutManager as? LinearLayoutManager)?.let { linearManager ->
            val firstVisibleItemPosition = linearManager.findFirstVisibleItemPosition()
            val lastVisibleItemPosition = linearManager.findLastVisibleItemPosition()

            if (firstVisibleItemPosition <= position && position <= lastVisibleItemPosition) {
                val childAt = linearManager.findViewByPosition(position)
                if (childAt != null) {
                    val left = childAt.left
                    // Offset that moves the child's center to the list's center. Example: width
                    // 1000, child left 700 and width 200 → 700 − 400 = 300px to the right, so the
                    // child ends at left 400.
                    val scrollX = left - (this.width - childAt.width) / 2
                    smoothScrollBy(scrollX, 0)
                }
            } else {
                // An off-screen child has no view to measure, so first scroll it into range and
                // then center it on a later frame; if it is still not laid out by then, the
                // centering step is skipped.
                post {
                    smoothScrollToPosition(position)
                    post {
                        val childAt = linearManager.findViewByPosition(position)
                        if (childAt != null) {
                            val left = childAt.left
                            val scrollX = left - (this.width - childAt.width) / 2
                            smoothScrollBy(scrollX, 0)
                        }
                    }
                }
            }
        }
    }

    private fun verifyListData(homeList: List<TabData>) {
        // An empty list has nothing to select and is kept as is.
        if (homeList.isEmpty()) {
            return
        }
        /**
         * 确认是否包含默认选中项;
         */
        var checkIndex = -1
        var checkCount = 0
        homeList.forEachIndexed { index, t ->
            if (t.check) {
                checkCount++
                checkIndex = index
            }
        }
        //没有默认选中项 那么给0位置也调为选中
        if (checkCount == 0) {
            // Example: defaultCheck 5 with three tabs leaves none checked, so tab 0 becomes
            // selected.
            homeList[0].check = true
        } else if (checkCount > 1) {
            //取最后一个选中项设置为选中
            //其余取消
            homeList.forEachIndexed { index, tabData ->
                tabData.check = index == checkIndex
            }
        }
    }

    /**
     * 设置新Tab列表 默认选中第0项
     */
    fun resetTabList1(homeList1: List<NewData3>) {
        resetTabList1(homeList1, 0)
    }

    /**
     * 设置新Tab列表;
     * 每次变换都会重建 这里只建议放在初始化中用
     */
    fun resetTabList1(homeList: List<NewData3>, defaultCheck: Int) {
        // Each entry's pos is its index; only the entry whose index equals defaultCheck starts
        // checked.
        val tempList = arrayListOf<TabData>()
        homeList.forEachIndexed { index, needtoshow ->
            tempList.add(
                TabData(
                    pos = index,
                    check = defaultCheck == index,
                    showStr = needtoshow.name,
                    extra = needtoshow.extra
                )
            )
        }
        resetTabListInternal(tempList)
    }

    /**
     * 文字列表 默认选中第0项
     */
    fun resetTabList3(homeList2: List<String>) {
        resetTabList3(homeList2, 0)
    }

    /**
     * 暂时只考虑文字列表情况 方便使用
     */
    fun resetTabList3(homeList: List<String>, defaultCheck: Int) {
        val tempNewDataList = arrayListOf<NewData3>()
        for (str in homeList) {
            // Plain text tabs have no icon and no extra.
            tempNewDataList.add(NewData3(ItemInfo(str, null), null))
        }
        resetTabList1(tempNewDataList, defaultCheck)
    }

    /**
     * 内部真正重建Tab数据的方法
     */
    private fun resetTabListInternal(homeList: MutableList<TabData>) {
        // Clear first, then fill the shared list with the checked list, so the adapter and
        // decoration see the new data through the same instance.
        tabStrList.clear()
        verifyListData(homeList)
        tabStrList.addAll(homeList)

        /**
         * 如果是Grid布局 那么切换列表的时候只需要改Grid数量即可
         */
        if (currentFixedMode && layoutManager is GridLayoutManager) {
            (layoutManager as GridLayoutManager).spanCount = tabStrList.size
        }

        // Rebinds all tabs and then reports the initial selection to the listener, so a listener
        // must be set before this call to receive it.
        tabAdapter?.notifyDataSetChanged()
        getCurrentCheckData()?.let {
            scrollToCenter(it.pos)
            tabSelectedListener?.onSelected(it.pos, it.extra)
        }
    }

    /**
     * Colours arrive as nullable resource ids, size as sp; theme, mode and custom text are read
     * through selfListener at bind or creation time.
     */
    class SelfAdapter(
        val adapterContext: Context,
        var tvSize: Float,
        private val hasLine: Boolean,
        private val selfSelectLightColor: Int?,
        private val selfSelectDarkColor: Int?,
        private val selfUnSelectLightColor: Int?,
        val selfUnSelectDarkColor: Int?,
        selfList: MutableList<TabData>,
        tabThemeIsLight: Boolean,
        val selfListener: SelfAdapterListener
    ) :
        BaseRecyclerViewAdapter<TabData, SelfAdapter.Holder>(
            adapterContext,
            selfList,
            tabThemeIsLight,
            selfListener
        ) {

        override fun setItemLayout(viewType: Int): Int {
            return R.layout.item_tab_self
        }

        override fun onSetViewHolder(view: View, viewType: Int): Holder {
            // The fixed-mode flag is read when each holder is created, which decides the item
            // width.
            return Holder(view, tvSize, selfListener.selfFixedMode())
        }

        override fun setItemData(holder: Holder, data: TabData, position: Int) {
            // INVISIBLE rather than GONE keeps the line's space, so unselected tabs keep the same
            // height as the selected one.
            val shouldShowLine = if (data.check && hasLine) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
            holder.vLine.visibility = shouldShowLine
            val selfLight = selfListener.selfLight()
            val shouldSelectedColor = if (data.check) {
                if (selfLight) {
                    selfSelectLightColor
                } else {
                    selfSelectDarkColor
                }
            } else {
                if (selfLight) {
                    selfUnSelectLightColor
                } else {
                    selfUnSelectDarkColor
                }
            }
            // A null colour leaves the TextView's current colour as is.
            if (shouldSelectedColor != null) {
                holder.tvShow.setTextColor(ContextCompat.getColor(adapterContext, shouldSelectedColor))
            }

            /**
             * 全部交给外部处理Item展示情况
             */
            var needShowText = selfListener.selfItemShow(holder.tvShow, position)

            if (needShowText.not()) {
                holder.tvShow.text = data.showStr.name
            }
            // Holders are reused, so a tab without an icon must hide the view and clear the old
            // drawable, or it would show a previous tab's icon.
            data.showStr.res?.let {
                holder.ivIcon.visibility = View.VISIBLE
                holder.ivIcon.setImageResource(it)
            } ?: let {
                holder.ivIcon.visibility = View.GONE
                holder.ivIcon.setImageDrawable(null)
            }
        }

        /**
         * 只改白天黑夜模式
         */
        override fun changeAdapterTheme(isLight: Boolean) {
            super.changeAdapterTheme(isLight)
            // The change affects colors on every tab, so all items are rebound.
            notifyDataSetChanged()
        }

        class Holder(view: View, selfSize: Float, fixedMode: Boolean) : BaseViewHolder(view) {
            val tvShow: MeetTextView = view.findViewById(R.id.tv_recycler_tab)
            val ivIcon: ImageView = view.findViewById(R.id.iv_tab_icon)
            val vLine: View = view.findViewById(R.id.v_bottom_line)
            private val rlParent: RelativeLayout = view.findViewById(R.id.rv_tab_parent)

            /**
             * Width and text size are fixed when the holder is created: MATCH_PARENT fills each
             * grid cell in fixed mode, WRAP_CONTENT sizes scrolling tabs to their content.
             */
            init {
                //直接更改大小
                tvShow.textSize = selfSize

                /**
                 * 考虑是否撑满大小
                 */
                val params = rlParent.layoutParams as androidx.recyclerview.widget.RecyclerView.LayoutParams
                params.width = if (fixedMode) {
                    ViewGroup.LayoutParams.MATCH_PARENT
                } else {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }

        }

    }

    /**
     * Lets the adapter reach the outer view's current theme, fixed mode, custom text hook and tap
     * handling.
     */
    interface SelfAdapterListener : BaseRecyclerViewAdapter.OnItemClickListener<TabData> {
        fun selfLight(): Boolean

        fun selfItemShow(
            tvShow: MeetTextView,
            pos: Int
        ) : Boolean

        fun selfFixedMode() : Boolean
    }

    /**
     * 设定文字大小
     */
    fun setTextSize(textSize: Float) {
        // The adapter's tvSize is applied when holders are created, since Holder sets the text
        // size in its init.
        tabItemTextSize = textSize
        tabAdapter?.tvSize = textSize
        tabAdapter?.notifyDataSetChanged()
    }

    /**
     * 设定中间间距
     */
    fun setItemSpace(space: Float) {
        itemMiddleGap = space
        // The offsets are recomputed on the next layout, which the rebind triggers; space is taken
        // in dp like itemMiddleGap.
        val decCount = itemDecorationCount
        if (decCount > 0) {
            for (i in 0 until decCount) {
                val dec = getItemDecorationAt(i)
                if (dec is GridItemDecoration) {
                    dec.itemSpace = space
                    tabAdapter?.notifyDataSetChanged()
                } else if (dec is LinearItemDecoration) {
                    dec.itemSpace = space
                    tabAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 交给外部使用的监听接口
     */
    fun addListener(listener: OnTab3SelectedListener) {
        // Replaces any earlier listener, including the one installed by setupWithViewPager.
        tabSelectedListener = listener
    }

    /**
     * 检测修改Item的样式文字内容
     */
    fun setItemTabText(pos: Int, name: String) {
        if (checkLegitimate(pos)) {
            // ItemInfo is edited in place and only that row is rebound; out-of-range positions are
            // ignored.
            tabStrList[pos].showStr.name = name
            tabAdapter?.notifyItemChanged(pos)
        }
    }

    /**
     * 检测修改Item对应位置的Icon图标
     */
    fun setItemTabIcon(index: Int, res: Int) {
        if (checkLegitimate(index)) {
            tabStrList[index].showStr.res = res
            tabAdapter?.notifyItemChanged(index)
        }
    }

    /**
     * 获取对应位置TextView
     */
    fun getItemTabText(pos: Int): TextView? {
        if (checkLegitimate(pos)) {
            // Returns null when the tab has no attached holder, for example when it is scrolled
            // out of view.
            val holder = findViewHolderForAdapterPosition(pos)
            (holder as? SelfAdapter.Holder)?.let {
                return it.tvShow
            }
        }
        return null
    }

    /**
     * 延迟刷新全部Tab显示
     */
    fun notifyTabView() {
        // Posting delays the rebind until after the current message, for example after an ongoing
        // layout.
        post { tabAdapter?.notifyDataSetChanged() }
    }

    /**
     * 屏蔽焦点请求
     */
    override fun requestFocus(direction: Int, previouslyFocusedRect: Rect?): Boolean {
        // Refuses every focus request, so this list never takes focus through this call.
        return false
    }

    /**
     * 绑定ViewPager 页面切换与Tab选中互相同步
     */
    fun setupWithViewPager(
        vpList: androidx.viewpager.widget.ViewPager?,
        realSelectListener: OnTabRealSelectListener
    ) {
        vpList?.addOnPageChangeListener(object : androidx.viewpager.widget.ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // When a tab tap already moved the ViewPager, the tab is already checked and this
                // returns early, so onSelect is not reported twice.
                if (getCurrentCheckPosition() == position) return
                // No callback here, since the page change itself is the source and onSelect is
                // called directly below.
                setItemCheck(position, false)
                realSelectListener.onSelect(position)
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        addListener(object : OnTab3SelectedListener {
            override fun onSelected(pos: Int, extra: Any?) {
                // Setting currentItem fires onPageSelected, which returns early because the tab is
                // already checked.
                vpList?.currentItem = pos
                realSelectListener.onSelect(pos)
            }
        })

    }

    /**
     * 横向列表的Item间距
     */
    class LinearItemDecoration(
        val context: Context,
        val tabStrList: List<TabData>,
        var itemSpace:Float
    ) : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: androidx.recyclerview.widget.RecyclerView,
            state: androidx.recyclerview.widget.RecyclerView.State
        ) {
            // Edge tabs get a fixed 16dp outer margin and half the gap on the inner side, and
            // middle tabs get half the gap on each side. Example: gap 16 → 8dp + 8dp, so 16dp
            // between neighbours.
            val pos = parent.getChildLayoutPosition(view)
            var leftStart = itemSpace / 2f
            var rightStart = itemSpace / 2f

            when (pos) {
                // With a single tab, position 0 matches first, so its right side gets half the gap
                // and not 16dp.
                0 -> {
                    leftStart = 16f
                    rightStart = itemSpace / 2f
                }
                tabStrList.size - 1 -> {
                    leftStart = itemSpace / 2f
                    rightStart = 16f
                }
            }

            outRect.right = ScreenUtil.dip2px(context, rightStart)
            outRect.left = ScreenUtil.dip2px(context, leftStart)
        }

    }

    /**
     * Grid布局的Item间距
     */
    class GridItemDecoration(
        val context: Context,
        val tabStrList: List<TabData>,
        var itemSpace:Float
    ) : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {

        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: androidx.recyclerview.widget.RecyclerView,
            state: androidx.recyclerview.widget.RecyclerView.State
        ) {
            // Same rule as the linear decoration: 16dp outer edges, half the gap on each inner
            // side.
            val pos = parent.getChildLayoutPosition(view)
            var leftStart = itemSpace / 2f
            var rightStart = itemSpace / 2f

            when (pos) {
                0 -> {
                    leftStart = 16f
                    rightStart = itemSpace / 2f
                }
                tabStrList.size - 1 -> {
                    leftStart = itemSpace / 2f
                    rightStart = 16f
                }
            }

            outRect.right = ScreenUtil.dip2px(context, rightStart)
            outRect.left = ScreenUtil.dip2px(context, leftStart)
        }

    }

}
