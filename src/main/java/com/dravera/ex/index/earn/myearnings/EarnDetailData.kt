/*
 * Holds one earn subscription's details as an immutable data class: product type, asset, rate,
 * amounts, and the subscription, maturity and redemption times.
 */
package com.dravera.ex.index.earn.myearnings

import com.dravera.ex.index.earn.EarnType

/**
 * Amounts and day counts are kept as strings, and early_redeem_sub_profit is the only nullable
 * field.
 */
data class EarnDetailData(
    val type: EarnType,
    val is_selling: Int,
    val interest_paid: String,//利息支付类型
    val early_redeem_sub_profit: Double?,//赎回扣除利率
    val term_amount: Int,
    val asset: String,
    val icon: String,
    val redemption_date: Long,//赎回日期
    val subscribe_at_unix: Long,//申购时间
    val rate: Double,
    val amount: String,
    val lock_period: String,
    val interest_end_day: Long, //到期日期
    val accrue_days: String,//收益天数
    val cumulative_interest: String, //累计收益
    val earn_saving_id: Int,//申购id
)
