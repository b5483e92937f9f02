/*
 * Builds a market search screen: a header input field, a search history panel, top-search tabs for
 * spot and futures plus a hot-events tab, and a second pager of All, Spot and Futures result tabs.
 * Each text change is debounced for 300 ms on the main handler, and the query then runs on a
 * four-thread pool. Results go straight to a result fragment if it is added; otherwise they are
 * buffered in temp lists that the fragment's creation callback reads later. Clicking a result
 * opens a K-line chart and moves its base asset to the front of the history stored in Hawk.
 * Top-search data from the presenter reaches the top fragments either at once or in their
 * initComplete callback.
 */
package com.dravera.ex.search

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseViewPagerActivity2
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.deal.kline.SpotKChartActivity
import com.dravera.ex.index.MainFragmentAdapter
import com.dravera.ex.index.home.SpotBlackType
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.newfutures.kline.NewFuturesKChartActivity
import com.dravera.ex.search.hot.HotEventsFragment
import com.dravera.ex.search.result.SearchSymbolResultFragment
import com.dravera.ex.search.result.all.SearchAllResultFragment
import com.dravera.ex.search.top.TopSearchData
import com.dravera.ex.search.top.TopSearchFragment
import com.dravera.ex.search.top.futures.TopFuturesSearchFragment
import com.dravera.ex.search.top.spot.TopSpotSearchFragment
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.widget.newtab.NewTabLayout3
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.edittext.MeetEditTextView
import com.valdanix.meet.util.ShapeUtil

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * HomeSearchPresenter is bound through CreatePresenter, and the activity passes itself as the
 * IHomeSearchView the presenter works against.
 */
@CreatePresenter(HomeSearchPresenter::class)
class HomeSearchActivity : BaseViewPagerActivity2<IHomeSearchView, HomeSearchPresenter>(),IHomeSearchView {

    private var etSearch: MeetEditTextView? = null
    private var ivClean: ImageView? = null
    private var tvCancel: TextView? = null
    private var containerTabLayout: NewTabLayout3? = null
    private var containerViewPager: ViewPager? = null
    private var searchResultContainerAllFragment: SearchAllResultFragment? = null
    private var searchResultContainerSpotFragment: SearchSymbolResultFragment? = null
    private var searchResultContainerFuturesFragment: SearchSymbolResultFragment? = null
    private var topSearchFragment: TopSpotSearchFragment? = null
    private var futuresTopSearchFragment: TopFuturesSearchFragment? = null
    private var hotEventsFragment: HotEventsFragment? = null
    /**
     * Every debounced search is submitted to this pool. onDestroy shuts it down and sets it to
     * null, so the safe call in searchRunnable then skips execution.
     */
    private var scheduledExecutorService: ExecutorService? = Executors.newFixedThreadPool(4)

    /**
     * Tab order is spot top search, futures top search, then hot events.
     */
    override fun getChildFragment(): MutableList<FragmentTabData> {
        val data:MutableList<FragmentTabData> = mutableListOf()
        data.add(getSpotTopSearchFragmentData())
        data.add(getFuturesTopSearchFragmentData())
        data.add(getHotEventFragmentData())
        return data
    }

    private fun getSpotTopSearchFragmentData(): FragmentTabData {
        val topSearchFragment = TopSpotSearchFragment()
        // The listener runs after this method returns, so it reaches the fragment through the
        // field assigned just below, not through the local of the same name.
        topSearchFragment.setListener(object :TopSearchFragment.TopSearchFragmentListener<HomeCoin>{
            override fun initComplete() {
                // The flag becomes true only when onTopSearchResult has already handed the list to
                // an added fragment. Otherwise the cached list is pushed here, and it is still
                // empty if the presenter has not answered yet.
                if (!localSpotDataFlag) {
                    this@HomeSearchActivity.topSearchFragment?.let {
                        it.setLocalData(localSpotList)
                    }
                }
            }

            override fun onTopSearchClick(data: HomeCoin) {
                jumpToKLineActivity(data)
            }

            override fun onTopSearchStarClick(
                favorites: Boolean,
                data: HomeCoin
            ) {
                dealItemStarClickEvent(favorites,data)
            }
        })
        // The field must be set so that onTopSearchResult, reloadTheme and onReceiveUser can reach
        // this fragment.
        this.topSearchFragment = topSearchFragment
        return FragmentTabData(topSearchFragment,getString(R.string.key_market_spot))
    }

    private fun getFuturesTopSearchFragmentData(): FragmentTabData {
        val topSearchFragment = TopFuturesSearchFragment()
        // This mirrors the spot listener, using localFuturesDataFlag and localFuturesList for the
        // futures top-search tab.
        topSearchFragment.setListener(object :TopSearchFragment.TopSearchFragmentListener<FuturesDataWrapper>{
            override fun initComplete() {
                if (!localFuturesDataFlag) {
                    this@HomeSearchActivity.futuresTopSearchFragment?.let {
                        it.setLocalData(localFuturesList)
                    }
                }
            }

            override fun onTopSearchClick(data: FuturesDataWrapper) {
                jumpToKLineActivity(data)
            }

            override fun onTopSearchStarClick(
                favorites: Boolean,
                data: FuturesDataWrapper
            ) {
                dealItemStarClickEvent(favorites,data)
            }
        })
        this.futuresTopSearchFragment = topSearchFragment
        return FragmentTabData(topSearchFragment,getString(R.string.key_futures_futures))
    }

    private fun getHotEventFragmentData(): FragmentTabData {
        return FragmentTabData(HotEventsFragment(),getString(R.string.key_home_search_hot_events))
    }

    /**
     * Theme changes fan out to the history title, the result tab bar, the history adapter and each
     * fragment held in a field.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        tvHistoryTitle?.setTextColor(
            ContextCompat.getColor(
                this@HomeSearchActivity,
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )
        containerTabLayout?.reLoadTheme(isLight)
        searchAdapter?.changeAdapterTheme(isLight)
        topSearchFragment?.setTheme(isLight)
        hotEventsFragment?.setTheme(isLight)
        searchResultContainerAllFragment?.setTheme(isLight)
        searchResultContainerSpotFragment?.setTheme(isLight)
        searchResultContainerFuturesFragment?.setTheme(isLight)
    }

    private var historyViewParent: View? = null

    private var tvHistoryTitle: TextView? = null

    private var rvHistoryList: RecyclerView? = null

    private var ivHistoryClear: ImageView? = null

    /**
     * Builds the collapsible history panel: a wrapping flexbox list of past symbols with a clear
     * button.
     */
    override fun getCollapsingContentView(): View? {
        historyViewParent = LayoutInflater.from(this@HomeSearchActivity).inflate(R.layout.layout_home_search_history,null)
        rvHistoryList = historyViewParent?.findViewById(R.id.rv_history_list)
        ivHistoryClear = historyViewParent?.findViewById(R.id.iv_history_clear)
        tvHistoryTitle = historyViewParent?.findViewById(R.id.tv_title_history)
        ivHistoryClear?.setOnClickListener {
            // Hawk.delete reports success. On success the re-query empties historyList and so
            // hides the panel; on failure only a toast is shown.
            if (Hawk.delete("home_search_history")) {
                querySearchHistory()
            } else {
                showFailToastMsg(getString(R.string.error))
            }
        }
        val flexboxLayoutManager = FlexboxLayoutManager(this@HomeSearchActivity)
        flexboxLayoutManager.flexDirection = FlexDirection.ROW
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        rvHistoryList?.layoutManager = flexboxLayoutManager
        // The adapter gets the same historyList instance that querySearchHistory refills in place,
        // which is why notifyDataSetChanged is enough to refresh it.
        searchAdapter = SearchHistoryAdapter(this@HomeSearchActivity,historyList, setDefaultThemeIsLight(),
            object : BaseItemAdapter.SearchHistoryAdapterListener<String> {

                override fun onItemClick(data: String, pos: Int) {
                    // Setting the text fires afterTextChanged in the header, which switches to the
                    // results view and schedules a search for the tapped symbol.
                    etSearch?.setText(data)
                }

                override fun itemShow(data: String): String {
                    return data.toString()
                }
            })
        rvHistoryList?.adapter = searchAdapter
        return historyViewParent
    }

    private var searchAdapter: SearchHistoryAdapter? = null

    private val historyList:MutableList<String> = mutableListOf()

    /**
     * Reloads the stored history into historyList and shows the panel only when it has at least
     * one entry.
     */
    private fun querySearchHistory() {
        val history:MutableList<String> = Hawk.get("home_search_history", mutableListOf())
        historyList.clear()
        historyList.addAll(history)
        runOnUiThread {
            historyViewParent?.visibility = if (historyList.size > 0) View.VISIBLE else View.GONE
            searchAdapter?.notifyDataSetChanged()
            // The list is capped at 76 dp converted to pixels. The check is posted 100 ms later so
            // the RecyclerView has laid out its new items before its height is read.
            val maxHeight = ScreenUtil.dpToPx(this, 76f)
            rvHistoryList?.postDelayed({
                if (rvHistoryList!!.height > maxHeight) {
                    val layoutParams = rvHistoryList!!.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.height = maxHeight
                    rvHistoryList!!.layoutParams = layoutParams
                }
            }, 100)
        }
    }

    /**
     * Builds the search header. Typing here drives the switch between the browsing views and the
     * result views.
     */
    override fun getTopHeaderView(): View {
        val view = LayoutInflater.from(this@HomeSearchActivity).inflate(R.layout.layout_base_input,null)
        etSearch = view.findViewById(R.id.et_search)
        tvCancel = view.findViewById(R.id.tv_cancel)
        ivClean = view.findViewById(R.id.iv_clear)
        // The input background gets a 6 dp corner radius and a color chosen from the app's current
        // theme.
        ShapeUtil.getInstance().setFillViewRadio(this@HomeSearchActivity,view.findViewById(R.id.ll_input_parent),
            if (App.getApp().isLight) R.color.home_search_bg_color_light else R.color.home_search_bg_color_dark,ScreenUtil.dpToPx(this@HomeSearchActivity,6f))
        etSearch?.reloadTheme(App.getApp().isLight);
        etSearch?.addTextChangedListener(object :TextWatcher{
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The text is read from etSearch instead of the callback argument. A null field
                // gives an empty string, which takes the empty branch.
                val s = etSearch?.text?.toString() ?: ""
                // Empty text shows smartRefreshLayout and hides flContainer and the clear button,
                // and no new search is scheduled. Non-empty text does the reverse and debounces a
                // search.
                if (TextUtils.isEmpty(s)) {
                    smartRefreshLayout?.visibility = View.VISIBLE
                    flContainer?.visibility = View.GONE
                    ivClean?.visibility = View.GONE
                } else {
                    smartRefreshLayout?.visibility = View.GONE
                    flContainer?.visibility = View.VISIBLE
                    ivClean?.visibility = View.VISIBLE
                    executeSearch(s)
                }
            }

        });

        ivClean?.setOnClickListener {
            etSearch?.setText("")
        }
        etSearch?.setHint(getString(R.string.key_assets_find_crypto))
        tvCancel?.setOnClickListener {
            finishIt()
        }
        return view
    }

    /**
     * This is written on the main thread by needSearch and read by the pool thread when the
     * runnable executes, so each run uses the latest text rather than the text current when it was
     * posted.
     */
    private var currentSearchQuery = ""
    private val searchHandler = Handler(Looper.getMainLooper())
    /**
     * Serialises search runs, so two runs on different pool threads cannot clear and fill the
     * shared temp lists at the same time.
     */
    private val searchLock = Any()
    /**
     * Runs on the main looper after the debounce and hands the work to the pool. Each run clears
     * all four buffers, then queries spot coins and futures and distributes both lists.
     */
    private val searchRunnable = Runnable {
        scheduledExecutorService?.execute {
            synchronized(searchLock) {
            tempAllResultSpotList.clear()
            tempAllResultFuturesList.clear()
            tempSpotResultList.clear()
            tempFuturesResultList.clear()
            // The SQL wraps list_black in commas and keeps rows where ',type,' is not found. For
            // example, with a hypothetical type of 3, a list_black of "2,13" becomes ",2,13,",
            // which does not contain ",3,", so the row is kept.
            val list = SpotCoinManager.getInstance().querySpotAllList(
                currentSearchQuery,
                "instr(',' || coin_market.list_black || ',', ',${SpotBlackType.Search.type},') = 0",
                ""
            )
            searchResultContainerAllFragment?.let {
                if (it.isAdded) {
                    // Marks the spot half of the All tab as delivered, so onFragmentCreated will
                    // not overwrite it with the older buffered list.
                    isReset = true
                    it.resetSpotResult(list.toMutableList())
                } else {
                    tempAllResultSpotList.addAll(list)
                }
            }
            searchResultContainerSpotFragment?.let {
                if (it.isAdded) {
                    runOnUiThread { it.resetData(list.toMutableList()) }
                } else {
                    tempSpotResultList.addAll(list.toMutableList())
                }
            }
            // The futures query gets null as its second argument, and entries whose coin.ihd is
            // true are then removed before distribution.
            val dataWrapperList = FuturesCoinManager.getInstance().queryFuturesList(currentSearchQuery, null)
            dataWrapperList.removeIf {
                it.coin.ihd
            }
            searchResultContainerFuturesFragment?.let {
                if (it.isAdded) {
                    runOnUiThread { it.resetData(dataWrapperList.toMutableList()) }
                } else {
                    tempFuturesResultList.addAll(dataWrapperList)
                }
            }
            searchResultContainerAllFragment?.let {
                if (it.isAdded) {
                    // Does the same as isReset for the futures half of the All tab.
                    isFuturesReset = true
                    it.resetFuturesResult(dataWrapperList)
                } else {
                    tempAllResultFuturesList.addAll(dataWrapperList)
                }
            }
            }
        }

    }

    /**
     * Runs the search 300 ms after the last input, dropping any pending one.
     */
    private fun needSearch(msg: String) {
        currentSearchQuery = msg
        // Removing the pending runnable before reposting means typing "b", "bt" and "btc" less
        // than 300 ms apart produces one search, for "btc".
        searchHandler.removeCallbacks(searchRunnable)
        searchHandler.postDelayed(searchRunnable, 300)
    }

    private fun executeSearch(searchText: String?) {
        // Maps a null query to an empty string before debouncing.
        needSearch(searchText ?: "")
    }

    /**
     * Builds the result pager and hides the base layout's status bar spacer, title and divider
     * line.
     */
    override fun getContainerView(): View {
        val containerView = LayoutInflater.from(this@HomeSearchActivity).inflate(R.layout.activity_base_viewpager,null)
        containerView.findViewById<View>(R.id.v_status2).visibility = View.GONE
        containerView.findViewById<View>(R.id.bic_title).visibility = View.GONE
        val viewPager: ViewPager = containerView.findViewById(R.id.vp_content_viewpager)
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the tab bar in step when the user swipes between pages.
            override fun onPageSelected(position: Int) {
                containerTabLayout?.let {
                    it.setItemCheck(position)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }

        })
        containerView.findViewById<View>(R.id.v_viewpager_base_line)?.let {
            it.visibility = View.GONE
        }
        containerTabLayout = containerView.findViewById(R.id.tb_title)
        val fragmentsValue = getContainerFragments()
        containerTabLayout?.addListener(object : NewTabLayout3.OnTab3SelectedListener {
            override fun onSelected(position: Int, data: Any?) {
                // Keeps the pager in step when a tab is tapped, which completes the two-way link
                // with onPageSelected.
                viewPager.currentItem = position
            }
        })
        if (fragmentsValue.isNotEmpty()) {
            val titles:MutableList<String> = mutableListOf()
            fragmentsValue.forEach {
                titles.add(it.title)
            }
            // The limit equals the number of result pages, so ViewPager keeps every result page
            // loaded instead of destroying pages that go off screen.
            viewPager.offscreenPageLimit = fragmentsValue.size
            viewPager.adapter = MainFragmentAdapter(
                supportFragmentManager,
                fragmentsValue
            )
            // Tab titles are taken in the same order as the fragments, so a tab index always
            // matches a pager page.
            containerTabLayout?.resetTabList3(titles)
        }
        containerViewPager = viewPager
        return containerView
    }

    /**
     * Creates the three result fragments and wires them up. The order All, Spot, Futures sets the
     * tab indexes that toFragment relies on.
     */
    private fun getContainerFragments(): List<FragmentTabData> {
        val data:MutableList<FragmentTabData> = mutableListOf()
        searchResultContainerAllFragment = SearchAllResultFragment()
        searchResultContainerAllFragment!!.setSearchResultAllListener(object :SearchAllResultFragment.SearchResultAllListener{

            override fun toFragment(spot: Boolean) {
                // The All tab's "more" action moves to index 1 (Spot) or 2 (Futures), following
                // the order in which the fragments are added below.
                containerTabLayout?.setItemCheck(if (spot) 1 else 2,true)
            }

            override fun onItemClick(data: IMarketData) {
                jumpToKLineActivity(data)
            }

            // When the All fragment is created after a search has already run, it takes the
            // buffered lists. The flags stop it from replacing results that searchRunnable already
            // delivered directly.
            override fun onFragmentCreated() {
                searchResultContainerAllFragment?.let {
                    if (it.isAdded) {
                        if (!isReset) {
                            it.resetSpotResult(tempAllResultSpotList)
                        }
                        if (!isFuturesReset) {
                            it.resetFuturesResult(tempAllResultFuturesList)
                        }
                    } else {
                        showFailToastMsg(getString(R.string.error))
                    }
                }
            }

            override fun onItemStarClick(
                isFavorite: Boolean,
                data: IMarketData
            ) {
                dealItemStarClickEvent(isFavorite,data)
            }

        })

        searchResultContainerSpotFragment = SearchSymbolResultFragment()
        searchResultContainerSpotFragment!!.setSearchSymbolResultListener(object :
            SearchSymbolResultFragment.SearchSymbolResultListener {
            override fun onItemStarClick(
                isFavorite: Boolean,
                data: IMarketData
            ) {
                dealItemStarClickEvent(isFavorite,data)
            }

            override fun onItemClick(data: IMarketData, pos: Int) {
                jumpToKLineActivity(data)
            }

            override fun onCreated() {
                searchResultContainerSpotFragment?.let {
                    if (it.isAdded) {
                        // A copy is passed, so the next search clearing tempSpotResultList does
                        // not empty the list the fragment holds.
                        it.resetData(tempSpotResultList.toMutableList())
                    } else {
                        showFailToastMsg(getString(R.string.error))
                    }
                }
            }

        })
        searchResultContainerFuturesFragment = SearchSymbolResultFragment()
        searchResultContainerFuturesFragment!!.setSearchSymbolResultListener(object :
            SearchSymbolResultFragment.SearchSymbolResultListener {
            override fun onItemStarClick(
                isFavorite: Boolean,
                data: IMarketData
            ) {
                dealItemStarClickEvent(isFavorite,data)
            }

            override fun onItemClick(data: IMarketData, pos: Int) {
                jumpToKLineActivity(data)
            }

            override fun onCreated() {
                searchResultContainerFuturesFragment?.let {
                    if (it.isAdded) {
                        it.resetData(tempFuturesResultList.toMutableList())
                    } else {
                        showFailToastMsg(getString(R.string.error))
                    }
                }
            }

        })
        data.add(FragmentTabData(searchResultContainerAllFragment!!, getString(R.string.key_common_all)))
        data.add(FragmentTabData(searchResultContainerSpotFragment!!, getString(R.string.key_market_spot)))
        data.add(FragmentTabData(searchResultContainerFuturesFragment!!, getString(R.string.key_futures_futures)))
        return data
    }

    /**
     * Both flags start false and are set only by searchRunnable, when it delivers straight to an
     * added All fragment.
     */
    private var isReset = false
    private var isFuturesReset = false

    /**
     * Buffers filled by searchRunnable while the matching fragment is not yet added, and read by
     * the creation callbacks.
     */
    private var tempAllResultSpotList:MutableList<HomeCoin> = mutableListOf()
    private var tempAllResultFuturesList:MutableList<FuturesDataWrapper> = mutableListOf()

    private var tempSpotResultList:MutableList<HomeCoin> = mutableListOf()
    private var tempFuturesResultList:MutableList<FuturesDataWrapper> = mutableListOf()

    /**
     * Opens the spot or futures chart according to the concrete type and records the base asset in
     * history. Any other IMarketData type leaves the symbol empty, so no chart opens and an error
     * toast appears.
     */
    fun jumpToKLineActivity(data: IMarketData) {
        var symbolValue = ""
        when (data) {
            is HomeCoin -> {
                symbolValue = data.base_asset
                SpotKChartActivity.startKChartActivity(this,data.symbol)
            }
            is FuturesDataWrapper -> {
                symbolValue = data.coin.base()
                NewFuturesKChartActivity.open(this, data.coin.symbol)
            }
        }
        if (TextUtils.isEmpty(symbolValue)) {
            showFailToastMsg(getString(R.string.error))
        } else {
            val history:MutableList<String> = Hawk.get("home_search_history", mutableListOf())
            // The history is deduplicated by moving the symbol to the front. For example,
            // ["ETH","BTC"] plus a click on BTC gives ["BTC","ETH"].
            if (history.contains(symbolValue)) {
                history.remove(symbolValue)
            }
            history.add(0,symbolValue)
            Hawk.put("home_search_history",history)

        }
    }

    /**
     * Star clicks from every list end here. The item is posted as a NewNeedChangeFavorite message,
     * and the favorite change itself is left to whichever subscriber handles that message.
     */
    fun dealItemStarClickEvent(favorites: Boolean,data: IMarketData) {
        EventBus.getDefault().post(
            BicMessage(
                MessageType.NewNeedChangeFavorite, data
            )
        )
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on resume lets the history show, after returning from a chart, the symbol
        // that was just opened.
        querySearchHistory()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration must happen before any favorite reload messages can reach onReceiveUser.
        // The coin list request then starts the presenter's work.
        EventBus.getDefault().register(this);
        mvpPresenter?.requestCoinList()
    }

    /**
     * Unregisters first, then cancels a pending debounced search, then stops the pool, so no new
     * search starts while the activity is being torn down.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        searchHandler.removeCallbacks(searchRunnable)
        scheduledExecutorService?.shutdown()
        scheduledExecutorService = null
        super.onDestroy()
    }

    override fun bicTitleVisibility(): Int = View.GONE

    /**
     * BACKGROUND mode delivers on a non-main thread. A NewNeedReLoadFavorite message reloads the
     * spot list, the futures list or, when its data is null, both top-search lists.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveUser(msg: BicMessage?) {
        msg ?: return
        when (msg.messageType) {
            MessageType.NewNeedReLoadFavorite -> {
                when (msg.messageData as CoinType?) {
                    CoinType.Spot -> {
                        topSearchFragment?.reloadCoinList()
                    }
                    CoinType.Futures -> {
                        futuresTopSearchFragment?.reloadCoinList()
                    }
                    null -> {
                        topSearchFragment?.reloadCoinList()
                        futuresTopSearchFragment?.reloadCoinList()
                    }
                    else -> {}
                }
                val text = etSearch?.text?.toString() ?: ""
                // Reruns the current query, if there is one, so the result lists pick up the
                // reloaded favorites.
                if (!TextUtils.isEmpty(text)) {
                    executeSearch(text)
                }
            }
            else -> {}
        }
    }

    /**
     * The flags record whether the top-search lists reached an added fragment directly. If they
     * did not, each fragment's initComplete applies the cached list instead.
     */
    private var localFuturesDataFlag = false
    private var localSpotDataFlag = false
    private val localSpotList:MutableList<String> = mutableListOf()
    private val localFuturesList:MutableList<String> = mutableListOf()

    /**
     * Splits the presenter's top-search entries by coin type, skipping blank symbols and unknown
     * types. Each list is delivered now if its fragment is added, or left for initComplete
     * otherwise.
     */
    override fun onTopSearchResult(data: List<TopSearchData>) {
        localSpotList.clear()
        localFuturesList.clear()
        data.forEach {
            if (!TextUtils.isEmpty(it.symbol)) {
                when (CoinType.getTypeByName(it.type)) {
                    CoinType.Spot -> {
                        localSpotList.add(it.symbol.toString())
                    }
                    CoinType.Futures -> {
                        localFuturesList.add(it.symbol.toString())
                    }
                    else -> {}
                }
            }
        }
        topSearchFragment?.let {
            if (it.isAdded) {
                localSpotDataFlag = true
                it.setLocalData(localSpotList)
            }
        }
        futuresTopSearchFragment?.let {
            if (it.isAdded) {
                localFuturesDataFlag = true
                it.setLocalData(localFuturesList)
            }
        }
    }
}
