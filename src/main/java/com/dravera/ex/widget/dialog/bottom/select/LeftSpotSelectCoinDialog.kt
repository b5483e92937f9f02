/*
 * A left-sliding spot coin picker that builds a SpotSelectCoinDelegate with the same listener
 * wiring as the futures version, typed on HomeCoin.
 */
package com.dravera.ex.widget.dialog.bottom.select

import com.dravera.ex.tools.bean.HomeCoin

class LeftSpotSelectCoinDialog:LeftSlideSelectCoinDialogFragment<HomeCoin>(){
    override fun getSelfDelegate(): SelectCoinDelegate<HomeCoin> {
        return SpotSelectCoinDelegate(object :SelectCoinDelegate.BaseSelectDelegateListener<HomeCoin>{
            override fun pageIsLight(): Boolean {
                return getCurrentPageThemeIsLight()
            }

            override fun pageIsResumed(): Boolean {
                return isResumed
            }

            override fun dismiss() {
                // The qualified this is required; a bare dismiss() would call this listener's own
                // dismiss and recurse.
                this@LeftSpotSelectCoinDialog.dismiss()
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
