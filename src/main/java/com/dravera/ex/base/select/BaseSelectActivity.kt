/*
 * Base for list screens that pick one item. A themed search bar is inflated and placed above the
 * list. Every edit of its text re-filters the full item list through each item's FilterKey.isShow,
 * and the matching items are handed to the list's resetData. Tapping an item builds a result
 * Intent through the subclass's getResult, sets it with RESULT_OK and closes the screen.
 */
package com.dravera.ex.base.select

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListActivity
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import com.valdanix.meet.edittext.MeetEditTextView
import com.valdanix.meet.util.ShapeUtil

abstract class BaseSelectActivity<V : IViewBase, P : BasePresenter<V>, T : FilterKey, VH : BaseViewHolder, ADAPTER : BaseRecyclerViewAdapter<T, VH>> :
        NewBaseListActivity<V, P, T, VH, ADAPTER>() {

    private var tvCancel: TextView? = null
    var etSearch: MeetEditTextView? = null
    var ivClean: ImageView? = null
    /**
     * The full set the search filters from; onInputChange reads it but never changes it.
     */
    val allData: MutableList<T> = mutableListOf()
    /**
     * Items currently shown. It is cleared and refilled on every input change, so it holds a
     * subset of allData in allData's order.
     */
    val showList: MutableList<T> = mutableListOf()

    override fun isMvpEnabled(): Boolean = true

    /**
     * The search, cancel and clear views are looked up inside the inflated bar, and the fields
     * stay null until this has run.
     */
    override fun onLayoutCreated() {
        val userInputView =
            LayoutInflater.from(this).inflate(R.layout.layout_base_input, null)
        etSearch = userInputView.findViewById(R.id.et_search)
        tvCancel = userInputView.findViewById(R.id.tv_cancel)
        ivClean = userInputView.findViewById(R.id.iv_clear)

        etSearch?.reloadTheme(App.getApp().isLight)
        BgColorUtil.setViewBgColor(
            this, userInputView.findViewById(R.id.ll_base_input_parent),
            App.getApp().isLight
        )

        ShapeUtil.getInstance().setFillViewRadio(
            this, userInputView.findViewById(R.id.ll_input_parent),
            if (App.getApp().isLight) R.color.home_search_bg_color_light else R.color.home_search_bg_color_dark,
            ScreenUtil.dpToPx(this, 6f)
        )
        etSearch?.setHintTextColor(
            ContextCompat.getColor(
                context,
                if (App.getApp().isLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color
            )
        )
        etSearch?.setTextColor(
            ContextCompat.getColor(
                context,
                if (App.getApp().isLight) R.color.bic_black_color else R.color.bic_white_color
            )
        )
        // Reads the field rather than s, and runs after every change, including setText calls from
        // the clear button or from code.
        etSearch?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                onInputChange(etSearch?.text?.toString() ?: "")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        })
        etSearch?.hint = hintStr
        tvCancel?.setOnClickListener { finishIt() }
        // Clearing the text fires afterTextChanged, which calls onInputChange with an empty
        // string, hiding this button and restoring the full list.
        ivClean?.setOnClickListener { etSearch?.setText("") }
        addTopView(userInputView)
    }

    open val hintStr: String
        get() = getString(R.string.key_common_search)

    /**
     * Example: allData holds A, B, C and only B.isShow("ch") is true. Input "ch" leaves showList
     * as [B] and shows the clear button, while empty input puts all three back. Only length zero
     * counts as empty, so spaces alone still go through isShow.
     */
    open fun onInputChange(inputContent: String) {
        showList.clear()
        if (TextUtils.isEmpty(inputContent)) {
            ivClean?.visibility = View.GONE
            showList.addAll(allData)
            onDataReset(showList)
        } else {
            ivClean?.visibility = View.VISIBLE
            allData.forEach {
                if (it.isShow(inputContent)) {
                    showList.add(it)
                }
            }
            onDataReset(showList)
        }
    }

    /**
     * Passes a copy, so the list given to resetData is not the showList object that the next input
     * change clears.
     */
    open fun onDataReset(list: List<T>) {
        resetData(ArrayList(list))
    }

    override fun getTitleText(): String = ""

    /**
     * The title is hidden and its text is empty, leaving the search bar in place of a title.
     */
    override fun getTitleVisibility(): Int {
        return View.GONE
    }

    override fun listActivityAdapter(): ADAPTER {
        return getSelfAdapter()
    }

    abstract fun getSelfAdapter(): ADAPTER

    /**
     * 子类实现，in 列表数据集，返回 intent
     */
    abstract fun getResult(intent: Intent, data: T): Intent

    /**
     * Runs the parent's click handling first, then returns the tapped item.
     */
    override fun onItemClick(data: T, pos: Int) {
        super.onItemClick(data, pos)
        returnData(data)
    }

    /**
     * Subclasses fill the empty Intent in getResult, and the caller receives what they return with
     * RESULT_OK before the screen finishes.
     */
    open fun returnData(data: T) {
        setResult(RESULT_OK, getResult(Intent(), data))
        finishIt()
    }
}
