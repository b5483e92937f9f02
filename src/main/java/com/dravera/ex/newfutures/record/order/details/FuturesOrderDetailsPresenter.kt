/*
 * Loads the fill records of one futures order. It builds a GET URL from the view's order id and
 * parses the JSON array body off the main thread. It then hands either the list or an error back
 * to the view on the main thread.
 */
package com.dravera.ex.newfutures.record.order.details

import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.request.HttpMethod
import java.lang.reflect.Type
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FuturesOrderDetailsPresenter :
    SpotBaseListPresenter<FuturesOrderDetailsData, IFuturesOrderDetailsView>() {
    /**
     * Returns an empty string when the view is gone or gives a null or empty id. Otherwise the id
     * is appended after a slash to the detail endpoint.
     */
    override fun getRequestUrl(): String {
        val currentOrderId = view?.getCurrentOrderId()
        return if (TextUtils.isEmpty(currentOrderId)) {
            ""
        } else Constants.NEW_FUTURES_ORDER_DETAIL + "/" + currentOrderId
    }

    override fun parseType(): Type {
        val token = object : TypeToken<List<FuturesOrderDetailsData?>?>() {}
        return token.type
    }

    override fun getRequestMethod(): HttpMethod {
        return HttpMethod.GET
    }

    override fun analysisResult(resultStr: String) {
        GlobalScope.launch(Dispatchers.IO) {
            // A parse exception and a null result (Gson yields null for empty input) both fall
            // through to the elvis branch. That branch reports the error and returns from the
            // launch, so the non-null list below is always parsed data.
            val detailsDataList: List<FuturesOrderDetailsData> = try {
                Gson().fromJson<List<FuturesOrderDetailsData>?>(resultStr, parseType())
            } catch (e: Exception) {
                null
            } ?: run {
                withContext(Dispatchers.Main) {
                    view?.onFailure(R.string.error)
                }
                return@launch
            }

            withContext(Dispatchers.Main) {
                // The list size is passed as both count arguments, e.g. three fills gives (list,
                // true, 3, 3).
                view?.appendDataList(detailsDataList, true, detailsDataList.size, detailsDataList.size)
            }
        }
    }
}
