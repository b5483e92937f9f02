/*
 * Configures the detail settings screen for the main-chart MA indicator, using the same layout as
 * the EMA screen but with MA labels. Seven rows are offered: three enabled with periods 5, 10 and
 * 30, and four disabled and blank. Each reset puts one row back to its default flag and value and
 * then rebinds that row.
 */
package com.dravera.ex.index.kline.indicator_setting.indicator_detail.main

import com.dravera.ex.R
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailData
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailDataWarper
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.IndicatorDetailSettingActivity
import com.dravera.klinelib.draw.Status

class MainMaIndicatorActivity : IndicatorDetailSettingActivity() {
    object INSTANCE {
        /**
         * A singleton list that defaultList() returns directly, so every instance of this screen
         * works on the same entry objects.
         */
        val localDefaultList: MutableList<IndicatorDetailData> =
            mutableListOf(
                IndicatorDetailData(true, com.dravera.klinelib.R.string.key_kline_MA, "5"),
                IndicatorDetailData(true, com.dravera.klinelib.R.string.key_kline_MA, "10"),
                IndicatorDetailData(true, com.dravera.klinelib.R.string.key_kline_MA, "30"),
                IndicatorDetailData(false, com.dravera.klinelib.R.string.key_kline_MA, ""),
                IndicatorDetailData(false, com.dravera.klinelib.R.string.key_kline_MA, ""),
                IndicatorDetailData(false, com.dravera.klinelib.R.string.key_kline_MA, ""),
                IndicatorDetailData(false, com.dravera.klinelib.R.string.key_kline_MA, "")
            )

    }

    override fun saveSpKey() = "k_main_ma_value"

    /**
     * Index 2 restores an enabled "30"; indices 3 and up, or any larger index, are cleared to
     * unchecked and empty, matching the last four entries of localDefaultList.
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

        // Rebinds just this row when the adapter is set; with a null adapter nothing is redrawn.
        indicatorDetailSettingAdapter?.notifyItemChanged(index)
    }

    override fun defaultList() = INSTANCE.localDefaultList

    override fun getIntroduction(): Int {
        return R.string.key_kline_moving_average_security_confirm_trends_define_resistance
    }

    override fun getIndicatorDetailPageTitleRes(): Int {
        return Status.MA.showStrRes
    }
}
