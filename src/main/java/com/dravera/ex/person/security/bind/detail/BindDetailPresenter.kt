/*
 * Fetches which security methods (email, phone, two-step) are enabled and tells the view whether
 * the selected one is on. loadSecuritySet GETs a JSON array, caches the flags in a ValidateBean
 * and reports the state for the requested type. reOpenValidate POSTs a reopen request; on success
 * it posts a user-info refresh event and reloads through loadSecuritySet, which keeps the view's
 * switch disabled during the fetch.
 */
package com.dravera.ex.person.security.bind.detail

import com.dravera.ex.R
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.tools.bean.ValidateBean
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.DataUtils
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import org.greenrobot.eventbus.EventBus
import org.json.JSONArray
import org.json.JSONException
import java.util.HashMap

class BindDetailPresenter : BasePresenter<IBindDetailView>() {

    /**
     * Null until the first successful parse, then reused. getValidateBean exposes it to the view.
     */
    private var mBean: ValidateBean? = null

    fun getValidateBean() = mBean

    fun loadSecuritySet(type: Int) {
        // The switch stays disabled until onComplete re-enables it, whatever the outcome.
        view?.switchEnable(false)
        HttpProxy.createBuilder().setUrl(Constants.URL_SECURITY).setMthod(HttpMethod.GET)
            .setMap(null)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // An empty body returns without touching mBean or calling currentIsOpen.
                    if (t.isNullOrEmpty()) return
                    try {
                        val array = JSONArray(t)
                        var email = false
                        var phone = false
                        var towStep = false
                        // Response type 0 marks email, 1 phone and 2 two-step; other values are
                        // ignored. For example, [{"type":1},{"type":2}] gives phone and two-step
                        // true and email false.
                        for (i in 0 until array.length()) {
                            val obj = array.optJSONObject(i)
                            when (obj.optInt("type")) {
                                0 -> {
                                    email = true
                                }
                                1 -> {
                                    phone = true
                                }
                                2 -> {
                                    towStep = true
                                }
                            }
                        }
                        // Created lazily, and all three flags are overwritten on every load.
                        if (mBean == null) mBean = ValidateBean()
                        mBean?.isEmail = email
                        mBean?.isPhone = phone
                        mBean?.isTwoStep = towStep
                        // The argument uses different numbering from the response: 1 is phone, 2
                        // is email, 3 is two-step, and any other value is false. For example, type
                        // 2 with [{"type":0}] reports open.
                        val isOpen = when (type) {
                            1 -> {
                                mBean?.isPhone!!
                            }
                            2 -> {
                                mBean?.isEmail!!
                            }
                            3 -> {
                                mBean?.isTwoStep!!
                            }
                            else -> {
                                false
                            }
                        }
                        view?.currentIsOpen(isOpen)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        // A malformed body shows the generic error string instead of updating the
                        // view.
                        view?.showToastMsg(view?.getContext()?.getString(R.string.error))
                    }

                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                override fun onComplete() {
                    view?.switchEnable(true)
                }

            }).build().executeIt()
    }

    fun reOpenValidate(mType: Int) {
        // -1 is rejected with the generic error toast before any request is sent.
        if (mType == -1) {
            view!!.showToastMsg(view!!.getContext().getString(R.string.error))
            return
        }
        // Maps the screen type to the response numbering: 1 (phone) becomes 1, 3 (two-step)
        // becomes 2, and anything else, including 2 (email), becomes 0.
        val secondType=when(mType){
            1 -> 1
            3 -> 2
            else -> 0
        }
        val data = HashMap<String, String>()
        data["type"] = "$secondType"
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.URL_REOPEN_VALI).setMthod(HttpMethod.POST)
            .setMap(DataUtils.getDataConverter(data))
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // After a successful reopen, asks for the user info to be refreshed, then
                    // reloads with the same screen type so the switch shows the new state.
                    EventBus.getDefault().post(BicMessage(MessageType.REQUEST_USERINFO_DATA, null))
                    loadSecuritySet(mType)
                }

                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }
}
