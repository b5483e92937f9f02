/*
 * Binds the asset-filtered list view contract to deposit records.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.deposit

import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.asset.IAssetView

interface ISpotDepositHistoryView : IAssetView<DepositData>
