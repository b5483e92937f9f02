/*
 * Spot-market coin picker: it supplies a SpotSelectCoinDelegate whose listener reads this dialog's
 * theme and resumed state, dismisses it, and sends favorite and click events through the base
 * itemFavorite and itemClick to the registered listener.
 */
package com.dravera.ex.widget.dialog.bottom.select

import com.dravera.ex.tools.bean.HomeCoin

class SpotSelectCoinDialog : SelectCoinBottomSheetDialog<HomeCoin>() {
    override fun getSelfDelegate(): SelectCoinDelegate<HomeCoin> {
        return SpotSelectCoinDelegate(object : SelectCoinDelegate.BaseSelectDelegateListener<HomeCoin> {
            override fun pageIsLight(): Boolean {
                return currentThemeIsLight
            }

            override fun pageIsResumed(): Boolean {
                // The spot pages' dialogIsShow check uses this resumed state.
                return isResumed
            }

            override fun dismiss() {
                this@SpotSelectCoinDialog.dismiss()
            }

            override fun onItemFavorite(t: HomeCoin) {
                itemFavorite(t)
            }

            override fun onItemClick(t: HomeCoin) {
                itemClick(t)
            }
        })
    }
}
