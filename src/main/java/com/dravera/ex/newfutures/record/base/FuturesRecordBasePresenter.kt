/*
 * Base presenter for futures record lists that sends GET requests and adds the view's chosen
 * symbol as the symbol parameter.
 */
package com.dravera.ex.newfutures.record.base

import android.text.TextUtils
import com.dravera.ex.base.list.FuturesBaseListPresenter
import com.ice.work.lib.request.HttpMethod

abstract class FuturesRecordBasePresenter<T,V : IFuturesRecordBaseView<T>> : FuturesBaseListPresenter<T,V>() {

    override fun getRequestMethod(): HttpMethod {
        return HttpMethod.GET
    }

    override fun getOtherParams(): MutableMap<String, String> {
        val result = super.getOtherParams().toMutableMap()
        // The parameter is left out when a subclass turns it off, when there is no view, or when
        // the symbol is empty (all pairs).
        if (needSymbolParams()) {
            view?.currentRequestFuturesSymbol?.let {
                if (!TextUtils.isEmpty(it)) {
                    result["symbol"] = it
                }
            }
        }
        return result
    }

    open fun needSymbolParams(): Boolean {
        return true
    }
}
