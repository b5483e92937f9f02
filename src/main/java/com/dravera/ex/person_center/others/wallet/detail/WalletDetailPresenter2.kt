/*
 * Loads wallet details for one asset. requestDetail starts two independent GET requests, one for
 * the asset detail and one for its earn products, so their results may reach the view in either
 * order. The loading indicator covers only the asset-detail request. The earn result is delivered
 * only when at least one product is enabled. requestUserLimit runs on its own and returns its
 * Disposable, so the caller can cancel it.
 */
package com.dravera.ex.person_center.others.wallet.detail

import com.dravera.ex.data.limit.UserLimit
import com.dravera.ex.index.earn.EarnType
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import io.reactivex.disposables.Disposable

class WalletDetailPresenter2 : BasePresenter<IWalletDetailView>() {

    fun requestDetail(assetName: String) {
        requestAssetDetail(assetName)
        requestEarnDetail(assetName)
    }

    private fun requestAssetDetail(assetName: String) {
        // Loading is shown before the request and hidden in onComplete, not in onNext or onFailed.
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.URL_ASSET_DETAIL).setMthod(HttpMethod.GET)
            .setMap(mutableMapOf("asset_code" to assetName))
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onDetail(
                        Gson().fromJson<NewAssetData>(
                            t,
                            object : TypeToken<NewAssetData>() {}.type
                        )
                    )

                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }

            }).build().executeIt()
    }

    private fun requestEarnDetail(assetName: String) {
        val param: MutableMap<String, String> = mutableMapOf()
        // This endpoint takes the asset under the key "asset", while the detail request uses
        // "asset_code".
        param["asset"] = assetName
        HttpProxy.createBuilder().setUrl(Constants.URL_EARN_DETAIL)
            .setMap(param)
            .setCallback(object : ApiCallback {
                override fun onNext(s: String) {
                    if (!isViewAttached) {
                        return
                    }
                    // Responses are dropped when the view is detached or has no context, because
                    // timeShow needs a Context.
                    val context = view?.getContext() ?: return
                    val earningsData = Gson().fromJson<EarningsData>(
                        s,
                        object : TypeToken<EarningsData>() {}.type
                    )

                    val list: MutableList<EarningsData.EarningItem> = mutableListOf()

                    // Only items whose timeShow(context).isEnable is true are kept. A null
                    // earn_save_list leaves the list empty.
                    earningsData.earn_save_list?.let {
                        it.forEach { item ->
                            if (item.timeShow(context).isEnable) {
                                list.add(item)
                            }
                        }
                    }

                    // The view gets nothing when no item is enabled. The return is also needed
                    // because reduce throws on an empty list.
                    if (list.isEmpty()) {
                        return
                    }

                    // Both flags are computed over the enabled items only, not over the whole
                    // response.
                    val hasFix = list.hasType(EarnType.Fixed)
                    val hasFlexible = list.hasType(EarnType.Flexible)

                    // item with the highest rate
                    val earnItem = list.reduce { item1, item2 ->
                        if (item1.rate < item2.rate) item2 else item1
                    }

                    // earnItem is the first item with the highest rate, because reduce keeps item1
                    // unless its rate is strictly lower. For rates 3, 5, 5 it picks the first 5.
                    // Attachment is checked again before delivery.
                    if (isViewAttached) {
                        view?.onEarnDetail(earningsData.name, earnItem, hasFlexible, hasFix)
                    }

                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }
            })
            .setMthod(HttpMethod.GET).build().executeIt()
    }

    /**
     * Returns true at the first item of the given type and false for an empty list.
     */
    private fun List<EarningsData.EarningItem>.hasType(type: EarnType): Boolean {
        forEach {
            if (it.type == type) {
                return true
            }
        }
        return false
    }

    /**
     * Failures show a toast rather than calling onFailure. The returned Disposable lets the caller
     * dispose of the request.
     */
    fun requestUserLimit(): Disposable {
        view?.showLoading(true)
        return HttpProxy.createBuilder().setUrl(Constants.URL_USER_LIMIT)
            .setMthod(HttpMethod.GET).setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onUserLimitCallback(
                        Gson().fromJson<UserLimit>(
                            t,
                            UserLimit::class.java
                        )
                    )
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }

            }).build().executeIt()
    }


}
