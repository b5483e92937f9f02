/*
 * Keeps process-wide caches of asset metadata, spot wallet balances, asset and currency icons and
 * the latest upgrade data, filled by callers or by a network fetch. The two asset maps are
 * ConcurrentHashMaps, while the icon maps are plain mutable maps, and currencyLogoList is written
 * from the HTTP callback in getCurrencyMap. Spot assets are replaced as a whole, whereas
 * saveAssetsList only adds or overwrites entries.
 */
package com.dravera.ex.tools.utils

import android.text.TextUtils
import com.dravera.ex.data.NewHome
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.bean.CurrencyBean
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import java.util.concurrent.ConcurrentHashMap

object IntroMap {
    private val allAssetsData = ConcurrentHashMap<String, NewHome.ItemAssets>()
    private val allSpotAssetList = ConcurrentHashMap<String, NewAssetData>()
    private val assetsLogoList = mutableMapOf<String, String>()
    private val currencyLogoList = mutableMapOf<String, CurrencyBean>()
    private var upGradeData: NewHome.UpgradeData? = null

    fun getAllAssetsList(): Array<String> {
        return allAssetsData.keys.toTypedArray()
    }

    /**
     * Falls back to 4 decimal places for an empty name or for an asset not yet stored by
     * saveAssetsList.
     */
    fun queryAssetPrecision(name: String?): Int {
        if (TextUtils.isEmpty(name)) return 4
        return allAssetsData[name!!]?.precision ?: 4
    }

    fun getSpotAssetByCode(name: String): NewAssetData? {
        return  allSpotAssetList[name]
    }

    /**
     * Copies the values into a new list, ordered by map iteration rather than by the order given
     * to putSpotAllAssets.
     */
    fun getSpotAllAssets(): List<NewAssetData> {
        val list = mutableListOf<NewAssetData>()
        allSpotAssetList.forEach {
            list.add(it.value)
        }
        return list
    }

    /**
     * Returns the live map, so callers see and can mutate the cache directly.
     */
    fun getSpotAllAssets2(): ConcurrentHashMap<String, NewAssetData> {
        return allSpotAssetList
    }

    fun getSpotAllAssets3(): Array<String> {
        return allSpotAssetList.keys.toTypedArray()
    }

    /**
     * Clearing first drops assets missing from the new list; a repeated asset_code keeps its last
     * entry.
     */
    fun putSpotAllAssets(list: List<NewAssetData>) {
        allSpotAssetList.clear()
        list.forEach {
            allSpotAssetList[it.asset_code] = it
        }
    }

    /**
     * Mutates the cached object in place using Double.toString, so 1.5 becomes "1.5" and 1e-7
     * becomes "1.0E-7". An uncached code changes nothing and returns null.
     */
    fun updateSpotItemAsset(name: String, available: Double, freeze: Double): NewAssetData? {
        val found = getSpotAssetByCode(name)
        found?.let {
            found.available = available.toString()
            found.freeze = freeze.toString()
        }
        return found
    }

    fun getCurrencyLogoList(): MutableMap<String, CurrencyBean> {
        return currencyLogoList
    }

    fun putAssetsIcon(name: String, url: String) {
        assetsLogoList.put(name, url)
    }

    /**
     * Results reach currencyLogoList asynchronously, keyed by fiat_name. Failures and token expiry
     * are ignored, leaving the map as it was.
     */
    fun getCurrencyMap() {
        HttpProxy.createBuilder()
            .setUrl("https://asset-bucket.example/static/icon.json")
            .setMthod(HttpMethod.GET)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    val data = Gson().fromJson(t, CurrencyIcons::class.java)
                    for (ic in data.icons) {
                        currencyLogoList.put(ic.fiat_name, ic)
                    }
                }

                override fun onTokenExpired(code: Int) {
                }

                override fun onFailed(msg: String) {
                }

                override fun onComplete() {
                }
            })
            .build()
            .executeIt()
    }

    /**
     * An empty name gives "", and two codes are pinned to fixed URLs. Other names are upper-cased
     * before lookup, so putAssetsIcon keys must be upper-case to match, and a miss gives "".
     */
    fun getIconUrlByName(name: String) : String {
        return when (name) {
            "" -> ""
            "USDC" -> "https://id-bucket.example/chengxin_rz/16620439861359296244bbb75247d32ebd96dda47beac1.png"
            "USDT" -> "https://id-bucket.example/chengxin_rz/166574625218033d72085c56bb28ab7e8b306cdfecb622b.png"
                else -> assetsLogoList[name.uppercase()] ?: ""
            }
    }

    /**
     * The name is upper-cased, so only upper-case fiat_name keys match. Returns null before the
     * fetch has filled the map and for unknown names.
     */
    fun getCurrencyUrlByName(name: String): CurrencyBean? {
        return if (currencyLogoList.isEmpty()) null else currencyLogoList[name.uppercase()]
    }

    fun saveUpgrade(upgrade: NewHome.UpgradeData) {
        upGradeData = upgrade
    }

    fun getUpgrade(): NewHome.UpgradeData? {
        return upGradeData
    }

    /**
     * Nothing is cleared, so entries accumulate across calls.
     */
    fun saveAssetsList(list: List<NewHome.ItemAssets>) {
        list.forEach {
            allAssetsData[it.asset_code] = it
        }
    }
}
