/*
 * Declares the list view contract for transfer history rows of TransferData.
 */
package com.dravera.ex.deal.history.asset_record.capitalflow_transfer.transfer

import com.dravera.ex.base.list.ISpotBaseListView

interface ISpotTransferHistoryView : ISpotBaseListView<TransferData>{

}
