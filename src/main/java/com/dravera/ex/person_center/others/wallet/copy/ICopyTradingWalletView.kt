/*
 * View contract that adds one callback, which receives the parsed copy-trading balance.
 */
package com.dravera.ex.person_center.others.wallet.copy

import com.dravera.ex.base.list.ISpotBaseListView
import com.dravera.ex.data.CopyTradingBalance
import com.dravera.ex.tools.bean.CountryBean

interface ICopyTradingWalletView : ISpotBaseListView<CountryBean> {
    fun onCopyTradingBalance(balance: CopyTradingBalance)
}
