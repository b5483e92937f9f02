package com.dravera.ex.person

import com.dravera.ex.data.NewHome
import com.ice.work.lib.base.IViewBase

/**
 * Callbacks through which AboutUsPresenter reports log uploads and version checks.
 */
interface IAboutUsView : IViewBase {
    fun pushLogSuccess()
    fun pushLogFailed()
    fun versionInfo(showLoading: Boolean, upgradeData: NewHome.UpgradeData)
}
