/*
 * Configures the detail settings screen for the MACD sub-chart indicator. It has three enabled
 * rows: a short period of 12, a long period of 26 and a moving-average period of 9. Resetting
 * restores one row's value and refreshes it. needShowCheckIcon returns false, as on the KDJ and WR
 * screens.
 */
package com.dravera.ex.index.kline.indicator_setting.indicator_detail.sub

import com.dravera.ex.R
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailData
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailDataWarper
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.IndicatorDetailSettingActivity
import com.dravera.klinelib.ChildView

class SubMacdIndicatorActivity : IndicatorDetailSettingActivity() {
    object INSTANCE {
        /**
         * Single shared list reached through defaultList(); its row order defines the indices 0 to
         * 2 that onReset1 switches on.
         */
        val localDefaultList: MutableList<IndicatorDetailData> =
            mutableListOf(
                IndicatorDetailData(true, R.string.key_kline_short_period, "12"),
                IndicatorDetailData(true, R.string.key_kline_long_period, "26"),
                IndicatorDetailData(true, R.string.key_kline_ma_period, "9")
            )
    }

    override fun saveSpKey() = "k_sub_macd_value"

    /**
     * Maps index 0 to "12", 1 to "26" and 2 to "9"; other indices keep their value. Only the value
     * is reset, never checkSelf.
     */
    override fun onReset1(index: Int, indicatorDetailData: IndicatorDetailDataWarper) {
        when (index) {
            0 -> {
                indicatorDetailData.data.value = "12"
            }

            1 -> {
                indicatorDetailData.data.value = "26"
            }

            2 -> {
                indicatorDetailData.data.value = "9"
            }
        }

        indicatorDetailSettingAdapter?.notifyItemChanged(index)
    }

    override fun defaultList() = INSTANCE.localDefaultList

    override fun getIntroduction(): Int {
        return R.string.key_kline_macd_difference_line_security_moment
    }

    override fun getIndicatorDetailPageTitleRes(): Int {
        return ChildView.MACD.showStrRes
    }

    override fun needShowCheckIcon() = false
}
