/*
 * Carries a subscription result into BuySuccessActivity as a Serializable intent extra. The dates
 * are epoch seconds, which the adapter multiplies by 1000, and APR is a fraction string that the
 * screen scales to a percentage.
 */
package com.dravera.ex.index.earn.buy

import com.dravera.ex.index.earn.EarnType

import java.io.Serializable

data class BuySuccessData(
    //申购数量
    val subscription_amount: String,
    //申购产品类型
    val earn_type: EarnType,
    //年化体验券利率
    val APR_voucher: String,
    //申购币种
    val interest_coin: String,
    //理财天数
    val duration: Int,
    //申购时间
    val subscription_date: Long,
    //起息开始时间
    val value_date: Long,
    //利息发放时间
    val interest_distribution: Long,
    //到期时间
    val interest_end_date: Long,
    // 赎回时间，在到期时间之前提前赎回，按照赎回时间计算
    val redemption_date: Long,
    //年化利率，例如0.1
    val APR: String
) :
    Serializable
