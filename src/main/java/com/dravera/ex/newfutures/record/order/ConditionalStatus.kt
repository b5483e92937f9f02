/*
 * Conditional-order statuses, each pairing the numeric code used in requests with a label
 * resource. The companion maps codes back to statuses, joins codes into a comma list for request
 * filters and picks a text color per status.
 */
package com.dravera.ex.newfutures.record.order

import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import com.dravera.ex.R

/**
 * typeValue is the code sent in and read from requests; NONE (-1) stands for no filter and is also
 * what unknown codes map to.
 */
enum class ConditionalStatus(val typeValue: Int, @StringRes val conditionStatusStrRes: Int) {
    NEW(1, R.string.error), //未触发
    CANCELED(2,R.string.key_common_canceled), //已取消
    EXECUTED(3,R.string.key_spot_history_order_history_filled), //已触发
    EXPIRE(4,R.string.key_futures_voucher_expired), //已过期
    FAILED(5,R.string.key_futures_trade_failed),//触发异常
    NONE(-1,R.string.key_common_all);

    companion object {
        /**
         * Any code other than 1 to 5, for example 0 or 7, returns NONE rather than throwing.
         */
        fun findStatusByValue(type: Int): ConditionalStatus {
            return when (type) {
                NEW.typeValue -> NEW
                CANCELED.typeValue -> CANCELED
                EXECUTED.typeValue -> EXECUTED
                EXPIRE.typeValue -> EXPIRE
                FAILED.typeValue -> FAILED
                else -> NONE
            }
        }

        /**
         * Joins typeValues with commas and no trailing separator, so [EXECUTED, FAILED] gives
         * "3,5" and an empty array gives "", which the presenter treats as no filter.
         */
        fun appendListStr(params : Array<ConditionalStatus>): String{
            val sb = StringBuilder()
            for((index,value) in params.withIndex()){
                sb.append(value.typeValue)
                if(index != params.size -1){
                    sb.append(",")
                }
            }
            return sb.toString()
        }

        @ColorRes
        fun getStatusColor(status : ConditionalStatus,lightSkin : Boolean = false) : Int{
            // The when covers every constant, so adding a status forces a branch here. NEW and
            // NONE follow the skin, CANCELED and EXPIRE share gray, and EXECUTED and FAILED use
            // the library module's up and down colors.
            return when(status){
                NEW -> {
                    if(lightSkin) R.color.bic_text_color_light else R.color.bic_text_color_dark
                }
                CANCELED , EXPIRE -> {
                    R.color.new_gray
                }
                EXECUTED -> {
                    com.ice.work.lib.R.color.ups_main
                }
                FAILED -> {
                    com.ice.work.lib.R.color.downs_main
                }
                NONE -> {
                    if(lightSkin) R.color.bic_text_color_light else R.color.bic_text_color_dark
                }
            }
        }
    }
}
