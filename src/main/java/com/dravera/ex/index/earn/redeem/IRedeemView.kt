/*
 * Callbacks a redeem screen implements to receive a finished redemption and loaded holding
 * details.
 */
package com.dravera.ex.index.earn.redeem

import com.dravera.ex.index.earn.myearnings.EarnDetailData
import com.ice.work.lib.base.IViewBase

interface IRedeemView : IViewBase {

  fun onRedeemSuccess()

  fun onDetailSuccess(earnDetailData: EarnDetailData)
}
