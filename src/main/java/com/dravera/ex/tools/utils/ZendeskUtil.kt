/*
 * Opens the Zendesk messaging screen, starting the SDK through the app first when it is not yet
 * initialized.
 */
package com.dravera.ex.tools.utils

import android.content.Context
import com.dravera.ex.App
import zendesk.android.Zendesk

object ZendeskUtil {

    // 打开 ZendeskPage
    fun openZendeskPage(context: Context) {
        if (!App.getApp().zendeskInitSuccess) {
            App.getApp().initZendesk()
        }
        Zendesk.instance.messaging.showMessaging(context)
    }

}
