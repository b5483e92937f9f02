/*
 * Sends the withdrawal security switches to the server and reads their current state back for an
 * IWhiteListView. Each method shows the loading indicator, builds an HttpProxy request with an
 * ApiCallback, and hides the indicator again in onComplete. Success and failure are reported
 * through the view, which is null-checked on every callback, so a detached view is skipped. The
 * two setters POST form fields with open fixed to 1, while getWhiteListStatus does a GET with no
 * parameters and turns the returned list into flags.
 */
package com.dravera.ex.person.security.white

import com.dravera.ex.tools.bean.ValidateBean
import com.dravera.ex.tools.utils.Constants
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import org.json.JSONArray

class TibiWhiteListPresenter : BasePresenter<IWhiteListView>() {

    /**
     * Turns the withdrawal whitelist on. enableLock becomes is_lock_address, so true sends open=1
     * and is_lock_address=1, false sends open=1 and is_lock_address=0, and the same flag is handed
     * back to the view on success.
     */
    fun openWithdrawalWhiteListStatus(enableLock: Boolean) {
        view?.showLoading(true)
        val map = LinkedHashMap<String, String>()
        map["open"] = "1"
        map["is_lock_address"] = if (enableLock) "1" else "0"

        HttpProxy.createBuilder()
            .setUrl(Constants.URL_WITHDRAW_WHITE)
            .setMthod(HttpMethod.POST)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onWhiteListOpenSuccessful(enableLock)
                }

                override fun onFailed(errorMessage: String?) {
                    view?.showToastMsg(errorMessage)
                }

                override fun onComplete() {
                    super.onComplete()
                    view?.showLoading(false)
                }
            }).build()
            .executeIt()
    }

    /**
     * Turns the new-address lock on with the single form field open=1.
     */
    fun openNewAddressLockStatus() {
        view?.showLoading(true)
        val map = LinkedHashMap<String, String>()
        map["open"] = "1"

        HttpProxy.createBuilder()
            .setUrl(Constants.URL_WITHDRAW_NEW_ADDRESS_LOCK)
            .setMthod(HttpMethod.POST)
            .setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.onNewAddressLockOpenSuccessful()
                }

                override fun onFailed(errorMessage: String?) {
                    view?.showToastMsg(errorMessage)
                }

                override fun onComplete() {
                    super.onComplete()
                    view?.showLoading(false)
                }
            }).build()
            .executeIt()
    }

    fun getWhiteListStatus() {
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_SECURITY)
            .setMthod(HttpMethod.GET)
            .setMap(null)
            .setCallback(object : ApiCallback {
                // Expects the body to be a JSON array of objects that each carry an int type;
                // JSONArray throws JSONException if the body is not an array.
                override fun onNext(t: String) {
                    val jsonArray = JSONArray(t)
                    val length = jsonArray.length()
                    var isWhiteAboutOpen = false
                    var isAboutOpen = false
                    var isComplexOpen = false
                    var isPwdOpen = false
                    for (m in 0 until length) {
                        val json = jsonArray.optJSONObject(m)
                        val type = json.getInt("type")
                        // Codes 0 to 3 each set one flag and any other code is ignored, so a code
                        // that is absent leaves its flag false. For example,
                        // [{"type":0},{"type":3}] yields whiteIsOpen(true, ValidateBean(true,
                        // false, false)).
                        when (type) {
                            0 -> isWhiteAboutOpen = true
                            1 -> isPwdOpen = true
                            2 -> isComplexOpen = true
                            3 -> isAboutOpen = true
                        }
                    }
                    // ValidateBean receives the flags in code order 0, 2, 1, not 0, 1, 2.
                    view?.whiteIsOpen(isAboutOpen,
                        ValidateBean(isWhiteAboutOpen, isComplexOpen, isPwdOpen)
                    )
                }

                override fun onFailed(errorMessage: String?) {
                    view?.showToastMsg(errorMessage)
                }

                override fun onComplete() {
                    super.onComplete()
                    view?.showLoading(false)
                }
            }).build()
            .executeIt()
    }
}
