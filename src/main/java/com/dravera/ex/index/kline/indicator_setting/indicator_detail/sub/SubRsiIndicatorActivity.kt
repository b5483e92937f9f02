/*
 * Configures the detail settings screen for the RSI sub-chart indicator. It has three rows, RSI1
 * to RSI3, with periods 6, 12 and 24, all enabled by default. needShowCheckIcon is not overridden
 * here. A reset restores the row's value, sets it enabled again and rebinds it.
 */
package com.dravera.ex.index.kline.indicator_setting.indicator_detail.sub

import com.dravera.ex.R
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailData
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailDataWarper
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.IndicatorDetailSettingActivity
import com.dravera.klinelib.ChildView

class SubRsiIndicatorActivity : IndicatorDetailSettingActivity() {
    object INSTANCE {
        /**
         * Singleton default list shared by every instance of this screen through defaultList().
         */
        val localDefaultList: MutableList<IndicatorDetailData> =
            mutableListOf(
                IndicatorDetailData(true, R.string.key_kline_rsi1, "6"),
                IndicatorDetailData(true, R.string.key_kline_rsi2, "12"),
                IndicatorDetailData(true, R.string.key_kline_rsi3, "24")
            )

    }

    override fun onReset1(index: Int, indicatorDetailData: IndicatorDetailDataWarper) {
        when (index) {
            0 -> {
                indicatorDetailData.data.value = "6"
            }

            1 -> {
                indicatorDetailData.data.value = "12"
            }

            2 -> {
                indicatorDetailData.data.value = "24"
            }
        }

        // This runs after the when for every index, so even an index outside 0 to 2 comes back
        // enabled while keeping its value. For example, a row at index 1 that the user unchecked
        // returns checked with "12".
        indicatorDetailData.data.checkSelf = true

        indicatorDetailSettingAdapter?.notifyItemChanged(index)
    }

    override fun defaultList() = INSTANCE.localDefaultList

    override fun saveSpKey() = "k_sub_rsi_value"

    override fun getIntroduction(): Int {
        return R.string.key_kline_relative_strength_index_versed_momentumbased_change_directional
    }

    override fun getIndicatorDetailPageTitleRes(): Int {
        return ChildView.RSI.showStrRes
    }
}
