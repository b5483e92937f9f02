/*
 * Bottom info dialog for choosing between Cross and Isolated margin. Each row pairs the mode's
 * name with a description of what changing to it means. Before an option can be picked, the
 * listener's checkChange decides whether it is blocked and supplies the tip. A fixed grey tip
 * about leverage is added as a footer below the list.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.dravera.ex.R
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.textview.MeetTextView

class FuturesMarginModeDialog(
    val futuresMarginModeContext: Context,
    val futuresMarginModeListener: FuturesChangeSimpleMarginModeListener
) :
    BottomUnifiedInfoDialog<MarginMode>(
        futuresMarginModeContext,
        futuresMarginModeListener
    ) {

    init {
        addAllList(mutableListOf(MarginMode.Cross, MarginMode.Isolated))
    }

    override fun itemCannotSelectTipStr(data: MarginMode): String {
        // A non-null string is the tip shown for an option that cannot be selected; null leaves it
        // selectable (the base reads an empty tip as selectable).
        return futuresMarginModeListener.checkChange(data) ?: ""
    }

    override fun getTitleStr(): String {
        return futuresMarginModeContext.getString(R.string.key_futures_margin_mode)
    }

    /**
     * A new text view is built on every call: 12-size grey text, full width, wrapping its height.
     */
    override fun getFooterView(): View? {
        val textView = MeetTextView(futuresMarginModeContext)
        textView.setText(R.string.key_futures_exchange_leverage_tip_2)
        textView.setTextSize(12f)
        textView.setTextColor(
            ContextCompat.getColor(
                futuresMarginModeContext,
                R.color.new_gray
            )
        )
        val params = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The 16dp margin is converted to pixels for this device's density and applied to the left
        // and right only, so the tip lines up with the list rows.
        val dip2px = ScreenUtil.dip2px(futuresMarginModeContext, 16f)
        params.setMargins(
            dip2px,
            0,
            dip2px,
            0
        )
        textView.layoutParams = params
        return textView
    }

    /**
     * Both strings come from resources on the MarginMode value: showRes for the title and
     * changeDescriptor for the description.
     */
    override fun getInfo(data: MarginMode): Pair<String, String> {
        return futuresMarginModeContext.getString(data.showRes) to futuresMarginModeContext.getString(
            data.changeDescriptor
        )
    }

    override fun isSameOne(data: MarginMode, preViewData: MarginMode): Boolean {
        return data == preViewData
    }

    /**
     * Extends the plain select listener with one check. checkChange is asked separately for each
     * mode, so one mode can be blocked while the other stays selectable.
     */
    interface FuturesChangeSimpleMarginModeListener : BaseCustomSelectBottomDialog.SelectListener<MarginMode> {
        fun checkChange(data: MarginMode): String?
    }
}
