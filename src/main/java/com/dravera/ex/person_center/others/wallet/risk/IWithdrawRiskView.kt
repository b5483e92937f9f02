/*
 * Empty view contract for the withdraw risk screen, adding nothing beyond IViewBase.
 */
package com.dravera.ex.person_center.others.wallet.risk

import com.ice.work.lib.base.IViewBase

interface IWithdrawRiskView : IViewBase {

}
