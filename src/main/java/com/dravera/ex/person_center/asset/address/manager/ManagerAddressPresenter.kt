/*
 * Loads and deletes withdrawal addresses over HTTP for an IManagerAddressView, sending one request
 * per call. Each call shows the loader before sending and hides it in the callback's onComplete.
 * Results and errors reach the view through getView()?, so they are dropped when no view is
 * attached. requestAddress parses the response into AddressBean and passes on its records, while
 * deleteAddress only signals success.
 */
package com.dravera.ex.person_center.asset.address.manager

import com.dravera.ex.tools.bean.AddressBean
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class ManagerAddressPresenter : BasePresenter<IManagerAddressView>() {
    /**
     * Asks for a single page, offset 0 with limit 100, so at most 100 addresses for the given
     * asset value are requested; no further page is requested here.
     */
    fun requestAddress(networkValue: String) {
        getView()?.showLoading(true)
        val map = HashMap<String, String>()
        map["offset"] = "0"
        map["limit"] = "100"
        map["asset"] = networkValue
        HttpProxy.createBuilder().setUrl(Constants.URL_WITHDRAW_ADDRESS).setMthod(HttpMethod.GET)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // The body is parsed as an AddressBean, and only its records list reaches the
                    // view.
                    val type = object : TypeToken<AddressBean>() {}.type
                    val bean = Gson().fromJson<AddressBean>(
                        t, type
                    )
                    // A missing view at this point is skipped, like the null-safe calls in
                    // onComplete.
                    getView()?.onAddressList(bean.records)
                }

                override fun onFailed(msg: String) {
                    getView()?.onFailure(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    getView()?.showLoading(false)

                }
            })
            .build()
            .executeIt()
    }

    /**
     * The ids are sent as one comma-joined string: [3, 7, 9] becomes "3,7,9", with no trailing
     * comma, and an empty list sends an empty "ids" value.
     */
    fun deleteAddress(ids: MutableList<Int>) {
        getView()?.showLoading(true)
        val map = HashMap<String, String>()
        val buffer = StringBuffer()
        ids.forEachIndexed { index, e ->
            buffer.append(e)
            if (index != ids.size - 1) {
                buffer.append(",")
            }
        }
        map["ids"] = buffer.toString()
        HttpProxy.createBuilder().setUrl(Constants.URL_DELETE_ADDRESS).setMthod(HttpMethod.POST)
            .setMap(map)
            .setCallback(object :ApiCallback{
                // The response body is not read, so any call to onNext counts as a successful
                // delete.
                override fun onNext(t: String) {
                    getView()?.deleteSuccess()
                }

                override fun onFailed(msg: String) {
                    getView()?.onFailure(msg)
                }

                override fun onComplete() {
                    super.onComplete()

                    getView()?.showLoading(false)

                }

            })
            .build().executeIt()
    }
}
