/*
 * Bottom list for switching futures pairs, where each FuturesDataWrapper is keyed, shown and
 * searched through coin.symbol, and an empty symbol means all pairs.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.valdanix.meet.util.StringUtil

/********************************************************************************
 * 合约，切换交易对弹窗 SelectBottomDialog
 ********************************************************************************/
class ChangeFuturesSymbolSelectBottomDialog(context: Context, changeSymbolListener: BaseCustomSelectBottomDialog.SelectListener<FuturesDataWrapper>
) : NormalCoinSelectBottomDialog<FuturesDataWrapper>(context, changeSymbolListener) {

    /********************************
     * 判断是不是同一个数据，根据交易对判断
     *
     * @param data         当前数据
     * @param preViewData  上一个显示的数据
     * @return true:     是一个数据
     *         false:    不是
     ********************************/
    override fun isSameOne(data: FuturesDataWrapper, preViewData: FuturesDataWrapper): Boolean {
        // Only the symbol is compared, so two wrappers for the same pair still count as one row
        // even when their other data differs.
        return data.coin.symbol == preViewData.coin.symbol
    }

    /********************************
     * 显示的文字，空交易对显示全部
     ********************************/
    override fun showText(data: FuturesDataWrapper): String {
        // An empty symbol shows the all-pairs text. Otherwise underscores are dropped and the
        // perpetual label is added after a space, so "BTC_USDT" shows as "BTCUSDT" followed by
        // that label.
        return if (data.coin.symbol == "") {
            context.getString(R.string.key_spot_history_all_pairs)
        } else StringUtil.getInstance().plus(
            data.coin.symbol.replace("_", ""), " ",
            context.getString(R.string.key_home_search_perpetual)
        )
    }

    /********************************
     * 搜索逻辑
     ********************************/
    override
    fun inputIsSame(data: FuturesDataWrapper, inputStr: String): Boolean {
        // Search runs on the raw symbol with its underscore, so "btc_u" matches "BTC_USDT" while
        // the shown form "btcusdt" does not.
        return data.coin.symbol.contains(inputStr, true)
    }
}
