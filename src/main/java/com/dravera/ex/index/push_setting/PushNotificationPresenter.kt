/*
 * Talks to the push-settings endpoints for the activity. getPushStatus fetches the current
 * settings, parses them and passes them to onSetting. setPushStatus posts one changed field and,
 * on success, calls getPushStatus again so the screen redraws from the server's values. Each
 * request shows loading before it starts and hides it in onComplete.
 */
package com.dravera.ex.index.push_setting

import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class PushNotificationPresenter:BasePresenter<IPushNotificationView>() {



    fun getPushStatus(){
        view?.showLoading(true)
        HttpProxy.createBuilder()
                .setUrl(Constants.URL_PUSH_NOTIFICATION_SETTINGS_INFO)
                .setMthod(HttpMethod.GET)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        view?.apply {
                            // Gson maps the JSON keys straight onto PushSettingData's property
                            // names.
                            val data = Gson().fromJson(t,PushSettingData::class.java)
                            onSetting(data)
                        }
                    }
                    override fun onFailed(msg: String) {
                        view?.showFailToastMsg(msg)
                    }

                    override fun onComplete() {
                        view?.showLoading(false)
                    }
                }).build().executeIt()
    }


    /**
     * The JSON body holds only the one key passed in, for example system_notifications mapped to
     * false.
     */
    fun setPushStatus(filedStr:String,enable:Boolean,listener: OnPushStatusChangeListener? = null){
        view?.showLoading(true)
        val map  = mutableMapOf<String,Any>()
        map[filedStr] = enable

        HttpProxy.createBuilder()
                .setUrl(Constants.URL_PUSH_NOTIFICATION_SETTINGS_UPDATE)
                .setMthod(HttpMethod.POST)
                .setMapObject(map)
                .setJsonRequest(true)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        // The listener runs only on success and before the refetch.
                        listener?.onChanges(enable)
                        getPushStatus()
                    }
                    override fun onFailed(msg: String) {
                        view?.showFailToastMsg(msg)
                    }

                    override fun onComplete() {
                        view?.showLoading(false)
                    }
                }).build().executeIt()
    }

    interface OnPushStatusChangeListener{
        fun onChanges(enable:Boolean)
    }

}
