/*
 * Configures the detail settings screen for the main-chart EMA indicator by overriding hooks of
 * IndicatorDetailSettingActivity, with seven EMA rows. The first three start enabled with periods
 * 5, 10 and 30, and the last four start disabled and blank. Resetting a row restores both its
 * enabled flag and its value, then refreshes that row in the adapter.
 */
package com.dravera.ex.index.kline.indicator_setting.indicator_detail.main

import com.dravera.ex.R
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailData
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailDataWarper
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.IndicatorDetailSettingActivity
import com.dravera.klinelib.draw.Status

class MainEmaIndicatorActivity : IndicatorDetailSettingActivity() {
    object INSTANCE {
        /**
         * Held in a singleton object, so all instances of this screen share these entries through
         * defaultList(), and a change to one entry is seen by every instance.
         */
        val localDefaultList: MutableList<IndicatorDetailData> =
            mutableListOf(
                IndicatorDetailData(true, com.dravera.klinelib.R.string.key_kline_EMA, "5"),
                IndicatorDetailData(true, com.dravera.klinelib.R.string.key_kline_EMA, "10"),
                IndicatorDetailData(true, com.dravera.klinelib.R.string.key_kline_EMA, "30"),
                IndicatorDetailData(false, com.dravera.klinelib.R.string.key_kline_EMA, ""),
                IndicatorDetailData(false, com.dravera.klinelib.R.string.key_kline_EMA, ""),
                IndicatorDetailData(false, com.dravera.klinelib.R.string.key_kline_EMA, ""),
                IndicatorDetailData(false, com.dravera.klinelib.R.string.key_kline_EMA, "")
            )

    }

    override fun saveSpKey() = "k_main_ema_value"

    /**
     * Indices 0 to 2 come back enabled with 5, 10 or 30; every other index, for example 5, becomes
     * unchecked with an empty value, which matches the trailing defaults.
     */
    override fun onReset1(index: Int, indicatorDetailData: IndicatorDetailDataWarper) {
        when (index) {
            0 -> {
                indicatorDetailData.data.checkSelf = true
                indicatorDetailData.data.value = "5"
            }
            1 -> {
                indicatorDetailData.data.checkSelf = true
                indicatorDetailData.data.value = "10"
            }

            2 -> {
                indicatorDetailData.data.checkSelf = true
                indicatorDetailData.data.value = "30"
            }

            else -> {
                indicatorDetailData.data.checkSelf = false
                indicatorDetailData.data.value = ""
            }
        }

        // Asks the adapter, if one is set, to rebind only the reset row so that the restored flag
        // and value are shown.
        indicatorDetailSettingAdapter?.notifyItemChanged(index)
    }

    override fun defaultList() = INSTANCE.localDefaultList

    override fun getIntroduction(): Int {
        return R.string.key_kline_double_exponential_moving_average_uptrends_confirm
    }

    override fun getIndicatorDetailPageTitleRes(): Int {
        return Status.EMA.showStrRes
    }
}
