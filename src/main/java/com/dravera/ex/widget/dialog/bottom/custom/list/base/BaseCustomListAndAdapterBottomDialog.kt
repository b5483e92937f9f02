/*
 * Base bottom-sheet dialog that hosts a RecyclerView list with an optional header and search box.
 * getCustomLayout inflates the layout, wires up the search watcher, sizes the scroll container and
 * creates the adapter from cusAdapter(). Until it runs there is no adapter, and list updates only
 * change the backing lists. allListData holds everything loaded and currentShowList holds what is
 * displayed; search filters from the first into the second. Subclasses supply the adapter and may
 * override search matching, header, decoration, height and empty message.
 */
package com.dravera.ex.widget.dialog.bottom.custom.list.base

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.widget.dialog.bottom.custom.base.CustomBottomDialog
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.edittext.MeetEditTextView
import com.valdanix.meet.util.ShapeUtil

/**
 * 功能：带Adapter 的dialog
 */
abstract class BaseCustomListAndAdapterBottomDialog<T, ADAPTER : BaseRecyclerViewAdapter<T, VH>, VH : BaseViewHolder>
    (private val baseCusContext: Context) :
    CustomBottomDialog(baseCusContext) {
    private var rvContent: RecyclerView? = null
    private var llParent: LinearLayout? = null
    private var llSearch: LinearLayout? = null
    private var etSearch: MeetEditTextView? = null
    private var listAdapter: ADAPTER? = null
    val currentAdapter get() = listAdapter

    /**
     * The adapter should be built over this list, because filtering and loading change it in place
     * and then only call notifyDataSetChanged.
     */
    val currentShowList = mutableListOf<T>()
    val allListData = mutableListOf<T>()
    override fun getCustomLayout(): View {
        val view = LayoutInflater.from(baseCusContext)
            .inflate(R.layout.dialog_bottom_custom_list_base, null)
        rvContent = view.findViewById(R.id.rv_content)
        llParent = view.findViewById(R.id.ll_list_parent)
        llSearch = view.findViewById(R.id.ll_search)
        etSearch = view.findViewById(R.id.et_search)
        // The header goes in at index 0, so it sits above every other child of the list parent.
        addHeadView()?.let {
            llParent?.addView(it, 0)
        }

        if (enableSearch()) {
            llSearch?.visibility = View.VISIBLE
            etSearch?.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The watcher reads the field's whole current text, using "" if it is null,
                    // and refilters on every edit.
                    onInputChange(etSearch?.text?.toString() ?: "")
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }

            })
        } else {
            llSearch?.visibility = View.GONE
        }
        val nestedScrollView = view.findViewById<NestedScrollView>(R.id.sv_parent)
        val scrollViewHeight = scrollViewHeight()
        val layoutParams = nestedScrollView?.layoutParams
        layoutParams?.height = scrollViewHeight
        listAdapter = cusAdapter()
        listAdapter?.isShowEmpty = true
        // The empty view gets the same height as the scroll container, so the empty message fills
        // the list area.
        listAdapter?.setEmptyHeight(scrollViewHeight)
        listAdapter?.setEmptyMsg(emptyMsg())
        rvContent?.adapter = listAdapter
        getItemDecoration()?.let {
            rvContent?.addItemDecoration(it)
        }
        rvContent?.layoutManager = LinearLayoutManager(baseCusContext)
        return view
    }

    /**
     * An empty input restores the full list. Any other input keeps, in their original order, the
     * items for which inputIsSame returns true. For example, with [a, b, c] and a match only on b,
     * the shown list becomes [b]. Because inputIsSame defaults to false, enabling search without
     * overriding it empties the list for any text.
     */
    private fun onInputChange(inputStr: String) {
        if (enableSearch()) {
            currentShowList.clear()
            if (TextUtils.isEmpty(inputStr)) {
                currentShowList.addAll(allListData)
                listAdapter?.notifyDataSetChanged()
                return
            }
            allListData.forEach { data ->
                if (inputIsSame(data, inputStr)) {
                    currentShowList.add(data)
                }
            }
            listAdapter?.notifyDataSetChanged()
        }
    }

    open fun emptyMsg() = baseCusContext.getString(R.string.no_data)

    open fun scrollViewHeight(): Int {
        val screenSize = ScreenUtil.getScreenHeight(App.getApp())
        val pxHeight300 = ScreenUtil.dip2px(baseCusContext, 300f)
        // This works out to the larger of 30% of the screen height and 300dp. For example, a
        // 2400px screen gives 720px, but at density 3 the 300dp floor is 900px, so 900 is used. A
        // reported height of 100 or less falls straight back to 300dp.
        var height = if (screenSize.y > 100) (screenSize.y * 0.3).toInt() else pxHeight300
        if (height < pxHeight300) {
            height = pxHeight300
        }
        return height
    }

    abstract fun cusAdapter(): ADAPTER

    open fun getItemDecoration(): RecyclerView.ItemDecoration? = null
    open fun inputIsSame(data: T, inputStr: String): Boolean = false
    open fun enableSearch() = false

    fun clean() {
        currentShowList.clear()
        allListData.clear()
        notifyDataSetChanged()
    }

    /**
     * This replaces rather than merges, and it does not reapply text already in the search box, so
     * the whole list shows until the next edit.
     */
    open fun addAllList(list: List<T>) {
        clean()
        currentShowList.addAll(list)
        allListData.addAll(list)
        notifyDataSetChanged()
    }

    fun notifyDataSetChanged() {
        listAdapter?.notifyDataSetChanged()
    }

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        etSearch?.reloadTheme(isLight)
        // Repaints the search box background with a 6dp corner radius in the theme's colour.
        ShapeUtil.getInstance()
            .setFillViewRadio(
                App.getContext(), llSearch,
                if (isLight) R.color.home_search_bg_color_light else R.color.home_search_bg_color_dark,
                ScreenUtil.dip2px(App.getContext(), 6f)
            )
        // The adapter is told the new theme before it is refreshed, so the refreshed rows use it.
        listAdapter?.changeAdapterTheme(isLight)
        listAdapter?.notifyDataSetChanged()
    }

    open fun addHeadView(): View? = null
    /**
     * Setting the text fires the watcher, so when search is enabled the list is filtered right
     * away.
     */
    fun setInPutText(text: String) {
        etSearch?.setText(text)
    }

}
