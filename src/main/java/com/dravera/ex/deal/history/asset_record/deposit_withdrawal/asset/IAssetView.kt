/*
 * View contract that also exposes the selected asset, which the presenter reads to filter
 * requests.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.asset

import com.dravera.ex.base.list.ISpotBaseListView
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData

interface IAssetView<T> : ISpotBaseListView<T> {
    val currentSymbol: NewAssetData
}
