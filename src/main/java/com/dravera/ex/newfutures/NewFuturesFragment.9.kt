package com.dravera.ex.newfutures

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.newfutures.calculator.FuturesCalculatorActivity
import com.dravera.ex.newfutures.kline.NewFuturesKChartActivity
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.widget.bubble.CusBubbleSeekBar
import com.dravera.ex.widget.dialog.bottom.custom.BaseMoreBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesAvailableBalanceDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMoreBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesMoreBottomDialog.FutureMore
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionPriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeConditionalTriggerPriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesPriceTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.select.FuturesSelectCoinDialog
import com.dravera.ex.widget.dialog.bottom.select.SelectCoinBottomSheetDialog
import com.dravera.ex.widget.dialog.bottom.tutorial.TutorialFuturesTradingDialog
import com.dravera.ex.widget.percent_slide.PercentSlide2
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.edittext.CustomTextInput2
import org.greenrobot.eventbus.EventBus

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment : BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(),
    INewFuturesView {

    private var openType = OrderType.Limit
    private var priceType = PriceType.LastPrice
    private var triggerPriceType = TriggerPriceType.LastPrice
    private var numtype = NumType.Quantity

    private var selectFuturesCoinDialog: FuturesSelectCoinDialog? = null
    internal var currentFuturesData: FuturesDataWrapper? = null
    private var moreDialog: FuturesMoreBottomDialog? = null
    private var tutorialDialog: TutorialFuturesTradingDialog? = null
    private var futuresListener: FuturesListener? = null

    private var ivActivityEntrance: ImageView? = null

    private var etPriceConditionalLimit: CustomTextInput2? = null
    private var etPriceLimit: CustomTextInput2? = null
    private var etTriggerPrice: CustomTextInput2? = null
    private var percentBlock: PercentSlide2? = null
    private var percentSlide: CusBubbleSeekBar? = null
    private var spEntrustPriceType: FuturesPriceTypeDialog? = null
    private var spTriggerPriceChange: FuturesChangeConditionalTriggerPriceTypeDialog? = null

    override fun onTitleClick() {
        // Any coin picker still showing is dismissed before a new one is built, so only one picker
        // is tracked at a time.
        selectFuturesCoinDialog?.dismiss()
        val sheetDialog = FuturesSelectCoinDialog()
        sheetDialog.setSelectCoinListener(object : SelectCoinBottomSheetDialog.OnBaseCoinSelectListener<FuturesDataWrapper> {
            override fun onItemCoinClick(data: FuturesDataWrapper) {
                // reloadPage gets true only when the picked symbol differs from the current one.
                // It also gets true when nothing is loaded yet, because null never equals the
                // picked symbol.
                reloadPage(currentFuturesData?.coin?.symbol != data.coin.symbol)
            }

            override fun onItemFavoriteChange(t: FuturesDataWrapper) {
                needChangeFavorite(t)
            }

            override fun currentPageIsLight(): Boolean {
                return App.getApp().isLight
            }
        })
        sheetDialog.show(requireActivity().supportFragmentManager, "FuturesTradeTag")
        selectFuturesCoinDialog = sheetDialog
    }


    override fun onTitleKChartClick() {
        val wrapper = currentFuturesData ?: return
        NewFuturesKChartActivity.open(this, wrapper.coin.symbol)
    }


    private var spPriceChange: FuturesChangeConditionPriceTypeDialog? = null

    private var shortMarginLeverage: MarginLeverageData? = null
    override fun onTitleMoreClick() {
        // The more dialog and its listener are built only once. The listener reads
        // currentFuturesData each time an item is clicked, so it always acts on the contract shown
        // at that moment.
        if (moreDialog == null) {
            moreDialog = FuturesMoreBottomDialog(requireContext(), object : BaseMoreBottomDialog.BaseMoreListener<FutureMore> {
                override fun onItemClick(data: FutureMore) {
                    when (data) {
                        FutureMore.Favorite -> {
                            val tmpCurrentData = currentFuturesData
                            if(tmpCurrentData == null){
                                showFailToastMsg(R.string.error)
                            }else {
                                needChangeFavorite(tmpCurrentData)
                            }
                        }
                        FutureMore.Coupon -> {
                            EventBus.getDefault().post(BicMessage(MessageType.OPEN_PAGE, "coupon"))
                        }
                        FutureMore.Preferences -> {
                            toPreferencePage(FuturesTradeSettingsActivity::class.java)
                        }
                        FutureMore.Transfer -> {
                            toTransferPage()
                        }

                        FutureMore.Calculator -> {
                            // An empty symbol means no contract is loaded. In that case the
                            // calculator is not opened and an error toast is shown instead.
                            val fSymbol = currentFuturesData?.coin?.symbol ?: ""
                            if (!TextUtils.isEmpty(fSymbol)) {
                                val shortLever = shortMarginLeverage
                                val marginMode: MarginMode
                                val leverage: Int
                                // Without a simple-mode leverage setting, the calculator opens with isolated margin at 20x
                                if(currentLeverageMode() == LeverageMode.Simple && shortLever != null) {
                                    marginMode =  shortLever.marginMode
                                    leverage = shortLever.leverage
                                }else{
                                    marginMode = MarginMode.Isolated
                                    leverage = 20
                                }
                                FuturesCalculatorActivity.open(this@NewFuturesFragment, fSymbol,  marginMode, leverage, numtype, REQUEST_CODE_CALCULATOR)
                            } else {
                                showFailToastMsg(getString(R.string.error))
                            }
                        }
                        FutureMore.Alert -> {
                            val tmpCurrentData = currentFuturesData
                            if(tmpCurrentData == null){
                                showFailToastMsg(getString(R.string.error))
                            }else {
                                futuresListener?.onAlertAdd(tmpCurrentData)
                            }
                        }
                        FutureMore.Info -> {
                            val id = currentFuturesData?.coin?.symbol
                            if (!id.isNullOrEmpty()) {
                                // Info and Funding open the same base page and pass different type
                                // values. Both do nothing, without a toast, when no symbol is
                                // loaded.
                                WebActivity.startOpen(requireContext(), Constants.NEW_FUTURES_WEB_INFORMATION + "?symbol=$id&type=detail")
                            }
                        }
                        FutureMore.Funding -> {
                            val id = currentFuturesData?.coin?.symbol
                            if (!id.isNullOrEmpty()) {
                                WebActivity.startOpen(requireContext(), Constants.NEW_FUTURES_WEB_INFORMATION + "?symbol=$id&type=funding_rate")
                            }
                        }
                        FutureMore.Tutorial -> {
                            if (tutorialDialog == null) {
                                tutorialDialog = TutorialFuturesTradingDialog(requireContext())
                            }
                            tutorialDialog?.show()
                        }
                        FutureMore.Recorder -> {
                            toRecordPage()
                        }
                        else -> {}
                    }
                    // The more dialog is dismissed after every item, including items that only
                    // showed an error toast.
                    dismissDialog(moreDialog)
                }

                override fun currentFavorite(): Boolean {
                    // Counts as not a favourite when no contract is loaded.
                    return currentFuturesData?.currentIsFavorite() ?: return false
                }
            }
            )
        }
        moreDialog?.show()
    }

    override fun getHeaderLayout(): View? {
        val headerLayout = super.getHeaderLayout()
        ivActivityEntrance = headerLayout?.findViewById(R.id.iv_title_activity)
        changeTitleSubNameStr(getString(R.string.key_home_search_perpetual))
        return headerLayout
    }

    override fun allMoreFunUsedKey(): List<String> {
        // These are the storage keys that record whether each new item in the more menu has been
        // used yet.
        return mutableListOf("futures_more_calculator_is_used", "futures_more_alert_is_used")
    }

    override fun getCloseAnnouncementIdKey(): String {
        return "future_announcement_id"
    }

    private fun showTriggerPriceTypeChangeSpinner() {
        if (spTriggerPriceChange == null) {
            spTriggerPriceChange = FuturesChangeConditionalTriggerPriceTypeDialog(requireContext(),
                object : BaseCustomSelectBottomDialog.SelectListener<TriggerPriceType> {
                    override fun onSelected(data: TriggerPriceType) {
                        triggerPriceType = data
                        updateTriggerPriceTypeUI()
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }
                })
            // The current selection is pushed in only when the dialog is created. Later openings
            // show whatever was last chosen in the dialog itself.
            spTriggerPriceChange?.changeSelect(triggerPriceType)
        }
        spTriggerPriceChange?.show()
    }

    private fun showPriceTypeChangeSpinner() {
        if (spPriceChange == null) {
            spPriceChange = FuturesChangeConditionPriceTypeDialog(requireContext(), object : BaseCustomSelectBottomDialog.SelectListener<PriceType> {
                override fun onSelected(data: PriceType) {
                    priceType = data
                    updatePriceTypeUI()
                    // A new price type changes the max-open, cost and max-close values, so they
                    // are all recomputed right after the selection.
                    calculateShortMaxOpen()
                    calculateLongMaxOpen()
                    calculateCostAndActual()
                    updateMaxCloseUI()
                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }
            })
            spPriceChange?.changeSelect(priceType)
        }
        spPriceChange?.show()
    }

    private fun cleanPercent() {
        // Returns early when the fragment is detached, because requireActivity would throw there.
        if (!isAdded) {
            return
        }
        // Posted to the UI thread so that the slider and the percent block can be reset from a
        // callback running off the main thread.
        requireActivity().runOnUiThread {
            percentBlock?.cleanPercent()
            percentSlide?.setProgress(0f)
        }
    }

    private fun showEntrustPriceSpinner() {
        if (spEntrustPriceType == null) {
            // The four order types are added once, when the dialog is first built. Later openings
            // reuse this dialog, so the list and the first selection are not set again.
            spEntrustPriceType = FuturesPriceTypeDialog(mActivity, object : BaseCustomSelectBottomDialog.SelectListener<OrderType> {
                override fun onSelected(data: OrderType) {
                    openType = data
                    // Saves whether the chosen order type is Market. The Limit, Conditional and
                    // PostOnly types are all stored as false.
                    Hawk.put("futures_trade_type_market", openType == OrderType.Market)
                    reloadDepthHeight()
                    // Switching order type clears the percent, quantity and all three price
                    // inputs, so no value typed for one order type carries over to another.
                    cleanPercent()
                    cleanQty()
                    etPriceLimit?.setText("")
                    etPriceConditionalLimit?.setText("")
                    etTriggerPrice?.setText("")
                    updateOpenType()

                    // The max-open values, cost and max-close are recomputed only after
                    // updateOpenType, so they are worked out for the new order type.
                    calculateLongMaxOpen()
                    calculateShortMaxOpen()
                    calculateCostAndActual()
                    updateMaxCloseUI()
                    // The limit price is refilled from the current ticker price at the coin's
                    // price scale. This step is skipped when no contract is loaded yet.
                    currentFuturesData?.let {
                        setLimitPriceInputContent(it.ticker.curPrice, it.coin.priceScale())
                    }
                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }
            }).apply {
                addAllList(mutableListOf(OrderType.Limit, OrderType.Market, OrderType.Conditional, OrderType.PostOnly))
                changePreviewSelect(openType)
                changeCurrentSelect(openType)
            }
        }
        spEntrustPriceType?.show()
    }

    private var futuresAvailableBalanceDialog: FuturesAvailableBalanceDialog? = null

    private fun showAvailableDialog() {
        // Users who are not logged in are sent to log in and never see the balance dialog.
        if (!isLogin()) {
            goLoginActivity()
            return
        }
        if (futuresAvailableBalanceDialog == null) {
            futuresAvailableBalanceDialog = FuturesAvailableBalanceDialog(requireContext())
        }
        // The dialog is shown first and then filled with the latest cached available balance,
        // bonus and update time.
        futuresAvailableBalanceDialog?.show()
        getAvailableAndBonus().let { (availableBalance, availableBonus, lastUpdateTime) ->
            futuresAvailableBalanceDialog?.updateBalance(availableBalance, availableBonus, lastUpdateTime)
        }
    }

    interface FuturesListener : BaseTradeFragment.BaseTradeFragmentListener<FuturesDataWrapper> {
        fun onPositionList(listBaseData: List<PositionShowData>)
    }

    companion object {
        const val marginScale = 4
    }
}
