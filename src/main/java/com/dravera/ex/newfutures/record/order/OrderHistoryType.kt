/*
 * History tabs, each carrying two integer codes and a label resource; the presenter picks URL,
 * parameters and parse type by constant, not by these codes.
 */
package com.dravera.ex.newfutures.record.order

import androidx.annotation.StringRes
import com.dravera.ex.R

enum class OrderHistoryType(val adapterType : Int,val allType : Int,@StringRes val showStrRes : Int) {
    All(40100,-1,R.string.key_all_types),
    LimitAndMarket(40101,1,R.string.key_futures_order_history_limit_market),
    Conditional(40103,2,R.string.key_futures_conditional),
    Liquidation(40104,3,R.string.key_futures_history_liquidation),
    TpAndSl(40105,4,R.string.key_futures_tp_sl),
    ADL(40106,5,R.string.key_futures_flow_adl),
    ;
}
