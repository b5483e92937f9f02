/*
 * Gson type token for the open take-profit/stop-loss list parsed by sendTPSLRequest.
 */
package com.dravera.ex.index.kline.futures

import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.google.gson.reflect.TypeToken

class TpSlListTypeToken : TypeToken<List<OpenOrderTpSlData>>() {
}
