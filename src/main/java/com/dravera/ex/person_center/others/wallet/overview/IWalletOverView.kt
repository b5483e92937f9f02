/*
 * View contract for the wallet overview, adding nothing to IViewBase.
 */
package com.dravera.ex.person_center.others.wallet.overview

import com.ice.work.lib.base.IViewBase

interface IWalletOverView : IViewBase {
}
