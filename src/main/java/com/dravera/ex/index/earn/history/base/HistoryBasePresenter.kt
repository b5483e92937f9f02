/*
 * List presenter base for the history screens; it makes every list request use HTTP GET.
 */
package com.dravera.ex.index.earn.history.base

import com.dravera.ex.base.list.SpotBaseListPresenter
import com.ice.work.lib.request.HttpMethod

abstract class HistoryBasePresenter<T, V : IHistoryBaseView<T>> : SpotBaseListPresenter<T, V>() {
    override fun getRequestMethod(): HttpMethod {
        return HttpMethod.GET
    }
}
