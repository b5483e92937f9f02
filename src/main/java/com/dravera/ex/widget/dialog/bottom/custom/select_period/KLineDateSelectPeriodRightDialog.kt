/*
 * Shows the same four-column K-line period grid as a right-side sheet. Here the whole content is a
 * bare RecyclerView, with no settings row or divider line. The list, the single-selection tap
 * handling and the onSelectDate callback work as in the bottom version. show(localData) replaces
 * the list contents and redraws, and the sheet stays open after a pick.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select_period

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.index.kline.interval_setting.DatePack
import com.dravera.ex.index.kline.interval_setting.SelectKLinePeriodDecoration
import com.dravera.ex.widget.dialog.bottom.base.BaseRightSheetDialog
import com.dravera.ex.widget.dialog.bottom.custom.kline.KLineSettingAdapter
import com.dravera.ex.widget.dialog.bottom.custom.kline.KLineSettingBaseSelectListener

class KLineDateSelectPeriodRightDialog(
    val klineContext: Context,
    val iKlineSettingListener: KLineSettingBaseSelectListener<DatePack>
) : BaseRightSheetDialog(klineContext) {
    private var rvContent: RecyclerView? = null
    private var dateAdapter: KLineSettingAdapter<DatePack>? = null
    private val list = mutableListOf<DatePack>()

    override fun getDefaultDialogThemeIsLight(): Boolean {
        return iKlineSettingListener.getCurrentThemeIsLight()
    }

    override fun getCustomLayout(): View {
        // The RecyclerView is both the returned content and the view kept in rvContent for setup.
        val contentView = RecyclerView(klineContext)
        rvContent = contentView
        // The adapter starts with the theme current at layout time, and only reloadTheme changes
        // it later.
        dateAdapter = KLineSettingAdapter(
            klineContext, getCurrentThemeIsLight(), list, object : BaseRecyclerViewAdapter.OnItemClickListener<DatePack> {
                // Every item is unchecked before the tapped one is checked, so at most one period
                // shows as selected.
                override fun onItemClick(data: DatePack, pos: Int) {
                    list.forEach {
                        it.selfCheck = false
                    }
                    data.selfCheck = true
                    dateAdapter?.notifyDataSetChanged()
                    iKlineSettingListener.onSelectDate(data)
                }

            }

        )
        rvContent?.setAdapter(dateAdapter)
        val gridLayoutManager = GridLayoutManager(klineContext, 4)
        rvContent?.setLayoutManager(gridLayoutManager)
        rvContent?.addItemDecoration(SelectKLinePeriodDecoration(klineContext))
        return contentView
    }

    override fun getDialogTitle(): String {
        return klineContext.getString(R.string.key_line_intervals)
    }

    /**
     * The list is refilled in place after super.show(), because the adapter keeps a reference to
     * this same list.
     */
    fun show(localData: List<DatePack>) {
        super.show()
        list.clear()
        list.addAll(localData)
        dateAdapter?.notifyDataSetChanged()
    }

    /**
     * Clearing the list leaves an empty grid until show supplies data again.
     */
    fun resetSelect() {
        list.clear()
        dateAdapter?.notifyDataSetChanged()
    }

    /**
     * Only the adapter is rethemed, since this sheet has no label or divider of its own.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        dateAdapter?.changeAdapterTheme(isLight)
    }

}
