/*
 * Adds the "side" and "market" keys to the base list request parameters, using the direction and
 * pair the view reports. A key is added only when the view is attached and its value is non-null
 * and non-empty, so an empty value sends no key for that filter.
 */
package com.dravera.ex.deal.record.base

import android.text.TextUtils
import com.dravera.ex.base.list.SpotBaseListPresenter

abstract class BaseSpotTradeRecordPresenter<T, V : IBaseSpotTradeRecordView<T>> :
    SpotBaseListPresenter<T, V>() {
    override fun getOtherParams(): MutableMap<String, String> {
        // toMutableMap copies the parent's map, so the keys added here stay out of the map the
        // parent returned.
        val otherParams: MutableMap<String, String> = super.getOtherParams().toMutableMap()
        val type: String? = if (getView() == null) null else getView()!!.getType()
        val coinId: String? = if (getView() == null) null else getView()!!.getCoinId()
        if (type != null && !TextUtils.isEmpty(type)) {
            otherParams["side"] = type
        }

        if (coinId != null && !TextUtils.isEmpty(coinId)) {
            otherParams["market"] = coinId
        }
        return otherParams
    }
}
