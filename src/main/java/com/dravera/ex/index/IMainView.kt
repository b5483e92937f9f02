/*
 * Declares the callbacks a main screen implements for sync, earn products, database and
 * restriction errors, push settings, a fingerprint value, favorite changes and home activity data.
 * userIsLogin is the only member that returns a value for the caller to read.
 */
package com.dravera.ex.index

import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.data.CoinType
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.index.push_setting.PushSettingData
import com.ice.work.lib.base.IViewBase

interface IMainView : IViewBase {
    fun onRemoteSyncDone(updateCount: Boolean)
    fun onEarnProductList(list: List<EarningsData>)
    fun onDBError()
    fun onVPNRestriction()
    fun onOtherRestriction()
    fun onPushSettingCallback(data: PushSettingData?)
    fun onFingerprint(fingerprint: String?)
    fun userIsLogin(): Boolean
    fun onBatchAddFavorites(coinType: CoinType?)
    fun onFavoriteChangeSuccess(marketData: IMarketData?, isAddFavor: Boolean)
    fun onHomeActivity(data: List<HomeActivityData?>?)
}
