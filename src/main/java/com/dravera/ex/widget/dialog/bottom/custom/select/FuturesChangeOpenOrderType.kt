/*
 * Bottom picker that filters the open order list by type: All, Limit, TpOrSl and Conditional. Each
 * label is built from a string resource plus a count that the listener supplies when the text is
 * asked for, so the counts are never stored here. The same listener is also told when the dialog
 * is shown or dismissed.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import com.dravera.ex.newfutures.list.openorders.OpenOrderType
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.valdanix.meet.util.StringUtil

class FuturesChangeOpenOrderType(
    private val futuresChangeOpenOrderContext: Context,
    val futuresChangeOpenOrderListener: FuturesChangeOpenOrderListener
) :
    BottomUnifiedShowDialog<OpenOrderType>(
        futuresChangeOpenOrderContext,
        futuresChangeOpenOrderListener
    ) {
    init {
        addAllList(
            mutableListOf(
                OpenOrderType.All,
                OpenOrderType.Limit,
                OpenOrderType.TpOrSl,
                OpenOrderType.Conditional
            )
        )
    }

    /**
     * Example: if getOrderCount returns 3 for Limit, the row reads as the Limit label followed by
     * "3" passed through addParenthesis. An empty type therefore still shows with a count of 0.
     */
    override fun showText(data: OpenOrderType): String {
        return futuresChangeOpenOrderContext.getString(data.showLabText) + StringUtil.getInstance()
            .addParenthesis(futuresChangeOpenOrderListener.getOrderCount(data).toString())
    }

    /**
     * The base show logic runs first, and only then is the listener told, with true, that the
     * dialog is now open.
     */
    override fun onDialogShow() {
        super.onDialogShow()
        futuresChangeOpenOrderListener.onDialogShow(true)
    }

    /**
     * This mirrors onDialogShow. The listener receives false after the base has handled the
     * dismiss.
     */
    override fun onDialogDismiss() {
        super.onDialogDismiss()
        futuresChangeOpenOrderListener.onDialogShow(false)
    }

    interface FuturesChangeOpenOrderListener : BaseCustomSelectBottomDialog.SelectListener<OpenOrderType> {
        fun getOrderCount(data: OpenOrderType): Int

        fun onDialogShow(bool: Boolean)
    }

    override fun isSameOne(data: OpenOrderType, preViewData: OpenOrderType): Boolean {
        return data == preViewData
    }
}
