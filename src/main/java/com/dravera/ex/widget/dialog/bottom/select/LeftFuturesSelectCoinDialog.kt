/*
 * A left-sliding futures coin picker, the same as the bottom-sheet version except that the theme
 * comes from getCurrentPageThemeIsLight. That method prefers the value supplied by the external
 * select listener.
 */
package com.dravera.ex.widget.dialog.bottom.select

import com.dravera.ex.newfutures.FuturesDataWrapper

class LeftFuturesSelectCoinDialog:LeftSlideSelectCoinDialogFragment<FuturesDataWrapper>(){
    override fun getSelfDelegate(): SelectCoinDelegate<FuturesDataWrapper> {
        return FuturesSelectCoinDelegate(object :SelectCoinDelegate.BaseSelectDelegateListener<FuturesDataWrapper>{
            override fun pageIsLight(): Boolean {
                return getCurrentPageThemeIsLight()
            }

            override fun pageIsResumed(): Boolean {
                return isResumed
            }

            override fun dismiss() {
                // The qualified this is required; a bare dismiss() would call this listener's own
                // dismiss and recurse.
                this@LeftFuturesSelectCoinDialog.dismiss()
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
