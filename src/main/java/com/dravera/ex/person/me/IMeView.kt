/*
 * Callbacks MePresenter drives after its requests finish: logout done, identity verification
 * status, and upgrade info whose type allows null.
 */
package com.dravera.ex.person.me

import com.dravera.ex.data.NewHome
import com.dravera.ex.person.new_kyc.IdentityVerificationData
import com.ice.work.lib.base.IViewBase

interface IMeView : IViewBase {
    fun onLogOut()

    /**
     * 获取身份验证状态
     */
    fun onIdentityStatus(verificationData: IdentityVerificationData)

    /**
     * 需要更新数据
     */
    fun onNewVersion(upgradeData: NewHome.UpgradeData?)
}
