/*
 * Loads interest history pages with GET from the earn interest endpoint and parses each response
 * as BaseListData of InterestData.
 */
package com.dravera.ex.index.earn.history.interest

import com.dravera.ex.index.earn.history.base.HistoryBasePresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import com.dravera.ex.base.list.BaseListData
import java.lang.reflect.Type

class InterestPresenter : HistoryBasePresenter<InterestData, IInterestView>() {
    override fun getRequestUrl(): String {
        return Constants.URL_EARN_INTEREST_LIST
    }

    override fun parseType(): Type {
        return object : TypeToken<BaseListData<InterestData>>() {}.type
    }

    /**
     * The base parameters are copied into a mutable map. asset is added only when a view is
     * attached and its selection is non-empty, so selecting "ABC" adds asset=ABC, while the all
     * entry sends no asset key.
     */
    override fun getOtherParams(): MutableMap<String, String> {
        val otherParams = super.getOtherParams().toMutableMap()
        if (getView() != null) {
            val currentAsset = getView()!!.getCurrentAsset()
            if (currentAsset != null && currentAsset != "") {
                otherParams["asset"] = currentAsset
            }
        }
        return otherParams
    }

}
