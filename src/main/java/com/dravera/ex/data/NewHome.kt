/*
 * Holds the home-screen payload: upgrade info, asset display precisions, exchange rates, coins,
 * symbol classes and optional recommended-symbol lists. Only UpgradeData has logic, comparing the
 * server's underscore-separated version code with the installed app's dotted version name.
 */
package com.dravera.ex.data

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.tools.bean.HomeCoin
import com.ice.work.lib.utils.BaseTools

data class NewHome(
    val android: UpgradeData,
    val assets: List<ItemAssets>,
    val currency: List<ItemCurrency>?,
    val symbol: List<HomeCoin>,
    val symbol_class: List<ItemSymbolClass>,
    //新的首页数据(首页多条列表)
    val favorite_recommend: FavoriteRecommend?
) {

    //首页全部指定币种(http请求)数据
    data class FavoriteRecommend(
        val all: List<FavoriteRecommendData>,
        val future: List<FavoriteRecommendData>,
        val spot: List<FavoriteRecommendData>
    ) {
        data class FavoriteRecommendData(
            val symbol: String,
            val market_type: Int?
        )
    }

    data class ItemAssets(
        val asset_code: String, //币种ID
        val precision: Int //最大的显示小数点

    )

    data class ItemCurrency(
        val base: String, //基数币种ID
        val quote: String,//汇率币种ID
        val rate: Double//汇率

    )

    data class ItemSymbolClass(
        val ID: Int, //class_id
        val shorthand: String
    )

    data class ItemSymbolInClass(
        val symbol_class_id: Int, //class_id
        val shorthand: String
    )

    /**
     * hasNewVersion yields (display name, forced flag, upgrade text), or null when version_code is
     * empty, the server version is not newer, or type is anything other than 1 or 2.
     */
    data class UpgradeData(
        val type: Int,//0:没有更新,1:小更新,2:强制更新
        private val upgrade_point: String, //升级文案
        private val version_code: String//版本code 1_3_1
    ) {
        /**
         * 是否有更新
         */
        fun hasNewVersion(context: Context): Triple<String, Boolean, String>? = if (!TextUtils.isEmpty(version_code)) {
            //用后台返回的 按段拆分  和本地版本 逐段比较
            val newVersionCode = version_code.split("_").map { it.toLong() }
            // Display name for the upgrade prompt, e.g. "1_3_2" becomes "V1.3.2".
            val compareVersionName = "V${version_code.replace("_", ".")}"

            // The local name is split on dots, so "1.3.1" becomes [1, 3, 1] and is compared part
            // by part against the server's parts.
            val version = BaseTools.getAppVersionName(context).split(".").map { it.toLong() }
            // Example: server [1, 3, 2] against local [1, 3, 1] first differ at the third part, so
            // the result is positive and type 2 returns ("V1.3.2", true, upgrade_point).
            if (compareVersionParts(newVersionCode, version) > 0) {
                when (type) {
                    1 -> Triple(compareVersionName, false, upgrade_point)
                    2 -> Triple(compareVersionName, true, upgrade_point)
                    else -> null
                }
            } else null
        } else null

        private fun compareVersionParts(a: List<Long>, b: List<Long>): Int {
            for (i in 0 until maxOf(a.size, b.size)) {
                // Missing trailing parts count as 0, so a server [1, 3] equals a local [1, 3, 0]
                // and is not an upgrade.
                val diff = a.getOrElse(i) { 0L }.compareTo(b.getOrElse(i) { 0L })
                if (diff != 0) return diff
            }
            return 0
        }

    }
}
