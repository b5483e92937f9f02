/*
 * Shows the signed-in user's funding-wallet balances as a list, topped by a header with the total
 * value, a hide-small toggle, a hide-balance toggle and a search box. Loaded rows arrive in
 * appendDataList, which sorts them by USDT value, caches the full list, sums the total and sends
 * it to the header and the operation listener, then rebuilds the visible list. upDateSpotListUI
 * filters that cache by search text and the hide-small flag and passes the result to resetData, so
 * toggles and typing re-filter without a new request. Currency names, hide text and amount
 * formatting all come from the operation listener. An EventBus registration lasts from
 * onCreateView to onDestroyView and refreshes the list on a FundingRequest message.
 */
package com.dravera.ex.person_center.others.wallet.funding

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.base.list.fragment.BaseNewListFragment
import com.dravera.ex.data.P2PBalanceData
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.LoginStateChangeData
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.person_center.asset.SpotAssetAdapter
import com.dravera.ex.person_center.asset.WalletAdapter
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.person_center.others.wallet.OnWalletFragmentOperationListener
import com.dravera.ex.person_center.others.wallet.WalletType
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.RateUtil
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.edittext.MeetEditTextView
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@CreatePresenter(FundingWalletPresenter::class)
class FundingWalletFragment : BaseNewListFragment<IFundingWalletView, FundingWalletPresenter, P2PBalanceData, SpotAssetAdapter.MyViewHolder, WalletAdapter<P2PBalanceData>, NewBaseListFragment.FragmentListener>(),
    IFundingWalletView {
    /**
     * Supplies formatting, hide text and click handling; while it is null, adapter texts fall back
     * to empty strings, header texts are set to null and forwarded clicks do nothing.
     */
    private var operationListener: OnWalletFragmentOperationListener? = null

    fun setOperationListener(operationListener: OnWalletFragmentOperationListener) {
        this.operationListener = operationListener
    }

    /**
     * When true, rows worth 1 USDT or less are left out; read from and saved to Hawk in
     * getListAdapter.
     */
    private var hideSmall = false

    /**
     * USDT total computed by the last appendDataList call; set back to 0 on logout.
     */
    private var localTotalUsdt = 0.0
    /**
     * Every row from the last response, already sorted by value; upDateSpotListUI rebuilds the
     * visible list from this cache.
     */
    private val localAllFundingAssetList = mutableListOf<P2PBalanceData>()
    /**
     * Writes the total and its BTC equivalent to the header, or the listener's hide text into both
     * when hideBalance is set; nothing is written while the fragment is detached.
     */
    private fun updateAssetUI() {
        if (isAdded) {
            // Posted to the UI thread so this can be called from any thread.
            requireActivity().runOnUiThread {
                if (hideBalance) {
                    tvTotalCurrency?.text = operationListener?.hideTextStr1 ?: ""
                    tvAssetBtc?.text = operationListener?.hideTextStr1 ?: ""
                } else {
                    tvTotalCurrency?.text = operationListener?.convertToCurrency(false, "USDT", localTotalUsdt)
                    tvAssetBtc?.text = operationListener?.convertToBTC("USDT", localTotalUsdt)
                }
            }
        }
    }

    /**
     * Reused buffer for the filtered rows, cleared at the start of each filter pass and then
     * handed to resetData.
     */
    private val tempShowList = mutableListOf<P2PBalanceData>()

    // 根据筛选条件显示 UI
    private fun upDateSpotListUI() {
        // Matching below is a case-insensitive substring test on the asset code, so "us" matches
        // "USDT"; empty text matches every row.
        val tempFilter = etFilter?.text.toString()

        tempShowList.clear()

        localAllFundingAssetList.forEach {
            if (hideSmall) {// 隐藏小额资产
                // Uses totalAmount(), the same quantity the sort uses.
                val valueWithUSDT = RateUtil.INSTANCE.getValue(it.asset, "USDT", it.totalAmount())
                // Strictly greater than 1: a row worth 0.5 or exactly 1 USDT is dropped before the
                // search check runs.
                if (valueWithUSDT > 1) {
                    if (tempFilter.isEmpty()) {
                        tempShowList.add(it)
                    } else {
                        if (it.asset.contains(tempFilter, true)) {
                            tempShowList.add(it)
                        }
                    }
                }
            } else {
                if (tempFilter.isEmpty()) {
                    tempShowList.add(it)
                } else {
                    if (it.asset.contains(tempFilter, true)) {
                        tempShowList.add(it)
                    }
                }
            }
        }

        // With hideSmall off and an empty search, this shows the whole cache in sorted order.
        resetData(tempShowList)
    }

    private var tvTotalCurrency: TextView? = null
    private var tvAssetBtc: TextView? = null
    private var tvCurrencyUnit: TextView? = null
    private var tvHideSmallBalances: TextView? = null
    private var cbHideSmall: ImageView? = null
    private var tvBuySell: TextView? = null
    private var ivCurrencyChange: ImageView? = null
    private var ivHideBalance: ImageView? = null
    private var tvFundingBalanceFlag: TextView? = null
    private var vTopLine: View? = null
    private var vSearch: View? = null
    private var etFilter: MeetEditTextView? = null

    /**
     * Masks balances; passed to the adapter when it is built and pushed to it as walletHide on
     * each toggle.
     */
    private var hideBalance = false

    /**
     * Sets the checkbox icon to match the current hideSmall value.
     */
    private fun setHideSmallAssetUI() {
        cbHideSmall?.setImageResource(
            if (hideSmall) {
                R.mipmap.icon_checkbox_round_02_select
            } else {
                R.mipmap.icon_checkbox_round_02_normal
            }
        )
    }

    /**
     * Besides building the adapter, this inflates and wires the header holding the totals, toggles
     * and search box. The header view fields are only assigned here, so until this runs the UI
     * helpers that use them do nothing.
     */
    override fun getListAdapter(): WalletAdapter<P2PBalanceData> {
        val walletAdapter = WalletAdapter(
            requireContext(),
            false,
            listBaseData,
            hideBalance,
            App.getApp().isLight,
            object : WalletAdapter.WalletListener {
                // Each adapter callback delegates to the operation listener and returns an empty
                // string when there is no listener.
                override fun hideText(): String {
                    return operationListener?.hideTextStr1 ?: ""
                }

                override fun getShowAmount(amount: Double, valuationPrecision: Int): String {
                    return operationListener?.convertToAmount(amount, valuationPrecision) ?: ""
                }

                override fun getShowConvertAmount(assetCode: String, amount: Double): String {
                    return operationListener?.convertToCurrency(true, assetCode, amount) ?: ""
                }

                override fun toEarnPage(earn: EarningsData.EarningItem) {

                }
            })
        // Inflated without a parent because it is attached as the adapter header, not added to a
        // container.
        val view = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_wallet_funding, null)

        tvAssetBtc = view.findViewById(R.id.tv_total_asset_btc)
        tvTotalCurrency = view.findViewById(R.id.tv_total_currency)
        tvCurrencyUnit = view.findViewById(R.id.tv_total_currency_unit)
        ivCurrencyChange = view.findViewById(R.id.iv_total_currency_change)
        tvFundingBalanceFlag = view.findViewById(R.id.tv_balances_flag)
        vTopLine = view.findViewById(R.id.v_earn_list_top)
        tvHideSmallBalances = view.findViewById(R.id.tv_hide_small_balance)
        cbHideSmall = view.findViewById(R.id.iv_hide_0)
        vSearch = view.findViewById(R.id.v_search_spot_wallet)

        etFilter = view.findViewById(R.id.et_search)
        // Each edit re-filters the cached rows locally; no request is sent.
        etFilter?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                upDateSpotListUI()
            }
        })

        // Clicking the label only notifies the listener; the flag itself is toggled by the
        // v_hide_small_click area below.
        tvHideSmallBalances?.setOnClickListener {
            operationListener?.onHideSmallClick()
        }

        // Restores the saved flag, defaulting to false; setHideSmallAssetUI at the end of this
        // method shows the result.
        hideSmall = Hawk.get("funding_wallet_hide_small_asset", false)

        view.findViewById<View>(R.id.ll_currency_total).setOnClickListener {
            operationListener?.onChangeCurrencyClick()
        }

        view.findViewById<View>(R.id.v_hide_small_click).setOnClickListener {
            hideSmall = !hideSmall
            // Saved under the same key that is read above, so the choice survives a restart.
            Hawk.put("funding_wallet_hide_small_asset", hideSmall)

            setHideSmallAssetUI()
            upDateSpotListUI()
        }

        ivHideBalance = view.findViewById(R.id.iv_hide)
        // Toggling masks both the list rows, through walletHide and a full rebind, and the header
        // totals.
        ivHideBalance?.setOnClickListener {
            hideBalance = !hideBalance
            updateHideBalanceIcon()
            (adapter as WalletAdapter<P2PBalanceData>?)?.walletHide = hideBalance
            (adapter as WalletAdapter<P2PBalanceData>?)?.notifyDataSetChanged()
            updateAssetUI()
        }
        // Shows the initial icon, which is unchecked for a new fragment because hideBalance starts
        // false.
        updateHideBalanceIcon()

        tvBuySell = view.findViewById<TextView>(R.id.tv_subscribe_earn)
        // Opens the P2P web page in WebActivity.
        tvBuySell?.setOnClickListener {
            WebActivity.startOpen(
                mActivity,
                Constants.H5_P2P
            )
        }
        walletAdapter.setHeaderView(view)
        setHideSmallAssetUI()
        return walletAdapter
    }

    private fun updateHideBalanceIcon() {
        ivHideBalance?.setImageResource(
            if (hideBalance)
                R.mipmap.icon_checkbox6_checked
            else
                R.mipmap.icon_checkbox6_normal
        )
    }

    /**
     * Applies theme colours once the view exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        reLoadTheme()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Paired with the unregister call in onDestroyView; EventBus throws if the same subscriber
        // is registered twice.
        EventBus.getDefault().register(this)
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Fills in the currency unit label; if the label has not been bound yet, the null-safe
        // call skips the write.
        updateCurrencyUnit()
        return view
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * Runs on the UI thread, and only while the fragment is attached.
     */
    private fun updateCurrencyUnit() {
        if (isAdded) {
            requireActivity().runOnUiThread {
                tvCurrencyUnit?.text = operationListener?.currencyName
            }
        }
    }

    /**
     * Recolours the header texts, arrow icon, buy-sell button, divider, search box and adapter
     * rows for the light or dark theme reported by App. It is skipped while detached and can be
     * called again whenever the theme changes.
     */
    fun reLoadTheme() {
        if (isAdded) {
            val currLight = App.getApp().isLight
            val textColor = ContextCompat.getColor(
                App.getContext(),
                if (currLight) {
                    R.color.bic_text_color_light
                } else {
                    R.color.bic_text_color_dark
                }
            )

            ivCurrencyChange?.setImageResource(
                if (currLight)
                    R.mipmap.icon_arrow_down_light
                else
                    R.mipmap.icon_arrow_down_dark
            )

            TextViewUtil.getInstance()
                .setTextColor2(
                    textColor,
                    tvCurrencyUnit, tvTotalCurrency, tvBuySell, tvFundingBalanceFlag
                )

            ShapeUtil.getInstance().setFillViewRadio(
                requireContext(), tvBuySell,
                if (currLight)
                    R.color.bic_new_input_bg_color_light
                else
                    R.color.bic_new_input_bg_color_dark, ScreenUtil.dip2px(requireContext(), 6f)
            )

            vTopLine?.setBackgroundColor(
                ContextCompat.getColor(
                    App.getContext(),

                    if (currLight) {
                        R.color.bic_new_input_bg_color_light
                    } else {
                        R.color.bic_new_input_bg_color_dark
                    }
                )
            )

            setHideSmallAssetUI()

            etFilter?.reloadTheme(currLight)

            ShapeUtil.getInstance()
                .setFillViewRadio(
                    App.getContext(),
                    vSearch,
                    if (currLight) {
                        R.color.home_search_bg_color_light
                    } else {
                        R.color.home_search_bg_color_dark
                    },
                    ScreenUtil.dip2px(App.getContext(), 6f)
                )

            (adapter as WalletAdapter<P2PBalanceData>?)?.changeAdapterTheme(currLight)
        }
    }

    /**
     * On logout, clears the header, the caches and the list; on login, starts a refresh to load
     * balances again.
     */
    fun onLoginSuccess(login: LoginStateChangeData) {
        if (!login.state) {
            // 退出登录
            if (isAdded) {
                requireActivity().runOnUiThread {
                    tvTotalCurrency?.text = ""
                    tvAssetBtc?.text = ""
                }
            }
            // On logout the header is blanked and the list emptied. The cached full list and total
            // are cleared as well.
            localAllFundingAssetList.clear()
            localTotalUsdt = 0.0
            resetData(mutableListOf())
        } else {
            // 登录成功，重新刷新数据
            onRefreshLayoutRefresh()
        }
    }

    /**
     * An automatic refresh only happens for a logged-in user.
     */
    override fun defaultExecuteRefresh(): Boolean {
        return isLogin()
    }

    /**
     * Each response replaces the whole cache; isFistPage, total and limit are not used, and the
     * presenter sends no paging parameters.
     */
    override fun appendDataList(
        data: List<P2PBalanceData>,
        isFistPage: Boolean,
        total: Int,
        limit: Int
    ) {
        // Sorts in descending order of USDT value, with ties broken by descending totalAmount().
        // For example, two rows both worth 10 USDT with amounts 3 and 5 come out as 5 then 3.
        val sortedListData = data.sortedWith { o1, o2 ->
            // 按估值排序
            val sort = o2.let {
                RateUtil.INSTANCE.getValue(it.asset, "USDT", it.totalAmount())
            }.compareTo(
                o1.let {
                    RateUtil.INSTANCE.getValue(it.asset, "USDT", it.totalAmount())
                }
            )

            if (sort == 0) {
                // 估值相同，按数量排序
                o2.totalAmount().compareTo(o1.totalAmount())
            } else {
                sort
            }
        }

        localAllFundingAssetList.clear()
        localAllFundingAssetList.addAll(sortedListData)

        // Sums the amount field converted to USDT, with text that does not parse counted as 0;
        // rows hidden by the filter still count toward the total.
        var totalFundingAmount = 0.0

        sortedListData.forEach {
            totalFundingAmount += RateUtil.INSTANCE.getValue(
                it.asset,
                "USDT", it.amount.toDoubleOrNull() ?: 0.0
            )
        }

        // The listener receives this total tagged as WalletType.Funding.
        operationListener?.totalValue(WalletType.Funding, totalFundingAmount)

        localTotalUsdt = totalFundingAmount

        updateAssetUI()

        // Broadcasts the sorted rows to other subscribers as FundingRequestChange; this fragment
        // reacts only to FundingRequest, so it does not handle its own post.
        EventBus.getDefault().post(BicMessage(MessageType.FundingRequestChange, sortedListData))

        // Filtering runs last, so the visible list reflects the new cache and the current toggles.
        upDateSpotListUI()
    }

    /**
     * After a change of display currency, reapplies the unit label and the totals, then calls
     * refreshUIOnce.
     */
    fun onCurrencyChange() {
        updateCurrencyUnit()
        updateAssetUI()
        if (isAdded) {
            requireActivity().runOnUiThread {
                tvCurrencyUnit?.text = operationListener?.currencyName
            }
        }
        refreshUIOnce()
    }

    /**
     * With ThreadMode.BACKGROUND, EventBus never calls this on the main thread; message types
     * other than FundingRequest are ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveEventMessage(message: BicMessage) {
        when (message.messageType) {
            MessageType.FundingRequest -> {
                onRefreshLayoutRefresh()
            }

            else -> {

            }
        }
    }

    /**
     * Lets the presenter check the login state before it sends a request.
     */
    override fun currentIsLogin(): Boolean = isLogin()

    /**
     * Returns true for the refresh case and false for load-more.
     */
    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        return isRefresh
    }
}
