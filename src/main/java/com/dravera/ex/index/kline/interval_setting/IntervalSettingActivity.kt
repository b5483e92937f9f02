/*
 * Lets the user pick which K-line intervals to use from the packs a chart fragment passes in, and
 * returns the chosen DateTypes as the activity result. open puts the packs and a theme flag into
 * the Intent. onLayoutCreated groups the packs into intervalList under category title rows, lays
 * them out in a three-column grid and wires the reset and confirm buttons. Every selection change
 * edits intervalList in place and then refreshes the count label, the confirm button and the list.
 * Confirm succeeds only when exactly BaseKChartActivity.KLINE_DATE_COUNT intervals are checked.
 */
package com.dravera.ex.index.kline.interval_setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListActivity
import com.dravera.ex.base.kline.IBaseDepth
import com.dravera.ex.base.kline.KLineDepthAdapter
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.index.kline.BaseKChartActivity
import com.dravera.ex.index.kline.BaseKChartFragment
import com.dravera.ex.index.kline.BaseKChartPresenter2
import com.dravera.ex.index.kline.IBaseKChartView2
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.klinelib.DateCategoryType
import com.dravera.klinelib.DateType
import com.dravera.klinelib.IIntervalData
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.base.IViewBase

@CreatePresenter(BasePresenter::class)
class IntervalSettingActivity :
    NewBaseListActivity<IViewBase, BasePresenter<IViewBase>, IIntervalData, IntervalSettingAdapter.BaseIntervalViewHolder, IntervalSettingAdapter>() {

    override fun setDefaultThemeIsLight(): Boolean {
        return intervalSettingPageIsLight
    }

    private var tvCurrentCount: TextView? = null
    private var tvReset: TextView? = null
    private var tvConfirm: TextView? = null

    /**
     * Mixed list of DateCategoryType title rows and DatePack cells. The same instance is handed to
     * the adapter and the decoration, so it must be changed in place, never reassigned.
     */
    private val intervalList: MutableList<IIntervalData> = mutableListOf()
    /**
     * Intervals that Reset checks; Reset unchecks every other pack.
     */
    private val defaultInterval: MutableList<DateType> = mutableListOf(
        DateType.min15, DateType.hour1, DateType.hour4, DateType.day1
    )

    /**
     * Starts from the app theme and is replaced in onCreate by the KLINE_THEME_LIGHT extra when
     * present.
     */
    private var intervalSettingPageIsLight = App.getApp().isLight

    override fun listActivityAdapter(): IntervalSettingAdapter {
        return IntervalSettingAdapter(this, intervalSettingPageIsLight, intervalList)
    }

    override fun getTitleText(): String {
        return getString(R.string.key_line_intervals)
    }

    private fun updateCountUI() {
        tvCurrentCount?.text = "${getCheckDate().size}"
        setDefaultThemeIsLight()
    }

    companion object {
        const val KLINE_THEME_LIGHT = "kline_theme_light"

        const val INTERVAL_LIST = "interval_list"
        const val INTERVAL_RESULT = "interval_result"

        /**
         * Launches this screen for a result under requestCode; the selection comes back under
         * INTERVAL_RESULT as an array of DateType.
         */
        fun <
                V : IBaseKChartView2<M>,
                M : IMarketData,
                P : BaseKChartPresenter2<M, V>,
                T : IBaseDepth,
                B : KLineDepthAdapter<T>,
                > open(
            fragment: BaseKChartFragment<V, P, M, T, B>,
            light: Boolean,
            list: List<DatePack>,
            requestCode: Int
        ) {
            Intent(fragment.requireContext(), IntervalSettingActivity::class.java).apply {
                putExtra(INTERVAL_LIST, list.toTypedArray())
                putExtra(KLINE_THEME_LIGHT, light)
            }.also {
                fragment.goToActivity(it, requestCode)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        // Read before super.onCreate so the theme flag already holds the caller's value for the
        // base setup and for the overrides here that read it.
        intent.apply {
            intervalSettingPageIsLight = getBooleanExtra(KLINE_THEME_LIGHT, intervalSettingPageIsLight)
        }

        super.onCreate(savedInstanceState)

        changeImerTheme(intervalSettingPageIsLight)
    }

    override fun onLayoutCreated() {
        LayoutInflater.from(this).inflate(R.layout.activity_kline_interval_setting_bottom, null).also { bottom ->

            tvReset = bottom.findViewById(R.id.tv_reset)
            tvConfirm = bottom.findViewById(R.id.tv_confirm)

            // Checks each pack whose DateType is in defaultInterval and unchecks the rest, so the
            // resulting count equals how many of those intervals the list holds.
            tvReset?.setOnClickListener {
                intervalList.forEach { i ->
                    if (i is DatePack) {
                        i.check = defaultInterval.contains(i.data)

                        updateCountUI()
                        updateConfirmBtnUI()
                        notifyDataSetChanged()
                    }
                }
            }

            tvConfirm?.setOnClickListener {
                // Same condition that styles the confirm button: any other count is refused with
                // an error toast and no result is set.
                if (getCheckDate().size != BaseKChartActivity.KLINE_DATE_COUNT) {
                    showFailToastMsg(getString(R.string.error))
                    return@setOnClickListener
                }

                setResult(Activity.RESULT_OK, Intent().apply {
                    // Result order follows intervalList, so it is grouped by category and sorted
                    // by totalSeconds within each group.
                    putExtra(INTERVAL_RESULT, getCheckDate().map { c -> c.data }.toTypedArray())
                })

                finishIt()
            }

            addBottomView(bottom)
        }

        // The packs from open arrive as an array extra. Without it, intervalList stays empty and
        // only the header and buttons show.
        intent.getSerializableExtra(INTERVAL_LIST)?.also {
            val extra = (it as Array<DatePack>).toMutableList()
            dealIntervalAll(extra)
        }

        val gridLayoutManager = GridLayoutManager(this, 3)
        // Title rows take all three columns so each category starts a new row; date cells take one
        // column each.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return if (getListAdapter()?.getItemViewType(position) == IntervalSettingType.Title.getAdapterType()) {
                    gridLayoutManager.spanCount
                } else {
                    1
                }
            }
        }

        getRecyclerView()?.also { recycler ->
            recycler.layoutManager = gridLayoutManager
            recycler.addItemDecoration(IntervalSettingDecoration(this, intervalList))
        }

        LayoutInflater.from(this).inflate(R.layout.layout_interval_setting_header, null).also {
            tvCurrentCount = it.findViewById(R.id.tv_current_count)
            val tvCountFlag = it.findViewById<TextView>(R.id.tv_count_flag)
            val tvTotalCount = it.findViewById<TextView>(R.id.tv_total_count)

            val resColorFlag =
                if (intervalSettingPageIsLight) {
                    R.color.bic_text_color_light
                } else {
                    R.color.bic_text_color_dark
                }
            val colorFlag = ContextCompat.getColor(this, resColorFlag)
            tvCountFlag.setTextColor(colorFlag)
            tvTotalCount.setTextColor(colorFlag)
            tvTotalCount.text = "4"

            addTopView(it)
        }

        // Initial refresh after intervalList is filled, so the count and confirm state match the
        // incoming check flags.
        updateCountUI()
        updateConfirmBtnUI()
        notifyDataSetChanged()
    }

    /**
     * Sorts packs by totalSeconds, then appends each non-empty Minute, Hour and Day group after
     * its DateCategoryType title. For example, hour4, min15, day1, hour1 becomes Minute, min15,
     * Hour, hour1, hour4, Day, day1. Packs of any other category are not added.
     */
    private fun dealIntervalAll(list: MutableList<DatePack>) {
        if (list.size > 1) {
            list.sortBy { it.data.totalSeconds }
        }

        val timeList = list.filter { it.data.dateCategoryType == DateCategoryType.Minute }
        val hourList = list.filter { it.data.dateCategoryType == DateCategoryType.Hour }
        val dayList = list.filter { it.data.dateCategoryType == DateCategoryType.Day }

        if (timeList.isNotEmpty()) {
            intervalList.add(DateCategoryType.Minute)
            intervalList.addAll(timeList)
        }

        if (hourList.isNotEmpty()) {
            intervalList.add(DateCategoryType.Hour)
            intervalList.addAll(hourList)
        }

        if (dayList.isNotEmpty()) {
            intervalList.add(DateCategoryType.Day)
            intervalList.addAll(dayList)
        }
    }

    /**
     * Confirm is styled as active only when exactly KLINE_DATE_COUNT intervals are checked; reset
     * is restyled for the current theme.
     */
    private fun updateConfirmBtnUI() {
        BgColorUtil.INSTANCE_2.also {
            it.updateSubmitUI2(this, tvConfirm, getCheckDate().size == BaseKChartActivity.KLINE_DATE_COUNT, intervalSettingPageIsLight)
            it.updateSubSubmitUI2(this, tvReset, intervalSettingPageIsLight)
        }
    }

    /**
     * Rebuilt from intervalList on every call, in list order, so it always reflects the current
     * check flags.
     */
    private fun getCheckDate(): List<DatePack> {
        return mutableListOf<DatePack>().apply {
            intervalList.forEach { i ->
                if (i is DatePack && i.check) {
                    add(i)
                }
            }
        }
    }

    /**
     * Toggles the matching pack. Checking another pack is refused with a toast once
     * KLINE_DATE_COUNT packs are already checked, while unchecking is always allowed. A refused
     * click returns before the UI refresh.
     */
    override fun onItemClick(data: IIntervalData, pos: Int) {
        if (data is DatePack) {
            intervalList.forEach { i ->
                if (i is DatePack && (i == data)) {
                    if (!i.check) {
                        if (getCheckDate().size >= BaseKChartActivity.KLINE_DATE_COUNT) {
                            showFailToastMsg(getString(R.string.key_futures_orders_Select_Up_To))
                            return
                        }
                    }

                    i.check = !i.check
                }
            }

            updateCountUI()
            updateConfirmBtnUI()
            notifyDataSetChanged()
        }
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

}
