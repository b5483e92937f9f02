/*
 * Shows a bottom sheet where the user toggles K-line chart indicators: a main-chart group of MA,
 * EMA and BOLL, and a sub-chart group of VOL, MACD, KDJ, RSI and WR, each in a four-column grid.
 * getCustomLayout builds both grids over the two IndicatorData lists. show refills those lists
 * from the full catalogues, with check flags taken from the caller's current selection. Each tap
 * flips one flag and reports that item through iKlineSettingListener. The per-group caps count the
 * listener's own checked lists rather than the local flags, so the listener has to keep those
 * lists current.
 */
package com.dravera.ex.widget.dialog.bottom.custom

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.index.kline.interval_setting.SelectKLinePeriodDecoration
import com.dravera.ex.widget.dialog.bottom.custom.base.CustomBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.kline.IndicatorData
import com.dravera.ex.widget.dialog.bottom.custom.kline.KLineSettingAdapter
import com.dravera.ex.widget.dialog.bottom.custom.kline.KLineSettingIndicatorSelectListener
import com.dravera.klinelib.ChildView
import com.dravera.klinelib.draw.Status

/**
 * kline 图表指标配置对话框
 *
 *
 */
class KLineSettingIndicatorDialog(
    private val kLineDatePeriodContext: Context,
    private val isLight: Boolean,
    val iKlineSettingListener: KLineSettingIndicatorSelectListener //设置指标的监听器
) : CustomBottomDialog(kLineDatePeriodContext) {
    private var tvPeriodSetting: TextView? = null
    private var tvMainFlag: TextView? = null
    private var tvSubFlag: TextView? = null
    private var vSettingLine: View? = null
    /**
     * Full main-chart catalogue; show builds one row per entry in this order, whatever order the
     * caller's selection has.
     */
    private val mainAllIndicators = listOf(
        Status.MA,
        Status.EMA,
        Status.BOLL
    )
    /**
     * Full sub-chart catalogue; five entries in a four-column grid give one full row plus a single
     * item on a second row.
     */
    private val subAllIndicators = listOf(
        ChildView.VOL,
        ChildView.MACD,
        ChildView.KDJ,
        ChildView.RSI,
        ChildView.WR
    )
    private var rvMain: RecyclerView? = null
    private var rvSub: RecyclerView? = null
    private var mainAdapter: KLineSettingAdapter<IndicatorData>? = null
    private var subAdapter: KLineSettingAdapter<IndicatorData>? = null
    /**
     * These list objects are handed to the adapters once, then cleared and refilled in place by
     * show, so they are never reassigned.
     */
    private val mainListData = mutableListOf<IndicatorData>()
    private val subListData = mutableListOf<IndicatorData>()
    override fun getTitleStr(): String = context.getString(R.string.key_kline_indicator)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Theme is applied right after creation; views not yet bound are skipped by the null-safe
        // calls in reloadTheme.
        reloadTheme(isLight)
    }

    override fun getCustomLayout(): View {
        val mRootView = LayoutInflater.from(kLineDatePeriodContext)
            .inflate(R.layout.dialog_bottom_kline_indicator_select, null)
        // This row does not change indicators; it hands off to the listener to open the period
        // settings page.
        mRootView.findViewById<View>(R.id.ll_select_prop).setOnClickListener {
            iKlineSettingListener.toSettingPeriodPage()
        }

        tvPeriodSetting = mRootView.findViewById(R.id.tv_period_setting)
        tvMainFlag = mRootView.findViewById(R.id.tv_main_indicators_flag)
        tvSubFlag = mRootView.findViewById(R.id.tv_sub_indicators_flag)
        vSettingLine = mRootView.findViewById(R.id.v_setting_line)

        rvMain = mRootView.findViewById(R.id.rv_main_indicators_list)
        rvSub = mRootView.findViewById(R.id.rv_sub_indicators_list)
        mainAdapter =
            KLineSettingAdapter(
                kLineDatePeriodContext,
                isLight,
                mainListData,
                object : BaseRecyclerViewAdapter.OnItemClickListener<IndicatorData> {
                    override fun onItemClick(data: IndicatorData, pos: Int) {
                        //主指标只允许同时选中三个，多余的自动向前顶替
                        data.let { indicatorData ->
                            if (!indicatorData.selfCheck) {
                                // Only when turning an item on: if the listener reports three or
                                // more main indicators checked, the first of that list is
                                // unchecked locally before the tapped item is checked. Turning an
                                // item off skips the cap.
                                val checked = iKlineSettingListener.getCurrentMainChecked()
                                if (checked.size >= 3) {
                                    val first = checked.first()
                                    for (data2 in mainListData) {
                                        if (data2.data == first) {
                                            data2.selfCheck = false
                                        }
                                    }
                                }
                            }
                            // The toggle runs after any eviction, and only the tapped item goes to
                            // onSelectDate; the evicted item's flag is cleared here but not
                            // reported separately.
                            indicatorData.selfCheck = !indicatorData.selfCheck
                            mainAdapter?.notifyDataSetChanged()
                            iKlineSettingListener.onSelectDate(indicatorData)
                        }
                    }
                })
        rvMain?.adapter = mainAdapter
        rvMain?.layoutManager = GridLayoutManager(kLineDatePeriodContext, 4)
        rvMain?.addItemDecoration(SelectKLinePeriodDecoration(kLineDatePeriodContext))
        subAdapter =
            KLineSettingAdapter(
                kLineDatePeriodContext,
                isLight,
                subListData,
                object : BaseRecyclerViewAdapter.OnItemClickListener<IndicatorData> {
                    override fun onItemClick(data: IndicatorData, pos: Int) {
                        //副指标只允许同时选中四个，多余的自动向前顶替
                        data.let {
                            if (!it.selfCheck) {
                                // Same rule with a cap of four. For example, with VOL, MACD, KDJ
                                // and RSI reported as checked, tapping WR clears VOL's flag, then
                                // checks WR, so four stay checked.
                                val checked = iKlineSettingListener.getCurrentSubChecked()
                                if (checked.size >= 4) {
                                    val first = checked.first()
                                    for (data2 in subListData) {
                                        if (data2.data == first) {
                                            data2.selfCheck = false
                                        }
                                    }
                                }
                            }
                            it.selfCheck = !it.selfCheck
                            subAdapter?.notifyDataSetChanged()
                            iKlineSettingListener.onSelectDate(data)
                        }
                    }
                })
        rvSub?.adapter = subAdapter
        rvSub?.layoutManager = GridLayoutManager(kLineDatePeriodContext, 4)
        rvSub?.addItemDecoration(SelectKLinePeriodDecoration(kLineDatePeriodContext))
        return mRootView
    }

    /**
     * Rebuilds both lists on every show. Each catalogue entry becomes an IndicatorData flagged
     * true when the passed list contains it, so entries outside the catalogue are ignored. For
     * example, mainIndicator [BOLL, MA] checks MA and BOLL, leaves EMA unchecked, and keeps
     * catalogue order.
     */
    fun show(mainIndicator: List<Status>, subIndicator: List<ChildView>) {
        super.show()

        mainListData.clear()
        for (i in mainAllIndicators) {
            mainListData.add(
                IndicatorData(
                    i,
                    mainIndicator.contains(i)
                )
            )
        }
        mainAdapter?.notifyDataSetChanged()

        subListData.clear()
        for (i in subAllIndicators) {
            subListData.add(
                IndicatorData(
                    i,
                    subIndicator.contains(i)
                )
            )
        }
        subAdapter?.notifyDataSetChanged()
    }

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        // The adapters are retinted first, then the header text and divider; every target is
        // nullable, so only what already exists is updated.
        mainAdapter?.changeAdapterTheme(isLight)
        subAdapter?.changeAdapterTheme(isLight)
        val mainTextColor =
            ContextCompat.getColor(kLineDatePeriodContext, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        tvPeriodSetting?.setTextColor(mainTextColor)
        tvMainFlag?.setTextColor(mainTextColor)
        tvSubFlag?.setTextColor(mainTextColor)
        vSettingLine?.setBackgroundColor(ContextCompat.getColor(kLineDatePeriodContext, if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark))
    }

    override fun needCoverSlide(): Boolean {
        return true
    }
}
