/*
 * Supplies the redemption-list endpoint and the parse type that the shared history presenter uses
 * to load pages of RedemptionData.
 */
package com.dravera.ex.index.earn.history.redemption

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.index.earn.history.base.HistoryBasePresenter
import com.dravera.ex.index.earn.history.base.IHistoryBaseView
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class RedemptionPresenter : HistoryBasePresenter<RedemptionData, IHistoryBaseView<RedemptionData>>() {
    override fun getRequestUrl(): String {
        return Constants.URL_EARN_REDEMPTION_LIST
    }

    override fun parseType(): Type {
        // An anonymous TypeToken subclass keeps the generic argument, so Gson can build
        // BaseListData<RedemptionData> despite type erasure.
        return object : TypeToken<BaseListData<RedemptionData>>() {}.type
    }

}
