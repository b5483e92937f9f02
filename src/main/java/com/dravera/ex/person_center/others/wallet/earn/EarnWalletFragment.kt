/*
 * Shows the user's earn holdings in a list whose header carries the totals, yesterday's and total
 * earnings, the coin/product switch and a sort button. The base list request fills coinList
 * through appendDataList. The presenter also delivers product groups, the overview figures and the
 * recommended products, and each arrival ends in showCurrentList, which chooses what the list
 * shows. Money values are formatted and converted through operationListener, the host page, which
 * also receives the USDT total. The EventBus subscription lives as long as the view and reloads
 * the data on RequestEarn.
 */
package com.dravera.ex.person_center.others.wallet.earn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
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
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.LoginStateChangeData
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.index.earn.EarnWalletAllAdapter
import com.dravera.ex.index.earn.EarnWalletShowType
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.index.earn.IBaseEarnData
import com.dravera.ex.index.earn.MyEarnData
import com.dravera.ex.index.earn.MyEarnDataByCoin
import com.dravera.ex.index.earn.TempProductMyEarnByProduct
import com.dravera.ex.index.earn.buy.BuyEarnActivity
import com.dravera.ex.index.earn.history.EarnHistoryActivity
import com.dravera.ex.index.earn.home.EarnActivity
import com.dravera.ex.index.earn.myearnings.MyEarnOverViewData
import com.dravera.ex.index.earn.redeem.RedeemActivity
import com.dravera.ex.person_center.others.wallet.OnWalletFragmentOperationListener
import com.dravera.ex.person_center.others.wallet.WalletType
import com.dravera.ex.tools.utils.RateUtil
import com.dravera.ex.widget.dialog.bottom.custom.select.click.EarnCoinSortDialog2
import com.dravera.ex.widget.dialog.bottom.custom.select.click.EarnProductSortDialog2
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.TextViewUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Earn page of the wallet: what the user holds in earn, by coin or by product, or the recommended
 * products while nothing is held. Its total goes to the overview as the Earn account.
 */
@CreatePresenter(EarnWalletPresenter::class)
class EarnWalletFragment :
    BaseNewListFragment<IEarnWalletView, EarnWalletPresenter, IBaseEarnData, EarnWalletAllAdapter.BaseEarnWalletViewHolder, EarnWalletAllAdapter, NewBaseListFragment.FragmentListener>(),
    IEarnWalletView, EarnWalletAllAdapter.EarnAdapterListener {

    /**
     * Set by the host before the pages are shown. While it is null, every conversion falls back to
     * "" or 0.0 and the header's currency button does nothing.
     */
    private var operationListener: OnWalletFragmentOperationListener? = null

    /** Read by the presenter (sortTypeLetter) and set by CoinSortSelectListener. */
    var coinSortData: EarnCoinSortDialog2.CoinSort? = null

    /** Set by ProductSortSelectListener; dealProductListSort orders the products by it. */
    var productSortData: EarnProductSortDialog2.ProductSort? = null

    /**
     * Chooses between coinList and productList in showCurrentList. The same value decides which
     * sort dialog the sort button opens.
     */
    private var showType = EarnWalletShowType.Coin
    /**
     * Flipped by the header's hide icon. The flag is pushed to the adapter, and the header then
     * shows operationListener's mask instead of amounts.
     */
    private var hideBalance = false
    /**
     * Recomputed over the whole coinList on every appendDataList. It is reset to 0.0 on logout.
     */
    private var totalUsdt = 0.0

    private val coinList = mutableListOf<MyEarnDataByCoin>()
    private val productList = mutableListOf<TempProductMyEarnByProduct>()
    private val recommendList = mutableListOf<EarningsData.EarningItem>()

    private var tvTotalCurrency: TextView? = null
    private var tvTotalBtc: TextView? = null
    private var tvCurrencyUnit: TextView? = null
    private var ivHideBalance: ImageView? = null
    private var tvYesterday: TextView? = null
    private var tvTotalEarnings: TextView? = null
    private var tvByCoin: TextView? = null
    private var tvByProduct: TextView? = null
    private var tvSort: TextView? = null
    private var overView: MyEarnOverViewData? = null

    /**
     * Both dialogs are created lazily on the first tap of the sort button and reused afterwards.
     * reLoadTheme only restyles the ones that already exist.
     */
    private var coinSortDialog: EarnCoinSortDialog2? = null
    private var productSortDialog: EarnProductSortDialog2? = null

    /**
     * Shared by the subscribe button and recommended-product clicks. Either result comes back in
     * onActivityResult.
     */
    private val requestCodeBuyEarn = 3291

    fun setOperationListener(listener: OnWalletFragmentOperationListener) {
        operationListener = listener
    }

    /**
     * The header's views are found here, so the header fields stay null until the base class asks
     * for the adapter. Every later use of them goes through ?. for that reason.
     */
    override fun getListAdapter(): EarnWalletAllAdapter {
        val adapter = EarnWalletAllAdapter(requireContext(), listBaseData, hideBalance, App.getApp().isLight, this)
        val header = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_wallet_earn, null)
        tvTotalCurrency = header.findViewById(R.id.tv_total_currency)
        tvTotalBtc = header.findViewById(R.id.tv_total_asset_btc)
        tvCurrencyUnit = header.findViewById(R.id.tv_total_currency_unit)
        ivHideBalance = header.findViewById(R.id.iv_hide)
        tvYesterday = header.findViewById(R.id.tv_yesterday_earnings)
        tvTotalEarnings = header.findViewById(R.id.tv_total_earnings)
        tvByCoin = header.findViewById(R.id.tv_earn_by_coin)
        tvByProduct = header.findViewById(R.id.tv_earn_by_product)
        tvSort = header.findViewById(R.id.tv_earn_sort)
        header.findViewById<View>(R.id.ll_currency_total).setOnClickListener {
            operationListener?.onChangeCurrencyClick()
        }
        header.findViewById<View>(R.id.iv_record).setOnClickListener {
            goToActivity(Intent(requireContext(), EarnHistoryActivity::class.java))
        }
        header.findViewById<View>(R.id.tv_subscribe_earn).setOnClickListener {
            goToActivity(Intent(requireContext(), EarnActivity::class.java), requestCodeBuyEarn)
        }
        // The flag goes to the adapter and the header first. refreshUIOnce then rebinds the rows
        // so they mask or unmask as well.
        ivHideBalance?.setOnClickListener {
            hideBalance = !hideBalance
            this.adapter?.hideBalance = hideBalance
            updateHideIcon()
            updateTopUI()
            refreshUIOnce()
        }
        tvByCoin?.setOnClickListener { changeShowType(EarnWalletShowType.Coin) }
        tvByProduct?.setOnClickListener { changeShowType(EarnWalletShowType.Product) }
        // Opens the product sort dialog on the product view and the coin sort dialog otherwise.
        tvSort?.setOnClickListener {
            if (showType == EarnWalletShowType.Product) {
                val dialog = productSortDialog ?: EarnProductSortDialog2(requireContext(), ProductSortSelectListener(this))
                productSortDialog = dialog
                dialog.show()
            } else {
                val dialog = coinSortDialog ?: EarnCoinSortDialog2(requireContext(), CoinSortSelectListener(this))
                coinSortDialog = dialog
                dialog.show()
            }
        }
        updateHideIcon()
        adapter.setHeaderView(header)
        return adapter
    }

    /**
     * Gives null until the adapter exists.
     */
    override fun itemDecoration() = adapter?.let { EarnWalletAllAdapter.RecommendItemDecoration(requireContext(), it) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with the unregister in onDestroyView, so each view lifetime registers once and
        // events stop once the view is gone.
        EventBus.getDefault().register(this)
        val view = super.onCreateView(inflater, container, savedInstanceState)
        tvCurrencyUnit?.text = operationListener?.currencyName
        updateTabUI()
        return view
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only the overview and the recommendations are requested here. The list request itself is
        // governed by defaultExecuteRefresh.
        if (isLogin()) {
            mvpPresenter?.sendOverViewRequest()
            mvpPresenter?.requestRecommend()
        }
        reLoadTheme()
    }

    /** The lists are the user's own: nothing is asked for while logged out. */
    override fun defaultExecuteRefresh(): Boolean = isLogin()

    /**
     * Only pull-to-refresh is allowed. Load-more is refused, so the coin list is treated as a
     * single page.
     */
    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean = isRefresh

    /**
     * When logged out, no request is made and the list UI is only redrawn.
     */
    override fun onRefreshLayoutRefresh() {
        if (isLogin()) {
            mvpPresenter?.refresh()
            mvpPresenter?.sendOverViewRequest()
            mvpPresenter?.requestRecommend()
        } else {
            upDateListUI()
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveEventMessage(message: BicMessage) {
        if (message.messageType == MessageType.RequestEarn && isLogin()) {
            mvpPresenter?.refresh()
            mvpPresenter?.sendOverViewRequest()
        }
    }

    override fun getSortByCoin(): EarnCoinSortDialog2.CoinSort? = coinSortData

    override fun getSortByproduct(): EarnProductSortDialog2.ProductSort? = productSortData

    /**
     * The coin list (the base list request) is the user's holdings: its total in USDT is the earn
     * account's value.
     */
    override fun appendDataList(data: List<IBaseEarnData>, isFistPage: Boolean, total: Int, limit: Int) {
        // A first page replaces the holdings, while any other page appends to them.
        if (isFistPage) {
            coinList.clear()
        }
        coinList.addAll(data.filterIsInstance<MyEarnDataByCoin>())
        // Example: if RateUtil values 0.1 BTC at 6000 USDT and 50 USDT at 50, totalUsdt becomes
        // 6050. That total is reported as the Earn account's value and shown in the header.
        totalUsdt = coinList.sumOf { RateUtil.INSTANCE.getValue(it.token, "USDT", it.total_amount) }
        operationListener?.totalValue(WalletType.Earn, totalUsdt)
        updateTopUI()
        showCurrentList()
    }

    /**
     * A null overview makes the header show "--" for the earnings.
     */
    override fun onEarnOverViewData(earnData: MyEarnOverViewData?) {
        overView = earnData
        updateTopUI()
    }

    /**
     * The received list is copied into recommendList, so later changes to the caller's list don't
     * reach it.
     */
    override fun onRecommend(recommendList: MutableList<EarningsData.EarningItem>) {
        this.recommendList.clear()
        this.recommendList.addAll(recommendList)
        showCurrentList()
    }

    /**
     * Runs off the main thread (the presenter parses on IO): each position's value in the chosen
     * currency is worked out here, and each group's total from them.
     */
    override fun myEarnByProduct(toMutableList: MutableList<TempProductMyEarnByProduct>) {
        // Example: a group whose positions convert to 10.0 and 5.5 gets a total of 15.5. A
        // conversion without a host counts as 0.0.
        toMutableList.forEach { group ->
            var groupTotal = 0.0
            group.data.forEach {
                it.currencyAmount = operationListener?.convertToCurrencyAmount(it.token, it.amount) ?: 0.0
                groupTotal += it.currencyAmount ?: 0.0
            }
            group.totalCurrencyAmount = groupTotal
        }
        // The lists are changed and shown on the UI thread. When the fragment has no activity, the
        // new data is dropped.
        activity?.runOnUiThread {
            productList.clear()
            productList.addAll(toMutableList)
            dealProductListSort()
        }
    }

    /**
     * Orders the products (and the positions inside each) by value, low to high or high to low;
     * with no choice made yet the largest come first.
     */
    fun dealProductListSort() {
        // Only LtoH keeps the comparators' order; null or any other choice reverses it. Each group
        // is copied with its positions reordered, so the group objects from the presenter stay
        // unchanged.
        val lowToHigh = productSortData == EarnProductSortDialog2.ProductSort.LtoH
        val sorted = productList.map { group ->
            val positions = group.data.sortedWith(MyEarnDataCurrencyAmountComparator())
            // The positions inside a group follow the same direction as the groups themselves.
            group.copy(data = if (lowToHigh) positions else positions.reversed())
        }.sortedWith(ProductTotalCurrencyAmountComparator())
        productList.clear()
        productList.addAll(if (lowToHigh) sorted else sorted.reversed())
        showCurrentList()
    }

    /**
     * Switching views needs no request, because both lists are already held.
     */
    private fun changeShowType(type: EarnWalletShowType) {
        showType = type
        updateTabUI()
        showCurrentList()
    }

    /** Nothing held: the recommended products are shown instead of an empty list. */
    private fun showCurrentList() {
        val list: List<IBaseEarnData> = when {
            // all() is true on an empty productList. So before any product data arrives, an empty
            // coinList alone is enough to show the recommendations.
            coinList.isEmpty() && productList.all { it.data.isEmpty() } -> recommendList
            // Groups with no positions are left out of the product view.
            showType == EarnWalletShowType.Product -> productList.filter { it.data.isNotEmpty() }
            else -> coinList
        }
        // toList hands the adapter a copy, so later clear() calls on the fragment's own lists
        // don't change the rows already shown.
        resetData(list.toList())
    }

    private fun updateTabUI() {
        // requireContext and getString throw when the fragment is detached, so this returns early
        // instead.
        if (!isAdded) {
            return
        }
        val isLight = App.getApp().isLight
        val main = ContextCompat.getColor(requireContext(), R.color.bic_color)
        val normal = ContextCompat.getColor(requireContext(),
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        // The selected view's label gets bic_color, and the other gets the theme's plain text
        // colour.
        tvByCoin?.setTextColor(if (showType == EarnWalletShowType.Product) normal else main)
        tvByProduct?.setTextColor(if (showType == EarnWalletShowType.Product) main else normal)
        // Shows the chosen sort's label, or the default label when no sort has been picked for
        // that view.
        tvSort?.text = if (showType == EarnWalletShowType.Product) {
            getString(productSortData?.showRes ?: R.string.key_earn_value_of_positions)
        } else {
            getString(coinSortData?.getShowRes() ?: R.string.key_earn_coin_in_alphabetical_order)
        }
    }

    private fun updateTopUI() {
        if (!isAdded) {
            return
        }
        // Posted to the UI thread so it can be called from any thread. The isAdded check above
        // guards requireActivity, which throws when the fragment is detached.
        requireActivity().runOnUiThread {
            val hideText = operationListener?.hideTextStr1 ?: ""
            if (hideBalance) {
                tvTotalCurrency?.text = hideText
                tvTotalBtc?.text = hideText
                tvYesterday?.text = hideText
                tvTotalEarnings?.text = hideText
            } else {
                tvTotalCurrency?.text = operationListener?.convertToCurrency(false, "USDT", totalUsdt)
                tvTotalBtc?.text = operationListener?.convertToBTC("USDT", totalUsdt)
                // Shows "--" while the overview has not arrived or after logout.
                tvYesterday?.text = overView?.let { operationListener?.showCurrencyText(it.yesterday_earninds) } ?: "--"
                tvTotalEarnings?.text = overView?.let { operationListener?.showCurrencyText(it.total_earnings) } ?: "--"
            }
            // Also refreshes the sort label, which may have changed after a sort choice.
            updateTabUI()
        }
    }

    private fun updateHideIcon() {
        ivHideBalance?.setImageResource(if (hideBalance) R.mipmap.icon_checkbox6_checked else R.mipmap.icon_checkbox6_normal)
    }

    fun reLoadTheme() {
        if (!isAdded) {
            return
        }
        val isLight = App.getApp().isLight
        // The theme colour is reapplied to the header texts here.
        TextViewUtil.getInstance().setTextColor2(
            ContextCompat.getColor(requireContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark),
            tvTotalCurrency, tvCurrencyUnit, tvYesterday, tvTotalEarnings)
        adapter?.changeAdapterTheme(isLight)
        coinSortDialog?.reloadTheme(isLight)
        productSortDialog?.reloadTheme(isLight)
        updateTabUI()
    }

    /**
     * Called by the host when the display currency changes.
     */
    fun onCurrencyChange() {
        if (isAdded) {
            requireActivity().runOnUiThread { tvCurrencyUnit?.text = operationListener?.currencyName }
        }
        // The total is kept in USDT, so the header only has to be converted again.
        updateTopUI()
        if (isLogin()) {
            // product values are in the chosen currency, so they are worked out again
            mvpPresenter?.refresh()
        }
        // Rebinds the rows so their converted amounts use the new currency.
        refreshUIOnce()
    }

    /**
     * On login, all data is loaded as on a pull-to-refresh.
     */
    fun onLoginSuccess(login: LoginStateChangeData) {
        if (login.state) {
            onRefreshLayoutRefresh()
        } else {
            // On logout, everything held is cleared, the header drops to zero and "--", and the
            // list is emptied. recommendList is kept, but resetData gets an empty list, so the
            // recommendations are not shown either.
            coinList.clear()
            productList.clear()
            overView = null
            totalUsdt = 0.0
            updateTopUI()
            resetData(ArrayList())
        }
    }

    override fun onRecommendClick(data: EarningsData.EarningItem) {
        // Uses requestCodeBuyEarn, so a successful buy reloads this page through RequestEarn.
        BuyEarnActivity.open(this, data.asset, data.earn_saving_id, requestCodeBuyEarn)
    }

    /**
     * Adapter callbacks go straight to the host. Without a host they give "", which leaves the
     * amount blank.
     */
    override fun getShowAmount(totalAmount: Double, currentPrecision: Int): String =
        operationListener?.convertToAmount(totalAmount, currentPrecision) ?: ""

    override fun getShowConvertAmount(token: String, totalAmount: Double): String =
        operationListener?.convertToCurrency(true, token, totalAmount) ?: ""

    override fun getCurrencyShow(totalCurrencyAmount: Double): String =
        operationListener?.showCurrencyText(totalCurrencyAmount) ?: ""

    override fun getHideText(): String = operationListener?.hideTextStr1 ?: ""

    override fun onEarnClick(data: MyEarnData) {
        RedeemActivity.open(this, data.instance_id)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A buy that returns RESULT_OK posts RequestEarn. onReceiveEventMessage then reloads the
        // list and the overview.
        if (requestCode == requestCodeBuyEarn && resultCode == Activity.RESULT_OK) {
            EventBus.getDefault().post(BicMessage(MessageType.RequestEarn))
        }
    }
}
