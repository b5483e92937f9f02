/*
 * Callbacks the buy-crypto view receives: the fiat and coin configuration, the channel list for a
 * chosen fiat and coin or a failure message, the user's limit, a buy detail for the selected
 * channel, and the created order.
 */
package com.dravera.ex.home.buycrypto

import com.dravera.ex.data.limit.UserLimit
import com.ice.work.lib.base.IViewBase

interface IBuyCryptoView:IViewBase {
    fun onConfigList(list: List<FaitCoinData>)
    fun onChannelList(faitCoinData: FaitCoinData,cryptoData: CryptoCoinData,list:MutableList<ChannelData>)
    fun onChannelListFailed(msg:String)
    fun onUserLimitCallback(limit: UserLimit)
    fun onBuyDetail(currentFait: FaitCoinData,currentCrypto: CryptoCoinData,selectChannelData:ChannelData,buyDetail: BuyDetailData)
    fun onBuySuccess(buySuccess: BuyCryptoCreateOrderData)

}
