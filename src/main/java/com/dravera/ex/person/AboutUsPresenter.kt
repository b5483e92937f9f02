/*
 * Presenter for the About screen. It sends two kinds of POST and hands each result back to
 * IAboutUsView: one uploads the string built by DevicesInfo, the other asks for the latest Android
 * version. Both clear the view's loading state in onComplete.
 */
package com.dravera.ex.person

import android.content.Context
import android.text.TextUtils

import com.dravera.ex.data.NewHome
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.DataUtils
import com.dravera.ex.tools.utils.DevicesInfo
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod

class AboutUsPresenter : BasePresenter<IAboutUsView>() {

    fun doPass(context: Context) {
        requestLog(DevicesInfo().doPass(context))
    }

    /**
     * The log string goes into a single-entry map under the key "data", which
     * DataUtils.getDataConverter transforms before it is sent.
     */
    private fun requestLog(log: String) {
        val map = HashMap<String, String>()
        map["data"] = log
        view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.URL_POST_LOG).setMthod(HttpMethod.POST)
            .setMap(DataUtils.getDataConverter(map)).setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    view?.pushLogSuccess()
                }

                override fun onFailed(msg: String) {
                    view?.showToastMsg(msg)
                }

                override fun onComplete() {
                    view?.showLoading(false)
                }
            }).build().executeIt()
    }

    fun requestLatestVersion(showDialog: Boolean) {
        val map = mutableMapOf<String, String>()
        map["app_endpoint"] = "android"
        // The silent check made when the screen opens shows no indicator, while onComplete hides
        // the indicator in either case.
        if (showDialog) view?.showLoading(true)
        HttpProxy.createBuilder().setUrl(Constants.URL_UPDATE_CHECK).setMthod(HttpMethod.POST).setMap(map)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // An empty body is ignored, and a body that Gson maps to null never reaches
                    // the view, so nothing is shown in either case.
                    if (TextUtils.isEmpty(t)) return
                    val upgradeData = Gson().fromJson(t, NewHome.UpgradeData::class.java)
                    if (upgradeData != null) {
                        view?.versionInfo(showDialog, upgradeData)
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
}
