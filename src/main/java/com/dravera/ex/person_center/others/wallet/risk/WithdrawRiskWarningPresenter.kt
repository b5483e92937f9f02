/*
 * Presenter bound to IWithdrawRiskView for the withdraw risk screen; it adds no behaviour.
 */
package com.dravera.ex.person_center.others.wallet.risk

import com.ice.work.lib.base.BasePresenter

class WithdrawRiskWarningPresenter : BasePresenter<IWithdrawRiskView>() {


}
