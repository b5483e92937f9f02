/*
 * Shared base for single-choice language lists. Subclasses supply the choices, the starting
 * selection and how a chosen language is applied, and this class wires them into a CheckAdapter
 * and routes item taps.
 */
package com.dravera.ex.person.settings

import android.os.Bundle
import com.dravera.ex.App
import com.dravera.ex.base.NewBaseListActivity
import com.dravera.ex.person_center.others.CheckAdapter
import com.dravera.ex.tools.utils.LanguageType
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

abstract class BaseLanguageActivity<V : IViewBase, P : BasePresenter<V>> :
    NewBaseListActivity<V, P, LanguageType, CheckAdapter.MyViewHolder, CheckAdapter>() {


    abstract fun getDefaultLanguage(): LanguageType

    abstract fun getAllLanguage(): List<LanguageType>

    override fun listActivityAdapter(): CheckAdapter {
        return CheckAdapter(this, getAllLanguage(), App.getApp().isLight, currentMethod)
    }

    /**
     * Set from getDefaultLanguage after super.onCreate and compared against in onItemClick; it is
     * null until then.
     */
    private var currentMethod: LanguageType? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        currentMethod = getDefaultLanguage()
    }

    abstract fun setLanguage(data: LanguageType)

    /**
     * Tapping the language that is already current does nothing; any other language goes to
     * setLanguage.
     */
    override fun onItemClick(data: LanguageType, pos: Int) {
        if (currentMethod == data) {
            return
        }
        setLanguage(data)
    }

    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        return false
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }
}
