/*
 * Shows the user's favorite markets in three tabs (All, Spot and Futures), each a
 * MarketDetailFragment, and fills each tab from local coin managers on a background executor. When
 * a tab has no favorites, its header is replaced by a two-column recommendation grid whose add
 * button sends the checked items to onBatchAdd. A tab is re-queried when it comes to front or its
 * sort rule changes. All tabs are re-queried on resume, on a NewNeedReLoadFavorite EventBus
 * message, and every second once the spot tab finishes init, but each query runs only for a tab
 * that is in front and has no long-press dialog open. Per-item actions (favorite change, pin,
 * alert, edit, refresh) go to the FavoriteMarketListener set through setMarketListener. Each query
 * posts its view changes back to the activity's UI thread.
 */
package com.dravera.ex.coin.bitcoin.market.base_child.favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.coin.bitcoin.RecommendAdapter
import com.dravera.ex.coin.bitcoin.market.base_child.MarketChildFragment
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.coin.bitcoin.market.detail.MarketDetailFragment
import com.dravera.ex.common.IRequestParentVisibilityListener
import com.dravera.ex.core.db.merge.AllCoinManager
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.NewHome
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.LoginStateChangeData
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.deal.select.SelectOrderByData
import com.dravera.ex.newfutures.FuturesDataWrapper
import com.dravera.ex.tools.bean.HomeCoin
import com.dravera.ex.tools.utils.ScreenUtil
import com.elvishew.xlog.XLog
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil
import java.util.concurrent.TimeUnit
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The presenter type bound here is what mvpPresenter refers to in onFavoriteTop, and its pin
 * result comes back through onTopResult.
 */
@CreatePresenter(FavoriteMarketPresenter::class)
class FavoriteMarketFragment : MarketChildFragment<IFavoriteMarketView, FavoriteMarketPresenter>(), IFavoriteMarketView {

    /**
     * The three tab fragments are created in getChildFragmentPageList and stay null before that,
     * so every use goes through a safe call.
     */
    private var allFavoriteMarketFragment: MarketDetailFragment? = null
    private var spotMarketDetailFragment: MarketDetailFragment? = null
    private var futuresMarketDetailFragment: MarketDetailFragment? = null
    /**
     * The spot recommendation adapter is created once on the UI thread in getRecommendList and
     * attached to rvRecommendList.
     */
    private var recommendAdapter: RecommendAdapter<HomeCoin>? = null
    /**
     * This is the same object given to setMarketListener, kept with its wider type so the
     * favorite-only callbacks can be reached.
     */
    private var favoriteMarketListener: FavoriteMarketListener? = null
    /**
     * These are the recommended symbols read from Hawk in onCreateView, and they stay null when
     * nothing is stored. In that case getRecommendList and getAllRecommendList start from an empty
     * list.
     */
    private var newSpotRecommendList: Array<String>? = null
    private var newFuturesRecommendList: Array<String>? = null
    private var newAllRecommendList: Array<NewHome.FavoriteRecommend.FavoriteRecommendData>? = null

    /**
     * These are the sort rules last reported by each tab's order-by listener, passed to the
     * matching manager query; they are null until a tab reports one.
     */
    private var allFavoriteOrderByRules: SelectOrderByData? = null
    private var spotOrderByRules: SelectOrderByData? = null
    private var futuresOrderByRules: SelectOrderByData? = null

    /**
     * The spot recommendation view is inflated on the first empty spot query and reused after
     * that; it is added to and removed from the spot tab as the favorites become empty or
     * non-empty.
     */
    private var recommendLayout: View? = null
    private var rvRecommendList: RecyclerView? = null
    private var tvRecommendAdd: TextView? = null

    /**
     * These are the futures and All recommendation views, built and reused the same way by
     * queryFuturesFavorite and queryAllFavorite.
     */
    private var vFuturesRecommendLayout: View? = null
    private var vAllRecommendLayout: View? = null
    private var rvFuturesRecommendList: RecyclerView? = null
    private var rvAllRecommendList: RecyclerView? = null

    /*  交易对  */
    val selectSpotRecommendList: MutableList<HomeCoin> = ArrayList()
    /**
     * querySelectList in each RecommendAdapter listener returns these very list objects, so they
     * are cleared and refilled in place and never replaced.
     */
    val selectFuturesRecommendList: MutableList<FuturesDataWrapper> = ArrayList()
    val selectAllRecommendList: MutableList<IMarketData> = ArrayList()

    /*  交易对状态 */
    private var selectSpotRecommendListIsAdd = false
    /**
     * Each flag is set once its selection list has been filled, so later recommendation loads
     * refresh the grid but leave the selection list alone. resetFavoriteRecommendStatus clears the
     * flags.
     */
    private var selectFuturesRecommendListIsAdd = false
    private var selectAllRecommendListIsAdd = false

    /**
     * These are the futures and All add buttons and grid adapters, set up lazily the same way as
     * the spot ones.
     */
    private var tvFuturesRecommendAdd: TextView? = null
    private var tvAllRecommendAdd: TextView? = null
    private var futuresRecommendAdapter: RecommendAdapter<FuturesDataWrapper>? = null
    private var allRecommendAdapter: RecommendAdapter<IMarketData>? = null

    /**
     * These helpers forward tab callbacks to favoriteMarketListener; nothing happens while no
     * listener is set.
     */
    private fun onFavoriteChange(data: IMarketData) {
        favoriteMarketListener?.onFavoriteChange(data)
    }

    private fun onMarketFavoritePageRefresh(pageType: CoinType?) {
        favoriteMarketListener?.onMarketFavoriteRefresh(pageType)
    }

    private fun onCoinAlert(data: IMarketData) {
        favoriteMarketListener?.onCoinAlert(data)
    }

    /**
     * The listener is registered with the base class as a MarketChildListener and is also stored
     * here, so base callbacks and favorite-only callbacks reach the same object.
     */
    fun setMarketListener(listener: FavoriteMarketListener) {
        super.setMarketListener(listener as MarketChildFragment.MarketChildListener)
        this.favoriteMarketListener = listener
    }

    /**
     * The edit click action is built by the outer listener with the page currently in front (null
     * for All or when no tab is in front); the result is null when no listener is set.
     */
    private fun onFavoriteEdit(data: IMarketData): View.OnClickListener? {
        val pageType = getCurrentPage()
        return favoriteMarketListener?.onFavoriteEdit(data, pageType)
    }

    /**
     * A pin action is offered only for topPos above zero: topPos 0 yields null, while topPos 3
     * yields a click that asks the presenter to pin with the given coinType (null from the All
     * tab) and the login state.
     */
    private fun onFavoriteTop(data: IMarketData, coinType: CoinType?, topPos: Int): View.OnClickListener? {
        var topAction: View.OnClickListener? = null
        if (topPos > 0) {
            topAction = View.OnClickListener {
                mvpPresenter?.pinFavorite(data, coinType, isLogin())
            }
        }
        return topAction
    }

    /**
     * The order of this list sets the tab order to All, Spot, Futures. Each tab gets a visibility
     * listener that queries it on coming to front, and an order-by listener that stores the new
     * rule, re-queries, and forwards item actions with that tab's coin type.
     */
    override fun getChildFragmentPageList(): MutableList<ChildFragmentInfo> {
        val fragmentChildList = mutableListOf<ChildFragmentInfo>()

        allFavoriteMarketFragment = MarketDetailFragment()
        spotMarketDetailFragment = MarketDetailFragment()
        futuresMarketDetailFragment = MarketDetailFragment()

        // onFront returns true as soon as the query is handed to the background executor; it does
        // not wait for the data.
        allFavoriteMarketFragment?.setVisibilityListener(object : IRequestParentVisibilityListener {
            override fun onFront(): Boolean {
                queryAllFavorite()
                return true
            }
        })

        spotMarketDetailFragment?.setVisibilityListener(object : IRequestParentVisibilityListener {
            override fun onFront(): Boolean {
                querySpotFavorite()
                return true
            }
        })

        futuresMarketDetailFragment?.setVisibilityListener(object : IRequestParentVisibilityListener {
            override fun onFront(): Boolean {
                queryFuturesFavorite()
                return true
            }
        })

        // The All tab passes null as its coin type to pin and page refresh, which matches the
        // value getCurrentPage returns for All.
        allFavoriteMarketFragment?.setListener(object : MarketDetailFragment.OnOrderByChangeListener {
            override fun change(fragment: MarketDetailFragment, orderByRule: SelectOrderByData?) {
                allFavoriteOrderByRules = orderByRule
                queryAllFavorite()
            }

            override fun onFavoriteChange(data: IMarketData) = this@FavoriteMarketFragment.onFavoriteChange(data)

            override fun onFavoriteTop(data: IMarketData, topPos: Int) = this@FavoriteMarketFragment.onFavoriteTop(data, null, topPos)

            override fun onAlert(data: IMarketData) = onCoinAlert(data)

            override fun onFavoriteEdit(data: IMarketData) = this@FavoriteMarketFragment.onFavoriteEdit(data)
            override fun onPageRefresh() {
                onMarketFavoritePageRefresh(null)
            }
        })

        spotMarketDetailFragment?.setListener(object : MarketDetailFragment.OnOrderByChangeListener {
            override fun change(fragment: MarketDetailFragment, orderByRule: SelectOrderByData?) {
                spotOrderByRules = orderByRule
                querySpotFavorite()
            }

            override fun onFavoriteChange(data: IMarketData) = this@FavoriteMarketFragment.onFavoriteChange(data)

            override fun onFavoriteTop(data: IMarketData, topPos: Int) = this@FavoriteMarketFragment.onFavoriteTop(data, CoinType.Spot, topPos)

            override fun onAlert(data: IMarketData) = onCoinAlert(data)

            override fun onFavoriteEdit(data: IMarketData) = this@FavoriteMarketFragment.onFavoriteEdit(data)

            override fun onPageRefresh() {
                onMarketFavoritePageRefresh(CoinType.Spot)
            }
        })

        futuresMarketDetailFragment?.setListener(object : MarketDetailFragment.OnOrderByChangeListener {
            override fun change(fragment: MarketDetailFragment, orderByRule: SelectOrderByData?) {
                futuresOrderByRules = orderByRule
                queryFuturesFavorite()
            }

            override fun onFavoriteChange(data: IMarketData) = this@FavoriteMarketFragment.onFavoriteChange(data)

            override fun onFavoriteTop(data: IMarketData, topPos: Int) = this@FavoriteMarketFragment.onFavoriteTop(data, CoinType.Futures, topPos)

            override fun onAlert(data: IMarketData) = onCoinAlert(data)

            override fun onFavoriteEdit(data: IMarketData) = this@FavoriteMarketFragment.onFavoriteEdit(data)

            override fun onPageRefresh() {
                onMarketFavoritePageRefresh(CoinType.Futures)
            }
        })

        // The fields were assigned just above, so checkNotNull here only narrows the nullable
        // type.
        fragmentChildList.add(ChildFragmentInfo(checkNotNull(allFavoriteMarketFragment), getString(R.string.key_common_all)))
        fragmentChildList.add(ChildFragmentInfo(checkNotNull(spotMarketDetailFragment), getString(R.string.key_market_spot)))
        fragmentChildList.add(ChildFragmentInfo(checkNotNull(futuresMarketDetailFragment), getString(R.string.key_futures_futures)))

        // This second listener, of another type, starts a poll once the spot tab finishes init.
        // After a 1000 ms first delay it calls queryAllFragment whenever this fragment is in
        // front, with 1000 ms between the end of one run and the start of the next.
        spotMarketDetailFragment?.setListener(object : NewBaseListFragment.FragmentListener {
            override fun initComplete() {
                looperQueryExecutorService.scheduleWithFixedDelay({
                    if (isOnFront()) {
                        queryAllFragment()
                    }
                }, 1000, 1000, TimeUnit.MILLISECONDS)
            }
        })
        return fragmentChildList
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registering with EventBus after the base view is created pairs with the unregister in
        // onDestroyView, so events follow the view's lifetime.
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        EventBus.getDefault().register(this)
        // Only symbols are kept for spot and futures, while All keeps whole entries because
        // getAllRecommendList also needs market_type.
        Hawk.get<NewHome.FavoriteRecommend>("favorite_recommend_list")?.let {
            newSpotRecommendList = it.spot.map { favoriteRecommendData -> favoriteRecommendData.symbol }.toTypedArray()
            newFuturesRecommendList = it.future.map { favoriteRecommendData -> favoriteRecommendData.symbol }.toTypedArray()
            newAllRecommendList = it.all.toTypedArray()
        }
        return rootView
    }


    /**
     * On the executor this reads All favorites in the current sort order. If the result is empty,
     * it clears the tab, builds the recommendation view once, swaps it in for the header and loads
     * recommendations. Otherwise it removes that view, shows the header again and sets the list.
     */
    private fun queryAllFavorite() {
        baseScheduledExecutorService.execute {
            val localFavoriteList = AllCoinManager.getInstance().queryAllCoinList(allFavoriteOrderByRules)
            if (localFavoriteList.isEmpty()) {
                allFavoriteMarketFragment?.apply {
                    // isAdded is checked before requireActivity, because requireActivity throws
                    // once the fragment is detached.
                    if (isAdded) {
                        requireActivity().runOnUiThread {
                            resetData(mutableListOf<IMarketData>())
                        }
                    }
                }
                if (isAdded) {
                    if (vAllRecommendLayout == null) {
                        // The view is inflated with no parent because it is attached later through
                        // addContainerView.
                        vAllRecommendLayout = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_recommend, null)
                        tvAllRecommendAdd = vAllRecommendLayout?.findViewById(R.id.tv_recommend_add)
                        rvAllRecommendList = vAllRecommendLayout?.findViewById(R.id.rv_recommend_list)
                        // The grid has two columns, and RecommendItemDecoration is given 20f.
                        rvAllRecommendList?.layoutManager = GridLayoutManager(requireContext(), 2)
                        rvAllRecommendList?.addItemDecoration(RecommendAdapter.RecommendItemDecoration(requireContext(), 20f))
                        // The button's fill and text colors follow the current light or dark
                        // theme; reLoadTheme applies the same colors again when the theme changes.
                        ShapeUtil.instance.setFillViewRadio(
                            requireContext(),
                            tvAllRecommendAdd,
                            if (App.getApp().isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark,
                            ScreenUtil.dpToPx(requireContext(), 6f)
                        )

                        tvAllRecommendAdd?.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
                            )
                        )

                        // The checked recommendations are sent with a null type, the value used
                        // for the All tab.
                        tvAllRecommendAdd?.setOnClickListener {
                            allRecommendAdapter?.getCheckData()?.let { data ->
                                favoriteMarketListener?.onBatchAdd(data, null)
                            }
                        }
                    }

                    // The view changes are posted to the UI thread because this block runs on the
                    // executor.
                    requireActivity().runOnUiThread {
                        allFavoriteMarketFragment?.addContainerView(checkNotNull(vAllRecommendLayout))

                        allFavoriteMarketFragment?.adapter?.setSupportNoData(false)
                        // The header is hidden at once on the next line, and it is removed from
                        // the tab 1000 ms later through a post on the recommendation view.
                        vAllRecommendLayout?.postDelayed({
                            allFavoriteMarketFragment?.removeHeader()
                        }, 1000)
                        allFavoriteMarketFragment?.setHeaderVisibility(View.GONE)
                    }
                    // The recommendations are loaded in another executor task, after the layout
                    // swap has been posted.
                    getAllRecommendList()
                }
            } else {
                // activity?.runOnUiThread skips the update while detached, and isAdded is checked
                // again inside the block before resetData.
                activity?.runOnUiThread {
                    allFavoriteMarketFragment?.setHeaderVisibility(View.VISIBLE)
                    vAllRecommendLayout?.apply {
                        allFavoriteMarketFragment?.removeContainerView(this)
                    }
                    allFavoriteMarketFragment?.apply {
                        if (isAdded) {
                            resetData(localFavoriteList)
                        }
                    }

                    allFavoriteMarketFragment?.upDateListUI()
                }
            }
        }
    }


    /**
     * This follows the same flow as queryAllFavorite for the Futures tab, but entries whose coin
     * has ihd set are dropped first, and upDateListUI is posted whether or not the list is empty.
     */
    private fun queryFuturesFavorite() {
        baseScheduledExecutorService.execute {
            val localFavoriteList = FuturesCoinManager.instance.queryFuturesFavoriteList("", futuresOrderByRules)
            // Filtering happens before the empty check, so a list made only of ihd entries counts
            // as empty and shows recommendations.
            localFavoriteList.removeIf { item -> item.coin.ihd }
            /*  如果没有自选 */
            if (localFavoriteList.isEmpty()) {
                futuresMarketDetailFragment?.apply {
                    if (isAdded) {
                        requireActivity().runOnUiThread {
                            resetData(mutableListOf())
                        }
                    }
                }
                if (isAdded) {
                    if (vFuturesRecommendLayout == null) {
                        vFuturesRecommendLayout = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_recommend, null)
                        tvFuturesRecommendAdd = vFuturesRecommendLayout?.findViewById(R.id.tv_recommend_add)
                        rvFuturesRecommendList = vFuturesRecommendLayout?.findViewById(R.id.rv_recommend_list)
                        rvFuturesRecommendList?.layoutManager = GridLayoutManager(requireContext(), 2)
                        rvFuturesRecommendList?.addItemDecoration(RecommendAdapter.RecommendItemDecoration(requireContext(), 20f))
                        ShapeUtil.instance.setFillViewRadio(
                            requireContext(),
                            tvFuturesRecommendAdd,
                            if (App.getApp().isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark,
                            ScreenUtil.dpToPx(requireContext(), 6f)
                        )

                        tvFuturesRecommendAdd?.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
                            )
                        )

                        tvFuturesRecommendAdd?.setOnClickListener {
                            // The checked items are copied with toMutableList and sent tagged as
                            // Futures.
                            futuresRecommendAdapter?.getCheckData()?.let { data ->
                                favoriteMarketListener?.onBatchAdd(data.toMutableList(), CoinType.Futures)
                            }
                        }
                    }

                    requireActivity().runOnUiThread {
                        futuresMarketDetailFragment?.addContainerView(checkNotNull(vFuturesRecommendLayout))

                        futuresMarketDetailFragment?.adapter?.setSupportNoData(false)
                        vFuturesRecommendLayout?.postDelayed({
                            futuresMarketDetailFragment?.removeHeader()
                        }, 1000)
                        futuresMarketDetailFragment?.setHeaderVisibility(View.GONE)
                    }
                    getFuturesRecommendList()
                }
            } else {
                activity?.runOnUiThread {
                    futuresMarketDetailFragment?.setHeaderVisibility(View.VISIBLE)
                    vFuturesRecommendLayout?.apply {
                        futuresMarketDetailFragment?.removeContainerView(this)
                    }
                    futuresMarketDetailFragment?.apply {
                        if (isAdded) {
                            resetData(localFavoriteList.toMutableList())
                        }
                    }
                }
            }

            activity?.runOnUiThread {
                futuresMarketDetailFragment?.upDateListUI()
            }
        }
    }


    /**
     * This is the same flow for the Spot tab. setSupportNoData is switched on before the branch
     * and switched off again in the empty branch once the recommendation view is added.
     */
    private fun querySpotFavorite() {
        baseScheduledExecutorService.execute {
            val localFavoriteList = SpotCoinManager.instance.querySpotFavoriteList("", spotOrderByRules)
            spotMarketDetailFragment?.adapter?.setSupportNoData(true)
            /*  如果没有自选 */
            if (localFavoriteList.isEmpty()) {
                spotMarketDetailFragment?.apply {
                    if (isAdded) {
                        requireActivity().runOnUiThread {
                            resetData(mutableListOf())
                        }
                    }
                }
                if (isAdded) {
                    if (recommendLayout == null) {
                        recommendLayout = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_recommend, null)
                        tvRecommendAdd = recommendLayout?.findViewById(R.id.tv_recommend_add)
                        rvRecommendList = recommendLayout?.findViewById(R.id.rv_recommend_list)
                        rvRecommendList?.layoutManager = GridLayoutManager(requireContext(), 2)
                        rvRecommendList?.addItemDecoration(RecommendAdapter.RecommendItemDecoration(requireContext(), 20f))
                        ShapeUtil.instance.setFillViewRadio(
                            requireContext(),
                            tvRecommendAdd,
                            if (App.getApp().isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark,
                            ScreenUtil.dpToPx(requireContext(), 6f)
                        )

                        tvRecommendAdd?.setTextColor(
                            ContextCompat.getColor(
                                requireContext(),
                                if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
                            )
                        )

                        tvRecommendAdd?.setOnClickListener {
                            recommendAdapter?.getCheckData()?.let { data ->
                                favoriteMarketListener?.onBatchAdd(data.toMutableList(), CoinType.Spot)
                            }
                        }
                    }

                    requireActivity().runOnUiThread {
                        spotMarketDetailFragment?.addContainerView(checkNotNull(recommendLayout))

                        spotMarketDetailFragment?.adapter?.setSupportNoData(false)
                        recommendLayout?.postDelayed({
                            spotMarketDetailFragment?.removeHeader()
                        }, 1000)
                        spotMarketDetailFragment?.setHeaderVisibility(View.GONE)
                    }
                    getRecommendList()
                }
            } else {
                activity?.runOnUiThread {
                    spotMarketDetailFragment?.setHeaderVisibility(View.VISIBLE)
                    recommendLayout?.apply {
                        spotMarketDetailFragment?.removeContainerView(this)
                    }
                    spotMarketDetailFragment?.apply {
                        if (isAdded) {
                            resetData(localFavoriteList.toMutableList())
                        }
                    }
                }
            }


            activity?.runOnUiThread {
                spotMarketDetailFragment?.upDateListUI()
            }
        }
    }

    /**
     * On the executor this looks up the recommended spot symbols in SpotCoinManager. The selection
     * list is filled from the result only while its flag is unset. The adapter is built on the
     * first call, and every call passes the result to addAllList.
     */
    private fun getRecommendList() {
        baseScheduledExecutorService.execute {
            val homeList =
                if (newSpotRecommendList == null) {
                    ArrayList<HomeCoin>()
                } else {
                    // The spread operator passes the stored array to the manager as varargs.
                    SpotCoinManager.instance.querySpotAllListByNames(*checkNotNull(newSpotRecommendList))
                }

            if (!selectSpotRecommendListIsAdd) {
                selectSpotRecommendList.clear()
                selectSpotRecommendList.addAll(homeList)
                selectSpotRecommendListIsAdd = true
            }

            if (isAdded) {
                requireActivity().runOnUiThread {
                    // The adapter is created and bound to the grid only once, on the UI thread;
                    // later calls only pass new data to addAllList.
                    if (recommendAdapter == null) {
                        recommendAdapter = RecommendAdapter(requireContext(), App.getApp().isLight, object : RecommendAdapter.RecommendListener<HomeCoin> {
                            override fun querySelectList(): MutableList<HomeCoin> {
                                return selectSpotRecommendList
                            }
                        })
                        rvRecommendList?.adapter = recommendAdapter
                    }
                    checkNotNull(recommendAdapter).addAllList(homeList)
                }
            }
        }
    }

    /**
     * This works like getRecommendList for futures symbols and drops entries whose coin has ihd
     * set. The selection flag is set only when FuturesCoinManager's futures list is non-empty, so
     * until then the selection list is refilled on every call.
     */
    private fun getFuturesRecommendList() {
        baseScheduledExecutorService.execute {
            val futuresList =
                if (newSpotRecommendList == null) {
                    mutableListOf<FuturesDataWrapper>()
                } else {
                    FuturesCoinManager.instance.queryFuturesByNames(*checkNotNull(newFuturesRecommendList))
                        .also { item -> item.removeIf { data -> data.coin.ihd } }
                }
            if (!selectFuturesRecommendListIsAdd) {
                selectFuturesRecommendList.clear()
                selectFuturesRecommendList.addAll(futuresList)
                if (FuturesCoinManager.instance.queryFuturesList().isNotEmpty()) {
                    selectFuturesRecommendListIsAdd = true
                }
            }

            if (isAdded) {
                requireActivity().runOnUiThread {
                    if (futuresRecommendAdapter == null) {
                        futuresRecommendAdapter = RecommendAdapter(requireContext(), App.getApp().isLight, object : RecommendAdapter.RecommendListener<FuturesDataWrapper> {
                            override fun querySelectList(): MutableList<FuturesDataWrapper> {
                                return selectFuturesRecommendList
                            }
                        })
                        rvFuturesRecommendList?.adapter = futuresRecommendAdapter
                    }
                    checkNotNull(futuresRecommendAdapter).addAllList(futuresList)
                }
            }
        }
    }


    /**
     * Each stored recommendation becomes a CoinData of symbol and market type before the lookup in
     * AllCoinManager. An entry is dropped when its symbol is empty or its market type cannot be
     * resolved.
     */
    private fun getAllRecommendList() {
        baseScheduledExecutorService.execute {
            val homeList =
                if (newAllRecommendList == null) {
                    ArrayList<IMarketData>()
                } else {
                    val results = checkNotNull(newAllRecommendList).map {
                        // A null market_type is passed as -1; if getTypeByValue returns null for a
                        // value, that entry is filtered out below.
                        val marketType = CoinType.getTypeByValue(it.market_type ?: -1)
                        if (it.symbol.isNotEmpty() && marketType != null) AllCoinManager.CoinData(it.symbol, marketType) else null
                    }.filterNotNull().toTypedArray()
                    AllCoinManager.getInstance().queryCoinListByNames(*results)
                }

            if (!selectAllRecommendListIsAdd) {
                selectAllRecommendList.clear()
                selectAllRecommendList.addAll(homeList)
                if (FuturesCoinManager.instance.queryFuturesList().isNotEmpty()) {
                    selectAllRecommendListIsAdd = true
                }
            }

            if (isAdded) {
                requireActivity().runOnUiThread {
                    if (allRecommendAdapter == null) {
                        allRecommendAdapter = RecommendAdapter(requireContext(), App.getApp().isLight, object : RecommendAdapter.RecommendListener<IMarketData> {
                            override fun querySelectList(): MutableList<IMarketData> {
                                return selectAllRecommendList
                            }
                        })
                        rvAllRecommendList?.adapter = allRecommendAdapter
                    }
                    checkNotNull(allRecommendAdapter).addAllList(homeList)
                }
            }
        }
    }

    /**
     * These are the callbacks the host must provide beyond the base listener: batch add of checked
     * recommendations (a null type for All), favorite page refresh, opening the favorite page, and
     * an edit click action for an item.
     */
    interface FavoriteMarketListener : MarketChildFragment.MarketChildListener {
        fun onBatchAdd(list: List<IMarketData>, type: CoinType?)
        fun onMarketFavoriteRefresh(type: CoinType?)
        fun goToFavoritePage(type: CoinType?)
        fun onFavoriteEdit(data: IMarketData, pageType: CoinType?): View.OnClickListener?
    }

    /**
     * This runs on the EventBus background thread. On NewNeedReLoadFavorite the All tab is always
     * reloaded; a CoinType payload of Spot also reloads Spot, any other CoinType reloads Futures,
     * and a null or non-CoinType payload reloads both. Each reload still requires its tab to be in
     * front.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveUser(msg: BicMessage?) {
        if (null == msg) {
            return
        }
        when (msg.messageType) {
            MessageType.NewNeedReLoadFavorite -> {
                val type = msg.messageData
                readyQueryAllFavorite()
                if (null != type && type is CoinType) {
                    if (type == CoinType.Spot) {
                        readyQuerySpotFavorite()
                    } else {
                        readyQueryFuturesFavorite()
                    }
                } else {
                    readyQuerySpotFavorite()
                    readyQueryFuturesFavorite()
                }
            }
            else -> {
            }
        }
    }

    /**
     * This undoes the register made in onCreateView.
     */
    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * The new theme is pushed to the three adapters and the three add buttons are restyled. A
     * button whose recommendation view was never built is still null here and is passed on as it
     * is.
     */
    override fun reLoadTheme() {
        super.reLoadTheme()
        val currIsLight = App.getApp().isLight
        recommendAdapter?.changeAdapterTheme(currIsLight)
        futuresRecommendAdapter?.changeAdapterTheme(currIsLight)
        allRecommendAdapter?.changeAdapterTheme(currIsLight)
        if (isAdded) {
            val color = if (currIsLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark
            val radio = ScreenUtil.dpToPx(requireContext(), 6f)
            ShapeUtil.instance.setFillViewRadio(
                requireContext(),
                tvRecommendAdd, color, radio
            )
            ShapeUtil.instance.setFillViewRadio(
                requireContext(),
                tvFuturesRecommendAdd, color, radio
            )
            ShapeUtil.instance.setFillViewRadio(
                requireContext(),
                tvAllRecommendAdd, color, radio
            )

            TextViewUtil.instance.setTextColor2(
                ContextCompat.getColor(
                    requireContext(),
                    if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
                ), tvRecommendAdd, tvFuturesRecommendAdd, tvAllRecommendAdd
            )
        }
    }

    /**
     * This is called by onResume, needCheckQuery and the one-second poll; each ready call checks
     * its own tab's front state and dialog state.
     */
    private fun queryAllFragment() {
        readyQueryAllFavorite()
        readyQuerySpotFavorite()
        readyQueryFuturesFavorite()
    }

    /**
     * The tabs are re-queried on every resume, and each query still runs only for a tab in front.
     */
    override fun onResume() {
        super.onResume()
        XLog.d("changePosition,这里查询会导致异常，建议采取其他查询手段")
        queryAllFragment()
    }

    /**
     * canQuery is true only when the tab exists and reports no long-press dialog; a null tab gives
     * null, which is not false. This way the list is never reset under an open long-press dialog.
     */
    private fun readyQueryAllFavorite() {
        val canQuery = allFavoriteMarketFragment?.currentIsShowLongPressDialog() == false
        if (allFavoriteMarketFragment?.isOnFront() == true && canQuery) {
            queryAllFavorite()
        }
    }

    private fun readyQuerySpotFavorite() {
        val canQuery = spotMarketDetailFragment?.currentIsShowLongPressDialog() == false
        if (spotMarketDetailFragment?.isOnFront() == true && canQuery) {
            querySpotFavorite()
        }
    }

    private fun readyQueryFuturesFavorite() {
        val canQuery = futuresMarketDetailFragment?.currentIsShowLongPressDialog() == false
        if (futuresMarketDetailFragment?.isOnFront() == true && canQuery) {
            queryFuturesFavorite()
        }
    }

    /**
     * The base class's check request goes to the same guarded re-query of all tabs.
     */
    override fun needCheckQuery() {
        queryAllFragment()
    }

    /**
     * The current page is read when the button is clicked, not when this listener is created.
     */
    override fun showEditFavorite(): View.OnClickListener {
        return View.OnClickListener {
            favoriteMarketListener?.goToFavoritePage(getCurrentPage())
        }
    }

    /**
     * The tabs are checked in the order All, Spot, Futures. All in front and no tab in front both
     * give null.
     */
    private fun getCurrentPage(): CoinType? {
        var pageType: CoinType? = null
        if (allFavoriteMarketFragment?.isOnFront() == true) {
            pageType = null
        } else if (spotMarketDetailFragment?.isOnFront() == true) {
            pageType = CoinType.Spot
        } else if (futuresMarketDetailFragment?.isOnFront() == true) {
            pageType = CoinType.Futures
        }
        return pageType
    }

    /**
     * On success this posts NewNeedReLoadFavorite with null data, which onReceiveUser treats as a
     * reload of every tab. On failure it shows an error toast on the UI thread.
     */
    override fun onTopResult(result: Boolean) {
        if (result) {
            EventBus.getDefault().post(BicMessage(MessageType.NewNeedReLoadFavorite, null))
        } else {
            if (isAdded) {
                requireActivity().runOnUiThread {
                    showFailToastMsg(R.string.error)
                }
            }
        }
    }

    /**
     * The All flag is always cleared. A null type also clears Spot and Futures, Spot or Futures
     * clears its own flag, and any other type clears only All. The next recommendation load then
     * refills each cleared selection list.
     */
    fun resetFavoriteRecommendStatus(type: CoinType?) {
        selectAllRecommendListIsAdd = false
        when (type) {
            null -> {
                selectSpotRecommendListIsAdd = false
                selectFuturesRecommendListIsAdd = false
            }
            CoinType.Spot -> {
                selectSpotRecommendListIsAdd = false
            }
            CoinType.Futures -> {
                selectFuturesRecommendListIsAdd = false
            }
            else -> {
            }
        }
    }

    /**
     * data.state is passed to setEnableRefresh on each tab, on the UI thread and only while the
     * fragment is added.
     */
    fun onLoginChange(data: LoginStateChangeData) {
        if (isAdded) {
            requireActivity().runOnUiThread {
                allFavoriteMarketFragment?.setEnableRefresh(data.state)
                spotMarketDetailFragment?.setEnableRefresh(data.state)
                futuresMarketDetailFragment?.setEnableRefresh(data.state)
            }
        }
    }
}
