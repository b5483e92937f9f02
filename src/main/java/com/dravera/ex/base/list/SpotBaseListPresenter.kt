/*
 * Drives a paged list request: each call builds query parameters from overridable hooks plus a
 * page counter, sends them through HttpProxy, parses the reply with Gson and pushes the rows to
 * the attached view. refresh resets the counter to 1 before requesting, while loadMore reuses the
 * current value. The counter advances only after a reply parses, so a failed page is asked for
 * again on the next loadMore.
 */
package com.dravera.ex.base.list

import android.text.TextUtils
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import io.reactivex.disposables.Disposable
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class SpotBaseListPresenter<T, V : ISpotBaseListView<T>> : BasePresenter<V>() {
    /**
     * Page number sent under offsetParamsName, where 1 is the first page. Example: refresh sends
     * 1, a parsed reply makes it 2, and the next loadMore sends 2.
     */
    private var offset = 1

    open fun getOtherParams(): Map<String, String> {
        return LinkedHashMap()
    }

    open fun offsetParamsName() = "offset"

    open fun limitParamsName() = "limit"

    open fun needRequestLoading() = false

    open fun getRequestMethod() = HttpMethod.POST

    /**
     * The parse and view calls run on the main dispatcher. With unifiedData the body is a wrapper
     * whose own offset == 1 decides between replacing and appending. Otherwise it is a bare array,
     * shown as one first page with total and limit 0. A parse error goes to onFailure and leaves
     * offset unchanged.
     */
    open fun analysisResult(resultStr: String) {
        GlobalScope.launch(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                try {
                    if (unifiedData()) {
                        val baseListData: BaseListData<T> = Gson().fromJson(resultStr, parseType())
                        view?.apply {
                            appendDataList(baseListData.data, baseListData.offset == 1, baseListData.total, baseListData.limit)
                        }
                    } else {
                        val baseListData: List<T> = Gson().fromJson(resultStr, parseType())
                        view?.apply {
                            appendDataList(baseListData, true, 0, 0)
                        }
                    }
                    offsetAutoIncrement()
                } catch (e: Exception) {
                    view?.onFailure(e.message ?: e.toString())
                }
            }
        }
    }


    /**
     * A hook that returns an empty name leaves that parameter out. getOtherParams is added last,
     * so its keys replace a limit or offset of the same name.
     */
    open fun requestListData(): Disposable? {
        val paramsMap = HashMap<String, String>()
        val limitParamsName = limitParamsName()
        if (!TextUtils.isEmpty(limitParamsName)) {
            paramsMap[limitParamsName] = defaultLimit().toString()
        }
        val offsetParamsName = offsetParamsName()
        if (!TextUtils.isEmpty(offsetParamsName)) {
            paramsMap[offsetParamsName] = offset.toString()
        }
        paramsMap.putAll(getOtherParams())
        if (needRequestLoading()) {
            view?.showLoading(true)
        }
        return HttpProxy.createBuilder()
            .setMthod(getRequestMethod())
            .setUrl(getRequestUrl())
            .setMap(paramsMap)
            .setCallback(object : ApiCallback {

                override fun onNext(t: String) {
                    analysisResult(t)
                }

                override fun onFailed(msg: String) {
                    if (isViewAttached) {
                        view!!.onFailure(msg)
                    }
                }

                // Hides the loading state even when needRequestLoading is false.
                override fun onComplete() {
                    view?.showLoading(false)
                    view?.onRequestComplete()
                }

            }).build().executeIt()
    }

    open fun defaultLimit() = 10

    fun offsetAutoIncrement() {
        offset++
    }

    abstract fun parseType(): Type

    abstract fun getRequestUrl(): String

    open fun unifiedData() = true

    open fun refresh() {
        offset = 1
        requestListData()
    }

    fun loadMore() {
        requestListData()
    }
}
