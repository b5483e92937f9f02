/*
 * Adapts any list of IWalletAssetData to the spot-asset rows and hands all number formatting to
 * WalletListener. While walletHide is true, both the amount and the converted value show the
 * listener's hide text instead. The earn banner appears only for NewAssetData items whose
 * maxRateEarn is present and enabled. One flag sets the arrow for all rows.
 */
package com.dravera.ex.person_center.asset

import android.content.Context
import android.view.View

import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData

class WalletAdapter<D: IWalletAssetData>(val walletContext: Context,
                                         val arrowIconIsShow: Boolean,
                                         walletList: List<D>,
                                         var walletHide: Boolean, walletLight: Boolean,
                                         val walletListener: WalletListener)
    : SpotAssetAdapter<D>(walletContext, walletList, walletLight, walletListener) {

    interface WalletListener: BaseSpotListener {
        fun getShowAmount(amount: Double, precision: Int): String
        fun getShowConvertAmount(assetCode: String, amount: Double): String
        fun hideText(): String
    }

    override fun getItemIconUrl(data: D): String {
        return data.getAssetIcon()
    }

    override fun getCoinName(data: D): String {
        return data.getAssetName()
    }

    override fun getCoinFullName(data: D): String {
        return data.getAssetFullName()
    }

    override fun getAmount(data: D): String {
        // walletHide is read at bind time, so changing it affects only rows bound after the
        // change.
        return if(walletHide){
            walletListener.hideText()
        }else{
            walletListener.getShowAmount(data.totalAmount(), data.currentPrecision())
        }
    }

    override fun getValue(data: D): String {
        return if(walletHide){
            walletListener.hideText()
        }else{
            // The asset name is passed as the asset code for the conversion.
            walletListener.getShowConvertAmount(data.getAssetName(), data.totalAmount())
        }
    }

    override fun getEarnClick(data: D): EarningsData.EarningItem? {
        // Items of any other IWalletAssetData type never get an earn banner.
        val assetData: NewAssetData? = if(data is NewAssetData) data else null
        val maxRateEarn = assetData?.maxRateEarn
        return if (maxRateEarn != null && maxRateEarn.isEnable(walletContext)) maxRateEarn else null
    }

    override fun getArrowIconVis(data: D): Int {
        return if(arrowIconIsShow) View.VISIBLE else View.GONE
    }
}
