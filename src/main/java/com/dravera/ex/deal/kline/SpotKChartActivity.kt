/*
 * Shows the spot K-line chart screen for one trading pair. When the chart fragment reports it is
 * created, the symbol is taken from the last picked pair or the intent extra and looked up through
 * SpotCoinManager; setCurrentCoin then reloads the fragment and updates the title, price alert,
 * favorite star and token info. currentHomeCoin is shared state: the fragment listener, the coin
 * pickers and the favorite handlers read it, and the fragment can write it back. EventBus is
 * registered in onCreate and unregistered in onDestroy, and favorite-reload messages re-query the
 * database off the main thread. The companion starters look the coin up on IO before opening the
 * screen.
 */
package com.dravera.ex.deal.kline

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.FireBaseAnalyticsEvent
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.index.kline.BaseKChartActivity
import com.dravera.ex.index.kline.BaseKChartFragment
import com.dravera.ex.index.kline.spot.ISpotKLineView
import com.dravera.ex.index.kline.spot.SpotKLineFragment
import com.dravera.ex.index.kline.spot.SpotKLinePresenter
import com.dravera.ex.tools.bean.DepthBean
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.tools.utils.ActivityManager
import com.dravera.ex.tools.utils.ThreadUtils
import com.dravera.ex.widget.dialog.bottom.select.LeftSlideSelectCoinDialogFragment
import com.dravera.ex.widget.dialog.bottom.select.LeftSpotSelectCoinDialog
import com.dravera.ex.widget.dialog.bottom.select.SelectCoinBottomSheetDialog
import com.dravera.ex.widget.dialog.bottom.select.SpotSelectCoinDialog
import com.elvishew.xlog.XLog
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 现货Activity
 */
@CreatePresenter(SpotKChartPresenter::class)
class SpotKChartActivity : BaseKChartActivity<HomeCoin, ISpotView, SpotKChartPresenter, DepthBean, SpotKLineDepthAdapter, ISpotKLineView, SpotKLinePresenter>(), ISpotView {
    /**
     * Set only in getKLineFragment; calls through it use ?. and so do nothing while it is still
     * null.
     */
    private var spotKChartFragment: SpotKLineFragment? = null

    //目前的币种
    private var currentHomeCoin: HomeCoin? = null

    //现货需要选择币种
    private var currentSymbolName : String = ""

    /**
     * Null until onKLineFragmentCreated resolves a coin, and again right after a configuration
     * change.
     */
    override fun getCurrentCryptoAsset(): HomeCoin? {
        return currentHomeCoin
    }

    /**
     * Runs on a background thread, so the database lookup in loadCoinFavorite stays off the main
     * thread; the star is then set on the main thread. Only Spot favorite reloads apply, and only
     * once a coin is set.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveUser(msg: BicMessage?) {
        if (null == msg) return
        when (msg.messageType) {
            MessageType.NewNeedReLoadFavorite -> {
                //判断当前对的对象并且判断是否为favor字段信息
                val messageData = msg.messageData
                if (null != currentHomeCoin) {
                    if (null != messageData && messageData is CoinType) {
                        if (messageData == CoinType.Spot) {
                            loadCoinFavorite()
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Re-reads the coin by ID and posts the star update to the UI thread, while the cached coin's
     * isFavor is updated on the calling thread at once; if no row matches the ID, neither changes.
     */
    private fun loadCoinFavorite() {
        currentHomeCoin?.let { coin ->
            SpotCoinManager.getInstance()
                    .queryCoinByID(coin.ID)?.let { result ->
                        ThreadUtils.runOnUIThread { setCurrentFavorite(result.isFavor) }
                        coin.isFavor = result.isFavor
                    }
        }
    }

    /**
     * Sets the inherited isFavor flag first, then redraws the favorite icon through
     * changeFavorImg.
     */
    private fun setCurrentFavorite(favorite : Boolean){
        isFavor = favorite
        changeFavorImg()
    }

    /**
     * Example: while BTC_USDT is shown, picking BTC_USDT again returns early with only
     * currentSymbolName written; picking ETH_USDT clears the old chart data, logs the view, stores
     * the coin, asks the fragment to load, titles the page "ETH/USDT" and refreshes price alert,
     * favorite and token info.
     */
    private fun setCurrentCoin(data: HomeCoin, viewType: ViewType) {
        //记录一下由币种list选择出来的现货交易对名字
        currentSymbolName = data.symbol
        //判断之前是否已有币种
        val oldHomeCoin = currentHomeCoin
        // An old coin with an empty symbol counts as no coin, so there is neither a same-symbol
        // check nor a chart cleanup.
        if (oldHomeCoin != null && !TextUtils.isEmpty(oldHomeCoin.symbol)) {
            //判断前后两次的数据是否一致的
            if (data.symbol == oldHomeCoin.symbol) {
                return
            }
            //说明前后的币种不一致，需要将页面全部的数据初始化一下的
            //清除数据
            spotKChartFragment?.cleanKChartInfo(oldHomeCoin)
        }
        // Reached only on a real change, because the same-symbol case has already returned.
        sendFireBase(viewType,data.symbol)
        //说明是第一次进来,或者说是两次的获取的币种不一致了
        currentHomeCoin = data
        // True only on the ON_CREATE path from onKLineFragmentCreated; picks from the coin dialogs
        // pass false.
        spotKChartFragment?.needLoadData(viewType === ViewType.ON_CREATE)
        // Every underscore becomes a slash, e.g. BTC_USDT is shown as BTC/USDT.
        setTitleText(data.symbol.replace("_", "/"))
        //请求是否具备价格警报的功能
        getPriceAlertInfo()
        //需要判断是否收藏的
        setCurrentFavorite(data.isFavor)
        //判断一下是否需要显示token信息
        needRequestTokenInfo(data.base_asset)
    }

    /**
     * Tags the view event as a spot K-line view for sendToFireBase.
     */
    private fun sendFireBase(type: ViewType, coinName:String) {
        sendToFireBase(type,coinName,FireBaseAnalyticsEvent.SPOT_KLINE_VIEW)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Paired with unregister in onDestroy; BicMessage posts reach onReceiveUser only between
        // the two.
        EventBus.getDefault().register(this)
    }

    /**
     * With no coin this does nothing; otherwise the symbol is stored under spot_local,
     * EVENT_SPOT_TRAD is posted with the buy/sell flag, and all activities are closed through
     * ActivityManager.
     */
    override fun goToExchange(isBuy: Boolean) {
        val homeCoin = currentHomeCoin ?: return
        Hawk.put("spot_local", homeCoin.symbol)
        EventBus.getDefault().post(BicMessage(MessageType.EVENT_SPOT_TRAD, isBuy))
        ActivityManager.finishAll(false)
    }

    override fun onFavoriteClick() {
        // Passes currentHomeCoin as it is, including null when no coin is set.
        changeKChartFavorite(currentHomeCoin)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * The left button is buy and the right is sell.
     */
    override fun getExchangeTextStr(left: Boolean): String {
        return getString(if (left) R.string.key_spot_buy else R.string.key_spot_sell)
    }

    /**
     * Each call builds a new fragment and replaces the stored reference; the listener gives the
     * fragment the activity's coin, theme and full-screen state and lets it write back the coin
     * and the last price.
     */
    override fun getKLineFragment(): BaseKChartFragment<ISpotKLineView, SpotKLinePresenter, HomeCoin, DepthBean, SpotKLineDepthAdapter> {
        spotKChartFragment = SpotKLineFragment()
        spotKChartFragment?.setKLineListener(object : SpotKLineFragment.ISpotKLineListener {
            override fun getCurrentCoin(): HomeCoin? {
                return currentHomeCoin
            }

            override fun onKLineFullScreenClick() {
                needKChartFullScreen()
            }

            override fun getCurrentPageIsFullScreen(): Boolean {
                return kChartPageIsFullScreen()
            }

            override fun updateCurrentCoin(homeCoin: HomeCoin) {
                // Replaces the coin directly, so no title, favorite, analytics or token-info
                // update follows.
                currentHomeCoin = homeCoin
            }

            override fun updateLastPrice(symbol: String, price: Double) {
                //当画图币种信息跟当前的信息一致的情况下，才会刷新
                val oldHomeCoin = currentHomeCoin
                // Prices for another symbol are dropped, e.g. a late BTC_USDT tick after switching
                // to ETH_USDT.
                if (null != oldHomeCoin && oldHomeCoin.symbol == symbol) {
                    oldHomeCoin.detail.last = price
                }
            }

            override fun changeThemeStyle(light: Boolean) {
                this@SpotKChartActivity.changeThemeStyle(light)
            }

            override fun onKLineFragmentCreated() {
                //当前进来肯定是需要加载数据
                val symbol = if(TextUtils.isEmpty(currentSymbolName)) intent.getStringExtra(EXTRA_NAME)?: "" else currentSymbolName
                //首次打开Activity的时候需要判断一下币种的
                if (TextUtils.isEmpty(symbol)) {
                    showFailToastMsg(getString(R.string.error))
                    finishIt()
                    return
                }
                /**
                 * 这里的加载是需要加载完成才会显示数据，所以这里控制了主线程
                 */
                XLog.d("SpotKChartActivity: 在主线程被调用了，需要注意")
                // A missing coin, like an empty symbol, shows an error toast and closes the screen
                // before any state is set.
                val coin = SpotCoinManager.getInstance()
                        .queryCoinByName(symbol)
                if (coin == null) {
                    showToastMsg(getString(R.string.error))
                    finishIt()
                    return
                }
                // The search is recorded with the stored coin's symbol, not the raw extra.
                mvpPresenter.postTopSearch(coin.symbol, CoinType.Spot)
                setCurrentCoin(coin, ViewType.ON_CREATE)
            }

            override fun currentThemeIsLight(): Boolean {
                return kLineThemeIsLight
            }

            override fun activityIsFrontPage(): Boolean {
                return currentActivityIsFrontPage()
            }

            override fun cleanInfoData() {
                needCleanTokenInfoData()
            }
        })
        // The non-null assertion holds because the field was assigned at the start of this call.
        return spotKChartFragment!!
    }


    /**
     * Returns the dialog with the tag it is shown under; the left-slide and bottom-sheet pickers
     * use different tags.
     */
    override fun getLeftSelectCoinDialog(): Pair<String, LeftSlideSelectCoinDialogFragment<HomeCoin>> {
        val spotDialog = LeftSpotSelectCoinDialog()
        spotDialog.setSelectCoinListener(object : LeftSlideSelectCoinDialogFragment.OnBaseCoinSelectListener<HomeCoin> {
            override fun currentPageIsLight(): Boolean {
                return kLineThemeIsLight
            }

            override fun onItemCoinClick(data: HomeCoin) {
                // The coin is looked up by the symbol stored under spot_local and shown as a
                // left-side change; if no coin matches, nothing happens.
                SpotCoinManager.getInstance().queryCoinByName(Hawk.get<String>("spot_local"))?.let {
                    setCurrentCoin(it, ViewType.ON_CHANGE_BY_LEFT)
                }
            }

            // Favorite toggles inside the picker go through the same changeKChartFavorite as the
            // star on the page.
            override fun onItemFavoriteChange(t: HomeCoin) {
                changeKChartFavorite(t)
            }
        })
        return Pair("SpotKChartTag2", spotDialog)
    }

    override fun getSelectCoinDialog(): Pair<String, SelectCoinBottomSheetDialog<HomeCoin>> {
        val spotDialog = SpotSelectCoinDialog()
        spotDialog.setSelectCoinListener(object : SelectCoinBottomSheetDialog.OnBaseCoinSelectListener<HomeCoin> {
            override fun currentPageIsLight(): Boolean {
                return kLineThemeIsLight
            }

            override fun onItemCoinClick(data: HomeCoin) {
                SpotCoinManager.getInstance().queryCoinByName(Hawk.get<String>("spot_local"))?.let {
                    setCurrentCoin(it, ViewType.ON_CHANGE_BY_LEFT)
                }
            }

            override fun onItemFavoriteChange(t: HomeCoin) {
                changeKChartFavorite(t)
            }
        })
        return Pair("SpotKChartTag", spotDialog)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        // Clearing the coin before super means the next setCurrentCoin finds no previous coin, so
        // it skips the same-symbol return and the chart cleanup.
        currentHomeCoin = null
        super.onConfigurationChanged(newConfig)
    }

    companion object INSTANCE {
        /**
         * Intent extra key for the pair symbol that onKLineFragmentCreated reads when no pair has
         * been picked yet.
         */
        val EXTRA_NAME = "name"

        /**
         * 目前的跳转K线页面，根据币种名称进行的
         */
        fun startKChartActivity(fragment: BaseFragment<*, *>, name: String) {
            // An empty name only shows a failure toast; no lookup starts and no loading is shown.
            if (TextUtils.isEmpty(name)) {
                fragment.showFailToastMsg(R.string.error)
                return
            }
            fragment.showLoading(true)
            // The lookup runs on IO inside the fragment's lifecycleScope, so it is cancelled if
            // the fragment is destroyed first; loading is hidden on Main before the result is
            // checked.
            fragment.lifecycleScope.launch(Dispatchers.IO) {
                val coin = SpotCoinManager.getInstance().
                                queryCoinByName(name)
                withContext(Dispatchers.Main){
                    fragment.showLoading(false)
                    if (coin == null) {
                        fragment.showToastMsg(R.string.error)
                        return@withContext
                    }
                    val intent = Intent(fragment.requireContext(), SpotKChartActivity::class.java)
                    // The stored symbol is passed on, not the name the caller gave.
                    intent.putExtra(EXTRA_NAME, coin.symbol)
                    fragment.goToActivity(intent)
                }
            }
        }

        /**
         * Same flow as the fragment version, with the activity as both context and coroutine
         * scope.
         */
        fun startKChartActivity(activity: BaseActivity<*, *>, name: String) {
            if (TextUtils.isEmpty(name)) {
                activity.showFailToastMsg(R.string.error)
                return
            }
            activity.showLoading(true)
            activity.lifecycleScope.launch(Dispatchers.IO){
                val coin = SpotCoinManager.getInstance().
                    queryCoinByName(name)
                withContext(Dispatchers.Main){
                    activity.showLoading(false)
                    if(coin == null){
                        activity.showToastMsg(R.string.error)
                        return@withContext
                    }
                    val intent = Intent(activity, SpotKChartActivity::class.java)
                    intent.putExtra(EXTRA_NAME, coin.symbol)
                    activity.goToActivity(intent)
                }
            }
        }
    }
}
