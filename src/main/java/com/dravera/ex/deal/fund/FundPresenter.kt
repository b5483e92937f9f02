/*
 * Presenter bound to IFundFragmentView; adds nothing beyond BasePresenter.
 */
package com.dravera.ex.deal.fund

import com.ice.work.lib.base.BasePresenter

class FundPresenter : BasePresenter<IFundFragmentView>() {
}
