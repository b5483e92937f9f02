/*
 * Loads the user's open spot orders and sends the order actions a user can take on them: cancel
 * one order, cancel all orders for a market, and modify an order. The list request uses the URL,
 * page limit and parse type given to the base presenter. Each action shows the loading indicator
 * and posts a string map through HttpProxy. On success it notifies the view and calls refresh() to
 * reload the list. Failures reach the view only while it is attached, and onComplete hides the
 * indicator.
 */
package com.dravera.ex.deal.record.open_orders

import android.text.TextUtils
import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.deal.record.base.BaseSpotTradeRecordPresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.valdanix.meet.util.StringUtil
import java.lang.reflect.Type

class SpotRecordOpenOrdersPresenter :
    BaseSpotTradeRecordPresenter<SpotOpenOrdersData, IOpenOrderView>() {
    override fun getRequestUrl(): String = Constants.URL_SPOT_OPEN_ORDERS



    /**
     * Page size the base list request asks for, so each page holds at most 100 orders.
     */
    override fun defaultLimit(): Int = 100

    //取消一个订单
    fun requestCancel(id: Long, market: String) {
        // The order id is sent as a decimal string, e.g. 42L becomes "42".
        val request = HashMap<String, String>()
        request["order_id"] = id.toString()
        request["market"] = market
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setMthod(HttpMethod.POST)
            .setUrl(Constants.URL_CANCEL_ORDER)
            .setMap(request)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onCancelSuccess(t)
                    // Reloads the list after the server accepts the cancel, so the rows match the
                    // server's current open orders.
                    refresh()
                }

                override fun onFailed(msg: String) {
                    if (isViewAttached) {
                        // The non-null assertion depends on the isViewAttached check just above.
                        view!!.onFailure(msg)
                    }
                }

                override fun onComplete() {
                    // Hides the indicator turned on before the request was built.
                    view?.showLoading(false)
                }
            })
            .build()
            .executeIt()

    }

    fun requestCancelAll(market: String) {
        // An empty side leaves the side key out of the request, so the cancel is not limited to
        // one direction.
        requestCancelAll(market, "")
    }

    fun requestCancelAll(market: String, side: String) {
        val request = HashMap<String, String>()
        request["market"] = market
        // The side key is added only when it is non-empty.
        if (!TextUtils.isEmpty(side)) {
            request["side"] = side
        }
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setMthod(HttpMethod.POST)
            .setUrl(Constants.URL_SPOT_CANCEL_ALL)
            .setMap(request)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onCancelSuccess(t)
                    refresh()
                }

                override fun onFailed(msg: String) {
                    if (isViewAttached) {
                        view!!.onFailure(msg)
                    }
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .build()
            .executeIt()

    }


    fun changeOrder(
        id: Long,
        market: String,
        side: Int,
        price: Double,
        amount: Double
    ) {
        // This endpoint takes the market under the key "symbol", while both cancel requests use
        // "market".
        val request = java.util.HashMap<String, String>()
        request["symbol"] = market
        request["order_id"] = id.toString()
        // Amount and price are sent as the strings StringUtil.preStatics returns for argument 20,
        // not as Double.toString output.
        request["amount"] = StringUtil.getInstance().preStatics(amount, 20)
        request["price"] = StringUtil.getInstance().preStatics(price, 20)
        request["side"] = side.toString()
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setMthod(HttpMethod.POST)
            .setUrl(Constants.URL_SPOT_ORDER_CHANGE)
            .setMap(request)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // Order of steps on success: report it, reload the list, then close the adjust
                    // dialog.
                    view?.onModifyOrderSuccess()
                    refresh()
                    view?.dismissAdjustOrderDialog()
                }

                override fun onFailed(msg: String) {
                    if (isViewAttached) {
                        view!!.onFailure(msg)

                    }
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .build()
            .executeIt()

    }

    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson can build
     * BaseListData<SpotOpenOrdersData> and not a raw list.
     */
    override fun parseType(): Type =
        object : TypeToken<BaseListData<SpotOpenOrdersData>>() {}.type


}
