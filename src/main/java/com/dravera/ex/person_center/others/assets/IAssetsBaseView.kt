package com.dravera.ex.person_center.others.assets

import com.ice.work.lib.base.IViewBase

/**
 * Base view of the asset pickers (deposit, withdraw) and the transfer screen: loading and failures
 * come from IViewBase.
 */
interface IAssetsBaseView : IViewBase
