/*
 * Makes the positions screen's HTTP calls through HttpProxy and reports each result to an
 * IPositionView. The calls fetch the position list, close all positions, reverse one position,
 * adjust margin, toggle auto margin addition and load realized PNL fees. Every callback reaches
 * the view through a null-safe call, so results are dropped while no view is attached. Every call
 * except the list fetch shows loading before it is sent and hides it in onComplete.
 */
package com.dravera.ex.newfutures.list.positions

import android.text.TextUtils
import com.dravera.ex.data.PositionFeesData
import com.dravera.ex.newfutures.list.base.BaseFuturesListPresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.valdanix.meet.util.StringUtil
import java.util.HashMap

class PositionsPresenter : BaseFuturesListPresenter<IPositionView>() {
    /**
     * Fetches all positions with an empty query map. No loader is shown, and a failure only raises
     * a toast.
     */
    fun sendRequest() {
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_POSITION)
                .setMthod(HttpMethod.GET)
                .setMap(HashMap<String, String>())
                .setJsonRequest(true)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        // Parses the body straight into a list of PositionsData, using the token's
                        // generic type.
                        val list: List<PositionsData> = Gson().fromJson(t, PositionListTypeToken().type)
                        view?.onPositionList(list)
                    }

                    override fun onFailed(msg: String) {
                        view?.showFailToastMsg(msg)
                    }

                })
                .build().executeIt()
    }
    fun cancelAllPosition(contractName: String) {
        // An empty contractName leaves map null, so no symbol parameter is set. Otherwise, the
        // name is sent as symbol.
        var map: MutableMap<String, String>? = null
        if (!TextUtils.isEmpty(contractName)) {
            map = HashMap()
            map["symbol"] = contractName
        }
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_POSITION_CANCEL_ALL)
                .setMthod(HttpMethod.POST)
                .setJsonRequest(true)
                .setObjectParams(map)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        view?.onCancelAllPositionSuccessful()
                    }

                    override fun onFailed(msg: String) {
                        view?.showFailToastMsg(msg)
                    }

                    // Hides the loader that was shown before the request.
                    override fun onComplete() {
                        view?.showLoading(false)
                    }

                })
                .build().executeIt()
    }
    /**
     * Sends the position's symbol, id and total volume as the request body.
     */
    fun onPositionReverse(currentPositionData: PositionsData) {
        //反向仓位
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_POSITION_REVERSE)
                .setMthod(HttpMethod.POST)
                .setJsonRequest(true)
                .setObjectParams(PositionReverseRequestParams(currentPositionData.symbol, currentPositionData.id, currentPositionData.totalVol))
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        view?.onReverseSuccess()
                    }

                    override fun onFailed(msg: String) {
                        view?.showFailToastMsg(msg)
                    }

                    override fun onComplete() {
                        view?.showLoading(false)
                    }
                })
                .build().executeIt()
    }

    /**
     * Request body for the reverse call. vol carries the position's whole totalVol.
     */
    data class PositionReverseRequestParams(val symbol: String, val positionId: Long, val vol: Double);

    /**
     * requestParams is sent unchanged as the type field, and the caller decides its value.
     */
    fun adjustMargin(id: Long, requestParams: String, amount: Double) {
        view?.showLoading(true)
        val map = HashMap<String, Any?>()
        map["positionId"] = id
        // The amount is passed through StringUtil.preStatics with 20 before sending, rather than
        // as a raw double.
        map["amount"] = StringUtil.getInstance().preStatics(amount, 20)
        map["type"] = requestParams
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_POSITION_CHANGE_MARGIN)
                .setMthod(HttpMethod.POST)
                .setJsonRequest(true)
                .setMapObject(map)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        view?.onAdjustMarginSuccess()
                    }

                    override fun onFailed(msg: String) {
                        view?.showFailToastMsg(msg)
                    }

                    override fun onComplete() {
                        view?.showLoading(false)
                    }

                })
                .build().executeIt()
    }

    /**
     * isOpen is the new state. PositionAutoMarginListener passes the inverse of the position's
     * current flag.
     */
    fun enableAutoMarginAddition(id: Long, isOpen: Boolean) {
        view?.showLoading(true)
        val map = HashMap<String, Any?>()
        map["positionId"] = id
        map["isEnabled"] = isOpen
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_POSITION_CHANGE_AUTO_ADDIM_SWITCH)
                .setMthod(HttpMethod.POST)
                .setJsonRequest(true)
                .setMapObject(map)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        view?.onChangeAutoAddImSwitchSuccessful()
                    }

                    override fun onFailed(msg: String) {
                        view?.showFailToastMsg(msg)
                    }

                    override fun onComplete() {
                        view?.showLoading(false)
                    }

                })
                .build().executeIt()
    }

    /**
     * positionShowData is not sent to the server. It is held by the callback and handed back with
     * the parsed fees.
     */
    fun getPositionRealizedPNLDetail(positionShowData: PositionShowData, id: String, symbol: String) {
        view?.showLoading(true)
        val map = HashMap<String, String>()
        map["positionId"] = id
        map["symbol"] = symbol
        // Unlike the other calls, this GET does not set JSON request mode.
        HttpProxy.createBuilder().setUrl(Constants.NEW_FUTURES_POSITION_PNL_DETAIL)
                .setMthod(HttpMethod.GET)
                .setMap(map)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        // The body is parsed only while a view is attached.
                        view?.let {
                            val feesData: PositionFeesData = Gson().fromJson(t, PositionFeesData::class.java)
                            it.onPositionFees(positionShowData, feesData, positionShowData)
                        }
                    }

                    override fun onFailed(msg: String) {
                        view?.showFailToastMsg(msg);
                    }

                    override fun onComplete() {
                        view?.showLoading(false)
                    }

                })
                .build().executeIt()
    }
}
