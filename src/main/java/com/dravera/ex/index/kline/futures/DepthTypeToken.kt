/*
 * Gson type token for the single DepthData object parsed by requestDepthList.
 */
package com.dravera.ex.index.kline.futures

import com.dravera.ex.newfutures.DepthData
import com.google.gson.reflect.TypeToken

class DepthTypeToken : TypeToken<DepthData>() {
}
