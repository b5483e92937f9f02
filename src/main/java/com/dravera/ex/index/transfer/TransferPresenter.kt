/*
 * Moves an asset between the spot and futures accounts and loads the balance available in the
 * source account. transfer reads the from and to types from the view and calls futuresToSpot with
 * a direction flag. That flag picks the endpoint and decides which direction is reported back in
 * onTransferSuccess. loadAvailable either asks the view to fetch futures assets itself or, for
 * spot, fetches the asset detail and hands the available and combined frozen amounts to
 * onDetailData. Each request shows loading before it starts and hides it in onComplete.
 */
package com.dravera.ex.index.transfer

import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class TransferPresenter : BasePresenter<ITransferView>() {


    fun transfer(amount: Double, assetName: String) {
        // Both getters are forced non-null, so calling transfer without an attached view throws,
        // and any pair other than future-to-spot or spot-to-future sends no request.
        val fromType = view?.getFromType()!!
        val type = view?.getToType()!!
        if (fromType == TransferActivity.TransferAccountType.future && type == TransferActivity.TransferAccountType.spot) {
            futuresToSpot(amount, assetName, false)
        } else if (fromType == TransferActivity.TransferAccountType.spot && type == TransferActivity.TransferAccountType.future) {
            futuresToSpot(amount, assetName, true)
        }
    }


    fun loadAvailable(fromAccountType: TransferActivity.TransferAccountType) {
        when (fromAccountType) {
            TransferActivity.TransferAccountType.future -> {
                view?.sendRequestFuturesAsset(true)
            }
            TransferActivity.TransferAccountType.spot -> {
                view?.let {
                    val currentSelectAssetName = it.getAssetName()
                    // Spot balances need an asset code, so an empty name shows an error toast and
                    // makes no request.
                    if (TextUtils.isEmpty(currentSelectAssetName)) {
                        it.showToastMsg(it.getContext().getString(R.string.error))
                    } else {
                        requestDetail(currentSelectAssetName)
                    }
                }
            }
            else -> {
            }
        }
    }

    private fun requestDetail(assetName: String) {
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.URL_ASSET_DETAIL).setMthod(HttpMethod.GET)
            .setMap(mutableMapOf("asset_code" to assetName))
            .setCallback(object : ApiCallback {
                override fun onNext(data: String) {
                    val assetData = Gson().fromJson<NewAssetData>(
                        data, object : TypeToken<NewAssetData>() {}.type
                    )
                    // The frozen amount is the sum of freeze and other_freeze, so freeze 2.5 and
                    // other_freeze 1.0 report a frozen amount of 3.5.
                    view?.onDetailData(assetData.available.toDouble(), assetData.freeze.toDouble() + assetData.other_freeze.toDouble())
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }

    /**
     * Handles both directions: toFutures selects URL_SPOT_TO_FUTURE and otherwise
     * URL_FUTURE_TO_SPOT, and amount is sent as its Double string, so 5.0 becomes "5.0".
     */
    private fun futuresToSpot(amount: Double, assetName: String, toFutures: Boolean) {
        val map = HashMap<String, String>()
        map["amount"] = amount.toString()
        map["coinId"] = assetName
        // ToP2p=2 is sent only for the futures-to-spot direction.
        if (!toFutures) {
            map["ToP2p"] = "2"
        }
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(
                if (toFutures) {
                    Constants.URL_SPOT_TO_FUTURE
                } else {
                    Constants.URL_FUTURE_TO_SPOT
                }
            )
            .setMthod(HttpMethod.GET)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(data: String) {
                    // The reported pair mirrors the direction: toFutures true gives spot to
                    // future, and false gives future to spot.
                    view?.onTransferSuccess(if (toFutures) {
                        TransferActivity.TransferAccountType.spot
                    } else {
                        TransferActivity.TransferAccountType.future
                    }, if (toFutures) {
                        TransferActivity.TransferAccountType.future
                    } else {
                        TransferActivity.TransferAccountType.spot
                    })
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                override fun onFailedDeal(code: Int, msg: String): Boolean {
                    return when (code) {
                        // 20003 is handled only by showAccountTransferError and is consumed, while
                        // 10036 also reloads futures assets before the default handling runs.
                        20003 -> {
                            view?.showAccountTransferError()
                            true
                        }
                        10036 -> {
                            //重新获取合约资产
                            view?.sendRequestFuturesAsset(true)
                            super.onFailedDeal(code, msg)
                        }
                        else -> super.onFailedDeal(code, msg)
                    }
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .build()
            .executeIt()
    }

}
