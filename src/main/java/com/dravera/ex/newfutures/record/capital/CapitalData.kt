/*
 * One capital flow entry whose type string is matched to a CapitalType for display, with helpers
 * for the symbol and the remark.
 */
package com.dravera.ex.newfutures.record.capital

import android.content.Context

data class CapitalData(val type:String,
    val direction:String,
    val updateTime:Long,
    //交易对
    val s:String,
    //金额
    val a:Double,
    //币种
    val c:String,
    //备注
    val t:String?) {


    /**
     * Compares type against the requestParams of each value except NONE, so an empty or unknown
     * type gives null.
     */
    fun getCapitalType():CapitalType?{
        return when(type){
            CapitalType.LiquidationClear.requestParams -> CapitalType.LiquidationClear
            CapitalType.FundingFee.requestParams -> CapitalType.FundingFee
            CapitalType.Transfer.requestParams -> CapitalType.Transfer
            CapitalType.Fee.requestParams -> CapitalType.Fee
            CapitalType.RealizedPNL.requestParams -> CapitalType.RealizedPNL
            CapitalType.ADL.requestParams -> CapitalType.ADL
            CapitalType.Bonus.requestParams -> CapitalType.Bonus
            CapitalType.ProfitSharing.requestParams -> CapitalType.ProfitSharing
            CapitalType.OverLossRecovery.requestParams -> CapitalType.OverLossRecovery
            else -> null
        }
    }

    fun showCapitalTypeStr(context: Context):String{
        // Types that do not match show "--" instead of a label.
        return if (getCapitalType()==null){
            "--"
        }else{
            context.getString(getCapitalType()!!.showStr)
        }
    }

    /**
     * Removes every underscore; for example, "BTC_USDT" becomes "BTCUSDT".
     */
    fun getShowSymbol():String{
        return s.replace("_", "")
    }

    fun getBonusRemark():String?{
        return t
    }
}
