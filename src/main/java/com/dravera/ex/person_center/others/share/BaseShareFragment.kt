/*
 * Abstract fragment base for share pages: each subclass must expose its content view, and may
 * supply a title operation view, which is null by default.
 */
package com.dravera.ex.person_center.others.share

import android.view.View

import com.dravera.ex.base.BaseFragment
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

abstract class BaseShareFragment<T : IViewBase, P : BasePresenter<T>> :
    BaseFragment<T, P>() {

    abstract fun getContentView(): View?

    open fun getTitleOperationView(): View? {
        return null
    }
}
