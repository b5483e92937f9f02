/*
 * Presenter created for the copy-trading fragment; it adds nothing to BasePresenter.
 */
package com.dravera.ex.newfutures.copy_trading

import com.ice.work.lib.base.BasePresenter

class CopyTradingPresenter : BasePresenter<ICopyTradingView>() {
}
