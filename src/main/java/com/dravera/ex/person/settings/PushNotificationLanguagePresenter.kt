/*
 * Sends the chosen push notification language to the server and reports the result to
 * IPushNotificationLanguageView.
 */
package com.dravera.ex.person.settings

import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.LanguageType
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class PushNotificationLanguagePresenter :
    BasePresenter<IPushNotificationLanguageView>() {

    fun setPushNotification(data: LanguageType) {

        view?.showLoading(true)
        // languageValue is sent as a JSON body through setMapObject and setJsonRequest, unlike the
        // form maps in TibiWhiteListPresenter. The same LanguageType is passed back to the view on
        // success, so the view applies exactly what was sent.
        val map = LinkedHashMap<String, Any>()
        map["language"] = data.languageValue

        HttpProxy.createBuilder()
            .setUrl(Constants.URL_PUSH_NOTIFICATION_SETTINGS_UPDATE).setMthod(HttpMethod.POST)
            .setMapObject(map).setJsonRequest(true)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onSettingSuccessful(data)
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .build()
            .executeIt()
    }


}
