/*
 * Shared controller for the select-coin sheet: it binds the tab strip, ViewPager2, search field
 * and background views from the inflated layout and fills the pager with the pages a subclass
 * supplies. Tabs and pages stay in step both ways: a tab tap moves the pager, and a page change
 * updates the tab, notifies the subclass and marks only that page as current. Search text goes to
 * every page, and theme changes restyle the views and all pages. onCreateView must run before
 * onViewCreated, which only acts on the views it found.
 */
package com.dravera.ex.widget.dialog.bottom.select

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.dravera.ex.R
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.deal.select.base.SelectCoinFragment
import com.dravera.ex.index.MyFragmentAdapter
import com.dravera.ex.widget.newtab.NewTabData
import com.dravera.ex.widget.newtab.NewTabLayout2
import com.valdanix.meet.edittext.MeetEditTextView
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

/**
 * Carries dismissal, clicks, favorites, theme and resumed state back to the hosting dialog.
 */
abstract class SelectCoinDelegate<T : IMarketData>(val baseSelectDelegateListener: BaseSelectDelegateListener<T>) {

    private var tbSelectContent: NewTabLayout2? = null
    private var vpSelectContent: ViewPager2? = null
    private var etInputSearch: MeetEditTextView? = null
    /**
     * Filled in onViewCreated and emptied in onDestroyView; calling onViewCreated twice without
     * onDestroyView in between would add every page twice.
     */
    private val localFragments by lazy {
        mutableListOf<SelectCoinFragment<*, *, *>>()
    }

    /**
     * Tab positions are used directly as pager positions, so this list must have the same length
     * and order as getFragmentList.
     */
    abstract fun getTabType(context: Context): MutableList<NewTabData>

    abstract fun getFragmentList(): List<SelectCoinFragment<*, *, *>>

    private var vParentBg: View? = null
    fun getParentView(): View? {
        return vParentBg
    }

    /**
     * Any id missing from the layout leaves its field null, and the later steps that use it are
     * skipped through safe calls.
     */
    fun onCreateView(view: View?): View? {
        this.tbSelectContent = view?.findViewById(R.id.nt_select_type)
        this.vpSelectContent = view?.findViewById(R.id.vp_trade_select_content)
        this.etInputSearch = view?.findViewById(R.id.et_select_input)
        this.vParentBg = view?.findViewById(R.id.ll_select_bg)
        this.vSearch = view?.findViewById(R.id.ll_search_parent)
        return view
    }

    fun onViewCreated(context: Context, fragment: Fragment) {
        localFragments.addAll(getFragmentList())
        vpSelectContent?.apply {
            // Keeps every page alive off screen, so each one keeps its state and gets search and
            // theme updates.
            offscreenPageLimit = localFragments.size
            // The adapter receives a copy, so clearing localFragments later does not change the
            // adapter's list.
            adapter = MyFragmentAdapter(fragment, localFragments.toMutableList())
            orientation = ViewPager2.ORIENTATION_HORIZONTAL
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    onItemPageSelect(position)
                    tbSelectContent?.changeSelect(position)
                    // Exactly one page, the one at the new position, is marked as current.
                    localFragments.forEachIndexed { index, selectCoinContentFragment ->
                        selectCoinContentFragment.setCurrentCheck(position == index)
                    }
                }
            })
        }
        tbSelectContent?.apply {
            addListener(object : NewTabLayout2.OnTab2SelectedListener {
                override fun onSelected(data: NewTabData, pos: Int) {
                    val curIndex = vpSelectContent?.currentItem
                    // Skips a jump to the page already shown; the jump is immediate, and the
                    // onPageSelected that follows moves the tab highlight.
                    if (curIndex != null && pos != curIndex) {
                        vpSelectContent?.setCurrentItem(pos, false)
                    }
                }

            })
            val tabType = getTabType(context)
            // For example, the base default of -1 with three tabs becomes 1, and with a single tab
            // becomes -1.
            var selectTabIndex = getDefaultSelectPos()
            // Out-of-range default falls back to the second tab, or none
            if(selectTabIndex in 0 until tabType.size){
            } else {
                selectTabIndex = if(tabType.size > 1){
                    1
                } else {
                    -1
                }
            }
            // With -1 no tab is flagged, and each tab keeps the select value it was built with.
            if(selectTabIndex != -1) {
                tabType.forEachIndexed { index, newTabData ->
                    newTabData.apply {
                        select = index == selectTabIndex
                    }
                }
            }
            addTabList(tabType)
            // Posted so the change runs on a later pass of the message queue, after addTabList has
            // been handled.
            post {
                changeSelect(selectTabIndex)
            }
        }
        etInputSearch?.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

                }

                // The full current text goes to every page, hidden ones included, so all lists
                // filter alike.
                override fun afterTextChanged(p0: Editable?) {
                    localFragments.forEach {
                        it.onSearchChange(etInputSearch?.text.toString())
                    }
                }

            })
        }
        // Pages start in the host's current theme; reloadTheme updates them afterwards.
        localFragments.forEach {
            it.changeTheme(baseSelectDelegateListener.pageIsLight())
        }
    }

    /**
     * -1 is out of range, so by default the second tab is chosen when there is more than one.
     */
    open fun getDefaultSelectPos(): Int = -1

    /**
     * Called on each page change, before the tab highlight and the current-page flags are updated.
     */
    open fun onItemPageSelect(pos: Int) {}

    fun onDestroyView() {
        localFragments.forEach {
            it.removeBaseSelectListener()
        }
        localFragments.clear()
        vpSelectContent?.let {
            it.post {
                vpSelectContent?.adapter = null
            }
        }
        vParentBg = null
        vpSelectContent = null
        tbSelectContent = null
    }


    private var vSearch: View? = null
    /**
     * parentBgRadio gives the corner radii of the background panel; the search box always gets a
     * 6dp radius.
     */
    fun reloadTheme(context: Context, light: Boolean, parentBgRadio: FloatArray) {
        etInputSearch?.reloadTheme(light)
        tbSelectContent?.setTheme(light)
        ShapeUtil.getInstance().setFillViewRadio(
            context,
            vParentBg,
            if (light) R.color.bic_dialog_bg_color_light else R.color.bic_dialog_bg_color_dark,
            parentBgRadio
        )
        ShapeUtil.getInstance().setFillViewRadio(
            context,
            vSearch,
            if (light) R.color.home_search_bg_color_light else R.color.home_search_bg_color_dark,
            ScreenUtil.dip2px(context, 6f)
        )
        localFragments.forEach {
            it.changeTheme(light)
        }
    }

    fun onItemCoinSelect(data: T) {
        // The dialog is dismissed before the click is delivered to its listener.
        baseSelectDelegateListener.dismiss()
        baseSelectDelegateListener.onItemClick(data)
    }

    fun onCoinChangeFavorite(data: T) {
        baseSelectDelegateListener.onItemFavorite(data)
    }

    interface BaseSelectDelegateListener<B> {
        fun pageIsLight(): Boolean
        fun pageIsResumed(): Boolean
        fun dismiss()
        fun onItemFavorite(t: B)
        fun onItemClick(t: B)
    }
}
