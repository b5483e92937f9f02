/*
 * Classifies a price change as rise, fall or unchanged, each constant carrying a label, an
 * optional color resource and an optional arrow icon. getPriceChangeType picks the constant from a
 * change value, and getShowColor resolves it to a color int.
 */
package com.dravera.ex.newfutures

import android.content.Context
import androidx.core.content.ContextCompat
import com.ice.work.lib.R

enum class PriceChangeType(val des: String,val resColor: Int?, val arrow: Int?)
{
    /**
     * 涨跌类型
     * @param resColor 颜色
     * @param arrow 向上箭头/向下箭头
     * */
    Rise("涨了", R.color.ups_main,com.dravera.ex.R.mipmap.icon_price_up),
    Fall("跌了", R.color.downs_main,com.dravera.ex.R.mipmap.icon_price_down),
    NONE("没变化",null,null);



    /**
     * NONE, or any constant with a null resColor, falls back to the light or dark text color. Rise
     * and Fall use their own color whatever light is.
     */
    fun getShowColor(context: Context, light: Boolean):Int{
       return ContextCompat.getColor(context,
           if (this == NONE){
               if (light) com.dravera.ex.R.color.bic_text_color_light else com.dravera.ex.R.color.bic_text_color_dark
           }else {
               resColor?:if (light) com.dravera.ex.R.color.bic_text_color_light else com.dravera.ex.R.color.bic_text_color_dark
           }
       )
    }

    companion object{
        /**
         * 根据涨跌幅决定类型
         * */
        fun getPriceChangeType(increase: Double): PriceChangeType {

            // Only the sign matters: 0.5 gives Rise, -0.5 gives Fall and exactly 0.0 gives NONE.
            // NaN fails both comparisons, so it also gives NONE.
            return if (increase > 0.0) {
                Rise
            } else if (increase < 0.0){
                Fall
            }else{
                NONE
            }
        }
    }

}
