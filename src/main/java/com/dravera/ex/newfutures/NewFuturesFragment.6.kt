package com.dravera.ex.newfutures

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.LoginStateChangeData
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.newfutures.list.positions.PositionsFragment
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMarginModeAndLeverageDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMoreBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderTpAndSlDialog2
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionValidTimeConfirmBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeLimitTimeInForceConfirmBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesContractUnitTradeCloseDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesContractUnitTradeOpenDialog
import com.dravera.ex.widget.dialog.bottom.select.FuturesSettingTpAndSlDialog2
import com.dravera.ex.widget.dialog.bottom.tutorial.TutorialFuturesTradingDialog
import com.dravera.klinelib.DateType
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.LogUtil
import com.orhanobut.hawk.Hawk
import java.lang.ref.WeakReference
import java.util.PriorityQueue
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment : BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(), INewFuturesView {
    private var normalBicDialog: BicDialog? = null
    private var futuresMarketTipDialog: BicDialog? = null
    private var fundingRateBicDialog: BicDialog? = null
    private var marginModeAndChangeLeverageDialog: FuturesMarginModeAndLeverageDialog? = null
    private var tpSlDialog: FuturesOrderTpAndSlDialog2? = null
    private var settingTpAndSlDialog: WeakReference<FuturesSettingTpAndSlDialog2>? = null
    private var tutorialDialog: TutorialFuturesTradingDialog? = null

    internal var currentFuturesData: FuturesDataWrapper? = null
    private var userBalance: FuturesBalance? = null
    private var positionFragment: PositionsFragment? = null
    private var openOrderFragment: OpenOrdersListFragment? = null
    private var rgTradeType: RadioGroup? = null
    private var tvMaxOpenLong: TextView? = null
    private var tvMaxOpenShort: TextView? = null
    private var tvCostOpenLong: TextView? = null
    private var tvCostOpenShort: TextView? = null


    private var moreDialog: FuturesMoreBottomDialog? = null


    private var closeOrderDialog: BicDialog? = null
    private fun dismissAllDialog() {
        LogUtil.d("newFuturesFragment", "dismissAllDialog")
        dismissDialog(normalBicDialog)
        dismissDialog(fundingRateBicDialog)
        dismissDialog(futuresMarketTipDialog)
        dismissDialog(marginModeAndChangeLeverageDialog)
        // The open confirm dialog is held by the presenter, so the presenter dismisses it.
        mvpPresenter.dismissOpenConfirmDialog()
        dismissDialog(tpSlDialog)
        dismissDialog(moreDialog)
        // Only a weak reference is held; the dialog may already be gone, and the reference is
        // cleared after dismissing.
        settingTpAndSlDialog?.get()?.dismiss()
        settingTpAndSlDialog = null
        dismissDialog(changeQtyTypeOpenDialog)
        dismissDialog(changeQtyTypeCloseDialog)
        dismissDialog(changeConditionValidTimeDialog)
        dismissDialog(changeLimitTimeInForceDialog)
        dismissDialog(closeOrderDialog)
        dismissDialog(tutorialDialog)
        dismissFundingRateDialog()
    }
    /**
     * Runs on an EventBus background thread, so the UI work in the branches below does not run on
     * the main thread here.
     */
    @Subscribe(
        threadMode = ThreadMode.BACKGROUND
    )
    fun onReceiveEventMessage(message: BicMessage) {
        when (message.messageType) {
            MessageType.FuturesAssetChange -> {
                // A null payload clears the balance, as sent by onLogOut; a payload of any other
                // type keeps the previous balance.
                userBalance =  if (message.messageData == null) {
                    null
                } else if (message.messageData is FuturesBalanceWrapper) {
                    (message.messageData as FuturesBalanceWrapper).futuresAssetInfo
                } else {
                    userBalance
                }
                // Balance is updated first so the position list, balance UI and both max-open
                // values are computed from the new value.
                positionFragment?.onFuturesAssetChange()
                upDateBalanceUI()
                calculateLongMaxOpen()
                calculateShortMaxOpen()
            }
            MessageType.RequestFuturesAsset -> {
                if (isLogin()) {
                    mvpPresenter.requestFutureAsset()
                }
            }
            MessageType.NewNeedReLoadFavorite -> {
                // A null payload or CoinType.Futures reloads the favorite flag; other coin types
                // leave it unchanged.
                if (message.messageData == null || (message.messageData is CoinType && message.messageData == CoinType.Futures)) {
                    currentFuturesData?.let {
                        // Copies only the favorite flag from the stored coin into the current one;
                        // if the symbol is not found the flag stays as it was.
                        val coin = FuturesCoinManager.getInstance().queryCoinByName(it.coin.symbol)
                        coin?.let { cl->
                            it.coin.favorite = cl.coin.favorite
                        }
                    }
                }
            }
            MessageType.PRICE_ALERT_USE_CHANGE -> {
                refreshMoreIconNewFun()
            }
            MessageType.KLINE_FUTURE_DATE_TYPE -> {
                if (message.messageData != null && message.messageData is DateType) {
                    needChangeKlineDateType(message.messageData as DateType)
                }
            }
            else -> Unit
        }
    }

    override fun curFuturesCoin(): FuturesDataWrapper? {
        return currentFuturesData
    }

    override fun onFutureActivityUrl(url: String?) {
        ivActivityEntrance?.let { entrance ->
            if (url != null && !TextUtils.isEmpty(url)) {
                entrance.visibility = View.VISIBLE
                entrance.setOnClickListener {
                    // Records that the entrance was used before opening the page.
                    Hawk.put("futures_activity_is_used", true)
                    WebActivity.startOpen(requireContext(), url)
                }
            } else {
                entrance.visibility = View.GONE
                entrance.setOnClickListener(null)
            }
        }
    }

    internal fun dismissFundingRateDialog() {
        fundingRateBicDialog?.let {
            // Only a dialog that is still showing is dismissed.
            if (it.isShowing) {
                it.disMiss()
            }
        }
    }

    override fun whenSendKlineQuery() {
        super.whenSendKlineQuery()
        // Runs the base handling first, then unsubscribes the current K-line stream.
        unSubscribeKLine()
    }

    private var ivActivityEntrance: ImageView? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        normalBicDialog = BicDialog(requireContext()).apply {
            this.setListener(object : BaseBicDialog.BicDialogListener{
                override fun onPositive() {
                    dismiss()
                }

                override fun onNegative() {
                }

                override fun onClose() {
                }

                override fun onDoNotRemindClick(isCheck: Boolean) {
                }

            })
            // Empty negative text with an OK positive button; onPositive only closes the dialog.
            this.setOperationStr("",getString(R.string.key_common_ok))
        }
        futuresMarketTipDialog = BicDialog(requireContext()).apply {
            this.setListener(object : BaseBicDialog.BicDialogListener{
                override fun onPositive() {
                    dismiss()
                }

                override fun onNegative() {
                }

                override fun onClose() {
                }

                override fun onDoNotRemindClick(isCheck: Boolean) {
                }


            })
            this.setOperationStr("",getString(R.string.key_common_ok))
        }
        // Starts from the logged-out state: lists cleared, balance reset to null and counters set
        // to "0". Data for a logged-in user is requested just after by needGetAssets.
        onLogOut()
        mvpPresenter.requestAllFuturesList()
        mvpPresenter.requestFuturesTicker()
        needGetAssets()
        // Handler and runnable are lateinit, so they must be set here before anything posts to the
        // push queue.
        pushTaskHandler = Handler(Looper.getMainLooper())

        // Polls one push every 500 ms on the main looper and always reschedules itself, even when
        // the queue is empty, so the loop keeps running once started.
        pushTaskRunnable = object : Runnable {
            override fun run() {
                // poll() returns null on an empty queue, so an idle tick does nothing but
                // reschedule.
                val pushData = pushPriorityQueue.poll()
                pushData?.let {
                    val closeAll = pushPriorityQueue.isEmpty()
                    // Display time depends on what is still waiting: the last queued push gets 4 *
                    // 1000 = 4000 ms, while one with more behind it gets 2 * 1000 = 2000 ms so the
                    // backlog drains faster.
                    executePush(it.first, it.second, it.third, (if (closeAll) 4 else 2) * 1000)
                }
                //循环
                pushTaskHandler.postDelayed(this, 500)
            }
        }
        // The first run happens on the next main-loop pass; later runs come from the postDelayed
        // at the end of run().
        pushTaskHandler.post(pushTaskRunnable)

        // Restores the saved market-order choice; when the flag is false openType is left
        // unchanged.
        val isWordTrade = Hawk.get("futures_trade_type_market", false)
        if (isWordTrade) {
            openType = OrderType.Market
        }
        mvpPresenter?.requestCommonConfig()
    }

    private fun needGetAssets() {
        if (isLogin()) {
            // Asset fetching goes through the bus, and the RequestFuturesAsset branch checks login
            // again before calling the presenter.
            EventBus.getDefault().post(BicMessage(MessageType.RequestFuturesAsset))
        }
    }

    /**
     * 杠杆倍数 订单名义价值
     */
    private fun needGetRiskLimit() {
        // Needs both a login and a current coin with a symbol; otherwise no request is sent.
        if (isLogin()) {
            currentFuturesData?.let {
                it.coin?.symbol?.let { symbol ->
                    mvpPresenter?.requestFuturesLvg(symbol)
                }
            }
        }

    }

    fun onLoginChange(data: LoginStateChangeData) {
        if (data.state) {
            onLogin()
        } else {
            onLogOut()
        }
    }

    private var longMarginLeverage: MarginLeverageData? = null
    private var shortMarginLeverage: MarginLeverageData? = null

    private fun onLogin() {
        // Local favorites are sent to the server in one batch after login.
        val coins = FuturesCoinManager.getInstance().queryFuturesFavoriteList("")
        val coinNames = ArrayList<String>()
        coins.forEachIndexed { _, element ->
            coinNames.add(element.coin.symbol)
        }
        mvpPresenter?.requestBatchAddFavorite(coinNames)
        needGetAssets()
        needGetRiskLimit()
        positionFragment?.needRequestPositionList()
        openOrderFragment?.needRequestOpenOrdersList()
        // Both login and logout clear the percent selection.
        cleanPercent()
    }

    private fun onLogOut() {
        positionFragment?.onPositionList(ArrayList())
        openOrderFragment?.onOpenOrderClean()
        // Posting a null payload makes the FuturesAssetChange branch reset userBalance to null.
        EventBus.getDefault().post(BicMessage(MessageType.FuturesAssetChange,null))
        cleanPercent()
        longMarginLeverage= null
        shortMarginLeverage= null
        updateMarginLeverageUI()

        // requireActivity() throws when the fragment is not attached, so the text reset only runs
        // while isAdded is true.
        if (isAdded) {
            requireActivity().runOnUiThread {
                tvMaxOpenLong?.text = "0"
                tvMaxOpenShort?.text = "0"
                tvCostOpenLong?.text = "0"
                tvCostOpenShort?.text = "0"
            }
        }
    }

    enum class PushType(val iconRes: Int, val priority: Int) {
        Normal(R.mipmap.icon_future_push_normal, 1),
        Warning(R.mipmap.icon_future_push_warning, 2),
    }

    private lateinit var pushTaskHandler: Handler
    private lateinit var pushTaskRunnable: Runnable
    /**
     * Orders queued pushes by PushType.priority, so PriorityQueue.poll() returns the lowest
     * priority first: a Normal (1) entry comes out before a Warning (2) one. A null element or
     * null type on either side yields -1, which makes the result depend on argument order.
     */
    class PushTypeComparator : Comparator<Triple<PushType, String, String>> {
        override fun compare(c1: Triple<PushType, String, String>?, c2: Triple<PushType, String, String>?): Int {
            if (c1 == null || c1.first == null) {
                return -1
            }
            if (c2 == null || c2.first == null) {
                return -1
            }
            return c1.first.priority.compareTo(c2.first.priority)
        }
    }

    private var pushPriorityQueue: PriorityQueue<Triple<PushType, String, String>> = PriorityQueue(PushTypeComparator())

    private var openType: OrderType? = null

    private var changeQtyTypeOpenDialog: FuturesContractUnitTradeOpenDialog? = null

    private var changeQtyTypeCloseDialog: FuturesContractUnitTradeCloseDialog? = null

    private var changeConditionValidTimeDialog: FuturesChangeConditionValidTimeConfirmBottomDialog? = null
    private var changeLimitTimeInForceDialog: FuturesChangeLimitTimeInForceConfirmBottomDialog? = null


    fun checkType(isBuy:Boolean){
        // true selects the open tab, false the close tab.
        rgTradeType?.check(if (isBuy) R.id.rb_trade_open else R.id.rb_trade_close)
    }

}
