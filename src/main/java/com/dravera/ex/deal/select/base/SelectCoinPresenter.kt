/*
 * Presenter that adds nothing to BasePresenter, used as the presenter type of the coin-picker
 * fragments.
 */
package com.dravera.ex.deal.select.base

import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

open class SelectCoinPresenter<V : IViewBase> : BasePresenter<V>()
