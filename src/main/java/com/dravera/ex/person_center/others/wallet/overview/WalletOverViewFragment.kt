/*
 * Shows a wallet overview: a header with the combined balance of five accounts, today's profit and
 * loss, and deposit, withdraw and transfer shortcuts, above a list with one row per account.
 * Outside code pushes each account's USDT total in through spotTotal, futuresTotal and the other
 * setters. Each setter caches its value, writes it into the matching row and recomputes the header
 * sum. Currency conversion, hidden-balance text, profit and loss fetching and navigation all go
 * through the OnWalletFragmentOperationListener, which does nothing until setOperationListener has
 * been called. The hideBalance flag is shared by the header, the adapter and the profit and loss
 * line.
 */
package com.dravera.ex.person_center.others.wallet.overview

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.data.TodayPnlData
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.LoginStateChangeData
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.person_center.others.wallet.OnWalletFragmentOperationListener
import com.dravera.ex.person_center.others.wallet.WalletType
import com.dravera.ex.person_center.others.wallet.sec.WalletFragment
import com.dravera.ex.person_center.others.wallet.sec.WalletPresenter
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.TextViewUtil

import org.greenrobot.eventbus.EventBus

@CreatePresenter(value = WalletOverViewPresenter::class)
class WalletOverViewFragment :
    NewBaseListFragment<IWalletOverView, WalletOverViewPresenter, OverViewData, OverViewWalletAdapter.ViewHolder, OverViewWalletAdapter, NewBaseListFragment.FragmentListener>(),
    IWalletOverView, OverViewWalletAdapter.OverViewTestListener {

    /**
     * Cached per-account totals in USDT; each setter overwrites one and upDatePriceUI adds all
     * five, e.g. spot 100 plus futures 50 with the others at 0 gives 150 USDT for conversion.
     */
    private var spotCurrencyTotalUSDT: Double = 0.0
    private var futuresCurrencyTotalUSDT: Double = 0.0
    private var earnCurrencyTotalUSDT: Double = 0.0

    private var fundingUSDT: Double = 0.0

    private var copyTradingUUSDT :Double = 0.0

    /**
     * When true, the header, the rows and the profit and loss line show the listener's hide text
     * instead of amounts; only the ivHideBalance click flips it, and it starts false.
     */
    private var hideBalance = false

    /**
     * Header views are assigned in getHeaderView, so they stay null until the adapter is built,
     * and every use goes through ?.
     */
    private var ivHideBalance: ImageView? = null

    private var tvTotalBTC: TextView? = null
    private var tvTotalCurrencyNum: TextView? = null
    private var tvCurrencyUnit: TextView? = null

    private var ivCurrencyChange: ImageView? = null

    private var tvDeposit: TextView? = null
    private var tvWithdrawal: TextView? = null
    private var tvTransfer: TextView? = null

    private var tvBalancesFlag: TextView? = null

    private var ivDepositFlag: ImageView? = null
    private var ivWithdrawalFlag: ImageView? = null
    private var ivTransferFlag: ImageView? = null

    private var vBottomLine: View? = null

    private var llTodayPnl: View? = null
    private var tvTodayPnl: TextView? = null
    private var tvProfitLossPrice: TextView? = null

    /**
     * Last profit and loss received, kept so a hide toggle or a currency change can reformat it
     * without a new request.
     */
    private var profitLossPrice = 0.0
    private var profitLossRate = ""

    /**
     * While this is null, conversions, profit and loss requests and navigation are skipped, and
     * row amounts become "".
     */
    private var operationListener: OnWalletFragmentOperationListener? = null

    /**
     * Seeds five zero rows so findAccountPos finds a row for every account; the setters redraw the
     * adapter position given by WalletType.pageIndex, not this list's index.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        val list = mutableListOf<OverViewData>()
        list.add(OverViewData(0.0, WalletType.Spot))
        list.add(OverViewData(0.0, WalletType.Futures))
        list.add(OverViewData(0.0, WalletType.Earn))
        list.add(OverViewData(0.0, WalletType.Funding))
        list.add(OverViewData(0.0, WalletType.CopyTrading))
        resetData(list)
        updateCurrencyUnit()
        return root
    }

    /**
     * The theme is applied once the view exists, and today's profit and loss is requested once
     * here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        reLoadTheme()
        requestTodayPrice()
    }

    /**
     * Skipped while detached because requireActivity would throw; the write is posted to the UI
     * thread, so callers on any thread can use it.
     */
    private fun updateCurrencyUnit() {
        if (isAdded) {
            requireActivity().runOnUiThread {
                tvCurrencyUnit?.text = operationListener?.currencyName
            }
        }
    }

    /**
     * Returns false when the listener is null, since null == true is false.
     */
    override fun isOnFront(): Boolean {
        return super.isOnFront() && operationListener?.onFront() == true
    }

    /**
     * Reports the sum through onTotalAsset even while hidden; conversions run on the caller's
     * thread and only the view writes are posted to the UI thread.
     */
    private fun upDatePriceUI() {
        val spotAndFuturesCurrencyTotalUSDT =
            spotCurrencyTotalUSDT + futuresCurrencyTotalUSDT + earnCurrencyTotalUSDT +
                    fundingUSDT + copyTradingUUSDT
        operationListener?.onTotalAsset(spotAndFuturesCurrencyTotalUSDT)

        if (hideBalance) {
            val hideText = operationListener?.hideTextStr1
            if (isAdded) {
                requireActivity().runOnUiThread {
                    tvTotalCurrencyNum?.text = hideText
                    tvTotalBTC?.text = hideText
                }
            }
        } else {
            val convertCurrencyTotalBTC =
                operationListener?.convertToBTC("USDT", spotAndFuturesCurrencyTotalUSDT)
            val convertCurrencyPrice =
                operationListener?.convertToCurrency(false, "USDT", spotAndFuturesCurrencyTotalUSDT)

            if (isAdded) {
                requireActivity().runOnUiThread {
                    tvTotalCurrencyNum?.text = convertCurrencyTotalBTC
                    tvTotalBTC?.text = convertCurrencyPrice
                }
            }
        }
    }

    /**
     * The callback parses profit as a Double, so "12.5" gives 12.5 while null or "abc" gives 0.0,
     * and a null rate gives "".
     */
    private fun requestTodayPrice() {
        operationListener?.getTodayPnl(null, object : WalletPresenter.PNLListener {
            override fun onPnlData(data: TodayPnlData) {
                this@WalletOverViewFragment.profitLossPrice = data.profit?.toDoubleOrNull() ?: 0.0
                this@WalletOverViewFragment.profitLossRate = data.rate ?: ""
                formatOverviewTodayPnl()
            }
        })
    }

    /**
     * The listener draws into tvProfitLossPrice from the cached values and the current hide flag.
     */
    private fun formatOverviewTodayPnl() {
        operationListener?.updatePNLUI(
            tvProfitLossPrice,
            hideBalance,
            profitLossPrice,
            profitLossRate
        )
    }

    fun setOperationListener(operationListener: OnWalletFragmentOperationListener) {
        this.operationListener = operationListener
    }

    /**
     * If no Spot row exists, the cached total still changes, but neither the row nor the header is
     * redrawn; the four setters below follow the same pattern for their account.
     */
    fun spotTotal(currencyTotal: Double) {
        spotCurrencyTotalUSDT = currencyTotal
        val pos = listBaseData.findAccountPos(WalletType.Spot)
        if (pos != null) {
            pos.totalUSDT = currencyTotal
            if (isAdded) {
                requireActivity().runOnUiThread {
                    adapter?.notifyItemChanged(WalletType.Spot.pageIndex)
                }
            }
            upDatePriceUI()
        }
    }

    fun futuresTotal(totalCurrency: Double) {
        futuresCurrencyTotalUSDT = totalCurrency
        val pos = listBaseData.findAccountPos(WalletType.Futures)
        if (pos != null) {
            pos.totalUSDT = totalCurrency
            if (isAdded) {
                requireActivity().runOnUiThread {
                    adapter?.notifyItemChanged(WalletType.Futures.pageIndex)
                }
            }
            upDatePriceUI()
        }
    }

    fun earnTotal(totalCurrency: Double) {
        earnCurrencyTotalUSDT = totalCurrency
        val pos = listBaseData.findAccountPos(WalletType.Earn)
        if (pos != null) {
            pos.totalUSDT = totalCurrency
            if (isAdded) {
                requireActivity().runOnUiThread {
                    adapter?.notifyItemChanged(WalletType.Earn.pageIndex)
                }
            }
            upDatePriceUI()
        }
    }

    fun fundingTotal(totalCurrency: Double) {
        fundingUSDT = totalCurrency
        val pos = listBaseData.findAccountPos(WalletType.Funding)
        if (pos != null) {
            pos.totalUSDT = totalCurrency
            if (isAdded) {
                requireActivity().runOnUiThread {
                    adapter?.notifyItemChanged(WalletType.Funding.pageIndex)
                }
            }
            upDatePriceUI()
        }
    }

    fun copyTradingTotal(totalCurrency: Double) {
        copyTradingUUSDT = totalCurrency
        val pos = listBaseData.findAccountPos(WalletType.CopyTrading)
        if (pos != null) {
            pos.totalUSDT = totalCurrency
            if (isAdded) {
                requireActivity().runOnUiThread {
                    adapter?.notifyItemChanged(WalletType.CopyTrading.pageIndex)
                }
            }
            upDatePriceUI()
        }
    }

    /**
     * On logout the rows stay, so the list keeps its five entries, but their amounts are zeroed.
     * The five cached totals and today's PnL are zeroed too. On login only today's PnL is fetched
     * again.
     */
    fun onLoginSuccess(login: LoginStateChangeData) {
        // A false state is the logout branch.
        if (!login.state) {
            spotCurrencyTotalUSDT = 0.0
            futuresCurrencyTotalUSDT = 0.0
            earnCurrencyTotalUSDT = 0.0
            fundingUSDT = 0.0
            copyTradingUUSDT = 0.0
            profitLossPrice = 0.0
            profitLossRate = ""
            // Amounts are zeroed in place rather than rows removed, so later setters still find
            // their rows.
            listBaseData.clearData()
            if (isAdded) {
                requireActivity().runOnUiThread { adapter?.notifyDataSetChanged() }
            }
        } else {
            requestTodayPrice()
        }
    }

    /**
     * The adapter holds this same listBaseData object, so the setters' in-place writes appear
     * after a notify; it takes hideBalance only at creation, and later toggles set
     * adapter.hideBalance.
     */
    override fun getListAdapter(): OverViewWalletAdapter {
        return OverViewWalletAdapter(requireContext(), App.getApp().isLight, listBaseData, this,
            hideBalance).apply {
            // Building the header here is what assigns all the header view fields.
            setHeaderView(this@WalletOverViewFragment.getHeaderView())
        }
    }

    private fun getHeaderView(): View {
        val headerView: View =
            LayoutInflater.from(requireContext()).inflate(R.layout.fragment_wallet_overview, null)
        tvTotalBTC = headerView.findViewById(R.id.tv_total)
        tvCurrencyUnit = headerView.findViewById(R.id.tv_total_currency_unit)
        ivCurrencyChange = headerView.findViewById(R.id.iv_total_currency_change)
        ivHideBalance = headerView.findViewById(R.id.iv_hide)

        tvDeposit = headerView.findViewById(R.id.tv_overview_deposit)
        tvWithdrawal = headerView.findViewById(R.id.tv_overview_withdraw)
        tvTransfer = headerView.findViewById(R.id.tv_overview_transfer)
        tvBalancesFlag = headerView.findViewById(R.id.tv_balances_flag)

        ivDepositFlag = headerView.findViewById(R.id.iv_deposit_flag)
        ivWithdrawalFlag = headerView.findViewById(R.id.iv_withdrawal_flag)
        ivTransferFlag = headerView.findViewById(R.id.iv_transfer_flag)

        vBottomLine = headerView.findViewById(R.id.v_earn_line)

        tvTotalCurrencyNum = headerView.findViewById(R.id.tv_total_price)

        llTodayPnl = headerView.findViewById(R.id.v_today_pnl_clickable)
        tvTodayPnl = headerView.findViewById(R.id.tv_today_pnl)
        tvProfitLossPrice = headerView.findViewById(R.id.tv_profit_loss_price)

        llTodayPnl?.setOnClickListener {
            operationListener?.setTodayPnlDialog()
        }

        headerView.findViewById<View>(R.id.ll_currency_total).setOnClickListener {
            operationListener?.onChangeCurrencyClick()
        }

        headerView.findViewById<View>(R.id.ll_deposit_wallet)?.setOnClickListener {
            operationListener?.toDeposit(WalletType.OverView)
        }

        headerView.findViewById<View>(R.id.ll_withdraw_wallet)?.setOnClickListener {
            operationListener?.toWithdraw(WalletType.OverView)
        }

        headerView.findViewById<View>(R.id.ll_transfer_wallet)?.setOnClickListener {
            operationListener?.toTransfer(WalletType.OverView)
        }

        // Order on toggle: flip the flag, swap the icon, redo the header, copy the flag into the
        // adapter before a full redraw, then redraw profit and loss; click listeners already run
        // on the main thread.
        ivHideBalance?.setOnClickListener {
            hideBalance = !hideBalance

            updateHideIconUI()

            upDatePriceUI()

            adapter?.hideBalance = hideBalance
            adapter?.notifyDataSetChanged()

            formatOverviewTodayPnl()
        }

        // Sets the initial icon from the current flag.
        updateHideIconUI()

        return headerView
    }

    private fun updateHideIconUI() {
        ivHideBalance?.setImageResource(if (hideBalance) R.mipmap.icon_checkbox6_checked else R.mipmap.icon_checkbox6_normal)
    }

    /**
     * Also recomputes the header whenever the base class refreshes the page.
     */
    override fun checkRefreshPage() {
        super.checkRefreshPage()

        upDatePriceUI()
    }

    /**
     * Asks the parent WalletFragment to switch to the tapped account's own page.
     */
    override fun onItemClick(data: OverViewData, pos: Int) {
        (parentFragment as WalletFragment?)?.switchChildFragment(data.walletType)
    }

    /**
     * The five EventBus requests ask each account to reload, and the answers return through the
     * setters; the list redraw fires after a fixed 1000 ms, whether or not they have arrived.
     */
    override fun onRefreshLayoutRefresh() {
        // The no-argument Handler uses the calling thread's Looper.
        Handler().postDelayed({ upDateListUI() }, 1000)
        EventBus.getDefault().post(BicMessage(MessageType.RequestFuturesAsset))
        EventBus.getDefault().post(BicMessage(MessageType.RequestSpot))
        EventBus.getDefault().post(BicMessage(MessageType.RequestEarn))
        EventBus.getDefault().post(BicMessage(MessageType.CopyTradingRequest))
        EventBus.getDefault().post(BicMessage(MessageType.FundingRequest))
        requestTodayPrice()
        operationListener?.onRefreshPage(WalletType.OverView)
    }

    /**
     * Allows pull-to-refresh and refuses load-more.
     */
    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        return isRefresh
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    /**
     * Rows pass true as the first conversion argument, while the header passes false.
     */
    override fun showItemCurrencyStr(data: OverViewData): String? {
        return operationListener?.convertToCurrency(true, "USDT", data.totalUSDT) ?: ""
    }

    override fun getHideText(): String? {
        return operationListener?.hideTextStr1 ?: ""
    }

    /**
     * Skipped while detached; colors are resolved through the application context.
     */
    fun reLoadTheme() {
        if (isAdded) {
            val isLight = App.getApp().isLight
            val textColor1 = ContextCompat.getColor(App.getContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)

            adapter?.changeAdapterTheme(isLight)
            ivCurrencyChange?.setImageResource(if (isLight) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark)
            TextViewUtil.getInstance()
                .setTextColor2(
                    textColor1,
                    tvTodayPnl,
                    tvBalancesFlag,
                    tvTotalBTC,
                    tvCurrencyUnit,
                    tvDeposit,
                    tvWithdrawal,
                    tvTransfer
                )
            ivDepositFlag?.setImageResource(if (isLight) R.mipmap.icon_wallet_deposit_light else R.mipmap.icon_wallet_deposit_dark)
            ivWithdrawalFlag?.setImageResource(if (isLight) R.mipmap.icon_wallet_withdrawal_light else R.mipmap.icon_wallet_withdrawal_dark)
            ivTransferFlag?.setImageResource(if (isLight) R.mipmap.icon_wallet_transfer_light else R.mipmap.icon_wallet_transfer_dark)
            vBottomLine?.setBackgroundColor(ContextCompat.getColor(App.getContext(), if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark))
        }
    }

    /**
     * Recomputes the header when the page becomes visible and is on front.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (isVisibleToUser && isOnFront()) {
            upDatePriceUI()
        }
    }

    /**
     * Reformats the unit label, rows, header and profit and loss from cached values, with no new
     * fetch.
     */
    fun onCurrencyChange() {
        updateCurrencyUnit()
        if (isAdded) {
            requireActivity().runOnUiThread { adapter?.notifyDataSetChanged() }
        }

        upDatePriceUI()

        formatOverviewTodayPnl()
    }

    /**
     * Only a regained connection requests profit and loss again; losing it changes nothing.
     */
    fun onNetworkChange(isAvailable: Boolean) {
        if (isAvailable) {
            requestTodayPrice()
        }
    }
}

/**
 * Zeroes each row's amount and keeps its wallet type, so the list keeps its size.
 */
private fun MutableList<OverViewData>.clearData() {
    forEach {
        it.totalUSDT = 0.0
    }
}

/**
 * Linear scan returning the first row of the given type, or null when none matches.
 */
private fun MutableList<OverViewData>.findAccountPos(walletType: WalletType): OverViewData? {
    forEach {
        if (it.walletType == walletType) {
            return it
        }
    }
    return null
}
