/*
 * Contract unit dialog for opening a trade. It keeps the parent's full list of four units and
 * shows the selection unchanged.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class FuturesContractUnitTradeOpenDialog(
    contractUnitTradeOpenContext: Context,
    contractUnitTradeOpenListener: BaseCustomSelectBottomDialog.SelectListener<NumType>
) :
    FuturesContractUnitDialog(
        contractUnitTradeOpenContext,
        contractUnitTradeOpenListener
    )
