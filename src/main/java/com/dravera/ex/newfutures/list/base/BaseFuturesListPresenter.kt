/*
 * Base presenter type shared by futures list screens, bound to IBaseFuturesListView.
 */
package com.dravera.ex.newfutures.list.base

import com.ice.work.lib.base.BasePresenter

abstract class BaseFuturesListPresenter<V : IBaseFuturesListView> : BasePresenter<V>()
