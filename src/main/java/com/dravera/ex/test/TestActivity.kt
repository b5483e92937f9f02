/*
 * Bare activity on the base class, with the generic view and presenter and MVP switched on.
 */
package com.dravera.ex.test

import com.dravera.ex.base.BaseActivity
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

class TestActivity: BaseActivity<IViewBase, BasePresenter<IViewBase>>() {
    override fun isMvpEnabled(): Boolean {
        return true
    }

}
