/*
 * Fits NewAssetData rows into the SpotAssetAdapter base. The icon, name and full name come
 * straight from the asset fields, and the amount sums the holdings. The dollar value is delegated
 * to SpotFundListener, which also serves as the base listener.
 */
package com.dravera.ex.deal.fund

import android.content.Context

import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.person_center.asset.SpotAssetAdapter
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.valdanix.meet.util.StringUtil

class SpotFundAdapter(
        private val spotContext: Context,
        spotList: MutableList<NewAssetData>,
        spotLight: Boolean,
        val spotListener: SpotFundListener
) : SpotAssetAdapter<NewAssetData>(spotContext, spotList, spotLight, spotListener) {

    override fun getItemIconUrl(data: NewAssetData): String {
        return data.asset_icon
    }

    override fun getCoinName(data: NewAssetData): String {
        return data.asset_code
    }

    override fun getCoinFullName(data: NewAssetData): String {
        return data.getAssetFullName()
    }

    override fun getAmount(data: NewAssetData): String {
        // Total is other_freeze + freeze + available, formatted to the asset's precision; for
        // example 1, 0.5 and 2 give 3.5 before formatting.
        return (data.other_freeze.toDouble() + data.freeze.toDouble() + data.available.toDouble()).let {
            StringUtil.getInstance().preStatisc(it, data.precision)
        }
    }

    override fun getValue(data: NewAssetData): String {
        // Shows "--" whenever the listener returns null.
        return spotListener.toDollar(data) ?: "--"
    }

    override fun getEarnClick(data: NewAssetData): EarningsData.EarningItem? {
        // Yields maxRateEarn only when it exists and isEnable(spotContext) is true, otherwise
        // null.
        return data.maxRateEarn?.run { if (isEnable(spotContext)) this else null }
    }

    interface SpotFundListener : SpotAssetAdapter.BaseSpotListener {
        fun toDollar(data: NewAssetData): String?
    }
}
