/*
 * Gson type token for the open limit-order list parsed by sendLimitRequest.
 */
package com.dravera.ex.index.kline.futures

import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.google.gson.reflect.TypeToken

class LimitListTypeToken : TypeToken<List<OpenOrderLimitData>>() {
}
