package com.dravera.ex.newfutures

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dravera.ex.App
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.newfutures.kline.NewFuturesTradeDepthAdapter
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.newfutures.list.positions.PositionsFragment
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.dialog.bottom.custom.FuturesOrderBookDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesChangeOrderGearDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesContractUnitTradeCloseDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.FuturesContractUnitTradeOpenDialog
import com.dravera.ex.ws.future.FuturesWebSocketManager
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.edittext.CustomTextInput2
import com.valdanix.meet.edittext.MeetEditTextView
import com.valdanix.meet.util.StringUtil
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.Pair

@CreatePresenter(NewFuturesPresenter::class)
class NewFuturesFragment : BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(), INewFuturesView {
    private var askAdapter: NewFuturesTradeDepthAdapter? = null
    private var bidAdapter: NewFuturesTradeDepthAdapter? = null
    private var changeQtyTypeCloseDialog: FuturesContractUnitTradeCloseDialog? = null
    private var changeQtyTypeOpenDialog: FuturesContractUnitTradeOpenDialog? = null
    //合约信息对象
    var currentFuturesData: FuturesDataWrapper? = null
    private var etPriceConditionalLimit: CustomTextInput2? = null
    private var etPriceLimit: CustomTextInput2? = null
    private var etStopLoss: MeetEditTextView? = null
    private var etTakeProfit: MeetEditTextView? = null
    private var etTriggerPrice: CustomTextInput2? = null
    private var futuresMarketTipDialog: BicDialog? = null
    private var ivActivityEntrance: ImageView? = null
    private var ivCurrentPriceRiseDown: ImageView? = null
    private var openOrderFragment: OpenOrdersListFragment? = null
    private var orderBookDialog: FuturesOrderBookDialog? = null
    private var positionFragment: PositionsFragment? = null
    private var selectOrderGear: FuturesChangeOrderGearDialog? = null
    private var tpSlPriceConfig: Pair<OpenType, Pair<PriceConfig, PriceConfig>>? = null
    private var tvCostOpenLongUnit: TextView? = null
    private var tvCostOpenShortUnit: TextView? = null
    private var tvCurrentPrice: TextView? = null
    private var tvMarkPrice: TextView? = null
    private var tvMaxCloseLongUnit: TextView? = null
    private var tvMaxCloseShortUnit: TextView? = null
    private val allProducts = mutableListOf<NewFuturesData>()
    private val allTickers  = mutableListOf<FuturesTickerData>()

    private val allFuturesList = ConcurrentHashMap<String, FuturesDataWrapper>()

    private val ensureCoinExecutors = Executors.newSingleThreadExecutor()
    private val queryExecutors = Executors.newSingleThreadExecutor()
    private var ensureCoinExecuting = false
    private var lastCurrentPrice = -1.0

    /**
     * The previous contents are replaced, not merged, so the list always mirrors the last
     * response.
     */
    override fun futuresTickers(tickList: MutableList<FuturesTickerData>) {
        allTickers.clear()
        allTickers.addAll(tickList)
    }

    override fun futuresProducts(futuresList: MutableList<NewFuturesData>) {
        allProducts.clear()
        allProducts.addAll(futuresList)
    }

    fun findFuturesById(symbol: String): FuturesDataWrapper? {
        return this.allFuturesList[symbol]
    }

    override fun onPageRefresh() {
        reloadPage(false)
        needGetAssets()
        positionFragment?.needRequestPositionList()
        openOrderFragment?.needRequestOpenOrdersList()
    }

    /**
     * Rebuilds the symbol map from local storage on every call. It returns the saved symbol if
     * that coin is still listed, otherwise the recommended coin, or null when the store is empty.
     */
    private fun queryInitCoin(): FuturesDataWrapper? {
        val defaultSymbol = Hawk.get<String>("futures_new_local")
        allFuturesList.clear()
        FuturesCoinManager.getInstance().queryFuturesList("", null).forEach {
            allFuturesList[it.coin.symbol] = it
        }
        if (allFuturesList.isNotEmpty()) {
            return if (TextUtils.isEmpty(defaultSymbol)) {
                recommendCoin()
            } else {
                val wrapper = allFuturesList[defaultSymbol]
                //查询的合约是下架合约
                if (wrapper == null || wrapper.coin.ihd) recommendCoin() else wrapper
            }
        } else {
            return null
        }
    }

    /**
     * Falls back to the first map entry. ConcurrentHashMap has no defined order, so which coin is
     * "first" is arbitrary.
     */
    private fun recommendCoin(): FuturesDataWrapper? {
        //如果Map中有BTC_USDT则优先推荐BTC合约，如果没有则取第一个合约。
        return allFuturesList["BTC_USDT"] ?: allFuturesList.entries.firstOrNull()?.value
    }

    /**
     * Runs on the single-thread queryExecutors, so coin lookup and switching never overlap with
     * another reload. The UI work inside is posted back with runOnUiThread.
     */
    internal fun reloadPage(onChange: Boolean) {
        queryExecutors.execute {
            val coin = queryInitCoin()
            if (coin == null) {
                // The flag lets only one retry loop be queued at a time. It is set here and
                // cleared only after the retried reload has been submitted.
                if (!ensureCoinExecuting) {
                    ensureCoinExecuting = true
                    ensureCoinExecutors.execute {
                        if (allFuturesList.isEmpty()) {
                            mvpPresenter.requestAllFuturesList()
                            mvpPresenter.requestFuturesTicker()
                        }
                        // The retry waits 5 seconds so the requested product and ticker lists can
                        // arrive before the local list is queried again.
                        Thread.sleep(5000)
                        // This re-submits to queryExecutors instead of looping here. The retry
                        // keeps going every 5 seconds until a coin is found.
                        reloadPage(onChange)
                        ensureCoinExecuting = false
                    }
                }
                return@execute
            }

            // Resetting to -1 makes the first price of the new coin show with no rise or fall
            // arrow. Otherwise it would be compared against the old coin's price.
            lastCurrentPrice = -1.0
            Hawk.put("futures_new_local", coin.coin.symbol)

            // The previous coin's funding-rate, fair-price and depth-step channels are dropped
            // before the current data is replaced, so its updates stop arriving.
            currentFuturesData?.let { old ->
                val symbol = old.ticker?.symbol
                if (!symbol.isNullOrEmpty()) {
                    FuturesWebSocketManager.getFuturesWebSocketInstance()?.unSubscribeFundingRate(symbol)
                    FuturesWebSocketManager.getFuturesWebSocketInstance()?.unSubscribeFairPrice(symbol)
                    FuturesWebSocketManager.getFuturesWebSocketInstance()?.unSubscribeDepthStep(symbol)

                    // The depth lists are emptied only when the symbol really changes. A refresh
                    // of the same coin keeps the displayed book.
                    if (coin.ticker.symbol != symbol) {
                        updateDepthListUI(DepthData(mutableListOf(), mutableListOf()))
                    }
                }
            }

            currentFuturesData = coin
            // Once a coin has been resolved, the retry executor is shut down. Any later reload
            // that finds no coin cannot schedule a retry again, because execute on a shut-down
            // executor throws.
            ensureCoinExecutors.shutdown()
            //打开页面时查询本地币对刷新row数据
            currentFuturesData?.let { cd ->
                requireActivity().runOnUiThread {
                    //深度图档位数
                    selectOrderGear?.addAllList(cd.coin.depthStepList())
                    // The saved step is used only if it appears in the coin's current step list.
                    // Otherwise the first step is used, for example ["0.1","1"] gives "0.1".
                    if (cd.coin.depthStepList().isNotEmpty()) {
                        var defaultStep = Hawk.get<String>("FUTURES_CONTRACT_DEPTH_STEP_${cd.coin.symbol}", "")
                        if (!stepValidate(defaultStep, cd.coin.depthStepList())) {
                            //没有选过档位，或者档位数据无效，置为默认显示
                            defaultStep = cd.coin.depthStepList()[0]
                        }
                        selectOrderGear?.changeSelect(defaultStep)
                        changeGearLever(defaultStep)
                    }
                    //当前币对名称
                    changeTitleNameStr(cd.coin.showSymbol)
                    //资金费率
                    updateFundingRateUI(cd.ticker.fundingRate)
                    //更新实时价格展示
                    updateCurrentPriceUI()
                    //更新标记价格展示
                    updateMarkPriceUI()
                    //更限价新价输入框
                    setLimitPriceInputContent(cd.ticker.curPrice, cd.coin.priceScale())
                    //更新条件委托的触发价格输入框
                    setConditionalTriggerPriceInput(cd.ticker.curPrice, cd.coin.priceScale())
                    etPriceConditionalLimit?.setText("")
                }

                // Adapter precision is set before any new depth data is shown, so rows are
                // formatted with the new coin's price scale.
                bidAdapter?.setPrecision(cd.coin.priceScale())
                askAdapter?.setPrecision(cd.coin.priceScale())
                //查询币对的风险限额数据
                needGetRiskLimit()
                //订阅合约的公允价
                needSubscribeFairPriceSocket()
                //查询最新的资金费率
                mvpPresenter?.requestFuturesFundingRate(cd.coin.symbol)

                updateNumberType()
                changeCoin(onChange, cd)
                //更新市价图表
                changeKLinePrecision(cd.coin.priceScale(), getCurrQtyType().getPrecision3(cd.coin), 3)

                requireActivity().runOnUiThread {
                    changeQtyTypeOpenDialog?.setCurrentCoin(cd)
                    changeQtyTypeCloseDialog?.setCurrentCoin(cd)

                    tvCostOpenLongUnit?.text = cd.coin.quote()
                    tvCostOpenShortUnit?.text = cd.coin.quote()
                    tvMaxCloseLongUnit?.text = cd.coin.quote()
                    tvMaxCloseShortUnit?.text = cd.coin.quote()

                    val limitPriceHint = StringUtil.getInstance().plus(getString(com.dravera.klinelib.R.string.key_common_price), " ", StringUtil.getInstance().addParenthesis(cd.coin.quote()))
                    etPriceLimit?.hint = limitPriceHint

                    //更新条件单委托价格的类型大小
                    updateConditionalPriceTypeUI()
                }
                //更新最大开仓
                calculateLongMaxOpen()
                calculateShortMaxOpen()
                //更新最大可平
                updateMaxCloseUI()

                updateBottomList()

                //更新止盈止损数据
                tpSlPriceConfig = null
                updateTpSlInputUI()
                etTakeProfit?.setInputPrecision(cd.coin.priceScale())
                etStopLoss?.setInputPrecision(cd.coin.priceScale())
                etPriceLimit?.setInputPrecision(cd.coin.priceScale())
                etPriceConditionalLimit?.setInputPrecision(cd.coin.priceScale())
                etTriggerPrice?.setInputPrecision(cd.coin.priceScale())

                //币池切换币对刷新UI
                requireActivity().runOnUiThread {
                    needChangeNumType(NumType.localDefaultType)
                }
            }
        }
    }

    //查询标记价格
    private fun updateMarkPriceUI() {
        ThreadUtils.runOnUIThread {
            val currentFuturesData = currentFuturesData ?: return@runOnUIThread
            val markPriceStr = getMarketPriceStr(currentFuturesData)
            tvMarkPrice?.text = markPriceStr
            //设置给深度图dialog
            orderBookDialog?.setCurrentMarkPriceStr(markPriceStr)
            //标记价格弹框提示
            if (futuresMarketTipDialog != null && futuresMarketTipDialog!!.isShowing) {
                futuresMarketTipDialog!!.setDialogContent(getString(com.dravera.ex.R.string.key_futures_order_book_market_price_tip, markPriceStr))
            }
        }
    }

    //获得标记价格字符串
    private fun getMarketPriceStr(coin: FuturesDataWrapper): String {
        return StringUtil.getInstance().formatDecimalToString(coin.ticker.fairPrice, coin.coin.priceScale(), true)
    }

    //获取最新价格字符串
    private fun getCurrentCoinPriceInfo(coin: FuturesDataWrapper): Pair<String, PriceChangeType> {
        val currentPrice = coin.ticker.curPrice
        val color: PriceChangeType
        // -1.0 marks "no previous price". A real price equal to the previous one also gives NONE,
        // so no arrow is shown.
        if (lastCurrentPrice == -1.0) {
            color = PriceChangeType.NONE
        } else {
            // The sign of the difference sets the arrow. For example 101.5 - 101.2 > 0 gives Rise.
            val b = currentPrice - lastCurrentPrice
            color = when {
                b > 0 -> PriceChangeType.Rise
                b < 0 -> PriceChangeType.Fall
                else -> PriceChangeType.NONE
            }
        }
        val priceStr = StringUtil.getInstance().formatDecimalToString(coin.ticker.curPrice, coin.coin.priceScale(), true)
        return Pair(priceStr, color)
    }

    //最新价格
    private fun updateCurrentPriceUI() {
        ThreadUtils.runOnUIThread {
            val currentFuturesData = currentFuturesData ?: return@runOnUIThread
            // Skips the update once the fragment is detached, because requireContext below would
            // throw.
            if (isAdded && context != null) {
                val priceInfo = getCurrentCoinPriceInfo(currentFuturesData)
                //当前价格
                tvCurrentPrice?.text = priceInfo.first
                //是否是什么级别涨跌
                if (priceInfo.second.arrow != null) {
                    ivCurrentPriceRiseDown?.visibility = View.VISIBLE
                    ivCurrentPriceRiseDown?.setImageResource(priceInfo.second.arrow)
                } else {
                    ivCurrentPriceRiseDown?.visibility = View.GONE
                }
                //选择什么样的颜色
                val color = priceInfo.second.getShowColor(requireContext(), App.getApp().isLight)
                tvCurrentPrice?.setTextColor(color)
                //并将数据传给BottomDialog
                orderBookDialog?.setCurrentPriceStr(priceInfo.first, color)
                // The baseline is updated only after the colour has been computed, so the next
                // tick is compared against this shown price.
                lastCurrentPrice = currentFuturesData.ticker.curPrice

                changeTitlePercent(currentFuturesData)
            }
        }
    }

    /**
     * Plain membership test. A null or empty step is always invalid.
     */
    private fun stepValidate(defaultStep: String?, depthStepList: List<String>): Boolean {
        if (TextUtils.isEmpty(defaultStep)) return false
        depthStepList.forEach {
            if (defaultStep == it) return true
        }
        return false
    }

    /**
     * 刷新持仓和委托列表
     */
    private fun updateBottomList() {
        openOrderFragment?.checkData()
        positionFragment?.updateListUI()
        openOrderFragment?.calculateOpenOrdersSize()
    }

    private fun updateActivityEntranceUI() {
        // Without a saved flag the value defaults to false, which shows the "new" entrance icon
        // until the activity has been used.
        val activityUse = Hawk.get("futures_activity_is_used", false)
        val light =  App.getApp().isLight
        ivActivityEntrance?.setImageResource(
            when {
                activityUse -> if (light) com.dravera.ex.R.mipmap.icon_activity_entrance_light else com.dravera.ex.R.mipmap.icon_activity_entrance_dark
                else -> if (light) com.dravera.ex.R.mipmap.icon_activity_entrance_new_light else com.dravera.ex.R.mipmap.icon_activity_entrance_new_dark
            }
        )
    }

    companion object {
        const val marginScale = 4
    }
}
