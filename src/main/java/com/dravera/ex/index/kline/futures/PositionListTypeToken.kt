/*
 * Gson type token for the position list parsed by sendPositionRequest.
 */
package com.dravera.ex.index.kline.futures

import com.dravera.ex.newfutures.list.positions.PositionsData
import com.google.gson.reflect.TypeToken

class PositionListTypeToken : TypeToken<List<PositionsData>>() {

}
