/*
 * Shows a K-line chart screen for one futures coin by hosting a FuturesKLineFragment and answering
 * its listener callbacks. Callers start it through the companion open functions, which look the
 * coin name up in FuturesCoinManager off the main thread before launching with the name as an
 * extra. Once the fragment reports it is created, the activity resolves that name again and passes
 * the coin to setCurrentCoin. That call stores the coin as the current wrapper, has the fragment
 * load it, and refreshes the title, token info, price alerts and favorite state. The fragment and
 * both coin dialogs read the current wrapper, and EventBus reload messages refresh its favorite
 * flag.
 */
package com.dravera.ex.newfutures.kline

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.FireBaseAnalyticsEvent
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.index.kline.BaseKChartActivity
import com.dravera.ex.index.kline.BaseKChartFragment
import com.dravera.ex.index.kline.futures.FuturesKLineFragment
import com.dravera.ex.index.kline.futures.FuturesKLinePresenter
import com.dravera.ex.index.kline.futures.IFuturesKLineView
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.ItemDepthData
import com.dravera.ex.newfutures.NumType
import com.dravera.ex.tools.utils.ActivityManager
import com.dravera.ex.widget.dialog.bottom.select.FuturesSelectCoinDialog
import com.dravera.ex.widget.dialog.bottom.select.LeftFuturesSelectCoinDialog
import com.dravera.ex.widget.dialog.bottom.select.LeftSlideSelectCoinDialogFragment
import com.dravera.ex.widget.dialog.bottom.select.SelectCoinBottomSheetDialog
import com.elvishew.xlog.XLog
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@CreatePresenter(NewFuturesKChartPresenter::class)
class NewFuturesKChartActivity : BaseKChartActivity<FuturesDataWrapper, INewFuturesKChartView, NewFuturesKChartPresenter, ItemDepthData, NewFuturesKLineDepthAdapter, IFuturesKLineView, FuturesKLinePresenter>(), INewFuturesKChartView {
    /**
     * Holds the coin on display, or null before the first setCurrentCoin and after a configuration
     * change. goToExchange, the favorite toggle and the fragment's getCurrentCoin all read it.
     */
    private var currentFuturesWarpDataWrapper: FuturesDataWrapper? = null
    private var futuresKLineFragment: FuturesKLineFragment? = null
    /**
     * Starts as an empty string, so the first onKLineFragmentCreated takes the name from the
     * intent extra. After any setCurrentCoin call it holds the last requested symbol, and a
     * recreated fragment reuses that symbol.
     */
    private var currentSymbolName: String? = ""

    companion object INSTANCE {
        const val EXTRA_NAME = "name"

        /**
         * The name is checked twice: here it must not be empty, and the database lookup on
         * Dispatchers.IO must find a coin. The loading indicator is hidden on the main thread
         * before the screen opens or an error toast shows. Only the name goes into the intent, so
         * the new activity looks the coin up again itself.
         */
        fun open(fragment: BaseFragment<*, *>, name: String) {
            if (TextUtils.isEmpty(name)) {
                fragment.showFailToastMsg(R.string.error)
                return
            }
            fragment.showLoading(true)
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                val coin = FuturesCoinManager.instance.queryCoinByName(name)
                withContext(Dispatchers.Main) {
                    fragment.showLoading(false)
                    if (coin == null) {
                        fragment.showFailToastMsg(R.string.error)
                        return@withContext
                    }
                    val intent = Intent(fragment.requireContext(), NewFuturesKChartActivity::class.java)
                    intent.putExtra(EXTRA_NAME, name)
                    fragment.goToActivity(intent)
                }
            }
        }

        /**
         * Works the same way as the fragment overload, except that the Intent is built from the
         * activity itself.
         */
        fun open(activity: BaseActivity<*, *>, name: String) {
            if (TextUtils.isEmpty(name)) {
                activity.showFailToastMsg(R.string.error)
                return
            }
            activity.showLoading(true)
            activity.lifecycleScope.launch(Dispatchers.IO) {
                val coin = FuturesCoinManager.instance.queryCoinByName(name)
                withContext(Dispatchers.Main) {
                    activity.showLoading(false)
                    if (coin == null) {
                        activity.showFailToastMsg(R.string.error)
                        return@withContext
                    }
                    val intent = Intent(activity, NewFuturesKChartActivity::class.java)
                    intent.putExtra(EXTRA_NAME, name)
                    activity.goToActivity(intent)
                }
            }
        }
    }


    /**
     * Defaults to Cont, and onKLineFragmentCreated replaces it with the locally saved type. The
     * fragment reads it through selfCurrentNumType.
     */
    private var numType = NumType.Cont
    private fun sendFireBase(type: ViewType, coinName: String?) {
        sendToFireBase(type, coinName ?: "", FireBaseAnalyticsEvent.FUTURES_KLINE_VIEW)
    }

    /**
     * Runs on an EventBus background thread. loadCoinFavorite switches to Dispatchers.IO for the
     * lookup and back to Main for the icon.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveUser(msg: BicMessage?) {
        if (msg == null) return
        when (msg.messageType) {
            MessageType.NewNeedReLoadFavorite -> {
                val coinType = if (msg.messageData == null) null else msg.messageData
                // A reload message with no data, or with CoinType.Futures, refreshes the favorite
                // state. Any other coin type is ignored. If no coin is loaded, the elvis return
                // leaves without doing anything.
                if (coinType == null || coinType is CoinType && coinType == CoinType.Futures) {
                    loadCoinFavorite(currentFuturesWarpDataWrapper?.coin?.symbol ?: return)
                }
            }
            else -> {}
        }
    }

    private fun loadCoinFavorite(symbol: String) {
        lifecycleScope.launch(Dispatchers.IO) {
            // isFavor is written on the IO thread, copied into the coin wrapper, and only then is
            // the favorite image redrawn on Main.
            isFavor = FuturesCoinManager.instance.isFavorite(symbol)
            currentFuturesWarpDataWrapper?.coin?.favorite = isFavor
            withContext(Dispatchers.Main) { changeFavorImg() }
        }
    }

    /**
     * currentSymbolName is set before the early return, so asking again for the shown symbol still
     * records the name but reloads nothing. For example, while BTC_USDT is shown, passing BTC_USDT
     * returns at once. Passing ETH_USDT first clears the fragment's old data and then loads the
     * new coin.
     */
    fun setCurrentCoin(data: FuturesDataWrapper, viewType: ViewType) {
        currentSymbolName = data.coin.symbol
        if (currentFuturesWarpDataWrapper != null && !TextUtils.isEmpty(currentFuturesWarpDataWrapper!!.coin.symbol)) {
            if (currentFuturesWarpDataWrapper!!.coin.symbol == data.coin.symbol) return
            futuresKLineFragment?.cleanAllData()
        }
        sendFireBase(viewType, data.coin.symbol)
        currentFuturesWarpDataWrapper = data
        // The boolean tells the fragment whether this load comes from screen creation, which is
        // true only for ViewType.ON_CREATE.
        futuresKLineFragment?.needLoadCoin(data, viewType == ViewType.ON_CREATE, false)
        needRequestTokenInfo(data.coin.base())
        // Underscores are dropped for the title, so BTC_USDT is shown as BTCUSDT.
        setTitleText(data.coin.symbol.replace("_", ""))
        getPriceAlertInfo()
        loadCoinFavorite(data.coin.symbol)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity has to be registered for onReceiveUser to get BicMessage events. onDestroy
        // undoes this registration.
        EventBus.getDefault().register(this)
    }


    /**
     * Builds the left slide-in selector and returns it with its own tag string. Clicks and
     * favorite toggles go back into this activity, and the dialog takes its theme from
     * kLineThemeIsLight.
     */
    override fun getLeftSelectCoinDialog(): Pair<String, LeftSlideSelectCoinDialogFragment<FuturesDataWrapper>> {
        val dialog = LeftFuturesSelectCoinDialog()
        dialog.setSelectCoinListener(object : LeftSlideSelectCoinDialogFragment.OnBaseCoinSelectListener<FuturesDataWrapper> {
            override fun onItemCoinClick(data: FuturesDataWrapper) {
                this@NewFuturesKChartActivity.onSelectItemClick(data)
            }

            override fun currentPageIsLight(): Boolean {
                return this@NewFuturesKChartActivity.kLineThemeIsLight
            }

            override fun onItemFavoriteChange(t: FuturesDataWrapper) {
                this@NewFuturesKChartActivity.changeKChartFavorite(t)
            }
        })
        return Pair("FuturesKChartTag2", dialog)
    }

    /**
     * Does the same as the left selector but for the bottom sheet, and pairs it with a different
     * tag string.
     */
    override fun getSelectCoinDialog(): Pair<String, SelectCoinBottomSheetDialog<FuturesDataWrapper>> {
        val dialog = FuturesSelectCoinDialog()
        dialog.setSelectCoinListener(object : SelectCoinBottomSheetDialog.OnBaseCoinSelectListener<FuturesDataWrapper> {
            override fun onItemCoinClick(data: FuturesDataWrapper) {
                this@NewFuturesKChartActivity.onSelectItemClick(data)
            }

            override fun currentPageIsLight(): Boolean {
                return this@NewFuturesKChartActivity.kLineThemeIsLight
            }

            override fun onItemFavoriteChange(t: FuturesDataWrapper) {
                this@NewFuturesKChartActivity.changeKChartFavorite(t)
            }
        })
        return Pair("FuturesKChartTag", dialog)
    }

    override fun getCurrentCryptoAsset(): FuturesDataWrapper? {
        return currentFuturesWarpDataWrapper
    }

    override fun onDestroy() {
        // Unregistering happens before super.onDestroy, so no event reaches the activity while it
        // is being torn down.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }


    /**
     * Without a current coin this does nothing. Otherwise it saves the symbol under
     * futures_new_local in Hawk, posts the trade event with the buy flag, and calls
     * ActivityManager.finishAll.
     */
    override fun goToExchange(isBuy: Boolean) {
        if (currentFuturesWarpDataWrapper == null) return
        Hawk.put("futures_new_local", currentFuturesWarpDataWrapper!!.coin.symbol)
        EventBus.getDefault().post(BicMessage(MessageType.EVENT_FUTURES_TRAD, isBuy))
        ActivityManager.finishAll(false)
    }

    override fun onFavoriteClick() {
        changeKChartFavorite(currentFuturesWarpDataWrapper)
    }

    override fun getExchangeTextStr(left: Boolean): String {
        return this.getString(if (left) R.string.key_futures_open else R.string.key_futures_close)
    }


    /**
     * Each call creates a new fragment and keeps a reference to it, which setCurrentCoin later
     * uses to clean and load data.
     */
    override fun getKLineFragment(): BaseKChartFragment<IFuturesKLineView, FuturesKLinePresenter, FuturesDataWrapper, ItemDepthData, NewFuturesKLineDepthAdapter> {
        futuresKLineFragment = FuturesKLineFragment()
        futuresKLineFragment!!.setKLineListener(object : FuturesKLineFragment.FuturesKLineListener {

            override fun getCurrentCoin(): FuturesDataWrapper? {
                return currentFuturesWarpDataWrapper
            }


            override fun onKLineFullScreenClick() {
                this@NewFuturesKChartActivity.needKChartFullScreen()
            }

            override fun getCurrentPageIsFullScreen(): Boolean {
                return kChartPageIsFullScreen()
            }

            override fun selfCurrentNumType(): NumType {
                return numType
            }

            override fun setCurrentCoin(queryAllFutures: FuturesDataWrapper) {
                // Only copies live ticker fields when the incoming ticker has the same symbol as
                // the current one, so an update for another pair cannot overwrite the coin on
                // display.
                if (currentFuturesWarpDataWrapper != null && currentFuturesWarpDataWrapper!!.ticker.symbol == queryAllFutures.ticker.symbol) {
                    currentFuturesWarpDataWrapper!!.ticker.highest24Price = queryAllFutures.ticker.highest24Price
                    currentFuturesWarpDataWrapper!!.ticker.lowest24Price = queryAllFutures.ticker.lowest24Price
                    currentFuturesWarpDataWrapper!!.ticker.curPrice = queryAllFutures.ticker.curPrice
                    currentFuturesWarpDataWrapper!!.ticker.volume24 = queryAllFutures.ticker.volume24
                    currentFuturesWarpDataWrapper!!.ticker.riseFallRate = queryAllFutures.ticker.riseFallRate
                    currentFuturesWarpDataWrapper!!.ticker.curPrice = queryAllFutures.ticker.curPrice
                    currentFuturesWarpDataWrapper!!.ticker.indexPrice = queryAllFutures.ticker.indexPrice
                    currentFuturesWarpDataWrapper!!.ticker.fairPrice = queryAllFutures.ticker.fairPrice
                }
            }

            override fun updateFairPrice(symbol: String, price: Double) {
                // 更新当前币对的合理价格
                if (currentFuturesWarpDataWrapper != null && currentFuturesWarpDataWrapper!!.coin.symbol == symbol && currentFuturesWarpDataWrapper!!.ticker.symbol == symbol) {
                    currentFuturesWarpDataWrapper!!.ticker.fairPrice = price
                }
            }

            override fun changeThemeStyle(isLight: Boolean) {
                this@NewFuturesKChartActivity.changeThemeStyle(isLight)
            }

            override fun onKLineFragmentCreated() {
                // The last symbol set through setCurrentCoin takes priority. The intent extra is
                // used only while that symbol is still empty. If neither gives a name, the screen
                // shows an error and closes.
                val name: String = if (TextUtils.isEmpty(currentSymbolName)) intent.getStringExtra(EXTRA_NAME) ?: ""
                else currentSymbolName ?: ""
                if (TextUtils.isEmpty(name)) {
                    showFailToastMsg(getString(R.string.error))
                    finishIt()
                    return
                }
                XLog.d("NewFuturesKChartActivity: 在主线程被调用了，需要注意")
                val coin = FuturesCoinManager.instance.queryCoinByName(name)
                // If the database has no coin with this name, the screen shows an error toast and
                // closes.
                if (coin == null) {
                    showFailToastMsg(getString(R.string.error))
                    finishIt()
                    return
                }
                // The number type and subtitle are set, and the top-search report is posted,
                // before the coin is applied with ViewType.ON_CREATE.
                numType = NumType.getLocalDefaultType()
                mvpPresenter.postTopSearch(name, CoinType.Futures)
                setSubTitleStr(getString(R.string.key_home_search_perpetual))
                this@NewFuturesKChartActivity.setCurrentCoin(coin, ViewType.ON_CREATE)
            }

            override fun currentThemeIsLight(): Boolean {
                return this@NewFuturesKChartActivity.kLineThemeIsLight
            }

            override fun activityIsFrontPage(): Boolean {
                return currentActivityIsFrontPage()
            }

            override fun cleanInfoData() {
                needCleanTokenInfoData()
            }
        })
        return futuresKLineFragment!!
    }

    private fun onSelectItemClick(data: FuturesDataWrapper) {
        val name = Hawk.get<String>("futures_new_local")
        if (!TextUtils.isEmpty(name)) {
            lifecycleScope.launch(Dispatchers.IO) {
                val coin = FuturesCoinManager.instance.queryCoinByName(name)
                withContext(Dispatchers.Main) {
                    if (coin != null) {
                        setCurrentCoin(coin, ViewType.ON_CHANGE_BY_LEFT)
                    } else {
                        showFailToastMsg(getString(R.string.error))
                    }
                }
            }
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        // 清空当前币对缓存
        currentFuturesWarpDataWrapper = null
        super.onConfigurationChanged(newConfig)
    }

}
