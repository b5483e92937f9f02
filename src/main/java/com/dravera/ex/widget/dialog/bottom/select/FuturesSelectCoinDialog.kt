/*
 * A bottom-sheet futures coin picker that builds a FuturesSelectCoinDelegate whose listener reads
 * the theme from currentThemeIsLight and the shown state from isResumed. It routes dismiss,
 * favorite and click events back to this dialog.
 */
package com.dravera.ex.widget.dialog.bottom.select

import com.dravera.ex.newfutures.FuturesDataWrapper

class FuturesSelectCoinDialog:SelectCoinBottomSheetDialog<FuturesDataWrapper>(){
    override fun getSelfDelegate(): SelectCoinDelegate<FuturesDataWrapper> {
        return FuturesSelectCoinDelegate(object :SelectCoinDelegate.BaseSelectDelegateListener<FuturesDataWrapper>{
            override fun pageIsLight(): Boolean {
                return currentThemeIsLight
            }

            override fun pageIsResumed(): Boolean {
                return isResumed
            }

            override fun dismiss() {
                // The qualified this is required; a bare dismiss() here would call this listener's
                // own dismiss and recurse.
                this@FuturesSelectCoinDialog.dismiss()
            }

            override fun onItemFavorite(t: FuturesDataWrapper) {
                itemFavorite(t)
            }

            override fun onItemClick(t: FuturesDataWrapper) {
                itemClick(t)
            }

        })
    }
}
