/*
 * Lets the user delete favourite coins and save a new favourite order across three lists: all
 * coins, spot and futures. When logged in, each change is first POSTed to the server, and the
 * local database is changed only after the request's onNext; when logged out, only the local
 * database changes. Local database work runs on the presenter's pool, and results reach the view
 * through onDeleteSuccess, onQueryList and onSaveSuccess. A successful delete re-runs queryList so
 * the view gets fresh lists; onDestroy shuts the pool down.
 */
package com.dravera.ex.coin.bitcoin.editfavorite

import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.core.db.merge.AllCoinManager
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.data.FavoriteData
import com.dravera.ex.deal.select.SelectOrderByData
import com.dravera.ex.index.MainPresenter
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.tools.utils.Constants
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class EditFavoritePresenter : BasePresenter<IEditFavoriteView>() {

    /**
     * All local database work for this screen runs on this fixed pool of five threads, so view
     * callbacks from it arrive off the main thread. It is shut down with the presenter.
     */
    val baseHomeExecutorService: ExecutorService = Executors.newFixedThreadPool(5)

    /**
     * Sends the items to delete as a JSON POST body. The listener runs only from onNext, so a
     * failed request reports onFailure and leaves local favourites untouched. Loading is shown
     * here and hidden in onComplete.
     */
    private fun sendDeleteFavoriteRequest(
        param: MutableList<FavoriteData.FavoriteItemData>?,
        listener: MainPresenter.FavoriteRequestListener
    ) {
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.FAVORITE_DELETE)
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setObjectParams(param)
            .setCallback(object : ApiCallback {
                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                // The response body t is not inspected, so any onNext counts as success.
                override fun onNext(t: String?) {
                    listener.onDone()
                }

                override fun onComplete() {
                    super.onComplete()
                    view?.showLoading(false)
                }
            })
            .build()
            .executeIt()
    }

    /**
     * Each coin becomes an item made of its favourite key and its price alert type. For example,
     * deleting two coins sends a two-item list, then removes the same two coins locally.
     */
    fun sendDeleteRequest(list: List<IMarketData>, isLogin: Boolean) {
        if (isLogin) {
            sendDeleteFavoriteRequest(
                list.map {
                    FavoriteData.FavoriteItemData(
                        it.getFavoriteCoinKey(),
                        it.priceAlertCode.priceAlertType
                    )
                }.toMutableList(),
                object : MainPresenter.FavoriteRequestListener {
                    override fun onDone() {
                        deleteLocal(list)
                    }
                })
        } else {
            deleteLocal(list)
        }
    }

    /**
     * The Boolean from removeFromFavoriteList decides the outcome. queryList only queues another
     * pool task, so onQueryList may reach the view before or after onDeleteSuccess(true).
     */
    private fun deleteLocal(list: List<IMarketData>) {
        baseHomeExecutorService.execute {
            val boolean = AllCoinManager.getInstance().removeFromFavoriteList(list)
            if (boolean) {
                //重新查询收藏列表
                queryList()
                view?.onDeleteSuccess(true)
            } else {
                view?.onDeleteSuccess(false)
            }
        }
    }

    /**
     * One pool task loads the spot favourites, the futures favourites and the full favourite list,
     * then passes all three to the view in a single onQueryList call.
     */
    fun queryList() {
        // Reached from a delete still running on the pool after the screen has closed.
        if (baseHomeExecutorService.isShutdown) return
        baseHomeExecutorService.execute {
            val spotSortFavoriteList =
                SpotCoinManager.getInstance().querySpotFavoriteList("", null)
            //移除 ihd 标记的合约
            val futuresSortFavoriteList =
                FuturesCoinManager.getInstance().queryFuturesFavoriteList("", null as SelectOrderByData?).toMutableList()
            // The toMutableList copy above is what removeIf edits in place; futures whose coin has
            // ihd set never reach the view.
            futuresSortFavoriteList.removeIf { it.coin.ihd }
            val allFavoriteList =
                AllCoinManager.getInstance().queryAllCoinList().toMutableList()
            view?.onQueryList(allFavoriteList, spotSortFavoriteList, futuresSortFavoriteList)
        }
    }

    /**
     * Saves the edited order of all three lists. When logged in, the local write waits for the
     * server's onNext, so a failed request leaves the stored order unchanged.
     */
    fun saveAll(
        allList: MutableList<SelectableCoin<IMarketData>>,
        spotList: MutableList<SelectableCoin<HomeCoin>>,
        futuresList: MutableList<SelectableCoin<FuturesDataWrapper>>,
        isLogin: Boolean
    ) {
        if (isLogin) {
            sendUpdateFavoriteRequest(
                allList,
                spotList,
                futuresList,
                object : MainPresenter.FavoriteRequestListener {
                    override fun onDone() {
                        updateLocal(allList, spotList, futuresList)
                    }
                })
        } else {
            updateLocal(allList, spotList, futuresList)
        }
    }

    /**
     * Each list is written through updateAllOrderFull2, and only the all-coins list passes true.
     * An empty list skips its write and counts as success. For example, if the all-coins write
     * returns true, spot is empty and the futures write returns false, onSaveSuccess receives
     * false.
     */
    private fun updateLocal(
        allFavoriteList: MutableList<SelectableCoin<IMarketData>>,
        spotData: MutableList<SelectableCoin<HomeCoin>>,
        futuresData: MutableList<SelectableCoin<FuturesDataWrapper>>
    ) {
        baseHomeExecutorService.execute {
            val updateAll2 = if (allFavoriteList.isNullOrEmpty()) {
                true
            } else {
                AllCoinManager.getInstance().updateAllOrderFull2(
                    allFavoriteList.map { it.coinData }.toMutableList(),
                    true
                )
            }
            val updateSpot2 = if (spotData.isNullOrEmpty()) {
                true
            } else {
                AllCoinManager.getInstance().updateAllOrderFull2(
                    spotData.map { it.coinData }.toMutableList(),
                    false
                )
            }
            val updateFutures2 = if (futuresData.isNullOrEmpty()) {
                true
            } else {
                AllCoinManager.getInstance().updateAllOrderFull2(
                    futuresData.map { it.coinData }.toMutableList(),
                    false
                )
            }
            view?.onSaveSuccess(updateAll2 && updateSpot2 && updateFutures2)
        }
    }

    /**
     * Builds one FavoriteData body holding all three lists. Only all-coins items carry the price
     * alert type; spot and futures items send null for it. The listener again runs only on onNext.
     */
    private fun sendUpdateFavoriteRequest(
        allFavoriteList: MutableList<SelectableCoin<IMarketData>>,
        spotData: MutableList<SelectableCoin<HomeCoin>>,
        futuresData: MutableList<SelectableCoin<FuturesDataWrapper>>,
        listener: MainPresenter.FavoriteRequestListener
    ) {
        val allFavoriteItemDataList = allFavoriteList.map {
            FavoriteData.FavoriteItemData(
                it.coinData.getFavoriteCoinKey(),
                it.coinData.priceAlertCode.priceAlertType
            )
        }.toMutableList()

        val futuresFavoriteItemDataList = futuresData.map { data ->
            FavoriteData.FavoriteItemData(data.coinData.getFavoriteCoinKey(), null)
        }.toMutableList()

        val spotFavoriteItemDataList = spotData.map {
            FavoriteData.FavoriteItemData(it.coinData.getFavoriteCoinKey(), null)
        }.toMutableList()

        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.FAVORITE_UPDATE)
            .setMthod(HttpMethod.POST)
            .setJsonRequest(true)
            .setObjectParams(
                FavoriteData(
                    all = allFavoriteItemDataList,
                    future = futuresFavoriteItemDataList,
                    spot = spotFavoriteItemDataList
                )
            )
            .setCallback(object : ApiCallback {
                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                override fun onNext(t: String?) {
                    listener.onDone()
                }

                override fun onComplete() {
                    super.onComplete()
                    view?.showLoading(false)
                }
            })
            .build()
            .executeIt()
    }

    /**
     * The pool is shut down before super, so tasks already queued still run and may call the view,
     * while new submissions are refused. This is why queryList checks isShutdown.
     */
    override fun onDestroy() {
        baseHomeExecutorService.shutdown()
        super.onDestroy()
    }
}
