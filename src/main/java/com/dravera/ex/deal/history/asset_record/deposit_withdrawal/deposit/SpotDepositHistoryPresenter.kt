/*
 * Points the shared asset-record list logic at the spot deposit history endpoint and parses its
 * responses as BaseListData of DepositData.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.deposit

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.asset.AssetRecordPresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

/**
 * 现货充币记录
 */
class SpotDepositHistoryPresenter : AssetRecordPresenter<DepositData, ISpotDepositHistoryView>() {

    /**
     * An anonymous TypeToken subclass keeps the generic argument at runtime despite type erasure.
     */
    override fun parseType(): Type = object : TypeToken<BaseListData<DepositData>>() {}.type
    override fun getRequestUrl(): String {
        return Constants.URL_SPOT_DEPOSIT_HISTORY
    }



}
