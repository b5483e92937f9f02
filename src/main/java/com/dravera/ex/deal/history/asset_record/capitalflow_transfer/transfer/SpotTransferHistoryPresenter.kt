/*
 * Connects the transfer history list to its endpoint and its response type for the shared list
 * presenter.
 */
package com.dravera.ex.deal.history.asset_record.capitalflow_transfer.transfer

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class SpotTransferHistoryPresenter : SpotBaseListPresenter<TransferData, ISpotTransferHistoryView>() {
    override fun parseType(): Type {
        // The anonymous TypeToken subclass keeps the generic BaseListData<TransferData> type at
        // runtime, so Gson can parse it.
        return object : TypeToken<BaseListData<TransferData>>() {}.type
    }

    override fun getRequestUrl(): String {
        return Constants.URL_SPOT_TRANSFER_HISTORY
    }
}
