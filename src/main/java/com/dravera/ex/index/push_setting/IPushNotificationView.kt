/*
 * Contract through which the presenter hands fetched push settings to the screen.
 */
package com.dravera.ex.index.push_setting

import com.ice.work.lib.base.IViewBase

interface IPushNotificationView:IViewBase {
    fun onSetting(data: PushSettingData)

}
