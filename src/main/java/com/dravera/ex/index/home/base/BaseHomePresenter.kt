/*
 * Presenter base for fragments whose views implement IBaseHomeView.
 */
package com.dravera.ex.index.home.base

import com.ice.work.lib.base.BasePresenter

abstract class BaseHomePresenter<V : IBaseHomeView> : BasePresenter<V>()
