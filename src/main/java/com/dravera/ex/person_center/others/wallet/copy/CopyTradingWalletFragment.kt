/*
 * Shows the copy-trading wallet as a list header holding the USDT balance, its display-currency
 * and BTC conversions, and a coupon amount. The presenter delivers the balance through
 * onCopyTradingBalance, which stores both totals, redraws them, reports the total to the host
 * listener and broadcasts it on EventBus. A balance request is triggered when the view is created
 * while logged in, on pull-to-refresh, on login, on websocket asset changes and on
 * CopyTradingRequest events. All amount formatting goes through the operation listener, so
 * setOperationListener must be called for the texts to show values.
 */
package com.dravera.ex.person_center.others.wallet.copy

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
import com.dravera.ex.data.CopyTradingBalance
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.LoginStateChangeData
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.person_center.others.CountryFilterAdapter
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.person_center.others.wallet.OnWalletFragmentOperationListener
import com.dravera.ex.person_center.others.wallet.WalletType
import com.dravera.ex.tools.bean.CountryBean
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.ws.inner.CopyAssetChange
import com.dravera.ex.ws.inner.InnerWebSocketManager
import com.dravera.ex.ws.inner.listener.InnerCopyTradingListener
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@CreatePresenter(CopyTradingWalletPresenter::class)
class CopyTradingWalletFragment :
    BaseNewListFragment<ICopyTradingWalletView, CopyTradingWalletPresenter, CountryBean, CountryFilterAdapter.MyViewHolder, CountryFilterAdapter, NewBaseListFragment.FragmentListener>(),
    ICopyTradingWalletView {
    /**
     * Host that formats amounts and receives totals. Every use is null-safe, so until it is set
     * the texts are written as null and show empty.
     */
    private var operationListener: OnWalletFragmentOperationListener? = null
    private var ivHideBalance: ImageView? = null
    private var tvTotalCurrency: TextView? = null
    private var tvTotalConvertBtc: TextView? = null
    private var tvCurrencyUnit: TextView? = null
    private var ivCurrencyChange: ImageView? = null
    private var tvCouponFlag: TextView? = null
    private var tvCoupon: TextView? = null
    private var tvGotoCopyTrading: TextView? = null

    /**
     * Toggled by the hide icon. While true, all three amount texts show the listener's
     * hideTextStr1.
     */
    private var hideBalance = false
    /**
     * Last balance in USDT. It is 0.0 when the value is missing or unparsable, and it is reset on
     * logout.
     */
    private var totalCopyTradingAsset: Double = 0.0
    /**
     * Last coupon (bonus) amount, parsed and reset the same way as the balance.
     */
    private var totalCopyTradingCoupons: Double = 0.0
    /**
     * Inflates the header, keeps the views that every later update writes to, wires the clicks and
     * returns an adapter that shows the header.
     */
    override fun getListAdapter(): CountryFilterAdapter {
        val header = LayoutInflater.from(requireContext())
            .inflate(R.layout.fragment_wallet_copy_trading, null)
        ivHideBalance = header.findViewById(R.id.iv_hide)
        tvTotalCurrency = header.findViewById(R.id.tv_total_currency)
        tvTotalConvertBtc = header.findViewById(R.id.tv_copy_trading_convert_btc)
        tvCurrencyUnit = header.findViewById(R.id.tv_total_currency_unit)
        ivCurrencyChange = header.findViewById(R.id.iv_total_currency_change)
        tvCouponFlag = header.findViewById(R.id.tv_coupon_flag)
        tvCoupon = header.findViewById(R.id.tv_coupon)
        header.findViewById<View>(R.id.ll_currency_total).setOnClickListener {
            operationListener?.onChangeCurrencyClick()
        }
        tvGotoCopyTrading = header.findViewById(R.id.tv_go_copy_trading)
        // Flips the mask, then redraws the icon and the amounts at once.
        ivHideBalance?.setOnClickListener {
            hideBalance = !hideBalance
            updateHideBalanceIcon()
            upDatePriceUI()
        }
        // Sets the icon once so it matches the initial unmasked state before any click.
        updateHideBalanceIcon()
        tvGotoCopyTrading?.setOnClickListener {
            WebActivity.startOpen(requireContext(), Constants.WEBURL_COPY_TRADING)
        }
        tvCouponFlag?.text = StringUtil.getInstance().plus(
            getString(R.string.key_assets_coupon),
            getString(R.string.fixed_text_usdt)
        )
        val listAdapter = CountryFilterAdapter(
            App.getContext(),
            ContextCompat.getColor(App.getContext(), R.color.bic_color), listBaseData, false,
            App.getApp().isLight
        )
        listAdapter.headerView = header
        // No empty-state view, so the header stays visible even when the list has no rows.
        listAdapter.setSupportNoData(false)
        return listAdapter
    }

    /**
     * Any websocket copy-trading asset change just triggers a fresh balance request; the message
     * content is not read.
     */
    private val copyTradingAssetChangeListener = object : InnerCopyTradingListener {
        override fun onNewMessage(asset: CopyAssetChange) {
            mvpPresenter?.requestCopyTradingAsset()
        }
    }

    /**
     * Writes either the mask string or the formatted amounts, always on the UI thread. For
     * example, a balance of 1234.5 shows convertToCurrency(false, "USDT", 1234.5) and
     * convertToBTC("USDT", 1234.5), and a bonus of 10 shows as a two-decimal string.
     */
    private fun upDatePriceUI() {
        requireActivity().let {
            if (isAdded) {
                it.runOnUiThread {
                    val str = if (hideBalance) operationListener?.hideTextStr1 else null
                    if (hideBalance) {
                        tvTotalCurrency?.text = str
                        tvTotalConvertBtc?.text = str
                        tvCoupon?.text = str
                    } else {
                        tvTotalCurrency?.text = operationListener?.convertToCurrency(
                            false,
                            "USDT",
                            totalCopyTradingAsset
                        )
                        tvTotalConvertBtc?.text = operationListener?.convertToBTC(
                            "USDT",
                            totalCopyTradingAsset
                        )
                        // Coupons are formatted here to two decimals rather than converted through
                        // the listener, because they are always labelled in USDT.
                        tvCoupon?.text = StringUtil.getInstance()
                            .formatDecimalToString(totalCopyTradingCoupons, 2, true)
                    }
                }
            }
        }
    }

    fun setOperationListener(secWalletFragment: OnWalletFragmentOperationListener) {
        operationListener = secWalletFragment
    }

    /**
     * The first balance request is made here, and only when logged in.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (isLogin()) {
            mvpPresenter?.requestCopyTradingAsset()
        }
        reLoadTheme()
    }

    override fun onRefreshLayoutRefresh() {
        mvpPresenter?.requestCopyTradingAsset()
    }

    /**
     * Returns isRefresh, so pull-to-refresh is allowed and load-more is refused.
     */
    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean {
        return isRefresh
    }

    override fun defaultExecuteRefresh(): Boolean {
        return false
    }

    fun onLoginSuccess(login: LoginStateChangeData) {
        // On logout the total text is cleared, and the last values are reset so they are not
        // shown again.
        if (!login.state) {
            totalCopyTradingAsset = 0.0
            totalCopyTradingCoupons = 0.0
            if (isAdded) {
                requireActivity().let {
                    it.runOnUiThread {
                        tvTotalCurrency?.text = ""
                        tvTotalCurrency?.text = ""
                    }
                }
            }
        } else {
            // On login, fetch the new account's balance.
            mvpPresenter?.requestCopyTradingAsset()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registered here and unregistered in onDestroyView, so event and websocket callbacks
        // arrive only while the view exists. EventBus throws if the same subscriber registers
        // twice.
        EventBus.getDefault().register(this)
        InnerWebSocketManager.geInnerWebSocketInstance()?.addInnerCopyTradingAssetChangeListener(copyTradingAssetChangeListener)
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // Labels the total with the listener's currency name.
        updateCurrencyUnit()
        return view
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        InnerWebSocketManager.geInnerWebSocketInstance()?.removeInnerCopyTradingAssetChangeListener(copyTradingAssetChangeListener)
        super.onDestroyView()
    }

    private fun updateCurrencyUnit() {
        if (isAdded) {
            requireActivity().let {
                it.runOnUiThread {
                    tvCurrencyUnit?.text = operationListener?.currencyName
                }
            }
        }
    }

    /**
     * Applies light or dark text colours, the arrow icon and the rounded background of the
     * go-to-copy-trading button. It does nothing before the fragment is added.
     */
    fun reLoadTheme() {
        if (isAdded) {
            val isLight = App.getApp().isLight
            TextViewUtil.getInstance().setTextColor2(
                ContextCompat.getColor(
                    App.getContext(),
                    if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
                ),
                tvCurrencyUnit, tvTotalCurrency, tvCoupon, tvGotoCopyTrading
            )
            val light = isLight
            ivCurrencyChange?.setImageResource(if (light) R.mipmap.icon_arrow_down_light else R.mipmap.icon_arrow_down_dark)
            ShapeUtil.getInstance().setFillViewRadio(
                requireContext(),
                tvGotoCopyTrading,
                if (light) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark,
                ScreenUtil.dip2px(requireContext(), 6f)
            )
        }
    }

    private fun updateHideBalanceIcon() {
        ivHideBalance?.setImageResource(if (hideBalance) R.mipmap.icon_checkbox6_checked else R.mipmap.icon_checkbox6_normal)
    }

    /**
     * For example, balance "250.5" with a null bonus gives 250.5 and 0.0, and a non-numeric
     * balance becomes 0.0. The host then receives the total tagged CopyTrading, and other
     * subscribers get a CopyTradingChange message.
     */
    override fun onCopyTradingBalance(balance: CopyTradingBalance) {
        totalCopyTradingAsset = balance.balance.toDoubleOrNull() ?: 0.0
        totalCopyTradingCoupons = balance.bonus?.toDoubleOrNull() ?: 0.0
        upDatePriceUI()
        operationListener?.totalValue(WalletType.CopyTrading, totalCopyTradingAsset)
        EventBus.getDefault().post(BicMessage(MessageType.CopyTradingChange, balance))
    }

    /**
     * Called when the display currency changes; it relabels the unit and reformats the amounts.
     */
    fun onCurrencyChange() {
        updateCurrencyUnit()
        upDatePriceUI()
    }

    /**
     * BACKGROUND mode never delivers on the main thread, so this only requests data; the UI writes
     * happen later through runOnUiThread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveEventMessage(message: BicMessage) {
        // Only CopyTradingRequest is handled. The CopyTradingChange message this class posts falls
        // into the empty branch, so it doesn't cause another request.
        when (message.messageType) {
            MessageType.CopyTradingRequest -> {
                if (isLogin()) {
                    mvpPresenter?.requestCopyTradingAsset()
                }
            }
            else -> {}
        }
    }
}
