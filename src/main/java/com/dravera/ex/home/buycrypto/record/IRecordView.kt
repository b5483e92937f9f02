/*
 * Lets the presenter hand fetched fiats to the screen and read back its current fiat and status
 * filters.
 */
package com.dravera.ex.home.buycrypto.record

import com.dravera.ex.base.list.ISpotBaseListView
import com.dravera.ex.home.buycrypto.FaitCoinData

interface IRecordView : ISpotBaseListView<RecordData> {

    fun onConfigList(list: List<FaitCoinData>)

    fun getCurrentCrypto(): FaitCoinData

    fun getCurrentStatus(): RecordData.BuyStatus
}
