/*
 * Gson type token for the recent-trades list parsed by requestDealsList.
 */
package com.dravera.ex.index.kline.futures

import com.dravera.ex.newfutures.kline.NewFutureRecentTradesData
import com.google.gson.reflect.TypeToken

class DealsResultTypeToken :
    TypeToken<List<NewFutureRecentTradesData>>()
