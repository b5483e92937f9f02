/*
 * View contract for the futures assets screen, declaring no methods.
 */
package com.dravera.ex.person_center.others.wallet.futures.assets

import com.ice.work.lib.base.IViewBase

interface IFuturesAssetsView : IViewBase {
}
