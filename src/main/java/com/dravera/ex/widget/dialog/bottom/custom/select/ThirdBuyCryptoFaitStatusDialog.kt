/*
 * Offers third-party buy order statuses in the unified bottom select dialog, each labelled from
 * its showRes string resource.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.home.buycrypto.record.RecordData.BuyStatus
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class ThirdBuyCryptoFaitStatusDialog(private val faitStatusContext: Context,faitStatusListener: BaseCustomSelectBottomDialog.SelectListener<BuyStatus>) :
    BottomUnifiedShowDialog<BuyStatus>(faitStatusContext,faitStatusListener) {

    init {
        // Six fixed entries, filled once at construction and shown in this order with All first.
        addAllList(mutableListOf(
            BuyStatus.All,
            BuyStatus.Submitted,
            BuyStatus.PaySuccessful,
            BuyStatus.Successful,
            BuyStatus.Failure,
            BuyStatus.Cancel,
        ))
    }

    override fun showText(data: BuyStatus): String {
        return faitStatusContext.getString(data.showRes)
    }

    override fun isSameOne(data: BuyStatus, preViewData: BuyStatus): Boolean {
        // Equality picks the row matching the preview selection.
        return data == preViewData
    }

}
