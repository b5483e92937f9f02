/*
 * Fetches the platform's login records with a GET to Constants.URL_DEVICES_DETAIL, with
 * needRequestLoading on. It parses the reply as BaseListData of DevicesItemData.
 */
package com.dravera.ex.person.security.devices.detail

import com.dravera.ex.base.list.BaseListData
import com.dravera.ex.base.list.SpotBaseListPresenter
import com.dravera.ex.tools.utils.Constants
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.request.HttpMethod
import java.lang.reflect.Type

class DevicesDetailPresenter : SpotBaseListPresenter<DevicesItemData, IDevicesDetailView>() {
    override fun getRequestUrl(): String {
       return  Constants.URL_DEVICES_DETAIL
    }

    override fun parseType(): Type {
        return object : TypeToken<BaseListData<DevicesItemData>>() {}.type
    }

    override fun getRequestMethod(): HttpMethod {
        return HttpMethod.GET
    }

    override fun getOtherParams(): MutableMap<String, String> {
        // Copies the base parameters so the platform filter is added on top of them.
        val params = super.getOtherParams().toMutableMap()
        val platForm = view?.devicePlatForm
        // A null view or an empty platform leaves deviceName out of the request.
        if (platForm?.isNotEmpty() == true) {
            params["deviceName"] = platForm
        }
        return params
    }

    override fun needRequestLoading(): Boolean {
        return true
    }

}
