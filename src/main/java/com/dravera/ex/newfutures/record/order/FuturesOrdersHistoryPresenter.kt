/*
 * Builds the paged request for the futures order-history list, choosing endpoint, query parameters
 * and response parsing from the history type the view reports. It overrides the base presenter's
 * hooks getRequestUrl, getOtherParams, defaultGson and parseType. Each of these reads
 * view?.getCurrentRequestType() on its own, so URL, parameters and parse type agree only while the
 * view keeps returning the same type. Only one list request is kept live: starting a new one
 * disposes the previous subscription first.
 */
package com.dravera.ex.newfutures.record.order

import android.text.TextUtils
import com.dravera.ex.base.list.BaseFuturesListData
import com.dravera.ex.newfutures.TpSlOrderState
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.OrderStateType
import com.dravera.ex.newfutures.record.base.FuturesRecordBasePresenter
import com.dravera.ex.newfutures.record.order.ConditionalStatus.CANCELED
import com.dravera.ex.newfutures.record.order.ConditionalStatus.EXECUTED
import com.dravera.ex.newfutures.record.order.ConditionalStatus.EXPIRE
import com.dravera.ex.newfutures.record.order.ConditionalStatus.FAILED
import com.dravera.ex.newfutures.record.order.ConditionalStatus.NONE
import com.dravera.ex.newfutures.record.order.entity.ADLData
import com.dravera.ex.newfutures.record.order.entity.FuturesHistoryOrderDataDeserializer
import com.dravera.ex.newfutures.record.order.entity.IOrderHistoryData
import com.dravera.ex.newfutures.record.order.entity.LiquidationData
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.reactivex.disposables.Disposable
import java.lang.reflect.Type

class FuturesOrdersHistoryPresenter : FuturesRecordBasePresenter<IOrderHistoryData,IFuturesOrderHistoryView>() {

    /**
     * Subscription of the most recent list request, kept so the next call can dispose it.
     */
    private var lastRequest : Disposable? = null

    /**
     * A null view or an unmatched type yields an empty URL. Liquidation and ADL share the
     * close-history endpoint and are told apart only by the category parameter set in
     * getOtherParams.
     */
    override fun getRequestUrl(): String {
        return when(view?.getCurrentRequestType()){
            OrderHistoryType.LimitAndMarket -> {
                Constants.NEW_FUTURES_HISTORY_ORDER
            }
            OrderHistoryType.Conditional -> {
                Constants.NEW_FUTURES_OPEN_ORDER_CONDITIONAL_PAGE_RESULT
            }
            OrderHistoryType.Liquidation -> {
                Constants.NEW_FUTURES_CLOSE_HISTORY_ORDER
            }
            OrderHistoryType.TpAndSl -> {
                Constants.NEW_FUTURES_OPEN_ORDER_TP_SL_HISTORY
            }
            OrderHistoryType.ADL -> {
                Constants.NEW_FUTURES_CLOSE_HISTORY_ORDER
            }
            OrderHistoryType.All -> {
                Constants.NEW_FUTURES_HISTORY_ORDER_All
            }
            else -> {
                ""
            }
        }
    }

    override fun requestListData(): Disposable? {
        // Disposing first stops the earlier subscription from delivering its result, so quick tab
        // or filter switches leave only the newest request's response to reach the list.
        lastRequest?.dispose()
        return super.requestListData().also {
            lastRequest = it
        }
    }

    override fun getOtherParams(): MutableMap<String, String> {

        // The base parameters go in first, so any key put below replaces a base value of the same
        // name.
        return mutableMapOf<String, String>().apply {
            putAll(super.getOtherParams())
            val type = view?.getCurrentRequestType()
            val hideCanceledOrder = view?.selectHideCancelOrder() ?: false
            if (type != null) {
                when (type) {
                    OrderHistoryType.LimitAndMarket -> {
                        put("category", "1,6")
                        val statusType = view?.getLimitAndMarketOrderStatus()
                        // A single chosen final state sends only that state; no selection sends
                        // all three final states, dropping CANCELLED when the hide-canceled toggle
                        // is on; any other state yields an empty array.
                        val str = OrderStateType.appendListStr(when (statusType) {
                            OrderStateType.FINISHED, OrderStateType.CANCELLED, OrderStateType.INVALID -> {
                                arrayOf(statusType)
                            }
                            OrderStateType.NULL, null -> {
                                if(hideCanceledOrder){
                                    arrayOf(OrderStateType.FINISHED, OrderStateType.INVALID)
                                }else{
                                    arrayOf(OrderStateType.FINISHED, OrderStateType.CANCELLED, OrderStateType.INVALID)
                                }

                            }
                            else -> {
                                arrayOf()
                            }
                        })
                        // The states key is sent only when the joined list is non-empty.
                        if(!TextUtils.isEmpty(str)){
                            put("states", str)
                        }
                    }
                    OrderHistoryType.Conditional -> {
                        val statusType = view?.getConditionalStatus()
                        // Same pattern with ConditionalStatus: with no filter and hide-canceled
                        // on, the joined list is "3,4,5", with it off "2,3,4,5". NEW is never
                        // included, and choosing NEW falls to the empty array, so no states key is
                        // sent.
                        val str = ConditionalStatus.appendListStr(when(statusType){
                            ConditionalStatus.CANCELED,ConditionalStatus.EXECUTED,ConditionalStatus.EXPIRE,ConditionalStatus.FAILED ->{
                                arrayOf(statusType)
                            }
                            NONE,null->{
                                if(hideCanceledOrder){
                                    arrayOf(EXECUTED,EXPIRE,FAILED)
                                }else{
                                    arrayOf(CANCELED,EXECUTED,EXPIRE,FAILED)
                                }
                            }
                            else -> {
                                arrayOf()
                            }
                        })
                        if(!TextUtils.isEmpty(str)){
                            put("states",str)
                        }
                    }
                    OrderHistoryType.Liquidation -> {
                        put("category","2")
                    }
                    OrderHistoryType.TpAndSl -> {
                        val statusType = view?.getTpSlStatus()
                        // NONE, New and null send no state; Canceled, Triggered and NotTriggered
                        // send their own typeValue as a single value under the singular key state,
                        // unlike the plural states of the other tabs.
                        val str = when(statusType){
                            TpSlOrderState.NONE, TpSlOrderState.New ->{ "" }
                            TpSlOrderState.Canceled, TpSlOrderState.Triggered,TpSlOrderState.NotTriggered->{
                                "${statusType.typeValue}"
                            }
                            null -> {
                                ""
                            }
                        }
                        if(!TextUtils.isEmpty(str)){
                            put("state", str)
                        }
                        // The hide flag is sent only when there is no status filter (null or
                        // NONE); selecting New therefore sends neither state nor hide.
                        if(statusType == null || statusType == TpSlOrderState.NONE){
                            put("hide",if(hideCanceledOrder) "1" else "0")
                        }
                        // Every TP/SL history request carries is_finished "1", whatever the
                        // filter.
                        put("is_finished","1")
                    }
                    OrderHistoryType.ADL -> {
                        put("category","4")
                    }
                    else -> {}
                }
            }
            // Whenever the view returns a pair, both start_time and end_time are added, for every
            // history type including All.
            view?.getFilterData()?.let { params ->
                put("start_time",params.first.toString())
                put("end_time",params.second.toString())
            }
        }
    }

    /**
     * The All tab parses into the IOrderHistoryData interface, which Gson cannot instantiate by
     * itself, so a new Gson with FuturesHistoryOrderDataDeserializer registered for that interface
     * is built on each access; every other case uses the base Gson.
     */
    override val defaultGson: Gson get() {
        return when(view?.getCurrentRequestType()){
            OrderHistoryType.All -> {
                GsonBuilder().registerTypeAdapter(IOrderHistoryData::class.java,FuturesHistoryOrderDataDeserializer())
                    .create()
            }
            else -> {
                super.defaultGson
            }
        }
    }

    /**
     * Each tab maps to a BaseFuturesListData of its own row class; All, a null view and any
     * unmatched type fall to the IOrderHistoryData element type, which the All case's Gson handles
     * through the registered deserializer.
     */
    override fun parseType(): Type {
        return when(view?.getCurrentRequestType()){
            OrderHistoryType.LimitAndMarket -> {
                object : TypeToken<BaseFuturesListData<OpenOrderLimitData>>(){}.type
            }
            OrderHistoryType.Conditional -> {
                object : TypeToken<BaseFuturesListData<OpenOrderConditionalData>>(){}.type
            }
            OrderHistoryType.Liquidation -> {
                object : TypeToken<BaseFuturesListData<LiquidationData>>(){}.type
            }
            OrderHistoryType.TpAndSl -> {
                object : TypeToken<BaseFuturesListData<OpenOrderTpSlData>>(){}.type
            }
            OrderHistoryType.ADL -> {
                object : TypeToken<BaseFuturesListData<ADLData>>(){}.type
            }
            else -> {
                object : TypeToken<BaseFuturesListData<IOrderHistoryData>>(){}.type
            }
        }
    }


}
