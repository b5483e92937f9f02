/*
 * Capital flow categories, each pairing the type string used in requests and records with the
 * string resource shown for it.
 */
package com.dravera.ex.newfutures.record.capital

import com.dravera.ex.R

/**
 * NONE, with an empty request value, stands for all types; CapitalData.getCapitalType never
 * returns it.
 */
enum class CapitalType(val requestParams:String, val showStr:Int) {
    //强平平仓
    LiquidationClear("LIQUIDATION",R.string.key_futures_capital_flow_liquidation),/*强制平仓*/
    //资金费用
    FundingFee("FUNDING",R.string.key_futures_history_transaction_history_funding_fee),
    //划转
    Transfer("TRANSFER",R.string.key_common_transfer),
    //fee
    Fee("FEE",R.string.key_futures_history_fee),
    //已实现盈亏
    RealizedPNL("CLOSE_POSITION",R.string.key_futures_history_realized_pnl),
    //ADL自动减仓
    ADL("ADL",R.string.key_futures_flow_adl),
    //体验券
    Bonus("BONUS",R.string.key_assets_coupon),
    //盈利共享
    ProfitSharing("PROFIT_SHARE",R.string.key_futures_history_capital_flow_state_profit_share),
    //负收益弥补
    OverLossRecovery("OVER_LOSS_RECOVERY",R.string.key_futures_history_overloss_recovery),
    //全部
    NONE("",R.string.key_common_all)}
