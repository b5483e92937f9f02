/*
 * Adapts the spot list presenter to page-number paging by renaming the paging parameters and
 * setting a default page size of 20. Each response is parsed into BaseFuturesListData on an IO
 * coroutine and delivered to the view on Main.
 */
package com.dravera.ex.base.list

import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class FuturesBaseListPresenter<T, V : ISpotBaseListView<T>> :
    SpotBaseListPresenter<T, V>() {
    override fun offsetParamsName(): String = "page_num"
    override fun limitParamsName(): String = "page_size"
    override fun defaultLimit(): Int = 20

    /**
     * Creates a new Gson on each access, and subclasses may override it to customise parsing.
     */
    open val defaultGson: Gson
        get() = Gson()

    override fun analysisResult(resultStr: String) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val listData: BaseFuturesListData<T> =
                    defaultGson.fromJson<BaseFuturesListData<T>>(resultStr, parseType())
                withContext(Dispatchers.Main) {
                    view?.appendDataList(
                        listData.resultList ?: mutableListOf(),
                        listData.currentPage == 1,
                        listData.totalCount,
                        listData.pageSize
                    )
                    // The page offset advances only after the page has been delivered, and a
                    // failure in parsing or delivery leaves it unchanged.
                    offsetAutoIncrement()
                }
            } catch (e: Exception) {
                // This catch sits outside withContext, so onFailure is called from the IO thread,
                // with "Error" used when the message is null.
                view?.onFailure(e.message ?: "Error")
            }
        }
    }
}
