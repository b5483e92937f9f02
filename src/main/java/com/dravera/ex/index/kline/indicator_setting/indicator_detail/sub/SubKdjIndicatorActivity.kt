/*
 * Configures the detail settings screen for the KDJ sub-chart indicator. It has three enabled
 * rows: a calculation period of 9 and two moving-average periods of 3 each. Resetting writes a
 * row's default value back and refreshes it. needShowCheckIcon returns false, and every default
 * row here is already enabled.
 */
package com.dravera.ex.index.kline.indicator_setting.indicator_detail.sub

import com.dravera.ex.R
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailData
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailDataWarper
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.IndicatorDetailSettingActivity
import com.dravera.klinelib.ChildView

class SubKdjIndicatorActivity : IndicatorDetailSettingActivity() {
    object INSTANCE {
        /**
         * Shared singleton list returned by defaultList(); the order of rows must match the
         * indices used in onReset1.
         */
        val localDefaultList: MutableList<IndicatorDetailData> =
            mutableListOf(
                IndicatorDetailData(true, R.string.key_kline_calculation_period, "9"),
                IndicatorDetailData(true, R.string.key_kline_ma_period1, "3"),
                IndicatorDetailData(true, R.string.key_kline_ma_Period2, "3")
            )
    }

    override fun saveSpKey() = "k_sub_kdj_value"

    /**
     * Rows 1 and 2 both reset to "3"; an index above 2 keeps its value yet is still refreshed. The
     * enabled flag is left untouched here.
     */
    override fun onReset1(index: Int, indicatorDetailData: IndicatorDetailDataWarper) {
        when (index) {
            0 -> {
                indicatorDetailData.data.value = "9"
            }

            1 -> {
                indicatorDetailData.data.value = "3"
            }

            2 -> {
                indicatorDetailData.data.value = "3"
            }
        }

        indicatorDetailSettingAdapter?.notifyItemChanged(index)
    }

    override fun defaultList() = INSTANCE.localDefaultList

    override fun getIntroduction(): Int {
        return R.string.key_kline_kdj_desigened_display_location_compared_typically_lebels_spotting
    }

    override fun getIndicatorDetailPageTitleRes(): Int {
        return ChildView.KDJ.showStrRes
    }

    override fun needShowCheckIcon() = false
}
