/*
 * Gives the base record presenter the position-history endpoint and the Gson list type. It also
 * fetches one position's realized-PnL fee breakdown by GET, using positionId and symbol. Loading
 * is shown before the request and hidden in onComplete. On success, the response is parsed into
 * PositionFeesData and passed to the view together with the row's realised value.
 */
package com.dravera.ex.newfutures.record.position

import com.dravera.ex.base.list.BaseFuturesListData
import com.dravera.ex.data.PositionFeesData
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.record.base.FuturesRecordBasePresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

import java.lang.reflect.Type
import java.util.HashMap

class FuturesPositionHistoryPresenter :
    FuturesRecordBasePresenter<PositionsData, IFuturesPositionHistoryView>() {

    override fun getRequestUrl(): String {
        return Constants.NEW_FUTURES_POSITION_HISTORY
    }

    override fun parseType(): Type {
        // An anonymous TypeToken subclass keeps the generic PositionsData argument at runtime, so
        // Gson can parse the list.
        return object : TypeToken<BaseFuturesListData<PositionsData>>() {}.type
    }

    fun getPositionRealizedPNLDetail(data: PositionsData) {
        val positionId = data.id.toString()
        val symbol = data.symbol
        view?.showLoading(true)
        val map = HashMap<String, String>()
        map["positionId"] = positionId
        map["symbol"] = symbol
        HttpProxy.createBuilder()
            .setUrl(Constants.NEW_FUTURES_POSITION_PNL_DETAIL)
            .setMthod(HttpMethod.GET)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onFailed(message: String) {
                    view?.let { it.showFailToastMsg(message) }
                }

                override fun onNext(response: String) {
                    // view is read when the callback runs, so a result that arrives after the view
                    // is gone is dropped.
                    view?.let {
                        it.onPositionFees(Gson().fromJson(response, PositionFeesData::class.java), data.realised, data)
                    }
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }

            })
            .build()
            .executeIt()
    }
}
