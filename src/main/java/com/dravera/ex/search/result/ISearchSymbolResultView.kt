package com.dravera.ex.search.result

import com.dravera.ex.base.list.ISpotBaseListView
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData

/**
 * 搜索结果View接口
 */
interface ISearchSymbolResultView : ISpotBaseListView<IMarketData> {
}
