/*
 * Bottom sheet for choosing a market item for a price alert, built on the shared select-coin
 * dialog with a PriceAlertSelectCoinDelegate. The delegate's listener reads theme and resumed
 * state from this dialog, sends favorite and click events to the base itemFavorite and itemClick,
 * and reports the futures flag saved by the three-argument show.
 */
package com.dravera.ex.widget.dialog.bottom.select

import androidx.fragment.app.FragmentManager
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData

class PriceAlertSelectCoinDialog : SelectCoinBottomSheetDialog<IMarketData>() {

    /**
     * Only the three-argument show sets this, so the plain show(manager, tag) inherited from the
     * base leaves it false.
     */
    private var originCoinTypeIsFutures: Boolean = false

    override fun getSelfDelegate(): SelectCoinDelegate<IMarketData> {
        return PriceAlertSelectCoinDelegate(object : PriceAlertSelectCoinDelegate.PriceAlertSelectDelegateListener {
            override fun pageIsLight(): Boolean {
                return currentThemeIsLight
            }

            override fun pageIsResumed(): Boolean {
                return isResumed
            }

            override fun dismiss() {
                this@PriceAlertSelectCoinDialog.dismiss()
            }

            override fun onItemFavorite(t: IMarketData) {
                itemFavorite(t)
            }

            override fun onItemClick(t: IMarketData) {
                itemClick(t)
            }

            override fun currentTypeIsFutures(): Boolean {
                return originCoinTypeIsFutures
            }
        })
    }

    fun show(manager: FragmentManager, tag: String?, isFutures: Boolean) {
        // Saved before showing, so the value is already set when the delegate's listener first
        // asks for it.
        originCoinTypeIsFutures = isFutures
        show(manager, tag)
    }

}
