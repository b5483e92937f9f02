/*
 * Tab strip built on Material TabLayout that shows each NewTabData entry as a custom text tab and
 * keeps the entries in contentList in the same order as the tabs. The selected tab's text is
 * colored by the light or dark theme, and unselected tabs turn gray. addTabList rebuilds the tabs,
 * picks the first selection and sets the padding of each tab. Selection then flows through the
 * TabLayout listener registered in initAll, which recolors the text and passes the matching entry
 * and position to the OnTab2SelectedListener. The listener looks entries up by tab position, so
 * tabs should be created only through addTabList or addTabs to keep both lists aligned.
 */
package com.dravera.ex.widget.newtab

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.google.android.material.tabs.TabLayout
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.ScreenUtil

class NewTabLayout2 : TabLayout {

    /**
     * Matches the tabs index for index; the listener callbacks and getSelectData look entries up
     * here by tab position and ignore positions outside it.
     */
    private val contentList = mutableListOf<NewTabData>()
    private var tabSelectedListener: OnTab2SelectedListener? = null
    /**
     * Decides which of the two select colors the selected tab's text gets; setTheme updates it.
     */
    private var curTheme = App.getApp().isLight
    /**
     * Tab text size in sp, applied to each tab label in addTabList; the bic_tab_text_size
     * attribute can replace it.
     */
    private var tabItemTextSize = 12f
    /**
     * Total dp between neighbouring tabs; addTabList gives half of it to each side of a tab.
     */
    private var itemMiddleGap = 16f
    /**
     * These hold color resource ids, not resolved colors; ContextCompat.getColor resolves them
     * each time a tab is recolored.
     */
    private var defaultSelectLightColor = R.color.bic_text_color_light
    private var defaultSelectDarkColor = R.color.bic_text_color_dark

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, -1)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Runs after the superclass constructor, so the selection listener and style defaults are
        // in place before any tabs are added.
        initAll(context, attrs)
    }

    /**
     * Replaces every tab with one built from the entries in order and stores each entry's extra as
     * the tab tag. It then selects the first entry marked select, or the first tab when none is,
     * which fires the selection listener.
     */
    fun addTabList(homeList: List<NewTabData>) {
        contentList.clear()
        contentList.addAll(homeList)

        // Tabs are added with setSelected false, so none is selected until changeSelect below.
        removeAllTabs()
        for (data in homeList) {
            var tab = newTab()
            tab.setCustomView(R.layout.layout_cus_tab2)
            var tvName = tab.customView?.findViewById<MeetTextView>(R.id.tv_name)
            tvName?.run { text = data.name }
            tvName?.run {
                setTextSize(tabItemTextSize)
            }
            tab?.run {
                tag = data.extra
                addTab(this, false)
            }
        }

        var selectIndex = tabsHasSelect(contentList)
        // With an empty list there is no tab at index 0, and changeSelect does nothing.
        changeSelect(if (selectIndex == -1) 0 else selectIndex)

        // Example: with the default 16dp gap, each inner tab gets 8dp of padding per side, so
        // neighbouring labels sit 16dp apart, while the two outer edges get 16dp.
        var middleGap = itemMiddleGap / 2
        // The first child of the TabLayout holds the tab views. Each one has its minimum width
        // cleared and is set to wrap-content width, so the tab fits its label plus this padding.
        getChildAt(0)?.run {
            var vg = if (this is ViewGroup) this else null
            vg?.run {
                for (i in 0 until vg.childCount) {
                    val child = vg.getChildAt(i)

                    // set the minimum width to 0
                    child.minimumWidth = 0

                    var leftMargin = middleGap
                    var rightMargin = middleGap
                    // With a single tab the first branch wins, giving 16dp on the left and 8dp on
                    // the right.
                    when (i) {
                        0 -> {
                            rightMargin = middleGap
                            leftMargin = 16f
                        }
                        vg.childCount - 1 -> {
                            rightMargin = 16f
                            leftMargin = middleGap
                        }
                    }
                    // Padding is used in place of margins, so the gaps stay inside each tab's
                    // touch area.
                    child.setPadding(
                        ScreenUtil.dip2px(context, leftMargin), 0,
                        ScreenUtil.dip2px(context, rightMargin), 0
                    )
                    val params = child.layoutParams
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                    child.layoutParams = params
                }
            }
        }
    }

    /**
     * Returns the entry of the selected tab, or null when no tab is selected (position -1) or the
     * position has no entry.
     */
    fun getSelectData(): NewTabData? {
        return if (selectedTabPosition >= 0 && selectedTabPosition < contentList.size) {
            contentList[selectedTabPosition]
        } else {
            null
        }
    }


    /**
     * Returns the index of the first entry whose select flag is set, or -1 when none is; any later
     * flagged entries are ignored.
     */
    private fun tabsHasSelect(tabs: MutableList<NewTabData>): Int {
        var selectPos = -1
        var pos = 0
        for (tab in tabs) {
            if (tab.select) {
                selectPos = pos
                break
            }
            pos++
        }
        return selectPos
    }


    /**
     * Builds unflagged entries with no extra from plain names, so the first tab ends up selected.
     */
    fun addTabs(names: List<String>) {
        var list = mutableListOf<NewTabData>()
        for (name in names) {
            var data = NewTabData(name, false, null)
            list.add(data)
        }

        addTabList(list)
    }

    /**
     * Changes only the label, and contentList keeps the old name. requestLayout lets the
     * wrap-content tab resize to fit the new text.
     */
    fun setItemTabText(index: Int, name: String) {
        var tab = this.getTabAt(index)
        tab?.run {
            val tvName = tab.customView?.findViewById<MeetTextView>(R.id.tv_name)
            tvName?.run {
                setText(name)
            }
            requestLayout()
        }
    }

    /**
     * Returns the tab's label view for direct styling, or null when the index has no tab or its
     * custom view has no tv_name.
     */
    fun getItemTabText(index: Int): MeetTextView? {
        var tab = this.getTabAt(index)
        tab?.run {
            val tvName = tab.customView?.findViewById<MeetTextView>(R.id.tv_name)
            return tvName
        }
        return null
    }

    /**
     * A null resource hides the icon with GONE, so it takes no space; a relayout follows either
     * way, so the tab width adapts.
     */
    fun setItemTabIcon(index: Int, iconRes: Int?) {
        var tab = this.getTabAt(index)
        tab?.run {
            val icon = tab.customView?.findViewById<ImageView>(R.id.iv_icon)
            icon?.run {
                if (iconRes == null) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    setImageResource(iconRes)
                }
                this@NewTabLayout2.requestLayout()
            }
        }
    }

    /**
     * Recolors only the tab that is currently selected. Unselected tabs stay gray, and later
     * selections pick up the new theme through curTheme.
     */
    fun setTheme(isLight: Boolean) {
        curTheme = isLight
        this.getTabAt(selectedTabPosition)?.run {
            var tvName = customView?.findViewById<MeetTextView>(R.id.tv_name)
            tvName?.run {
                setTextColor(
                    ContextCompat.getColor(
                        context,
                        if (isLight) defaultSelectLightColor else defaultSelectDarkColor
                    )
                )
            }
        }
    }

    /**
     * Selecting a tab goes through the listener registered in initAll, so this also recolors it
     * and notifies tabSelectedListener; an index with no tab does nothing.
     */
    fun changeSelect(i: Int) {
        var tab = this.getTabAt(i)
        tab?.run {
            select()
        }
    }

    /**
     * Keeps a single listener; each new call replaces the previous one.
     */
    fun addListener(listener: OnTab2SelectedListener) {
        tabSelectedListener = listener
    }

    private fun initAll(context: Context, attrs: AttributeSet?) {
        setOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: Tab) {
                val pos = tab.position
                // Skips tabs whose position has no matching entry in contentList.
                if (pos < 0 || pos >= contentList.size) { // position out of range
                    return
                }

                var selectData = contentList[pos]
                // set item tab text color
                tab.customView?.run {
                    val tvName = findViewById<MeetTextView>(R.id.tv_name)
                    tvName?.run {
                        setTextColor(
                            ContextCompat.getColor(
                                context,
                                if (curTheme!!) defaultSelectLightColor else defaultSelectDarkColor
                            )
                        )
                    }
                }

                tabSelectedListener?.run {
                    onSelected(
                        selectData,
                        pos
                    )
                }
            }

            // An unselected tab always gets new_gray text, whatever the theme.
            override fun onTabUnselected(tab: Tab) {
                tab?.customView?.run {
                    val tvName = findViewById<MeetTextView>(R.id.tv_name)
                    tvName?.run {
                        setTextColor(
                            ContextCompat.getColor(
                                context,
                                R.color.new_gray
                            )
                        )
                    }
                }
            }

            // Tapping the tab that is already selected passes its entry to onReSelected without
            // recoloring it.
            override fun onTabReselected(tab: Tab) {
                val pos = tab.position
                if (pos < 0 || pos >= contentList.size) {
                    return
                }
                tabSelectedListener?.run {
                    onReSelected(
                        contentList[pos],
                        pos
                    )
                }
            }
        })

        // Attributes are read from the TabLayout styleable, so values set in XML take priority
        // over the defaults below.
        var tabAttr = context.obtainStyledAttributes(attrs, com.google.android.material.R.styleable.TabLayout)
        var attrTab = context.obtainStyledAttributes(attrs, com.google.android.material.R.styleable.TabLayout)
        if (!attrTab.hasValue(com.google.android.material.R.styleable.TabLayout_tabIndicator)) {
            setSelectedTabIndicator(R.drawable.shape_tab_indicator)
        }
        // An indicator color of 0 counts as unset, so an explicit fully transparent color also
        // falls back to bic_color.
        var indicatorColor = tabAttr.getColor(com.google.android.material.R.styleable.TabLayout_tabIndicatorColor, 0)
        if (indicatorColor == 0) {
            setSelectedTabIndicatorColor(ContextCompat.getColor(context, R.color.bic_color))
        }

        // -1 means tabMode was not set in XML; in that case the strip scrolls instead of using the
        // TabLayout default.
        var isFillMode = tabAttr.getInt(com.google.android.material.R.styleable.TabLayout_tabMode, -1)
        if (isFillMode == -1) {
            tabMode = TabLayout.MODE_SCROLLABLE
        }

        val thisAttr = context.obtainStyledAttributes(attrs, R.styleable.NewTabLayout2)
        if (thisAttr.hasValue(R.styleable.NewTabLayout2_bic_tab_text_size)) {
            // getDimension returns pixels, and converting them to sp matches setTextSize(float),
            // which takes sp. A zero size keeps the 12sp default.
            var textSize = thisAttr.getDimension(R.styleable.NewTabLayout2_bic_tab_text_size, 0f)
            if (textSize != 0f) {
                tabItemTextSize = ScreenUtil.px2sp(context, textSize)
            }
        }

        // Each resource id keeps its default when its attribute is absent.
        defaultSelectLightColor = thisAttr.getResourceId(
            R.styleable.NewTabLayout2_bic_tab_select_color_light,
            defaultSelectLightColor
        )

        defaultSelectDarkColor = thisAttr.getResourceId(
            R.styleable.NewTabLayout2_bic_tab_unselect_color_light,
            defaultSelectDarkColor
        )

        // Removes the touch ripple from the tabs.
        setTabRippleColor(null)
    }

    /**
     * onReSelected has an empty default body, so implementers only need to write onSelected.
     */
    interface OnTab2SelectedListener {
        fun onSelected(data: NewTabData, pos: Int)

        fun onReSelected(data: NewTabData, pos: Int) {}
    }

}
