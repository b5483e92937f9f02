/*
 * Gson type token for the List<OpenOrderConditionalData> that sendConditionalRequest parses.
 */
package com.dravera.ex.index.kline.futures

import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.google.gson.reflect.TypeToken

class ConditionalListTypeToken : TypeToken<List<OpenOrderConditionalData>>() {
}
