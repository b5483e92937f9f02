/*
 * Presenter base for asset record lists that adds the view's chosen asset code as the "asset"
 * request parameter, and leaves the parameter out when no code is set.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.asset

import android.text.TextUtils
import com.dravera.ex.base.list.SpotBaseListPresenter

abstract class AssetRecordPresenter<T, V : IAssetView<T>> : SpotBaseListPresenter<T, V>() {
    override fun getOtherParams(): Map<String, String> {
            val params = LinkedHashMap<String, String>()
            val currentData = view?.currentSymbol
            if (currentData != null && !TextUtils.isEmpty(currentData?.asset_code)) {
                params["asset"] = currentData.asset_code
            }
            return params
        }

}
