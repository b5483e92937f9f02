/*
 * The callbacks a wallet page calls on its host to navigate, format amounts in the chosen display
 * currency and report its totals. CopyTradingWalletFragment uses the currency, mask and conversion
 * members to render its balance, and totalValue to report it.
 */
package com.dravera.ex.person_center.others.wallet

import android.widget.TextView

import com.dravera.ex.common.IRequestParentVisibilityListener
import com.dravera.ex.data.CoinType
import com.dravera.ex.person_center.others.wallet.sec.WalletPresenter

interface OnWalletFragmentOperationListener : IRequestParentVisibilityListener {
    fun onChangeCurrencyClick()
    fun onHideSmallClick()
    fun onRefreshPage(type: WalletType?)
    fun toDeposit(walletType: WalletType)
    fun toWithdraw(walletType: WalletType)
    fun toTransfer(walletType: WalletType)
    fun toBuyCrypto(walletType: WalletType)
    fun toFuturesTrade()
    fun toFuturesRecord()
    fun toDetail(walletType: WalletType, name: String)
    /**
     * Read by CopyTradingWalletFragment to label its total with the selected display currency.
     */
    val currencyName: String?
    fun showCurrencyText(totalCurrencyAmount: Double): String?
    fun totalValue(walletType: WalletType?, currencyTotal: Double)
    fun onTotalAsset(amount: Double)
    fun convertToAmount(amount: Double, precision: Int): String?
    val hideTextStr1: String
    /**
     * The copy-trading page passes showSymbol false, asset code "USDT" and its raw balance, and
     * shows the returned text as is.
     */
    fun convertToCurrency(showSymbol: Boolean, assetCode: String, amount: Double): String?
    fun convertToCurrency(showSymbol: Boolean, assetCode: String, amount: Double, precision:Int): String?
    fun convertToCurrencyAmount(assetCode: String, amount: Double): Double
    fun convertToBTC(assetCode: String, amount: Double): String?
    fun getTodayPnl(type: CoinType?, listener: WalletPresenter.PNLListener)
    fun setTodayPnlDialog()
    fun updatePNLUI(
        view: TextView?,
        isHide: Boolean,
        profitLossPrice: Double,
        profitLossRate: String
    )

    fun toEarnWallet()
}
