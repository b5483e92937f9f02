/*
 * Keeps the generic List<PositionsData> type so that Gson can parse position arrays.
 */
package com.dravera.ex.newfutures.list.positions

import com.google.gson.reflect.TypeToken

internal class PositionListTypeToken : TypeToken<List<PositionsData>>()
