/*
 * Shows the logged-in user's spot wallet: a header with the total value, today's profit and loss,
 * deposit, withdrawal and transfer entries, a search box and two hide toggles, with one row per
 * asset below it. A refresh starts two things: a profit-and-loss request through the host
 * listener, and a presenter list request. On success, onAllSpotSuccess posts a SpotAssetChange
 * event that this fragment also receives. That event sums all assets into a USDT total and
 * rebuilds the list on a single-thread executor, so UI writes from there are posted back to the
 * main thread. Conversion, formatting and navigation go through operationListener, and conversions
 * fall back to empty strings while it is null.
 */
package com.dravera.ex.person_center.others.wallet.asset

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.TodayPnlData
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.LoginStateChangeData
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.deal.history.SpotHistoryRecordActivity
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.detail.WithdrawalDetailActivity
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.index.earn.buy.BuyEarnActivity
import com.dravera.ex.person_center.asset.SpotAssetAdapter
import com.dravera.ex.person_center.asset.WalletAdapter
import com.dravera.ex.person_center.others.wallet.OnWalletFragmentOperationListener
import com.dravera.ex.person_center.others.wallet.WalletType
import com.dravera.ex.person_center.others.wallet.sec.WalletPresenter
import com.dravera.ex.tools.utils.EarnProduct
import com.dravera.ex.tools.utils.IntroMap
import com.dravera.ex.tools.utils.RateUtil
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.LogUtil
import com.ice.work.lib.utils.ScreenUtil
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.edittext.MeetEditTextView
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The overrides below feed the adapter's formatting and click callbacks and the presenter's view
 * callbacks, so rows never format numbers themselves.
 */
@CreatePresenter(WalletAssetPresenter::class)
class WalletAssetFragment : NewBaseListFragment<IWalletAssetView, WalletAssetPresenter, NewAssetData,
        SpotAssetAdapter.MyViewHolder, WalletAdapter<NewAssetData>,
        NewBaseListFragment.FragmentListener>(), IWalletAssetView,
    WalletAdapter.WalletListener {
    /**
     * Set by the host through setOperationListener; every use is null-safe, so calls made before
     * it is set do nothing.
     */
    private var operationListener: OnWalletFragmentOperationListener? = null


    private var ivCurrencyChange: ImageView? = null

    private var tvCurrencyUnit: TextView? = null


    private var ivRecord: ImageView? = null
    private var cbHideSmall: ImageView? = null
    private var tvHideSmallBalances: TextView? = null
    private var tvTotalBTCFlag: TextView? = null
    private var tvTotalCurrencyNum: TextView? = null
    private var tvDeposit: TextView? = null
    private var tvWithdrawal: TextView? = null
    private var tvTransfer: TextView? = null
    private var tvBalancesFlag: TextView? = null
    private var llTodayPnl: View? = null
    private var ivDepositFlag: ImageView? = null
    private var ivWithdrawalFlag: ImageView? = null
    private var ivTransferFlag: ImageView? = null
    /**
     * Masks every amount in the header, the PnL line and the rows; unlike hideSmall it is not
     * persisted, so it starts false for each new fragment.
     */
    private var hideBalance = false
    /**
     * Starts the first load (only if logged in) and then applies the current light or dark theme
     * to the header views.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onRefreshLayoutRefresh()
        reLoadTheme()
    }

    /**
     * Besides building the adapter, this inflates the header and assigns most header view fields,
     * so methods that touch those views before this runs find nulls and skip them.
     */
    override fun getListAdapter(): WalletAdapter<NewAssetData> {
        val adapter = WalletAdapter<NewAssetData>(requireContext(),
            true, listBaseData, hideBalance, App.app.isLight, this)

        // Inflated without a parent because it becomes the adapter's header view below rather than
        // part of the fragment layout.
        val fViews = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_wallet_spot, null)
        fViews?.run {

            etFilter = findViewById(R.id.et_search)
            vSearch = findViewById(R.id.v_search_spot_wallet)

            cbHideSmall = findViewById(R.id.iv_hide_0)
            vHideAsset = findViewById(R.id.v_hide_small_click)
            tvHideSmallBalances = findViewById(R.id.tv_hide_small_balance)
            ivHideBalance = findViewById(R.id.iv_hide)
            tvTotalBTCFlag = findViewById(R.id.tv_total)//汇总资产
            tvCurrencyUnit = findViewById(R.id.tv_total_currency_unit)//汇总资产币种
            ivCurrencyChange = findViewById(R.id.iv_total_currency_change)//汇总资产币种切换
            tvTotalCurrencyNum = findViewById(R.id.tv_total_price)//汇总资产
            val llCurrencyTotal = findViewById<LinearLayout>(R.id.ll_currency_total)//汇总资产本位币区域
            llCurrencyTotal.setOnClickListener {
                operationListener?.onChangeCurrencyClick()
            }

            tvBalancesFlag = findViewById(R.id.tv_balances_flag)
            tvDeposit = findViewById(R.id.tv_overview_deposit)
            tvWithdrawal = findViewById(R.id.tv_overview_withdraw)
            tvTransfer = findViewById(R.id.tv_overview_transfer)

            ivRecord = findViewById(R.id.iv_record)
            ivDepositFlag = findViewById(R.id.iv_deposit_flag)
            ivWithdrawalFlag = findViewById(R.id.iv_withdrawal_flag)
            ivTransferFlag = findViewById(R.id.iv_transfer_flag)

            vBottomLine = findViewById(R.id.v_earn_line)

            llTodayPnl = findViewById(R.id.v_today_pnl_clickable)
            tvTodayPnl = findViewById(R.id.tv_today_pnl)
            tvProfitLossPrice = findViewById(R.id.tv_profit_loss_price)
            llTodayPnl?.setOnClickListener {
                operationListener?.setTodayPnlDialog()
            }

            findViewById<View>(R.id.ll_deposit_wallet)?.setOnClickListener {
                operationListener?.toDeposit(WalletType.Spot)
            }

            findViewById<View>(R.id.ll_withdraw_wallet)?.setOnClickListener {
                operationListener?.toWithdraw(WalletType.Spot)
            }

            findViewById<View>(R.id.ll_transfer_wallet)?.setOnClickListener {
                operationListener?.toTransfer(WalletType.Spot)
            }

            // Each edit rebuilds the whole list, so the keyword filter in dealSpotList is applied
            // live as the user types.
            etFilter?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
                override fun afterTextChanged(s: Editable?) {
                    upDateSpotListUI()
                }
            })

            tvHideSmallBalances?.setOnClickListener {
                operationListener?.onHideSmallClick()
            }
            vHideAsset?.setOnClickListener {
                hideSmall = !hideSmall
                setHideSmallAssetUI()
                Hawk.put("spot_wallet_hide_small_asset", hideSmall)
                upDateSpotListUI()
            }
            // Masking changes the text in every row as well as the header, so the adapter gets the
            // new flag and a full refresh rather than a single-item update.
            ivHideBalance?.setOnClickListener {
                hideBalance = !hideBalance
                updateHideBalanceIcon()
                upDatePriceUI()
                formatSpotTodayPnl()
                this@WalletAssetFragment.adapter?.walletHide = hideBalance
                this@WalletAssetFragment.adapter?.notifyDataSetChanged()
            }
            // Restores the saved hide-small choice before any list rebuild reads hideSmall.
            hideSmall = Hawk.get("spot_wallet_hide_small_asset", false)
            setHideSmallAssetUI()
            updateHideBalanceIcon()
        }

        // Opens the history screen at its deposit section.
        ivRecord?.setOnClickListener {
            SpotHistoryRecordActivity.open(this, SpotHistoryRecordActivity.HistoryType.Deposit)
        }
        adapter.headerView = fViews
        return adapter
    }

    private var tvTodayPnl: TextView? = null
    private var tvProfitLossPrice: TextView? = null
    private var etFilter: MeetEditTextView? = null
    private var vSearch: View? = null

    private var vHideAsset: View? = null
    private var vBottomLine: View? = null
    private var hideSmall: Boolean = false

    private var ivHideBalance: ImageView? = null

    /**
     * Keeps the checkbox image in step with hideSmall; reLoadTheme calls it as well.
     */
    private fun setHideSmallAssetUI() {
        cbHideSmall?.setImageResource(if (hideSmall) R.mipmap.icon_checkbox_round_02_select
        else R.mipmap.icon_checkbox_round_02_normal)
    }

    private fun updateHideBalanceIcon() {
        ivHideBalance?.setImageResource(if (hideBalance)
            R.mipmap.icon_checkbox6_checked
        else R.mipmap.icon_checkbox6_normal)
    }

    /**
     * After the base failure handling, the list is still updated so the screen does not stay in a
     * loading state.
     */
    override fun onFailure(msg: String) {
        super.onFailure(msg)
        upDateListUI()
    }

    /**
     * When logged out nothing is requested, so the list stays as last set, which is the empty list
     * after a logout.
     */
    override fun onRefreshLayoutRefresh() {
        if (isLogin()) {
            getSpotAsset()
        }
    }

    /**
     * The PnL and list requests start together and neither waits for the other.
     */
    private fun getSpotAsset() {
        getSpotTodayPnl()
        mvpPresenter.refreshList()
    }

    /**
     * This can run on the executor thread, so the text is set inside runOnUiThread. The isAdded
     * check comes first because requireActivity throws once the fragment is detached.
     */
    private fun upDatePriceUI() {
        if (!isAdded) {
            return
        }
        requireActivity().runOnUiThread {
            if (hideBalance) {
                tvTotalCurrencyNum?.text = hideText()
                tvTotalBTCFlag?.text = hideText()
            } else {
                // Both totals convert the same USDT sum: the view named for BTC gets the currency
                // conversion and the one named for currency gets the BTC conversion.
                tvTotalBTCFlag?.run {
                    text = operationListener?.convertToCurrency(false,
                        "USDT", spotUsdtBalance) ?: ""
                }
                tvTotalCurrencyNum?.text = operationListener?.convertToBTC("USDT", spotUsdtBalance)
            }
        }
    }

    /**
     * Sum of every spot asset in USDT; written on the executor thread in the SpotAssetChange
     * handler and read by upDatePriceUI.
     */
    private var spotUsdtBalance: Double = 0.0

    /**
     * Stores the reply and then formats it. A missing or unparsable profit becomes 0.0, and a
     * missing rate becomes an empty string.
     */
    private fun getSpotTodayPnl() {
        operationListener?.getTodayPnl(CoinType.Spot, object : WalletPresenter.PNLListener {
            override fun onPnlData(data: TodayPnlData) {
                profitLossPrice = data.profit?.toDoubleOrNull() ?: 0.0
                profitLossRate = data.rate ?: ""
                formatSpotTodayPnl()
            }
        })
    }

    private var profitLossPrice = 0.0

    private var profitLossRate = ""
    /**
     * The listener gets the stored values and the mask flag, so it can redraw the PnL view without
     * a new request when either changes.
     */
    private fun formatSpotTodayPnl() {
        operationListener?.updatePNLUI(
            tvProfitLossPrice, hideBalance, profitLossPrice, profitLossRate)
    }

    /**
     * This event comes back to onReceiveEventMessage in this fragment, which recomputes the total
     * and rebuilds the list.
     */
    override fun onAllSpotSuccess() {
        EventBus.getDefault().post(BicMessage(MessageType.SpotAssetChange, null))
    }

    fun setOperationListener(listener: OnWalletFragmentOperationListener) {
        operationListener = listener
    }

    /**
     * Opens the spot detail for the tapped asset, keyed by its asset_code.
     */
    override fun onItemClick(data: NewAssetData, pos: Int) {
        operationListener?.toDetail(WalletType.Spot, data.asset_code)
    }

    /**
     * Opens the detail for the new withdrawal and reloads balances, which the withdrawal has
     * changed.
     */
    fun onTibiSuccess(withdrawalId: Long) {
        WithdrawalDetailActivity.open(this, withdrawalId)
        onRefreshLayoutRefresh()
    }

    /**
     * Same handling as onTibiSuccess: open the withdrawal detail, then reload the spot balances.
     */
    fun onInternalWithdrawalSuccess(withdrawalID: Long) {
        WithdrawalDetailActivity.open(this, withdrawalID)
        onRefreshLayoutRefresh()
    }

    /**
     * On login the data is loaded. On logout the totals are blanked, but only while the fragment
     * is attached.
     */
    fun onLoginSuccess(login: LoginStateChangeData) {
        if (login.state) {
            onRefreshLayoutRefresh()
        } else {//退出登录
            LogUtil.d(WalletAssetFragment::class.java, "setNoLoginUI")
            if (!isAdded) {
                return
            }
            requireActivity().runOnUiThread {
                tvTotalBTCFlag?.text = ""
                tvTotalCurrencyNum?.text = ""
            }
            // On logout, the list is cleared and the totals are emptied. spotUsdtBalance and the
            // PnL fields are reset so no previous account values are shown again.
            spotUsdtBalance = 0.0
            profitLossPrice = 0.0
            profitLossRate = ""
            resetData(ArrayList())
        }
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    /**
     * The adapter and view use this to mask amounts; without a listener it is an empty string.
     */
    override fun hideText(): String {
        return operationListener?.hideTextStr1 ?: ""
    }

    /**
     * Formats an amount to the given precision through the listener, or returns an empty string
     * when none is set.
     */
    override fun getShowAmount(amount: Double, precision: Int): String {
        return operationListener?.convertToAmount(amount, precision) ?: ""
    }

    /**
     * Converts an asset amount into the selected display currency; the true flag differs from the
     * false used for the header total.
     */
    override fun getShowConvertAmount(assetCode: String, amount: Double): String {
        return operationListener?.convertToCurrency(true, assetCode, amount) ?: ""
    }

    /**
     * Uses requestCodeBuyEarn so onActivityResult can tell this result apart from others.
     */
    override fun toEarnPage(maxRateEarn: EarningsData.EarningItem) {
        BuyEarnActivity.open(this, maxRateEarn.asset, maxRateEarn.earn_saving_id, requestCodeBuyEarn)
    }

    /**
     * With BACKGROUND mode the handler runs off the main thread, so the heavy work is still queued
     * on the executor to keep it in order with list rebuilds.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveEventMessage(message: BicMessage) {
        when (message.messageType) {
            MessageType.RequestSpot -> {
                getSpotAsset()
            }
            MessageType.SpotAssetChange -> {
                // For each asset, available, other_freeze and freeze are added and converted to
                // USDT. For example, 2 + 0.5 + 0.5 = 3 units are valued at that asset's USDT rate.
                executor.execute {
                    var value = 0.0
                    IntroMap.getSpotAllAssets2().forEach { (_, assetData) ->
                        val show = assetData.available.toDouble() + assetData.other_freeze
                            .toDouble() + assetData.freeze.toDouble()

                        value += RateUtil.INSTANCE.getValue(assetData.asset_code, "USDT", show)
                    }

                    spotUsdtBalance = value

                    // The host gets the new total before this fragment redraws, so it can combine
                    // it with other wallet types.
                    operationListener?.totalValue(WalletType.Spot, spotUsdtBalance)

                    upDatePriceUI()

                    // A rebuild is queued behind this task on the same executor, so it always sees
                    // the updated balances.
                    upDateSpotListUI()
                }
            }
            else -> {

            }
        }
    }

    /**
     * Fills the currency unit label once the base view exists; updateCurrencyUnit skips this while
     * the fragment is detached.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        updateCurrencyUnit()
        return view
    }

    /**
     * Registering in onCreate and unregistering in onDestroy keeps events arriving while the
     * fragment exists, even with no view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault()
            .register(this)
    }

    /**
     * Unregistering first stops new events from queuing work. After shutdown the executor takes no
     * new tasks.
     */
    override fun onDestroy() {
        EventBus.getDefault()
            .unregister(this)
        executor.shutdown()
        super.onDestroy()
    }

    /**
     * Posted to the UI thread because onCurrencyChange may be called from any thread.
     */
    private fun updateCurrencyUnit() {
        if (!isAdded) {
            return
        }
        requireActivity().runOnUiThread {
            tvCurrencyUnit?.text = operationListener?.currencyName
        }
    }

    /**
     * This executor is shared by the SpotAssetChange event handling and by list rebuilds; tasks
     * run one at a time in the order they were queued.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Matched in onActivityResult to pick out the result of the earn purchase screen.
     */
    private val requestCodeBuyEarn = 3192

    private fun upDateSpotListUI() {
        // This runs on the executor thread, one task at a time, so the resetData call from the
        // latest task decides the list that is shown.
        executor.execute {
            // The map is read fresh on each rebuild, and the work is done on the copy() results,
            // not on the map's own values, because dealSpotList writes tempCurrencyValue and
            // maxRateEarn on each asset it keeps.
            val spotAssetsCopy = IntroMap.getSpotAllAssets2().map {
                it.key to it.value.copy()
            }.toMap()

            // The first list holds the non-zero assets, the second the zero ones; zero ones only
            // appear when hide-small is off.
            val pair = dealSpotList(spotAssetsCopy.entries)//普通资产


            val sortedList = ArrayList<NewAssetData>()

            // Sorts by converted value, largest first, with a missing value counted as 0.0. Ties
            // are broken by amount, largest first. For example, A and B both worth 50 with amounts
            // 3 and 7 give B before A.
            sortedList.addAll(pair.first.sortedWith { o1, o2 ->
                val tempCompare = (o2.tempCurrencyValue?: 0.0).compareTo(o1.tempCurrencyValue?: 0.0)
                if (tempCompare == 0) {
                    return@sortedWith o2.totalAmount().compareTo(o1.totalAmount())
                }
                tempCompare
            })

            // Zero-balance assets go last, in map iteration order, unsorted.
            sortedList.addAll(pair.second)

            resetData(sortedList)
        }
    }


    /**
     * Splits the assets into a non-zero list and a zero list, applying the hide-small rule and the
     * case-insensitive keyword match on asset_code. search is true when the filter text is empty.
     */
    private fun dealSpotList(entries: Set<Map.Entry<String, NewAssetData>>):
            Pair<List<NewAssetData>, List<NewAssetData>> {
        val search = etFilter?.text.toString().isEmpty()
        val keyword = etFilter?.text.toString()
        val list = ArrayList<NewAssetData>()
        val listZero = ArrayList<NewAssetData>()

        val priceType = App.app.priceType

        val iterator = entries.iterator()

        while (iterator.hasNext()) {
            val next = iterator.next()
            val assetData = next.value
            val asset2TotalAmount = assetData.totalAmount()

            // Runs only for assets that will be listed, so conversion and earn lookup are skipped
            // for filtered-out ones. A zero amount gets 0.0 with no rate lookup.
            val assetAddValues = {
                if (asset2TotalAmount == 0.0) {
                    assetData.tempCurrencyValue = 0.0
                } else {
                    assetData.tempCurrencyValue =
                        RateUtil.INSTANCE.getValue(assetData.asset_code,
                            priceType.priceName,
                            asset2TotalAmount)
                }

                //增加赚添加运行时属性
                assetData.maxRateEarn = EarnProduct.getMaxRateEarn(assetData.asset_code)

                assetData
            }

            // With hide-small on, an asset is listed only if its amount is positive and its USDT
            // value is strictly above 1. A holding worth exactly 1 USDT is hidden, and
            // zero-balance assets are never listed.
            if (hideSmall) {
                if (asset2TotalAmount > 0) {
                    if (RateUtil.INSTANCE.getValue(assetData.asset_code, "USDT", asset2TotalAmount) > 1) {
                        if (search) {
                            val addedData = assetAddValues.invoke()
                            list.add(addedData)
                        } else {
                            if (assetData.asset_code.contains(keyword, true)) {
                                val addedData = assetAddValues.invoke()
                                list.add(addedData)
                            }
                        }
                    }
                }
            } else {
                // With hide-small off, every matching asset is listed and only its placement
                // differs: positive amounts go to list, zero amounts to listZero.
                if (search) {
                    val addedData = assetAddValues.invoke()
                    if (asset2TotalAmount > 0) {
                        list.add(addedData)
                    } else {
                        listZero.add(addedData)
                    }
                } else {
                    if (assetData.asset_code.contains(keyword, true)) {
                        val addedData = assetAddValues.invoke()
                        if (asset2TotalAmount > 0) {
                            list.add(addedData)
                        } else {
                            listZero.add(addedData)
                        }
                    }
                }
            }
        }

        return Pair(list, listZero)
    }

    /**
     * Reapplies colors and icons for App.app.isLight to the header and the adapter; it returns
     * early if the fragment is detached.
     */
    fun reLoadTheme() {
        if (!isAdded) {
            return
        }
        val isLight = App.app.isLight
        val black = ContextCompat.getColor(App.context,
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)

        //币种汇总切换
        ivCurrencyChange?.setImageResource(if (isLight) R.mipmap.icon_arrow_down_light else
            R.mipmap.icon_arrow_down_dark)
        etFilter?.reloadTheme(isLight)

        adapter?.changeAdapterTheme(isLight)

        ShapeUtil
            .getInstance()
            .setFillViewRadio(App.context, vSearch,
                if (isLight) R.color.home_search_bg_color_light
                else
                    R.color.home_search_bg_color_dark,
                ScreenUtil.dip2px(App.context, 6f))

        //隐藏0
        setHideSmallAssetUI()

        TextViewUtil.getInstance()
            .setTextColor2(black, tvTotalBTCFlag,
                tvTodayPnl, tvDeposit, tvWithdrawal, tvTransfer,
                tvBalancesFlag, tvCurrencyUnit)
        ivDepositFlag?.setImageResource(if (isLight)
            R.mipmap.icon_wallet_deposit_light
        else R.mipmap.icon_wallet_deposit_dark)
        ivWithdrawalFlag?.setImageResource(if (isLight)
            R.mipmap.icon_wallet_withdrawal_light
        else
            R.mipmap.icon_wallet_withdrawal_dark)
        ivTransferFlag?.setImageResource(if (isLight)
            R.mipmap.icon_wallet_transfer_light
        else
            R.mipmap.icon_wallet_transfer_dark)

        ivRecord?.setImageResource(if (isLight)
            R.mipmap.icon_record_trade_light else R.mipmap.icon_record_trade_dark)

        vBottomLine?.setBackgroundColor(ContextCompat.getColor(App.context,
            if (isLight) R.color.bic_new_input_bg_color_light
            else
                R.color.bic_new_input_bg_color_dark))
    }

    /**
     * After the base refresh check, the header totals are redrawn from the last computed USDT sum.
     */
    override fun checkRefreshPage() {
        super.checkRefreshPage()
        upDatePriceUI()
    }

    /**
     * Pull-to-refresh is allowed but load-more is not, because the whole spot list arrives in one
     * request.
     */
    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        return isRefresh
    }


    /**
     * Label, totals and PnL are redrawn first. The rows are then fully refreshed on the UI thread,
     * since every converted row amount depends on the currency.
     */
    fun onCurrencyChange() {
        updateCurrencyUnit()
        upDatePriceUI()
        formatSpotTodayPnl()
        if (!isAdded) {
            return
        }
        requireActivity().runOnUiThread {
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Updates the earn product on the rows already shown without rebuilding. The range starts at
     * 1, past the header row set in getListAdapter.
     */
    fun onEarnProductSuccess() {
        listBaseData.forEach {
            it.maxRateEarn = EarnProduct.getMaxRateEarn(it.asset_code)
        }

        if (listBaseData.isNotEmpty()) {
            adapter?.notifyItemRangeChanged(1, listBaseData.size)
        }
    }

    /**
     * After a successful purchase the earn wallet opens unless the result explicitly sets goWallet
     * to false. A missing intent counts as true.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestCodeBuyEarn) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null || data.getBooleanExtra("goWallet", true)) {
                    operationListener?.toEarnWallet()
                }
            }
        }
    }

    /**
     * On reconnect only today's PnL is fetched again; the asset list waits for the next refresh.
     */
    fun onNetworkChange(connected: Boolean) {
        if (connected) {
            if (isLogin()) {
                getSpotTodayPnl()
            }
        }
    }
}
