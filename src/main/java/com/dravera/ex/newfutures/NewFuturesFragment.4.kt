package com.dravera.ex.newfutures

import androidx.annotation.DrawableRes
import com.dravera.ex.R
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.base.trade.BaseTradeFragment
import com.dravera.ex.newfutures.copy_trading.CopyTradingFragment
import com.dravera.ex.newfutures.list.openorders.OpenOrderConditionalData
import com.dravera.ex.newfutures.list.openorders.OpenOrderLimitData
import com.dravera.ex.newfutures.list.openorders.OpenOrderTpSlData
import com.dravera.ex.newfutures.list.openorders.OpenOrderType
import com.dravera.ex.newfutures.list.openorders.OpenOrdersListFragment
import com.dravera.ex.newfutures.list.openorders.VolType
import com.dravera.ex.newfutures.list.positions.PositionChangeType
import com.dravera.ex.newfutures.list.positions.PositionShowData
import com.dravera.ex.newfutures.list.positions.PositionsData
import com.dravera.ex.newfutures.list.positions.PositionsFragment
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.dialog.bottom.select.FuturesSettingTpAndSlDialog2
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.StringUtil
import java.lang.ref.WeakReference

@CreatePresenter(value = [NewFuturesPresenter::class])
class NewFuturesFragment : BaseTradeFragment<FuturesDataWrapper, INewFuturesView, NewFuturesPresenter>(),
    INewFuturesView {

    var currentFuturesData: FuturesDataWrapper? = null
    private var closeOrderDialog: BicDialog? = null
    private var futuresListener: FuturesListener? = null
    private var isHideOther: Boolean =false


    private var settingTpAndSlDialog: WeakReference<FuturesSettingTpAndSlDialog2>? =null

    private lateinit var tabTitles: MutableList<String>


    private var positionFragment: PositionsFragment? =null
    private var openOrderFragment: OpenOrdersListFragment? = null
    private var copyTradingFragment: CopyTradingFragment? = null

    private lateinit var openType:OrderType
    private lateinit var priceType:PriceType
    private lateinit var numtype: NumType
    private val openOrderTypeCount:MutableMap<OpenOrderType,Int> = mutableMapOf()

    /**
     * Builds the three tabs in a fixed order: positions, open orders, copy trading. Tab titles are
     * taken by index from the string array, and any title missing from it is shown as an empty
     * string. This also creates fresh child fragments each time and replaces the ones held before.
     */
    override fun getPageInfo(): MutableList<FragmentTabData?>? {
        val list: MutableList<FragmentTabData?> = mutableListOf()
        val futures =  resources.getStringArray(R.array.futures_type)
        // Kept as a field so titles can be looked up by tab position later.
        tabTitles = futures.toMutableList()
        positionFragment = PositionsFragment()
        positionFragment!!.setPositionListener(object : PositionsFragment.PositionsFragmentListener {
            override fun getSymbol(): String {
                return currentFuturesData?.coin?.symbol ?:""
            }

            override fun getSizeUnit(coin: FuturesDataWrapper?): String? {
                // The numtype field must have been set before the positions tab asks for a unit,
                // or reading the lateinit field throws.
                return numtype.getShowLab(requireContext(), coin?.coin)
            }

            override fun getFuturesData(coin: String): FuturesDataWrapper? {
                return findFuturesById(coin)
            }

            override fun getHideOtherSymbol(): Boolean {
                return isHideOther
            }

            // Order matters here. Balance and max-close figures are refreshed before the long and
            // short max-open values and the cost, so those calculations read the updated position
            // state. The outer listener is told last.
            override fun onPositionUpdate(list: MutableList<PositionShowData>, changeType: PositionChangeType) {
                // The dialog is held through a WeakReference, so a dialog that has already been
                // collected is skipped silently.
                settingTpAndSlDialog?.get()?.onPositionChange(changeType)

                upDateBalanceUI()
                openOrderFragment?.needRefresh()
                updateMaxCloseUI()
                calculateLongMaxOpen()
                calculateShortMaxOpen()
                calculateCostAndActual()

                futuresListener?.onPositionList(list)
            }

            override fun currentQtyType(): NumType {
                return numtype
            }

            override fun getQtyShowStr(coin: FuturesDataWrapper?, numType: NumType, qty: Double): String {
                // A missing ticker price is passed as 0.0.
                return this@NewFuturesFragment.getQtyShowStr(coin?.coin, coin?.ticker?.curPrice ?:0.0, numType, qty)
            }

            override fun findFuturesById(coin: String): FuturesDataWrapper? {
                return this@NewFuturesFragment.findFuturesById(coin)
            }

            override fun getAvailableBalance(): Double {
                return getActualAvailable()
            }

            override fun getCouponAvailableBalance(): Double {
                return getCouponAvailable()
            }

            override fun flashClosePosition(bean: PositionsData) {
                mvpPresenter.requestFlashClose(bean)
            }

            override fun changeLvgByPosition(bean: PositionsData) {
                mvpPresenter.requestLvgChangeByPosition(bean)
            }

            override fun onCountChange(count: Int) {
                updatePositionCountUI(count)
                updateCancelBtnUI()
            }

            override fun showBicDialog(title: Int, content: Int) {
                showTipsDialog(title, content)
            }

            override fun isFuturesFragmentOnFront(): Boolean {
                return isOnFront()
            }

            override fun getTpAndSlList(data: PositionsData): List<OpenOrderTpSlData> {
                return getAllTpSlList(data)
            }

            override fun showTpSlDialog(
                data: PositionShowData,
                futuresCoin: FuturesDataWrapper,
                bean: OpenOrderTpSlData?,
                type: VolType,
                isAdding: Boolean,
                pair: Pair<Double, Double>
            ) {
                showTpAndSlDialog(data, futuresCoin, bean, type, isAdding, pair)
            }

            override fun calculatePNL(
                leverage: Int,
                openPrice: Double,
                closePrice: Double,
                openType: OpenType,
                faceValue: Double,
                cont: Double,
                oim: Double
            ): Triple<String, String, Double> {
                return this@NewFuturesFragment.calculatePNL(leverage, openPrice, closePrice, openType, faceValue, cont, oim)
            }

            override fun requestLvg(data: PositionShowData) {
                mvpPresenter?.requestFuturesLvgByPosition(data)
            }

            override fun getCloseCalculateMarketPrice(openType: OpenType, data: FuturesDataWrapper): Double {
                // Market closes use the best ask and bid from the ticker. If there is no presenter
                // the result is 0.0.
                return mvpPresenter?.getMarketCalPrice(openType, data.ticker.ask1, data.ticker.bid1) ?: 0.0
            }

            override fun getCloseCalculateLimitPrice(price: Double, openType: OpenType, data: FuturesDataWrapper): Double {
                return mvpPresenter?.getLimitCalPrice(openType, price, data.ticker.ask1, data.ticker.bid1) ?: 0.0
            }

            override fun onCloseAllOpenOrderSuccess() {
                // Closing all open orders from the positions tab and cancelling them from the
                // orders tab both dismiss the same confirm dialog.
                dismissDialog(closeOrderDialog)
            }

            override fun onSymbolClick(symbol: String) {
                changeSymbolByList(symbol)
            }

            override fun queryLimitOrders(coinId: String): List<OpenOrderLimitData?>? {
                // Returns a copy of the limit list, so the caller cannot change the list held by
                // the open orders fragment.
                return (openOrderFragment?.getLimitList(coinId,null)?:ArrayList()).toMutableList()
            }

            override fun queryConditionOrders(coinId: String): List<OpenOrderConditionalData?>? {
                return openOrderFragment?.getConditional(coinId) ?: ArrayList()
            }

            override fun onClosePosition(
                data: PositionsData,
                closePrice: Double,
                closeVol: Double,
                priceType: PriceType,
                side: FuturesSide,
            ) {

                mvpPresenter.requestClose(data, closePrice, closeVol, priceType, side)
            }

            override fun showToast(msg: String) {
                showFailToastMsg(msg)
            }
        })

        list.add(
            FragmentTabData(
                positionFragment,
                if (tabTitles.size > 0) tabTitles[0] else ""
            )
        )

        openOrderFragment = OpenOrdersListFragment()
        openOrderFragment!!.setOpenOrderListener(object : OpenOrdersListFragment.OpenOrdersListener {
            override fun parentFragmentIsShow(): Boolean {
                return isOnFront()
            }

            override fun getCurrentQtyType(): NumType? {
                return numtype
            }

            override fun getCurrentSymbol(): String {
                return currentFuturesData?.coin?.symbol ?:""
            }

            override fun getFutureContract( coinId: String): FuturesDataWrapper? {
                return findFuturesById(coinId)
            }

            override fun getHideOtherSymbol(): Boolean {
                return isHideOther
            }

            // The cancel button state depends on the open order list, so it is redrawn whenever
            // that list reports a change.
            override fun onPositionList() {
                updateCancelBtnUI()
            }

            override fun checkPositionTpSlOrder() {
                settingTpAndSlDialog?.get()?.checkPartialModifyDismiss()
            }

            override fun showCalculateOpenOrdersCount(size: Int, openOrderType: OpenOrderType) {
                // Counts are kept per order type. A later report for the same type replaces the
                // earlier count, and the UI is then redrawn from the whole map.
                openOrderTypeCount[openOrderType] = size
                updateOpenOrderCountUI()
            }

            override fun allTpSlRequestList(positionsList: MutableList<OpenOrderTpSlData>) {
                positionFragment?.refreshTpSlData()
                settingTpAndSlDialog?.get()?.updateTpSlList(positionsList)
            }

            // A change to the limit order list changes the max-open values for both sides, so both
            // are recalculated. The list itself is not used here.
            override fun allLimitRequestList(positionsList: MutableList<OpenOrderLimitData>) {
                calculateLongMaxOpen()
                calculateShortMaxOpen()
            }

            override fun getPositionDataByTpAndSl(data: OpenOrderTpSlData): PositionShowData? {
                return positionFragment?.getCurrentPositionDataByTpAndSl(data)
            }

            override fun showBicDialog(title: Int, content: Int) {
                showTipsDialog(title, content)
            }

          override fun onTpSlEdit(data: PositionShowData, coin: FuturesDataWrapper, tpAndSlData: OpenOrderTpSlData) {
              val type = tpAndSlData.volType_2

              when(type){
                  VolType.Partial->{
                      // A partial take-profit or stop-loss can only be edited while volume is left
                      // to cover. Otherwise a toast is shown and no dialog opens.
                      if(data.getPartialHasLeft(tpAndSlData)){

                          val pair = data.getPartialLeftCount(tpAndSlData)

                          showTpAndSlDialog(data, coin, tpAndSlData, type, false, Pair(pair.first,pair.second))
                      }else{
                          showFailToastMsg(R.string.key_futures_tpsl_limit_reached)
                      }
                  }
                  // An entire take-profit or stop-loss covers the whole position, so the total
                  // volume is passed as both bounds of the range.
                  VolType.Entire->{
                      val totalVol = data.originData.totalVol
                      showTpAndSlDialog(data, coin, tpAndSlData, type, false, Pair(totalVol, totalVol))

                  }

                  VolType.NONE->{
                      showFailToastMsg(getString(R.string.error))
                  }

                  else -> {

                  }
              }
            }

            override fun getLimitOrderChangeMaxOpen(
                price: Double,
                limitOrder: OpenOrderLimitData,
                limitType: OpenType,
                coin: NewFuturesData,
                lvgData: MarginLeverageData
            ): Double {

                // Bounded by whichever limit is tightest: the leverage limit for this order, the
                // contract's maximum volume, and what the margin can buy. The margin already held
                // by the order being edited is added back to the available balance, so the order's
                // own margin counts toward its new size.
                val dealMaxOpen = StringUtil.getInstance().min(
                    getLeverageMaxOpen(lvgData, limitType, limitOrder),
                    coin.maxVol(), //最大张数
                    FuturesUtil.calMaxOpenByAvailable(
                        price,
                        getActualAvailable()+limitOrder.orderMargin/*可用保证金 + 委托中保证金*/,
                        lvgData.leverage,/*杠杆*/
                        limitType,/*方向*/
                        coin,
                        lvgData.mmr/*维持保证金率*/
                    )
                )

                // The minimum is converted back into contract units for the coin before it is
                // returned, whatever quantity unit is shown elsewhere.
                return FuturesUtil.dealQtyValue3(dealMaxOpen,NumType.Cont,coin)
            }

            override fun getLimitOrderChangeMaxClose(symbol: String, openType: OpenType): Double {
                return positionFragment?.getTotalVol(symbol, openType) ?: 0.0
            }

            override fun getConditionalCalPrice(
                openType: OpenType,
                orderPriceType: PriceType,
                ask1: Double,
                bid1: Double,
                orderPriceValue: Double,
                triggerPriceValue: Double
            ): Double {
                return getConditionalCalculatePrice(openType, orderPriceType, orderPriceValue, triggerPriceValue, ask1, bid1)
            }


            override fun requestLeverageData(data: OpenOrderLimitData) {
                mvpPresenter?.requestFuturesLvgByLimitOrder(data)
            }

            override fun requestLeverageDataByEditConditionPrice(data: OpenOrderConditionalData) {
                mvpPresenter?.requestFuturesLvgByConditionalOrder(data)
            }

            override fun onCancelAllOpenOrderSuccess() {
                dismissDialog(closeOrderDialog)
            }

            override fun onSymbolClick(symbol: String) {
                changeSymbolByList(symbol)
            }

            override fun push(type: PushType, title: String, pushStr: String) {
                showPopup(type, title, pushStr)
            }

            override fun getCouponAvailable(): Double {
                return this@NewFuturesFragment.getCouponAvailable()
            }
        })

        list.add(FragmentTabData(openOrderFragment, if(tabTitles.size > 1) tabTitles[1] else ""))


        copyTradingFragment = CopyTradingFragment()

        val copyTradingClick = object : CopyTradingFragment.CopyTradingListener {
            override fun onClickCopyTrading() {
                // Copy trading needs a signed-in user. Otherwise the login screen opens and no web
                // page is shown.
                if (!isLogin) {
                    goLoginActivity()
                    return
                }
                WebActivity.startOpen(requireContext(), Constants.WEBURL_COPY_TRADING)
            }
        }
        copyTradingFragment!!.setCopyTradingListener(copyTradingClick)

        list.add(
            FragmentTabData(
                copyTradingFragment,
                if (tabTitles.size > 2) tabTitles[2] else ""                  ))
        return list
    }

    /**
     * Adds a position list callback to the base trade listener. The list passed in may be null.
     */
    interface FuturesListener : BaseTradeFragment.BaseTradeFragmentListener<FuturesDataWrapper> {
        fun onPositionList(data: MutableList<PositionShowData>?)
    }

    companion object{
        /**
         * Decimal places used for margin values.
         */
        const val marginScale = 4
    }

    /**
     * The priority is a number, with Warning ranked above Normal.
     */
    enum class PushType(@DrawableRes val iconRes:Int, val priority:Int) {
        Normal(R.mipmap.icon_future_push_normal,1),
        Warning(R.mipmap.icon_future_push_warning,2);
    }

}
