/*
 * Configures the shared list presenter to fetch funding balances with a GET to P2P_GET_BALANCE,
 * parse the body as a list of P2PBalanceData, and send no paging parameter names.
 */
package com.dravera.ex.person_center.others.wallet.funding

import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.data.P2PBalanceData
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.request.HttpMethod
import io.reactivex.disposables.Disposable
import java.lang.reflect.Type

class FundingWalletPresenter :
    SpotBaseListPresenter<P2PBalanceData, IFundingWalletView>() {
    override fun getRequestUrl(): String = Constants.P2P_GET_BALANCE

    override fun parseType(): Type = object : TypeToken<MutableList<P2PBalanceData>>() {}.type

    override fun getRequestMethod(): HttpMethod = HttpMethod.GET

    override fun offsetParamsName(): String = ""

    override fun limitParamsName(): String = ""

    /**
     * Returns null without sending a request when there is no view or the view reports no login.
     */
    override fun requestListData() : Disposable? {
        return if (view?.currentIsLogin() == true) super.requestListData() else null
    }

    override fun unifiedData(): Boolean = false
}
