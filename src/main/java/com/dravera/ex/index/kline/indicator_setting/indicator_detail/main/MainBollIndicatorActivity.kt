/*
 * Configures the detail settings screen for the main-chart BOLL indicator by overriding hooks of
 * IndicatorDetailSettingActivity. It supplies two enabled rows, a period of 20 and a bandwidth of
 * 2, from a shared default list. Resetting restores one row at a time and then refreshes that row
 * in the adapter.
 */
package com.dravera.ex.index.kline.indicator_setting.indicator_detail.main

import com.dravera.ex.R
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailData
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailDataWarper
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.IndicatorDetailSettingActivity
import com.dravera.klinelib.draw.Status

class MainBollIndicatorActivity : IndicatorDetailSettingActivity() {
    /**
     * Kotlin object, so the list below is a single process-wide instance; every screen of this
     * class reads the same entries through defaultList().
     */
    object INSTANCE {
        val localDefaultList: MutableList<IndicatorDetailData> =
            mutableListOf(
                IndicatorDetailData(true, R.string.key_kline_period, "20"),
                IndicatorDetailData(true, R.string.key_kline_bandwidth, "2")
            )

    }

    override fun saveSpKey() = "k_main_boll_value"

    /**
     * Only indices 0 and 1 are handled; any other index keeps its value but is still refreshed.
     * The literals must stay equal to the defaults in localDefaultList.
     */
    override fun onReset1(index: Int, indicatorDetailData: IndicatorDetailDataWarper) {
        when (index) {
            0 -> {
                indicatorDetailData.data.value = "20"
            }

            1 -> {
                indicatorDetailData.data.value = "2"
            }
        }

        indicatorDetailSettingAdapter?.notifyItemChanged(index)
    }

    override fun defaultList() = INSTANCE.localDefaultList

    override fun getIntroduction(): Int {
        return R.string.key_kline_bollinger_bands_plotted_security_simple_moving_average_upper_lower
    }

    override fun getIndicatorDetailPageTitleRes(): Int {
        return Status.BOLL.showStrRes
    }

    override fun needShowCheckIcon() = false
}
