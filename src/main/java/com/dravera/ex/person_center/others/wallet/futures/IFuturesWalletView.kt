/*
 * View contract for FuturesWalletPresenter that declares no members beyond those inherited from
 * IViewBase.
 */
package com.dravera.ex.person_center.others.wallet.futures

import com.ice.work.lib.base.IViewBase

interface IFuturesWalletView : IViewBase
