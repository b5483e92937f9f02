package com.dravera.ex.newfutures

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.index.transfer.TransferActivity
import com.dravera.ex.newfutures.kline.NewFuturesTradeDepthAdapter
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.newfutures.list.positions.PositionsFragment
import com.dravera.ex.newfutures.record.NewFuturesRecordActivity
import com.dravera.ex.widget.dialog.bottom.custom.FuturesAvailableBalanceDialog
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.ViewUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment :
    BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(), INewFuturesView {

    private val REQUEST_CODE_TRANSFER: Int

    private var contentViewParent: View? = null
    internal var currentFuturesData: FuturesDataWrapper? = null
    private lateinit var openType: OrderType

    private lateinit var tradeType: OperationType
    private lateinit var depthType: DepthType
    private lateinit var numtype: NumType
    private var currentGear: String? = null
    private var rgTradeType: RadioGroup? = null
    private var rbTradeOpen: RadioButton? = null
    private var rbTradeClose: RadioButton? = null
    private var tvAvailable: TextView? = null
    private var tvAvailableFlag: TextView? = null
    private var tvAvailableFlag01: TextView? = null
    private var ivTransfer: ImageView? = null

    private var rlEntrustType: LinearLayout? = null
    private var tvEntrustPriceType: TextView? = null
    private var ivEntrustPriceType: ImageView? = null

    private var tvOrderGear: TextView? = null

    private var tvOperationTop: TextView? = null
    private var tvOperationBottom: TextView? = null
    private var ivTpSLStatusNew: ImageView? = null
    private var tvTpSlStatusNew: TextView? = null
    private var tvMaxOpenLongFlag: TextView? = null
    private var tvMaxOpenLong: TextView? = null
    private var tvMaxOpenLongUnit: TextView? = null
    private var tvCostOpenLongFlag: TextView? = null
    private var tvCostOpenLong: TextView? = null
    private var tvCostOpenLongUnit: TextView? = null
    private var tvMaxOpenShortFlag: TextView? = null
    private var tvMaxOpenShort: TextView? = null
    private var tvMaxOpenShortUnit: TextView? = null
    private var tvCostOpenShortFlag: TextView? = null
    private var tvCostOpenShort: TextView? = null
    private var tvCostOpenShortUnit: TextView? = null
    private var tvMaxCloseLongFlag: TextView? = null
    private var tvMaxCloseLong: TextView? = null
    private var tvMaxCloseLongUnit: TextView? = null
    private var tvMaxCloseShortFlag: TextView? = null
    private var tvMaxCloseShort: TextView? = null
    private var tvMaxCloseShortUnit: TextView? = null

    private var bidAdapter: NewFuturesTradeDepthAdapter? = null
    private var askAdapter: NewFuturesTradeDepthAdapter? = null

    private val radio: Float

    private var upColor = 0
    private var downColor = 0

    private var enableTPSL = false

    private var ivDepthType: ImageView? = null
    private var userBalance: FuturesBalance? = null
    private var futuresAvailableBalanceDialog: FuturesAvailableBalanceDialog? = null

    private var needRefreshDepth = false

    private var positionFragment: PositionsFragment? = null
    private var openOrderFragment: OpenOrdersListFragment? = null

    /**
     * Guests are sent to login first; the record page opens only for a logged-in user.
     */
    fun toRecordPage() {
        if (!isLogin()) {
            goLoginActivity()
            return
        }
        // Without loaded market data an empty symbol is passed to the record page.
        NewFuturesRecordActivity.INSTANCE.open(
            this,
            currentFuturesData?.coin?.symbol ?: "",
            numtype
        )
    }

    private fun toTransferPage() {
        if (!isLogin()) {
            goLoginActivity()
            return
        }
        // Transfers always go from spot to futures in USDT; the result comes back under
        // REQUEST_CODE_TRANSFER.
        TransferActivity.OPEN.startTransfer(
            this,
            "USDT",
            TransferActivity.TransferAccountType.spot,
            TransferActivity.TransferAccountType.future,
            REQUEST_CODE_TRANSFER
        )
    }

    private fun changeGearLever(data: String) {
        // The gear has to be stored before resubscribing, so the depth socket picks up the new
        // precision; the adapters are then told the same value so row formatting matches the feed.
        currentGear = data
        needSubscribeDepthSocket()
        tvOrderGear?.text = currentGear

        bidAdapter?.setGearPrecision(currentGear)
        askAdapter?.setGearPrecision(currentGear)
    }

    private fun updateTopType() {
        if (tradeType == OperationType.Open) {
            tvOperationTop?.text = getString(R.string.key_futures_open_long)
            tvOperationBottom?.text = getString(R.string.key_futures_open_short)
            ShapeUtil.INSTANCE.getInstance().setFillViewRadio2(requireContext(), tvOperationTop, upColor, radio)
            ShapeUtil.INSTANCE.getInstance().setFillViewRadio2(requireContext(), tvOperationBottom, downColor, radio)
            ViewUtil.setViewVisibility(
                View.VISIBLE, ivTpSLStatusNew, tvTpSlStatusNew,
                tvMaxOpenLongFlag, tvMaxOpenLong, tvMaxOpenLongUnit,
                tvCostOpenLongFlag, tvCostOpenLong, tvCostOpenLongUnit,
                tvMaxOpenShortFlag, tvMaxOpenShort, tvMaxOpenShortUnit,
                tvCostOpenShortFlag, tvCostOpenShort, tvCostOpenShortUnit
            )
            ViewUtil.setViewVisibility(
                View.GONE,
                tvMaxCloseLongFlag, tvMaxCloseLong, tvMaxCloseLongUnit,
                tvMaxCloseShortFlag, tvMaxCloseShort, tvMaxCloseShortUnit
            )
        } else {
            tvOperationTop?.text = getString(R.string.key_futures_close_long)
            tvOperationBottom?.text = getString(R.string.key_futures_close_short)
            // In close mode the colours swap: the top button (close long) takes the down colour
            // and the bottom (close short) the up colour, the reverse of open mode.
            ShapeUtil.INSTANCE.getInstance().setFillViewRadio2(requireContext(), tvOperationTop, downColor, radio)
            ShapeUtil.INSTANCE.getInstance().setFillViewRadio2(requireContext(), tvOperationBottom, upColor, radio)
            ViewUtil.setViewVisibility(
                View.GONE, ivTpSLStatusNew, tvTpSlStatusNew,
                tvMaxOpenLongFlag, tvMaxOpenLong, tvMaxOpenLongUnit,
                tvCostOpenLongFlag, tvCostOpenLong, tvCostOpenLongUnit,
                tvMaxOpenShortFlag, tvMaxOpenShort, tvMaxOpenShortUnit,
                tvCostOpenShortFlag, tvCostOpenShort, tvCostOpenShortUnit
            )
            ViewUtil.setViewVisibility(
                View.VISIBLE,
                tvMaxCloseLongFlag, tvMaxCloseLong, tvMaxCloseLongUnit,
                tvMaxCloseShortFlag, tvMaxCloseShort, tvMaxCloseShortUnit
            )
        }

        // Switching between open and close resets the percentage picker and turns TP/SL off, so
        // the form never carries TP/SL settings into close mode; updateTPSLUI then redraws for the
        // cleared flag.
        cleanPercent()
        enableTPSL = false
        updateTPSLUI()
    }

    private fun refreshDepth(isAsks: Boolean, height: Int) {
        if (isAdded) {
            // Depth refreshes can arrive off the main thread, so adapter work is posted to the UI
            // thread; the isAdded check avoids requireActivity throwing once the fragment is
            // detached.
            requireActivity().runOnUiThread {
                (if (isAsks) askAdapter else bidAdapter)?.refreshListHeight(height, false)
            }
        }
    }

    private fun refreshDepthOnce(needSectionRefresh: Boolean) {
        if (isAdded) {
            requireActivity().runOnUiThread {
                // The pending flag is cleared inside the posted block, so it only drops once the
                // adapters have actually been notified.
                needRefreshDepth = false
                bidAdapter?.notifyList(needSectionRefresh)
                askAdapter?.notifyList(needSectionRefresh)
            }
        }
    }

    private fun upDateBalanceUI() {
        // Unlike the depth refreshes there is no isAdded check here, so this must only run while
        // the fragment is attached, otherwise requireActivity throws.
        requireActivity().runOnUiThread {
            val availableAndBonus = getAvailableAndBonus()
            tvAvailable?.text = availableAndBonus.first
            futuresAvailableBalanceDialog?.updateBalance(availableAndBonus.first, availableAndBonus.second, availableAndBonus.third)
            tvAvailableFlag?.text = availableAndBonus.third
        }
    }

    private fun getAvailableAndBonus(): Triple<String, String, String> {
        var available = getActualAvailable()
        // A negative available balance is shown as zero rather than as a debt.
        if (available < 0.0) {
            available = 0.0
        }
        // Both amounts are formatted to 4 decimal places before display, e.g. 12.345678 becomes
        // 12.3457 or 12.3456 depending on formatDecimal's rounding.
        val enableAmount = StringUtil.getInstance()
            .preStatisc(StringUtil.getInstance().formatDecimal(available, 4), 4, true)

        // The currency label falls back to USDT when no balance has loaded yet.
        val cur = userBalance?.cur ?: "USDT"
        val usedFreeBonus = getCouponAvailable()

        val bonusAmount = StringUtil.getInstance()
            .preStatisc(StringUtil.getInstance().formatDecimal(usedFreeBonus, 4), 4, true)
        // Order is (available, bonus, currency); upDateBalanceUI and the balance dialog read the
        // fields by position.
        return Triple(enableAmount, bonusAmount, cur)
    }

    private fun upDateFilterTypeUI() {
        ivDepthType?.setImageResource(depthType.typeRes)
    }

    // Total depth rows depend on the order form in use; the depth filter decides how they are split between asks and bids.
    fun getDepthItemCount(isAsks: Boolean): Int {
        val itemCount = when (tradeType) {
            OperationType.Open -> when (openType) {
                // Opening with TP/SL on adds two rows (14 to 16) so the depth list keeps pace with
                // the taller order form; the conditional form is two rows taller again.
                OrderType.Limit, OrderType.PostOnly, OrderType.Market -> if (enableTPSL) 16 else 14
                OrderType.Conditional -> if (enableTPSL) 18 else 16
            }
            // Close never adds TP/SL rows, matching updateTopType, which hides the TP/SL views and
            // clears enableTPSL when switching away from Open.
            OperationType.Close -> when (openType) {
                OrderType.Limit, OrderType.PostOnly, OrderType.Market -> 14
                OrderType.Conditional -> 16
            }
            else -> 0
        }
        // Asks-only or bids-only hands the whole row count to one side and zero to the other;
        // Default splits it evenly, e.g. 16 rows give 8 asks and 8 bids, and an odd count drops
        // the remainder row.
        return when (depthType) {
            DepthType.Bids -> if (isAsks) 0 else itemCount
            DepthType.Asks -> if (isAsks) itemCount else 0
            DepthType.Default -> itemCount / 2
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // A depth refresh deferred while the page was hidden is applied once on becoming
            // visible, without a section refresh; the child lists then check whether they need
            // reloading.
            if (needRefreshDepth) {
                refreshDepthOnce(false)
            }
            positionFragment?.checkRefreshPage()
            openOrderFragment?.checkRefreshPage()
        }
    }

    /**
     * Each group's views are looked up before its click listeners are set; listeners attached to
     * views not yet found would be skipped by the null-safe calls.
     */
    private fun initViews() {
        findViewTopKLine(contentViewParent)
        findViewMarginModeAndLeverage(contentViewParent)
        setMarginModeAndLeverageOnClick()
        findViewLeft()
        setLeftOnClick()
        findViewPrice(contentViewParent)
        setPriceOnClick()
        findViewQty(contentViewParent)
        setQtyOnClick()
        findViewTPSLView(contentViewParent)
        setTPSLOnCLick()
        findViewMaxAndCost(contentViewParent)
        findViewOperation(contentViewParent)
        setOperationOnClick()
        findViewTime(contentViewParent)
        setTimeOnClick()
        findViewRight(contentViewParent)
        setRightOnClick()
    }

    private fun setLeftOnClick() {
        ivTransfer?.setOnClickListener { toTransferPage() }

        rlEntrustType?.setOnClickListener { showEntrustPriceSpinner() }

        tvAvailableFlag01?.setOnClickListener { showAvailableDialog() }
        // The label text is set in code rather than in the layout, adding a trailing colon to the
        // localised string.
        tvAvailableFlag01?.text = "${getString(R.string.key_common_avbl)}:"
    }

    private fun findViewLeft() {
        rgTradeType = contentViewParent?.findViewById(R.id.rg_trade_type)

        rbTradeOpen = contentViewParent?.findViewById(R.id.rb_trade_open)
        rbTradeClose = contentViewParent?.findViewById(R.id.rb_trade_close)

        tvAvailableFlag01 = contentViewParent?.findViewById(R.id.tv_available_flag)
        tvAvailable = contentViewParent?.findViewById(R.id.usdt_num_tv)
        tvAvailableFlag = contentViewParent?.findViewById(R.id.tv_num_available_flag)

        ivTransfer = contentViewParent?.findViewById(R.id.iv_transfer)
        rlEntrustType = contentViewParent?.findViewById(R.id.ll_entrust_price_type)
        tvEntrustPriceType = contentViewParent?.findViewById(R.id.tv_entrust_price_type)
        ivEntrustPriceType = contentViewParent?.findViewById(R.id.iv_entrust_price_type)
    }
}
