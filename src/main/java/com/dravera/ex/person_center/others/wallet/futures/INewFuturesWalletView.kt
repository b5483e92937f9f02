/*
 * View contract that extends IViewBase and declares no members of its own, so it carries only the
 * inherited ones.
 */
package com.dravera.ex.person_center.others.wallet.futures

import com.ice.work.lib.base.IViewBase

interface INewFuturesWalletView : IViewBase
