/*
 * Shows the futures wallet page: a header with total value and today's PnL above two tabs, one for
 * positions and one for assets. Totals come from two sources: positionListUpdate sums PnL, margin
 * and cross-margin loss from the position list, and FuturesAssetChange event-bus messages set the
 * available, frozen and bonus balances. After either update, the assets tab, the header and the
 * total sent to operationListener are recomputed from the shared fields. When hideBalance is set,
 * every figure shows the listener's hide string instead. The fragment registers on the event bus
 * in onCreateView and unregisters in onDestroyView.
 */
package com.dravera.ex.person_center.others.wallet.futures

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseViewPagerFragment
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.TodayPnlData
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.LoginStateChangeData
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.newfutures.FuturesBalanceWrapper
import com.dravera.ex.newfutures.MarginMode
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.WalletPositionAdapter
import com.dravera.ex.person_center.others.wallet.OnWalletFragmentOperationListener
import com.dravera.ex.person_center.others.wallet.WalletType
import com.dravera.ex.person_center.others.wallet.futures.assets.FuturesAssetsFragment
import com.dravera.ex.person_center.others.wallet.sec.WalletPresenter
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

@CreatePresenter(NewFuturesWalletPresenter::class)
class NewFuturesWalletFragment : BaseViewPagerFragment<INewFuturesWalletView, NewFuturesWalletPresenter>(), INewFuturesWalletView {
    /**
     * Supplies conversion, the hide string and navigation; every use goes through ?., so nothing
     * happens until setOperationListener is called.
     */
    private var operationListener: OnWalletFragmentOperationListener? = null
    /**
     * Both child tabs' listeners forward to this one, so coupon and dialog calls reach the host
     * only once it is set.
     */
    private var mFuturesAssetListener: FuturesAssetsFragment.FuturesAssetListener? = null
    private var positionFragment: FuturesWalletFragment? = null
    private var assetsFragment: FuturesAssetsFragment? = null

    /**
     * Sum of pnl over the last position list; it may be negative.
     */
    private var totalPNL = 0.0

    /**全仓的负数的PNL总和 用来抵扣可用保证金**/
    private var totalLoss = 0.0

    /**可用**/
    private var totalAvailable = 0.0

    /**冻结**/
    private var totalFrozen = 0.0

    /**礼金**/
    private var totalBonus = 0.0
    /**
     * Sum of originData.im over the last position list.
     */
    private var totalMargin = 0.0

    private var tvTotalLocalValue: TextView? = null
    private var tvTotalValue: TextView? = null
    private var ivHideBalance: ImageView? = null
    private var tvFuturesTodayPnlFlag: TextView? = null
    private var vFuturesTodayPnl: View? = null
    private var tvFuturesTodayPnl: TextView? = null
    /**
     * Today's profit from the PnL request; it is 0.0 when the profit is null or not a number.
     */
    private var profitLossPrice = 0.0
    private var profitLossRate = ""
    /**
     * Toggled by ivHideBalance; when true, every figure on this page and in the position rows
     * shows hideTextStr1.
     */
    private var hideBalance = false
    private var ivChangeCurrency: ImageView? = null
    private var tvCurrencyUnit: TextView? = null
    private var tvTrade: TextView? = null
    private var tvTransfer: TextView? = null
    private var ivTrade: ImageView? = null
    private var ivTransfer: ImageView? = null
    private var ivRecord: ImageView? = null

    /**
     * The child listeners read these fields on each call, so they pick up whatever is set here,
     * even after the tabs are built.
     */
    fun setOperationListener(listener: OnWalletFragmentOperationListener?, assetListener: FuturesAssetsFragment.FuturesAssetListener
    ) {
        operationListener = listener
        mFuturesAssetListener = assetListener
    }


    override fun getTabItemSpace(): Float {
        return 20f
    }

    override fun getTabBottomLine(): Boolean {
        return false
    }

    override fun enableRefresh(isRefresh: Boolean): Boolean {
        return isRefresh
    }

    /**
     * Asks for fresh asset data over the event bus, which onReceiveMessage handles as
     * FuturesAssetChange, and refetches today's PnL.
     */
    override fun onPageRefresh() {
        super.onPageRefresh()
        EventBus.getDefault().post(BicMessage(MessageType.RequestFuturesAsset, null))
        getFuturesPNL()
    }

    private fun getFuturesPNL() {
        // A logged-out user has no PnL, so no request is made.
        if (!isLogin()) {
            return
        }
        operationListener?.getTodayPnl(CoinType.Futures, object : WalletPresenter.PNLListener {
            override fun onPnlData(data: TodayPnlData) {
                // For example, "12.5" becomes 12.5, while null or "abc" becomes 0.0.
                profitLossPrice = data.profit?.toDoubleOrNull() ?: 0.0
                profitLossRate = data.rate ?: ""
                formatFutureTodayPnl()
            }

        })
    }

    /**
     * Builds the tabs in order, positions first and then assets, and keeps references so the
     * update methods can push data into them; each call replaces both references.
     */
    override fun getPageInfo(): MutableList<FragmentTabData> {
        val result: MutableList<FragmentTabData> = ArrayList()
        positionFragment = FuturesWalletFragment().also {
            it.setWalletPositionListener(object : WalletPositionAdapter.WalletPositionListener {
                override fun hideStr(): String {
                    // An empty string means not hidden, so rows show real values.
                    return if (hideBalance && operationListener != null) operationListener!!.hideTextStr1 else ""
                }

                override fun getCouponAvailable(): Double {
                    return mFuturesAssetListener?.getFuturesCouponAvailable() ?: 0.0
                }
            })
        }

        assetsFragment = FuturesAssetsFragment().also {
            it.setFuturesAssetsListener(object : FuturesAssetsFragment.FuturesAssetListener {
                override fun showDialog(title: Int, boldContent: Int?, normalContent: Int?) {
                    mFuturesAssetListener?.showDialog(title, boldContent, normalContent)
                }

                override fun getFuturesCouponAvailable(): Double {
                    return mFuturesAssetListener?.getFuturesCouponAvailable() ?: 0.0
                }

            })
        }

        positionFragment?.let {
            result.add(FragmentTabData(it, getString(R.string.key_futures_positions)))
        }
        assetsFragment?.let {
            result.add(FragmentTabData(it, getString(R.string.key_assets_title)))
        }
        return result
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val contentView = super.onCreateView(inflater, container, savedInstanceState)
        EventBus.getDefault().register(this)
        // Zeroes the totals and pushes them to the views, so no figures are shown before data
        // arrives.
        cleanData()
        updateAllView()
        updateCurrencyUnit()

        return contentView
    }

    override fun onDestroyView() {
        // Unregistering before super keeps messages from touching views that are being torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * This runs on the main thread, so the totals and the child views are updated there, in
     * step with position updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveMessage(bicMessage: BicMessage) {
        when (bicMessage.messageType) {
            // Other payload types fail the as? cast and are ignored.
            MessageType.FuturesAssetChange -> {
                (bicMessage.messageData as? FuturesBalanceWrapper)?.let { it ->
                    totalAvailable = it.futuresAssetInfo.avlBal
                    totalFrozen = it.futuresAssetInfo.frzBal
                    totalBonus = it.futuresAssetInfo.bonus
                    updateWalletBalance()
                    updateAvailableMarginEquivalentUI()
                    updateTotalValue()
                }
            }
            else -> {}
        }
    }

    /**
     * Today's PnL fields are left alone here; onLoginSuccessed clears them itself on logout.
     */
    private fun cleanData() {
        positionFragment?.resetData(ArrayList())
        totalPNL = 0.0
        totalLoss = 0.0
        totalAvailable = 0.0
        totalFrozen = 0.0
        totalBonus = 0.0
        totalMargin = 0.0

        updateAllView()
    }

    fun onLoginSuccessed(b: LoginStateChangeData) {
        // A false state means logged out: everything is cleared. A true state refetches today's
        // PnL.
        if (!b.state) {
            profitLossPrice = 0.0
            profitLossRate = ""
            cleanData()
        } else {
            getFuturesPNL()
        }
    }

    fun onNetworkChange(bool: Boolean) {
        if (bool && isLogin()) {
            getFuturesPNL()
        }
    }

    fun checkRefreshPage() {
        positionFragment?.checkRefreshPage()
    }

    /**
     * Wallet balance is margin plus available plus frozen, floored at 0 and shown to 4 decimals;
     * for example, 100 + (-150) + 10 = -40 is shown as 0.
     */
    private fun updateWalletBalance() {
        assetsFragment?.updateWalletBalance(
            if (hideBalance) operationListener?.hideTextStr1 ?: "" else {
                StringUtil.getInstance().formatDecimalToString(
                    (totalMargin + totalAvailable + totalFrozen).let {
                        if (it < 0) 0.0 else it

                    }, 4)
            }
        )
    }

    /**
     * Available margin has cross-margin losses deducted; for example, available 200 with loss 30
     * gives 170, while available 20 with loss 30 gives -10, which is floored to 0.
     */
    private fun updateAvailableMarginEquivalentUI() {

        assetsFragment?.updateAvailableBalance(
            if (hideBalance) operationListener?.hideTextStr1 ?: "" else StringUtil.getInstance().formatDecimalToString(
                (totalAvailable - totalLoss).let {
                    if (it < 0) 0.0 else it
                }, 4

            )
        )
    }

    private fun updateAllView() {
        // Each call reads the current totals and does not depend on the others, so this order only
        // affects which view repaints first.
        updatePNLUI()
        updateWalletBalance()
        updateAvailableMarginEquivalentUI()
        updateTotalValue()
    }

    private fun updatePNLUI() {
        assetsFragment?.also {
            it.updateUnRealizedPnl(
                if (hideBalance) operationListener?.hideTextStr1
                    ?: "" else StringUtil.getInstance().formatDecimalToString(totalPNL, 4)
            )
        }
    }

    private fun updateTotalValue() {
        // Total equity is PnL plus available, frozen and margin; for example, -20 + 100 + 0 + 50 =
        // 130. It is clamped after the header refresh, which recomputes and clamps the same sum
        // itself.
        var amount = totalPNL + totalAvailable + totalFrozen + totalMargin
        updateTopStatistics()
        if (amount < 0) {
            amount = 0.0
        }
        // The host receives the clamped amount, never a negative one.
        operationListener?.totalValue(WalletType.Futures, amount)
    }

    fun positionListUpdate(listBaseData: List<PositionShowData>) {
        // Only these three totals come from positions; the balances from asset messages are kept.
        totalPNL = 0.0
        totalMargin = 0.0
        totalLoss = 0.0
        listBaseData.forEach {
            // Fields are picked by their place in PositionShowData's component order, so
            // reordering that class changes what is read here.
            val (originData, _, _, marginMode, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, _, pnl) = it
            // Only cross-margin losses reduce available margin; for example, cross -30, isolated
            // -10 and cross +5 give totalPNL -35 and totalLoss 30.
            val loss = pnl < 0 && marginMode == MarginMode.Cross
            if (loss) {
                totalLoss += abs(pnl)
            }
            totalPNL += pnl
            totalMargin += originData.im
        }
        updateAvailableMarginEquivalentUI()
        updatePNLUI()
        updateWalletBalance()
        updateTotalValue()
        // The list is passed after the totals are updated, as a mutable copy.
        positionFragment?.resetData(listBaseData.toMutableList())
    }

    fun onCurrencyChange() {
        updateCurrencyUnit()
        updateTopStatistics()
        formatFutureTodayPnl()
    }

    private fun updateTopStatistics() {
        // requireActivity throws when the fragment is detached, so the header is updated only
        // while it is added.
        if (isAdded) {
            requireActivity().runOnUiThread {
                if (hideBalance) {
                    val hideStr: String = operationListener?.hideTextStr1 ?: ""
                    tvTotalLocalValue?.text = hideStr
                    tvTotalValue?.text = hideStr
                } else {
                    var amount = totalPNL + totalAvailable + totalFrozen + totalMargin
                    if (amount < 0) {
                        amount = 0.0
                    }
                    tvTotalValue?.also {
                        // The amount is in USDT; the listener converts it for each text view.
                        it.text = operationListener?.convertToCurrency(false, "USDT", amount) ?: ""
                    }
                    tvTotalLocalValue?.also {
                        it.text = operationListener?.convertToBTC("USDT", amount) ?: ""
                    }
                }

            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fetches PnL once the view exists, so the result has a text view to format into.
        getFuturesPNL()
    }

    private fun updateCurrencyUnit() {
        tvCurrencyUnit?.text = operationListener?.currencyName ?: ""
    }

    override fun getContentLayout(): View {
        // Inflated without a parent and returned to the base class as the page content; view
        // references and click handlers are bound here.
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_wallet_futures2, null).also {
            ivChangeCurrency = it.findViewById(R.id.iv_total_currency_change)
            tvCurrencyUnit = it.findViewById(R.id.tv_currency_unit)
            tvTotalLocalValue = it.findViewById(R.id.tv_total_value_price)
            tvTotalValue = it.findViewById(R.id.tv_total_value)
            ivHideBalance = it.findViewById(R.id.iv_hide)
            tvFuturesTodayPnlFlag = it.findViewById(R.id.tv_futures_today_pnl)
            tvFuturesTodayPnl = it.findViewById(R.id.tv_futures_profit_loss_price)
            vFuturesTodayPnl = it.findViewById(R.id.v_futures_today_pnl_clickable)
            tvTrade = it.findViewById(R.id.tv_futures_trade)
            tvTransfer = it.findViewById(R.id.tv_futures_transfer)
            ivTrade = it.findViewById(R.id.iv_futures_trade)
            ivTransfer = it.findViewById(R.id.iv_futures_transfer)
            ivRecord = it.findViewById(R.id.iv_record)
            ivRecord?.setOnClickListener {
                operationListener?.toFuturesRecord()
            }


            it.findViewById<View>(R.id.ll_currency_total).setOnClickListener {
                operationListener?.onChangeCurrencyClick()
            }

            vFuturesTodayPnl?.setOnClickListener {
                operationListener?.setTodayPnlDialog()
            }

            ivHideBalance?.setOnClickListener {
                // The toggle repaints all totals, the position rows (which re-read hideStr) and
                // today's PnL.
                hideBalance = !hideBalance
                updateHideBalanceIcon()
                updateAllView()
                positionFragment?.adapter?.notifyDataSetChanged()
                formatFutureTodayPnl()
            }
            // Sets the icon to the initial state before any click.
            updateHideBalanceIcon()
            it.findViewById<View>(R.id.ll_futures_transfer)?.setOnClickListener {
                operationListener?.toTransfer(WalletType.Futures)
            }

        }.apply {
            findViewById<View>(R.id.ll_futures_trade)?.setOnClickListener {
                operationListener?.toFuturesTrade()
            }
        }
    }

    private fun updateHideBalanceIcon() {
        ivHideBalance?.setImageResource(if (hideBalance) R.mipmap.icon_checkbox6_checked else R.mipmap.icon_checkbox6_normal)
    }

    override fun reLoadTheme() {
        super.reLoadTheme()
        // Skipped when detached, since requireActivity and requireContext would throw.
        if (isAdded) {
            requireActivity().runOnUiThread {
                val isLight: Boolean = App.getApp().isLight
                TextViewUtil.getInstance().setTextColor2(

                    ContextCompat.getColor(requireContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark),
                    tvTrade, tvTransfer, tvCurrencyUnit, tvTotalValue, tvFuturesTodayPnlFlag
                )
                ivChangeCurrency?.setImageResource(if (isLight) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark)
                positionFragment?.reLoadTheme()
                assetsFragment?.reLoadTheme(isLight)
                ivTrade?.setImageResource(if (isLight) R.mipmap.icon_wallet_trade_light else R.mipmap.icon_wallet_trade_dark)
                ivTransfer?.setImageResource(if (isLight) R.mipmap.icon_wallet_transfer_light else R.mipmap.icon_wallet_transfer_dark)
                ivRecord?.setImageResource(if (isLight) R.mipmap.icon_record_trade_light else R.mipmap.icon_record_trade_dark)
            }
        }
    }

    private fun formatFutureTodayPnl() {
        // The listener formats the PnL text and applies hiding.
        operationListener?.updatePNLUI(tvFuturesTodayPnl, hideBalance, profitLossPrice, profitLossRate)
    }

    fun needRefreshTodayPNL() {
        // Lets the host trigger a PnL refetch; it does nothing when logged out.
        getFuturesPNL()
    }
}
