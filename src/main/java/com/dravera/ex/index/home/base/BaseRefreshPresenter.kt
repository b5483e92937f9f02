/*
 * Open presenter base for fragments whose views implement IBaseRefresh.
 */
package com.dravera.ex.index.home.base

import com.ice.work.lib.base.BasePresenter

open class BaseRefreshPresenter<V : IBaseRefresh> : BasePresenter<V>()
