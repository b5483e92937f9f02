/*
 * View contract notified with the chosen language once the push language update succeeds.
 */
package com.dravera.ex.person.settings

import com.dravera.ex.tools.utils.LanguageType
import com.ice.work.lib.base.IViewBase

interface IPushNotificationLanguageView :
    IViewBase {

    fun onSettingSuccessful(data: LanguageType)
}
