/*
 * Adds a login check to the list view contract; the presenter calls it before each request.
 */
package com.dravera.ex.person_center.others.wallet.funding

import com.dravera.ex.base.list.ISpotBaseListView
import com.dravera.ex.data.P2PBalanceData

interface IFundingWalletView : ISpotBaseListView<P2PBalanceData> {
    fun currentIsLogin() : Boolean
}
