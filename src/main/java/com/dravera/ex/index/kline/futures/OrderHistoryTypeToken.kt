/*
 * Gson type token for the paged BaseFuturesListData of OpenOrderLimitData, used to parse finished
 * order history.
 */
package com.dravera.ex.index.kline.futures

import com.dravera.ex.base.list.BaseFuturesListData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.google.gson.reflect.TypeToken

class OrderHistoryTypeToken : TypeToken<BaseFuturesListData<OpenOrderLimitData>>() {
}
