/*
 * Base presenter that turns the view's list of names into market data off the caller thread.
 * Subclasses give querySelfList, which takes the names as varargs. queryList hands the lookup to a
 * four-thread pool and passes the result back through the view.
 */
package com.dravera.ex.search.top

import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.ice.work.lib.base.BasePresenter
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class TopSearchPresenter<T:IMarketData, V: ITopSearchView<T>>:BasePresenter<V>() {

    /**
     * Every TopSearchPresenter instance shares the companion's single pool, so at most four
     * lookups run at once across all of them.
     */
    private val scheduledExecutorService:ExecutorService = sharedExecutor

    private companion object {
        val sharedExecutor: ExecutorService = Executors.newFixedThreadPool(4)
    }

    abstract fun querySelfList(vararg names:String): MutableList<T>

    fun queryList(){
        view?.getShowListNames()?.let {
            if(it.isNotEmpty()){
                // The names are copied to an array inside the task, so the query uses them as they
                // are when the task runs, and the view is read again so the result goes to
                // whatever view is attached then.
                scheduledExecutorService.execute {
                    val query = querySelfList(*it.toTypedArray())
                    view?.queryResult(query)
                }
            }
        }
    }
}
