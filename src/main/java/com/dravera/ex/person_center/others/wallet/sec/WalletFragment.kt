/*
 * Hosts the six wallet pages behind one tab strip and acts as their shared callback. Main reaches
 * it through setSecListener and the public calls, which it passes on to the pages. The pages call
 * back through OnWalletFragmentOperationListener, and most of those calls go on to Main's
 * SecWalletListener or to the overview page. Deposit, withdraw, transfer and detail screens are
 * started with this fragment's request codes. onActivityResult chains them: a picker's choice
 * opens the matching deposit or withdraw screen, and finished transfers or buys post EventBus
 * messages so the pages reload.
 */
package com.dravera.ex.person_center.others.wallet.sec

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseViewPagerFragment2
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.limit.LimitListener
import com.dravera.ex.data.limit.LimitType
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.LoginStateChangeData
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.index.earn.buy.BuyEarnActivity
import com.dravera.ex.index.transfer.TransferActivity
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.person_center.asset.recharge.RechargeActivity
import com.dravera.ex.person_center.asset.tibi.chain.TibiActivity2
import com.dravera.ex.person_center.asset.tibi.internal.WithDrawInternalActivity
import com.dravera.ex.person_center.others.assets.spot.AssetsSpotBaseActivity
import com.dravera.ex.person_center.others.assets.spot.deposit.AssetsDepositActivity
import com.dravera.ex.person_center.others.assets.spot.withdraw.AssetsWithdrawActivity
import com.dravera.ex.person_center.others.wallet.OnWalletFragmentOperationListener
import com.dravera.ex.person_center.others.wallet.WalletType
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.person_center.others.wallet.asset.WalletAssetFragment
import com.dravera.ex.person_center.others.wallet.copy.CopyTradingWalletFragment
import com.dravera.ex.person_center.others.wallet.detail.WalletDetailActivity
import com.dravera.ex.person_center.others.wallet.earn.EarnWalletFragment
import com.dravera.ex.person_center.others.wallet.funding.FundingWalletFragment
import com.dravera.ex.person_center.others.wallet.futures.NewFuturesWalletFragment
import com.dravera.ex.person_center.others.wallet.futures.assets.FuturesAssetsFragment
import com.dravera.ex.person_center.others.wallet.overview.WalletOverViewFragment
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil
import org.greenrobot.eventbus.EventBus
import kotlin.math.abs

/**
 * Main's Assets tab: the six wallet pages (overview, spot, futures, earn, funding, copy trading)
 * under one tab strip. It is the pages' host (OnWalletFragmentOperationListener): currency
 * conversion and the masks come from Main through SecWalletListener, and deposit, withdraw,
 * transfer and detail start here and come back through onActivityResult.
 */
@CreatePresenter(WalletPresenter::class)
class WalletFragment : BaseViewPagerFragment2<IWalletView, WalletPresenter>(), IWalletView,
    OnWalletFragmentOperationListener {

    /** What a wallet detail screen asks for when it closes. */
    enum class OptionType {
        /**
         * Read from the detail screen's result under EXTRA_KEY_DETAIL_TYPE, then handled in
         * onActivityResult.
         */
        Deposit, Withdraw, Earn
    }

    /** Main's side: KYC gate, currency conversion, masks and the other tabs. */
    interface SecWalletListener {
        fun checkKycState(limitType: LimitType, limitListener: LimitListener)
        fun getFuturesCouponAvailable(): Double
        fun switchToWalletFragmentBuyCrypto()
        fun convertToCurrencyAmount(coin: String, amount: Double): Double
        fun convertToCurrency(showSymbol: Boolean, coin: String, amount: Double): String?
        fun convertToCurrency(showSymbol: Boolean, coin: String, amount: Double, precision: Int): String?
        fun showChangeCurrencyDialog()
        fun onTotalAsset(assets: Double)
        fun getCurrencyName(): String?
        fun walletHideStr(): String?
        fun convertToBTC(balance: String, assetAmount: Double): String?
        fun checkToWallet()
        fun toFutureRecordPage()
        fun toFuturesTrade()
    }

    /**
     * While this is null, deposit skips the KYC gate. Conversions then give null, 0.0 or "", and
     * the calls that reach Main do nothing.
     */
    private var secListener: SecWalletListener? = null

    /**
     * The pages are created once with this fragment and kept. Calls from Main reach them even when
     * they are not attached, which is why they check isAdded.
     */
    private val overViewFragment = WalletOverViewFragment()
    private val walletAssetFragment = WalletAssetFragment()
    private val futuresWalletFragment = NewFuturesWalletFragment()
    private val earnWalletFragment = EarnWalletFragment()
    private val fundingWalletFragment = FundingWalletFragment()
    private val copyTradingWalletFragment = CopyTradingWalletFragment()

    /**
     * One dialog is created on the first tip and reused for every later tip, with its title and
     * content replaced each time.
     */
    private var tipDialog: BicDialog? = null

    fun setSecListener(listener: SecWalletListener) {
        secListener = listener
    }

    override fun getPageInfo(): List<FragmentTabData> {
        // Each page gets its host before the list is returned, so host calls are wired up before
        // the pages are displayed.
        overViewFragment.setOperationListener(this)
        walletAssetFragment.setOperationListener(this)
        futuresWalletFragment.setOperationListener(this, object : FuturesAssetsFragment.FuturesAssetListener {
            override fun getFuturesCouponAvailable(): Double = secListener?.getFuturesCouponAvailable() ?: 0.0

            override fun showDialog(title: Int, boldContent: Int?, normalContent: Int?) {
                // The bold part comes first, and a newline separates it from the plain part only
                // when both are given. Example: bold "A" with plain "B" gives "A\nB" with only A
                // in bold.
                val content = SpannableStringBuilder()
                boldContent?.let {
                    content.append(getString(it), StyleSpan(Typeface.BOLD), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                }
                normalContent?.let {
                    if (content.isNotEmpty()) content.append("\n")
                    content.append(getString(it))
                }
                showTip(getString(title), content)
            }
        })
        earnWalletFragment.setOperationListener(this)
        fundingWalletFragment.setOperationListener(this)
        copyTradingWalletFragment.setOperationListener(this)
        // The order follows WalletType.pageIndex: switchChildFragment selects by it.
        return listOf(
            FragmentTabData(overViewFragment, getString(WalletType.OverView.labShowRes)),
            FragmentTabData(walletAssetFragment, getString(WalletType.Spot.labShowRes)),
            FragmentTabData(futuresWalletFragment, getString(WalletType.Futures.labShowRes)),
            FragmentTabData(earnWalletFragment, getString(WalletType.Earn.labShowRes)),
            FragmentTabData(fundingWalletFragment, getString(WalletType.Funding.labShowRes)),
            FragmentTabData(copyTradingWalletFragment, getString(WalletType.CopyTrading.labShowRes)),
        )
    }

    override fun isLogin(): Boolean = super.isLogin()

    /** A null type (an event without a page) leaves the current page. */
    fun switchChildFragment(walletType: WalletType?) {
        // Example: WalletType.Earn selects the page at Earn's pageIndex, which is the earn page in
        // the list above.
        walletType?.let { select(it.pageIndex) }
    }

    override fun reLoadTheme() {
        // The tab strip is restyled first, then every page, then the tip dialog if it exists.
        super.reLoadTheme()
        if (!isAdded) {
            return
        }
        overViewFragment.reLoadTheme()
        walletAssetFragment.reLoadTheme()
        futuresWalletFragment.reLoadTheme()
        earnWalletFragment.reLoadTheme()
        fundingWalletFragment.reLoadTheme()
        copyTradingWalletFragment.reLoadTheme()
        tipDialog?.reloadTheme(requireContext(), App.getApp().isLight)
    }

    // ---------------------------------------------------------------- calls from Main

    /** Deposit from Main (Home's deposit button): the KYC gate first, then the coin picker. */
    fun toDeposit() {
        val listener = secListener
        if (listener == null) {
            openDepositPicker()
            return
        }
        // The picker opens only after Main's KYC check calls onNext. If onNext never comes,
        // nothing opens.
        listener.checkKycState(LimitType.Deposit, object : LimitListener {
            override fun onNext() {
                openDepositPicker()
            }
        })
    }

    private fun openDepositPicker() {
        // The KYC callback may arrive after the fragment has been detached, so the picker is only
        // opened while the fragment is added.
        if (isAdded) {
            AssetsDepositActivity.INSTANCE.open(this, REQUEST_CODE_DEPOSIT)
        }
    }

    fun onTransferClick() {
        // Main's transfer starts as spot to futures.
        toTransfer(WalletType.Spot)
    }

    fun jumpRechargeActivity(asset: String) {
        RechargeActivity.open(this, asset)
    }

    fun onFundItemClick(newAssetData: NewAssetData) {
        // Opens the asset's detail screen. What the user picks there comes back under
        // REQUEST_CODE_DETAIL.
        toDetail(WalletType.Spot, newAssetData.asset_code)
    }

    fun onPositionList(positions: List<PositionShowData>) {
        futuresWalletFragment.positionListUpdate(positions)
    }

    fun onLoginChange(stateChangeData: LoginStateChangeData) {
        // Each page handles a login or logout itself. For the earn page, a logout clears its
        // figures.
        overViewFragment.onLoginSuccess(stateChangeData)
        walletAssetFragment.onLoginSuccess(stateChangeData)
        futuresWalletFragment.onLoginSuccessed(stateChangeData)
        earnWalletFragment.onLoginSuccess(stateChangeData)
        fundingWalletFragment.onLoginSuccess(stateChangeData)
        copyTradingWalletFragment.onLoginSuccess(stateChangeData)
    }

    fun onNetworkChange(connected: Boolean) {
        // Only the overview, spot and futures pages are told about network changes.
        overViewFragment.onNetworkChange(connected)
        walletAssetFragment.onNetworkChange(connected)
        futuresWalletFragment.onNetworkChange(connected)
    }

    fun onCurrencyChange() {
        // Every page reformats its own amounts in the new currency.
        overViewFragment.onCurrencyChange()
        walletAssetFragment.onCurrencyChange()
        futuresWalletFragment.onCurrencyChange()
        earnWalletFragment.onCurrencyChange()
        fundingWalletFragment.onCurrencyChange()
        copyTradingWalletFragment.onCurrencyChange()
    }

    fun onEarnProductSuccess() {
        walletAssetFragment.onEarnProductSuccess()
    }

    // ---------------------------------------------------------------- the pages' host

    override fun onFront(): Boolean = isOnFront()

    override fun onChangeCurrencyClick() {
        secListener?.showChangeCurrencyDialog()
    }

    override fun onHideSmallClick() {
        showTip(getString(R.string.hide_small_balances), getString(R.string.hide_small_explain))
    }

    /** The pages post their own requests; the host only brings the spot page's PnL along. */
    override fun onRefreshPage(type: WalletType?) {
        // Only a refresh of the overview makes the futures page reload today's PnL. Every other
        // type needs nothing from the host.
        if (type == WalletType.OverView) {
            futuresWalletFragment.needRefreshTodayPNL()
        }
    }

    override fun toDeposit(walletType: WalletType) {
        // The page type is ignored, so every deposit goes through the same KYC gate and picker.
        toDeposit()
    }

    /** The coin picker asks for the method (on-chain or internal) and comes back with both. */
    override fun toWithdraw(walletType: WalletType) {
        // The picker's result comes back under REQUEST_CODE_WITHDRAW with the asset and the
        // internal flag, and jumpWithdraw then opens the matching screen.
        AssetsWithdrawActivity.INSTANSE.open(this, AssetsWithdrawActivity.SelectSense.WidthDraw, REQUEST_CODE_WITHDRAW)
    }

    /** From the futures page the money goes futures to spot, from any other spot to futures. */
    override fun toTransfer(walletType: WalletType) {
        // The asset is always USDT, and only futures and spot are ever used as the two accounts.
        val (from, to) = if (walletType == WalletType.Futures) {
            TransferActivity.TransferAccountType.future to TransferActivity.TransferAccountType.spot
        } else {
            TransferActivity.TransferAccountType.spot to TransferActivity.TransferAccountType.future
        }
        // A transfer that returns RESULT_OK reloads the spot, futures and earn pages through
        // EventBus.
        TransferActivity.OPEN.startTransfer(this, "USDT", from, to, REQUEST_CODE_TRANSFER)
    }

    override fun toBuyCrypto(walletType: WalletType) {
        secListener?.switchToWalletFragmentBuyCrypto()
    }

    override fun toFuturesTrade() {
        secListener?.toFuturesTrade()
    }

    override fun toFuturesRecord() {
        secListener?.toFutureRecordPage()
    }

    override fun toDetail(walletType: WalletType, name: String) {
        WalletDetailActivity.open(this, name, REQUEST_CODE_DETAIL)
    }

    override val currencyName: String?
        get() = secListener?.getCurrencyName()

    /**
     * Example: 1234.5 with the currency named USD gives the amount formatted to two decimals, then
     * a space, then USD. With no Main listener, the text ends in a bare space.
     */
    override fun showCurrencyText(totalCurrencyAmount: Double): String? =
        StringUtil.getInstance().plus(
            StringUtil.getInstance().formatDecimalToString(totalCurrencyAmount, 2, true), " ",
            secListener?.getCurrencyName() ?: "")

    /** Each page's value in USDT goes to its row on the overview. */
    override fun totalValue(walletType: WalletType?, currencyTotal: Double) {
        // OverView and null are dropped, because the overview shows the sum of the other pages
        // rather than a value of its own.
        when (walletType) {
            WalletType.Spot -> overViewFragment.spotTotal(currencyTotal)
            WalletType.Futures -> overViewFragment.futuresTotal(currencyTotal)
            WalletType.Earn -> overViewFragment.earnTotal(currencyTotal)
            WalletType.Funding -> overViewFragment.fundingTotal(currencyTotal)
            WalletType.CopyTrading -> overViewFragment.copyTradingTotal(currencyTotal)
            else -> {}
        }
    }

    override fun onTotalAsset(amount: Double) {
        secListener?.onTotalAsset(amount)
    }

    /**
     * This is formatted locally, without going through Main.
     */
    override fun convertToAmount(amount: Double, precision: Int): String? =
        StringUtil.getInstance().formatDecimalToString(amount, precision)

    override val hideTextStr1: String
        get() = secListener?.walletHideStr() ?: ""

    override fun convertToCurrency(showSymbol: Boolean, assetCode: String, amount: Double): String? =
        secListener?.convertToCurrency(showSymbol, assetCode, amount)

    override fun convertToCurrency(showSymbol: Boolean, assetCode: String, amount: Double, precision: Int): String? =
        secListener?.convertToCurrency(showSymbol, assetCode, amount, precision)

    override fun convertToCurrencyAmount(assetCode: String, amount: Double): Double =
        secListener?.convertToCurrencyAmount(assetCode, amount) ?: 0.0

    override fun convertToBTC(assetCode: String, amount: Double): String? =
        secListener?.convertToBTC(assetCode, amount)

    /** A null type asks for the whole account (the overview). */
    override fun getTodayPnl(type: CoinType?, listener: WalletPresenter.PNLListener) {
        mvpPresenter?.getWalletTodayPNL(type, listener)
    }

    override fun setTodayPnlDialog() {
        showTip(getString(R.string.today_pnl), getString(R.string.today_pnl_explain))
    }

    /**
     * "+12.30 USD (+1.5%)" in the rise colour, a loss in the fall colour, the mask when hidden.
     * The PnL is in USDT and shown in the chosen currency.
     */
    override fun updatePNLUI(view: TextView?, isHide: Boolean, profitLossPrice: Double, profitLossRate: String) {
        if (!isAdded) {
            return
        }
        // Posted to the UI thread, because the PnL may arrive from a background callback.
        requireActivity().runOnUiThread {
            if (isHide) {
                view?.text = hideTextStr1
                // When masked, the colour is left as it was.
                return@runOnUiThread
            }
            // The sign is added separately and the amount is converted as a positive value, so the
            // sign comes before the currency symbol. Zero gets no sign and the plain text colour.
            val sign = if (profitLossPrice > 0) "+" else if (profitLossPrice < 0) "-" else ""
            val amount = convertToCurrency(true, "USDT", abs(profitLossPrice)) ?: ""
            // A rate that doesn't parse, such as an empty string, drops the bracketed part.
            // Example: "0.015" becomes 1.5 and gets a "+", while a negative rate carries only its
            // own formatted sign.
            val rate = profitLossRate.toDoubleOrNull()
            val rateStr = if (rate == null) "" else StringUtil.getInstance().plus(" (",
                if (rate > 0) "+" else "", StringUtil.getInstance().formatDecimalToString(rate * 100, 2, true), "%)")
            view?.text = StringUtil.getInstance().plus(sign, amount, rateStr)
            view?.setTextColor(ContextCompat.getColor(requireContext(), when {
                profitLossPrice > 0 -> com.ice.work.lib.R.color.ups_main
                profitLossPrice < 0 -> com.ice.work.lib.R.color.downs_main
                else -> if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            }))
        }
    }

    override fun toEarnWallet() {
        switchChildFragment(WalletType.Earn)
    }

    private fun showTip(title: String, content: CharSequence) {
        if (!isAdded) {
            return
        }
        // The listener dismisses through the field rather than the local, because the same dialog
        // instance is shown for every tip.
        val dialog = tipDialog ?: BicDialog(requireContext()).apply {
            setOperationStr(null, getString(R.string.key_personal_got_it))
            setListener(object : BaseBicDialog.BicDialogListener {
                override fun onDialogConfirm(extra: Any?) {
                    tipDialog?.disMiss()
                }

                override fun onDialogCancel() {
                    tipDialog?.disMiss()
                }
            })
        }
        tipDialog = dialog
        dialog.setDialogTitle(title)
        dialog.setDialogContent(content)
        dialog.show(null)
    }

    // ---------------------------------------------------------------- results

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled screen, or one that returns no data, is ignored for every request code,
        // including transfers.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return
        }
        when (requestCode) {
            REQUEST_CODE_DEPOSIT -> {
                (data.getSerializableExtra(AssetsSpotBaseActivity.EXTRA_KEY_ASSET) as? NewAssetData)?.let {
                    jumpRechargeActivity(it.asset_code)
                } ?: showFailToastMsg(R.string.error)
            }

            REQUEST_CODE_WITHDRAW -> {
                (data.getSerializableExtra(AssetsSpotBaseActivity.EXTRA_KEY_ASSET) as? NewAssetData)?.let {
                    // An absent internal flag means false, so the on-chain screen opens.
                    jumpWithdraw(it.asset_code,
                        data.getBooleanExtra(AssetsWithdrawActivity.INSTANSE.RETURN_WIDTHDRAW_IS_INTERNAL, false))
                } ?: showFailToastMsg(R.string.error)
            }

            REQUEST_CODE_DETAIL -> {
                // A missing asset name becomes "", which is passed on as it is.
                val assetName = data.getStringExtra("extra_key_asset_name") ?: ""
                when (data.getSerializableExtra(WalletDetailActivity.EXTRA_KEY_DETAIL_TYPE) as? OptionType) {
                    OptionType.Deposit -> jumpRechargeActivity(assetName)
                    OptionType.Withdraw -> jumpWithdraw(assetName,
                        data.getBooleanExtra(WalletDetailActivity.EXTRA_KEY_DETAIL_WITHDRAWAL_INTERNAL, false))
                    OptionType.Earn -> BuyEarnActivity.open(this, assetName,
                        data.getIntExtra(BuyEarnActivity.intent_id, -1), REQUEST_CODE_BUY_EARN)
                    null -> {}
                }
            }

            REQUEST_CODE_TIBI -> {
                if (data.getBooleanExtra(TibiActivity2.TIBI_STATUS, false)) {
                    // Only a result marked successful is reported to the spot page. A missing id
                    // arrives there as -1.
                    walletAssetFragment.onTibiSuccess(data.getLongExtra(TibiActivity2.TIBI_ID, -1L))
                }
            }

            REQUEST_CODE_WITHDRAW_INTERNAL -> {
                if (data.getBooleanExtra(WithDrawInternalActivity.RESULT_INTERNAL_WITHDRAW_STATUS, false)) {
                    walletAssetFragment.onInternalWithdrawalSuccess(
                        data.getLongExtra(WithDrawInternalActivity.RESULT_INTERNAL_WITHDRAW_ID, -1L))
                }
            }

            REQUEST_CODE_TRANSFER -> {
                // Each page reloads through its own EventBus subscriber. For the earn page, that
                // is onReceiveEventMessage.
                EventBus.getDefault().post(BicMessage(MessageType.RequestSpot))
                EventBus.getDefault().post(BicMessage(MessageType.RequestFuturesAsset))
                EventBus.getDefault().post(BicMessage(MessageType.RequestEarn))
            }

            REQUEST_CODE_BUY_EARN -> {
                EventBus.getDefault().post(BicMessage(MessageType.RequestEarn))
                // Unless the buy screen returns false, the view switches to the earn page to show
                // the new holding.
                if (data.getBooleanExtra("goWallet", true)) {
                    toEarnWallet()
                }
            }
        }
    }

    /**
     * Each screen's result comes back under its own request code and is reported to the spot page
     * on success.
     */
    private fun jumpWithdraw(assetName: String, internal: Boolean) {
        if (internal) {
            WithDrawInternalActivity.open(this, assetName, REQUEST_CODE_WITHDRAW_INTERNAL)
        } else {
            TibiActivity2.open(this, assetName, REQUEST_CODE_TIBI)
        }
    }

    companion object {
        /**
         * These codes are all distinct, so each result reaches exactly one branch of
         * onActivityResult. The earn page uses its own code for the buys it starts.
         */
        private const val REQUEST_CODE_DEPOSIT = 5101
        private const val REQUEST_CODE_WITHDRAW = 5102
        private const val REQUEST_CODE_DETAIL = 5103
        private const val REQUEST_CODE_TIBI = 5104
        private const val REQUEST_CODE_WITHDRAW_INTERNAL = 5105
        private const val REQUEST_CODE_TRANSFER = 5106
        private const val REQUEST_CODE_BUY_EARN = 5107
    }
}
