/*
 * Configures the detail settings screen for the WR sub-chart indicator. It has a single enabled
 * row with a period of 14. The check icon is hidden, and reset writes 14 back into whichever row
 * it is given.
 */
package com.dravera.ex.index.kline.indicator_setting.indicator_detail.sub

import com.dravera.ex.R
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailData
import com.dravera.ex.index.kline.indicator_setting.IndicatorDetailDataWarper
import com.dravera.ex.index.kline.indicator_setting.indicator_detail.IndicatorDetailSettingActivity
import com.dravera.klinelib.ChildView

class SubWrIndicatorActivity : IndicatorDetailSettingActivity() {
    object INSTANCE {
        /**
         * One-entry singleton list; defaultList() hands out this same instance each time.
         */
        val localDefaultList: MutableList<IndicatorDetailData> =
            mutableListOf(
                IndicatorDetailData(true, com.dravera.klinelib.R.string.key_kline_WR, "14")
            )
    }

    override fun saveSpKey() = "k_sub_wr_value"

    /**
     * The index is not checked, so any row passed in gets "14"; this is only correct while the
     * list holds exactly one row.
     */
    override fun onReset1(index: Int, indicatorDetailData: IndicatorDetailDataWarper) {
        indicatorDetailData.data.value = "14"
        indicatorDetailSettingAdapter?.notifyItemChanged(index)
    }

    override fun defaultList() = INSTANCE.localDefaultList

    override fun getIntroduction(): Int {
        return R.string.key_kline_williams_oscillator_technical_comparison_between_highest_price_fluctuates
    }

    override fun getIndicatorDetailPageTitleRes(): Int {
        return ChildView.WR.showStrRes
    }

    override fun needShowCheckIcon() = false
}
