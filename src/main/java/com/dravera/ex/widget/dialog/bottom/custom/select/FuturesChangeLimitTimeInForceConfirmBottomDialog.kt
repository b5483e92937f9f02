/*
 * Bottom info dialog that offers three time-in-force choices for limit orders: GTC, IOC and FOK,
 * in that order. The dialog takes its title from a fixed string resource. Each row gets a title
 * and a description from its LimitTimeType value.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.R
import com.dravera.ex.newfutures.LimitTimeType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog

class FuturesChangeLimitTimeInForceConfirmBottomDialog(
    private val timeInForceContext: Context,
    timeInForceListener: BaseCustomSelectBottomDialog.SelectListener<LimitTimeType>
) :
    BottomUnifiedInfoDialog<LimitTimeType>(
        timeInForceContext,
        timeInForceListener
    ) {

    init {
        addAllList(mutableListOf(LimitTimeType.GTC, LimitTimeType.IOC, LimitTimeType.FOK))
    }

    override fun getTitleStr(): String {
        return context.getString(R.string.key_futures_time_in_force)
    }

    /**
     * Builds the row as a title and description pair. Both strings come from the LimitTimeType
     * value, using the dialog's own context.
     */
    override fun getInfo(data: LimitTimeType): Pair<String, String> {
        return data.getShowTitle(timeInForceContext) to data.getDescription(timeInForceContext)
    }

    override fun isSameOne(data: LimitTimeType, preViewData: LimitTimeType): Boolean {
        return data == preViewData
    }
}
