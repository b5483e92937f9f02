/*
 * Sends three independent HTTP requests through HttpProxy's builder and passes each result to the
 * attached IMeView. The upgrade check posts a converted parameter map and parses the body into
 * NewHome.UpgradeData. The identity request parses IdentityData and repackages its info block as
 * an IdentityVerificationData. Logout shows a loading indicator for the length of its request.
 * Every view call goes through the nullable view, so a callback that arrives while no view is
 * attached does nothing.
 */
package com.dravera.ex.person.me

import android.text.TextUtils
import com.dravera.ex.data.NewHome
import com.dravera.ex.person.new_kyc.IdentityData
import com.dravera.ex.person.new_kyc.IdentityStatus
import com.dravera.ex.person.new_kyc.IdentityVerificationData
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.DataUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class MePresenter : BasePresenter<IMeView>() {

    /**
     * 检测应用更新
     */
    fun getAppUpgradeInfo() {
        val param = HashMap<String, String>()
        param["app_endpoint"] = "android"
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_UPDATE_CHECK)
            .setMthod(HttpMethod.POST)
            .setMap(DataUtils.getDataConverter(param))
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // An empty body ends handling here without any view callback, so no upgrade
                    // prompt appears.
                    if (TextUtils.isEmpty(t)) return
                    // fromJson can yield null, for example for the body "null", hence the check
                    // below before notifying the view.
                    val response: NewHome.UpgradeData? = Gson().fromJson(t, NewHome.UpgradeData::class.java)
                    if (response != null) {
                        view?.onNewVersion(response)
                    }
                }

                override fun onFailed(msg: String) {
                    view?.showFailToastMsg(msg)
                }
            })
            .build()
            .executeIt()
    }

    /**
     * 获取身份验证状态信息
     */
    fun getIdentityStatus() {
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_GET_IDENTITY_STATUS)
            .setMthod(HttpMethod.GET)
            .setCallback(object : ApiCallback {
                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                override fun onNext(t: String?) {
                    // The anonymous TypeToken supplies the full type for Gson. The parsed info
                    // fields are then copied field by field into the view model.
                    val data: IdentityData = Gson().fromJson(t, object : TypeToken<IdentityData>() {}.type)
                    // Unknown status numbers fall back to Normal, e.g. a status of 7 becomes
                    // Normal.
                    val statusById: IdentityStatus =
                        IdentityStatus.getStatusById(
                            data.info.status
                        )
                    // The raw step, enterprise status and step, and is_business values pass
                    // through unchanged. IdentityVerificationData derives level, reviewStep and
                    // isBusiness from them.
                    view?.onIdentityStatus(
                        IdentityVerificationData(
                            statusById,
                            data.info.remark,
                            data.info.step,
                            data.info.user_identity_status,
                            data.info.user_identity_step,
                            data.info.is_business
                        )
                    )
                }

            }).build().executeIt()
    }

    /**
     * 退出登录
     */
    fun exitLogin() {
        // The indicator shown here is hidden again in onComplete below.
        view?.showLoading(true)
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_LOGIN_OUT)
            .setMthod(HttpMethod.GET)
            .setCallback(object : ApiCallback {
                override fun onFailed(msg: String) {
                    view?.onFailure(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }

                // The response body is ignored; any successful response is treated as logged out.
                override fun onNext(t: String?) {
                    view?.onLogOut()
                }
            })
            .build()
            .executeIt()
    }
}
