/*
 * Configures the detail settings screen for the VOL sub-chart indicator. It has two enabled rows
 * with periods 5 and 10. needShowCheckIcon is left to the base class. A reset restores the default
 * value, re-enables the row and rebinds it in the adapter.
 */
package com.dravera.ex.index.kline.indicator_setting.indicator_detail.sub

import com.dravera.ex.R
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailData
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailDataWarper
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.IndicatorDetailSettingActivity
import com.dravera.klinelib.ChildView

class SubVolIndicatorActivity : IndicatorDetailSettingActivity() {
    object INSTANCE {
        /**
         * Process-wide list held by a Kotlin object; defaultList() returns this same instance each
         * time.
         */
        val localDefaultList: MutableList<IndicatorDetailData> =
            mutableListOf(
                IndicatorDetailData(true, R.string.key_kline_mavil1, "5"),
                IndicatorDetailData(true, R.string.key_kline_mavil2, "10")
            )

    }

    override fun onReset1(index: Int, indicatorDetailData: IndicatorDetailDataWarper) {
        when (index) {
            0 -> {
                indicatorDetailData.data.value = "5"
            }

            1 -> {
                indicatorDetailData.data.value = "10"
            }
        }

        // Unconditional, so any reset index ends up checked, including one the when did not match,
        // which also keeps its current value.
        indicatorDetailData.data.checkSelf = true

        indicatorDetailSettingAdapter?.notifyItemChanged(index)
    }

    override fun defaultList() = INSTANCE.localDefaultList

    override fun saveSpKey() = "k_sub_vol_value"

    override fun getIntroduction(): Int {
        return R.string.key_kline_mavol_means_certain_smoother_volumeline
    }

    override fun getIndicatorDetailPageTitleRes(): Int {
        return ChildView.VOL.showStrRes
    }
}
