/*
 * Loads the country list and the caller's country code, then decides which country the view starts
 * with. The list comes from a cached JSON string under the Hawk key "country_list" when present,
 * otherwise from the network, and is filtered through the subclass's isShow. The code comes from a
 * separate IP lookup. Both results land in shared fields and both paths end in checkCallBack, so a
 * pick happens whichever request finishes first, and it may be delivered twice.
 */
package com.dravera.ex.base.select_country

import android.text.TextUtils
import com.dravera.ex.tools.bean.CountryBean
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.orhanobut.hawk.Hawk
import org.json.JSONObject

abstract class SelectCountryPresenter<V : ISelectView> : BasePresenter<V>() {

    /**
     * Holds only the countries for which isShow returns 1. The view receives this same list
     * object.
     */
    private val allCountryList: MutableList<CountryBean> = mutableListOf()
    /**
     * Null while the IP lookup is pending, empty after it fails, otherwise the returned code.
     */
    private var currentCountryStr: String? = null

    fun requestCountryList() {
        val allList = Hawk.get<String>("country_list", "")
        // With a cache, the cached list is delivered at once and the network response only
        // refreshes the cache, so new data shows up on a later call, not this one.
        if (!TextUtils.isEmpty(allList)) {
            val list = Gson().fromJson<MutableList<CountryBean>>(allList, object :
                    TypeToken<MutableList<CountryBean>>() {}.type)
            onAllList(list)
            HttpProxy.createBuilder().setMthod(HttpMethod.GET).setUrl(Constants.URL_COUNTRY).setMap(null)
                    .setCallback(object : ApiCallback {
                        override fun onNext(t: String) {
                            Hawk.put("country_list", t)
                        }

                        override fun onFailed(msg: String) {
                            view?.onFailure(msg)
                        }
                    }).build().executeIt()
        } else {
            HttpProxy.createBuilder().setMthod(HttpMethod.GET).setUrl(Constants.URL_COUNTRY).setMap(null)
                    .setCallback(object : ApiCallback {
                        override fun onNext(t: String) {
                            Hawk.put("country_list", t)
                            val list = Gson().fromJson<MutableList<CountryBean>>(t, object :
                                    TypeToken<MutableList<CountryBean>>() {}.type)
                            onAllList(list)
                        }

                        override fun onFailed(msg: String) {
                            view?.onFailure(msg)
                        }
                    }).build().executeIt()
        }
    }

    private fun onAllList(list: MutableList<CountryBean>) {
        allCountryList.clear()
        allCountryList.addAll(list.filter { isShow(it) == 1 })
        view?.onAllCountryCallback(allCountryList)
        checkCallBack()
    }

    /**
     * Example: the list arrives while the code is still null, so the first country is picked. When
     * the lookup then returns "fr", a country whose code matches ignoring case is picked instead,
     * or the first one again. If the code arrives first while the list is empty, nothing happens
     * until the list comes.
     */
    private fun checkCallBack() {
        if (allCountryList.isNotEmpty()) {
            if (currentCountryStr != null) {
                if (currentCountryStr == "") {
                    view?.onPickCurrentCountry(allCountryList[0])
                } else {
                    val currentCountryInfo = findCurrentCountry(allCountryList, currentCountryStr)
                    view?.onPickCurrentCountry(
                        currentCountryInfo
                            ?: allCountryList[0]
                    )
                }
            } else {
                view?.onPickCurrentCountry(allCountryList[0])
            }
        }
    }

    abstract fun isShow(countryBean: CountryBean): Int

    private fun findCurrentCountry(
            allList: MutableList<CountryBean>,
            target: String?
    ): CountryBean? {
        allList.forEach {
            // Case is ignored and the first match wins.
            if (it.code.equals(target, true)) {
                return it
            }
        }
        return null
    }

    fun requestCurrentCountryCode(){
        HttpProxy.createBuilder().setMthod(HttpMethod.GET).setUrl(Constants.URL_GET_IP).setMap(null)
                .setCallback(object : ApiCallback {
                    override fun onNext(t: String) {
                        // optString yields an empty string when "code" is absent, so checkCallBack
                        // falls back to the first country.
                        currentCountryStr = JSONObject(t).optString("code")
                        checkCallBack()
                    }

                    override fun onFailed(msg: String) {
                        view?.onFailure(msg)
                        // Failure still ends in a pick: once the list is loaded, the first country
                        // is chosen.
                        currentCountryStr = ""
                        checkCallBack()
                    }
                }).build().executeIt()
    }
}
