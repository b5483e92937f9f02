/*
 * Configures the shared list presenter to load the device list as a single GET with no paging,
 * parsed directly as a list of DevicesData. It also sends the logout request for one device and
 * reports the outcome back to the view.
 */
package com.dravera.ex.person.security.devices

import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

import java.lang.reflect.Type
import java.util.LinkedHashMap

class ManagerDevicesPresenter : SpotBaseListPresenter<DevicesData, IManagerDevicesView>() {
    override fun getRequestUrl() = Constants.URL_DEVICES_LIST

    /**
     * The TypeToken keeps the generic List<DevicesData> type at runtime, so the response array can
     * be parsed into records.
     */
    override fun parseType(): Type = object : TypeToken<List<DevicesData>>() {}.type

    override fun getRequestMethod(): HttpMethod = HttpMethod.GET

    override fun unifiedData() = false

    override fun limitParamsName(): String = ""

    override fun offsetParamsName(): String = ""

    override fun needRequestLoading() = true

    /**
     * Sends the device id as the only field. Loading is shown before the call and cleared in
     * onComplete. On success the view closes the dialog and reloads. On failure the message
     * reaches onFailure only while the view is still attached.
     */
    fun logOutDevices(extra: DevicesData) {
        val map: MutableMap<String, String> = LinkedHashMap()
        map["id"] = extra.id.toString()
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setMthod(HttpMethod.POST)
            .setUrl(Constants.URL_DEVICES_LOGOUT)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onLogOut()
                }

                override fun onFailed(msg: String) {
                    if (isViewAttached) {
                        view!!.onFailure(msg)
                    }
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            })
            .build()
            .executeIt()
    }
}
