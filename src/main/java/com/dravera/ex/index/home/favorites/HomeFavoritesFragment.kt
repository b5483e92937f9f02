/*
 * Shows the user's favorite markets on the home page, filtered by an All / Spot / Futures radio
 * group. When the filtered list is empty, it shows a two-column grid of recommended markets that
 * the user can add in one batch. The recommendation symbols are read from Hawk when the view is
 * created, and the header view builds the radio group, the recommend adapter and the add button.
 * Choosing a tab sets coinType and calls executeQuery, which queries on baseHomeExecutorService
 * and posts UI changes to the main thread. Per-type IsAdd flags stop the preselected recommend
 * lists from being seeded again until resetFavoriteRecommendStatus clears them.
 */
package com.dravera.ex.index.home.favorites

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
import com.dravera.ex.coin.bitcoin.RecommendAdapter
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.core.db.merge.AllCoinManager
import com.dravera.ex.core.db.merge.FuturesCoinManager
import com.dravera.ex.core.db.merge.SpotCoinManager
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.NewHome
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.index.home.base.BaseHomeFragment
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.widget.NewRadioGroupSelectView
import com.elvishew.xlog.XLog
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.ShapeUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@CreatePresenter(HomeFavoritesPresenter::class)
class HomeFavoritesFragment : BaseHomeFragment<IFavoritesView, HomeFavoritesPresenter>(),
    IFavoritesView {

    /**
     * These views are found in the header, so they stay null until getOtherHeaderView has run,
     * which is why every use goes through ?.
     */
    private var rvRecommendList: RecyclerView? = null
    private var tvRecommendAdd: TextView? = null
    private var vRecommendParent: View? = null
    private var recommendAdapter: RecommendAdapter<IMarketData>? = null

    /**
     * Recommendation symbols taken from Hawk in onCreateView; a null array makes
     * resetRecommendList produce an empty list for that tab.
     */
    private var newSpotRecommendList: Array<String>? = null
    private var newFuturesRecommendList: Array<String>? = null
    private var newAllRecommendList: Array<NewHome.FavoriteRecommend.FavoriteRecommendData>? = null

    /**
     * The recommend adapter gets these through querySelectList for the current tab, and
     * resetRecommendList seeds each one from its recommendation query.
     */
    private val selectSpotRecommendList = mutableListOf<IMarketData>()
    private val selectFuturesRecommendList = mutableListOf<IMarketData>()
    private val selectAllRecommendList = mutableListOf<IMarketData>()

    /**
     * A null value means the All tab; every when on coinType treats null as All.
     */
    private var coinType: CoinType? = null
    private var rgCoinType: NewRadioGroupSelectView? = null

    /**
     * Set once a selection list is seeded, so later queries keep the user's current selection
     * instead of resetting it.
     */
    private var selectSpotRecommendListIsAdd = false
    private var selectFuturesRecommendListIsAdd = false
    private var selectAllRecommendListIsAdd = false

    private var selfHomeFavoritesListener: HomeFavoritesListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val vRoot = super.onCreateView(inflater, container, savedInstanceState)
        // Paired with unregister in onDestroyView, because EventBus throws if the same subscriber
        // is registered twice when the view is recreated.
        EventBus.getDefault().register(this)

        val recommendList =
            Hawk.get<NewHome.FavoriteRecommend>("favorite_recommend_list")
        // Spot and futures recommendations keep only their symbols, while All keeps whole entries
        // because it also needs market_type.
        recommendList?.let {
            newSpotRecommendList = it.spot.map { s -> s.symbol }.toTypedArray()
            newFuturesRecommendList = it.future.map { f -> f.symbol }.toTypedArray()
            newAllRecommendList = it.all.toTypedArray()
        }
        adapter?.setSupportNoData(false)
        return vRoot
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        // requireContext in setRecommendAddBtnUI throws when the fragment is detached, so theme
        // changes are skipped then.
        if (isAdded) {
            recommendAdapter?.changeAdapterTheme(isLight)
            setRecommendAddBtnUI(isLight)
            rgCoinType?.reloadTheme(isLight)
        }
    }

    private fun setRecommendAddBtnUI(isLight: Boolean) {
        tvRecommendAdd?.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
            )
        )
        ShapeUtil.getInstance().setFillViewRadio(
            requireContext(),
            tvRecommendAdd,
            if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark,
            ScreenUtil.dpToPx(requireContext(), 6F)
        )
    }

    /**
     * In BACKGROUND mode the handler runs off the main thread; only NewNeedReLoadFavorite triggers
     * a reload, and every other message type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveUser(msg: BicMessage?) {
        if (msg == null) return
        when (msg.messageType) {
            MessageType.NewNeedReLoadFavorite -> {
                queryListData()
            }
            else -> {}
        }
    }

    override fun getOtherHeaderView(): View? {
        val vRoot = LayoutInflater.from(requireContext())
            .inflate(R.layout.fragment_header_home_favorites, null)
        val rgType = vRoot.findViewById<NewRadioGroupSelectView>(R.id.nrg_favorites_type)
        vRecommendParent = vRoot.findViewById(R.id.ic_recommend)
        rvRecommendList = vRoot.findViewById(R.id.rv_recommend_list)
        tvRecommendAdd = vRoot.findViewById(R.id.tv_recommend_add)

        // The All item has no flag, so the as? cast in onSelected yields null, which the rest of
        // the code reads as the All tab.
        val items = mutableListOf<NewRadioGroupSelectView.NewRadioItem>()
        items.add(
            NewRadioGroupSelectView.NewRadioItem(getString(R.string.key_common_all))
        )
        items.add(
            NewRadioGroupSelectView.NewRadioItem(
                getString(CoinType.Spot.typeStrRes),
                CoinType.Spot
            )
        )
        items.add(
            NewRadioGroupSelectView.NewRadioItem(
                getString(CoinType.Futures.typeStrRes),
                CoinType.Futures
            )
        )
        rgType.setListener(object : NewRadioGroupSelectView.OnNewRadioGroupSelectListener {
            override fun onSelected(selectRadioItem: NewRadioGroupSelectView.NewRadioItem) {
                // Any flag that is not a CoinType also becomes null and shows the All tab.
                coinType = selectRadioItem.flag as? CoinType
                executeQuery()
            }
        })
        recommendAdapter =
            RecommendAdapter<IMarketData>(requireContext(), App.getApp().isLight, object :
                RecommendAdapter.RecommendListener<IMarketData> {
                // Returns the selection list for the current tab, so the adapter works on the same
                // list that resetRecommendList seeds.
                override fun querySelectList(): MutableList<IMarketData> {
                    return when (coinType) {
                        CoinType.Spot -> {
                            selectSpotRecommendList
                        }
                        CoinType.Futures -> {
                            selectFuturesRecommendList
                        }
                        null -> {
                            selectAllRecommendList
                        }
                    }
                }

            })
        rvRecommendList?.adapter = recommendAdapter

        rvRecommendList?.layoutManager = GridLayoutManager(requireContext(), 2)
        rvRecommendList?.addItemDecoration(
            RecommendAdapter.RecommendItemDecoration(
                requireContext(), 4F
            )
        )


        setRecommendAddBtnUI(App.getApp().isLight)

        // Sends the checked items together with the current tab type; if getCheckData returns
        // null, nothing is sent.
        tvRecommendAdd?.setOnClickListener {
            recommendAdapter?.getCheckData()?.let {
                selfHomeFavoritesListener?.batchAddFavorite(it, coinType)
            }
        }

        rgType.addData(items)
        rgCoinType = rgType
        return vRoot
    }

    /**
     * Runs on the executor thread when the favorite list is empty. It looks up market data for the
     * stored symbols of the current tab, seeds that tab's selection list if it has not been seeded
     * yet, and posts the result to the adapter.
     */
    private fun resetRecommendList() {
        val addList = when (coinType) {
            CoinType.Spot -> {
                if (newSpotRecommendList == null) {
                    mutableListOf()
                } else {
                    val spotList = SpotCoinManager.getInstance()
                        .querySpotAllListByNames(*newSpotRecommendList!!.copyOf())

                    if (!selectSpotRecommendListIsAdd) {
                        selectSpotRecommendList.clear()
                        selectSpotRecommendList.addAll(spotList)
                        selectSpotRecommendListIsAdd = true
                    }
                    spotList.toMutableList()
                }
            }
            CoinType.Futures -> {
                if (newFuturesRecommendList == null) {
                    mutableListOf()
                } else {
                    val futuresList = FuturesCoinManager.getInstance()
                        .queryFuturesByNames(*newFuturesRecommendList!!.copyOf()).apply {
                            // Drops futures entries whose coin.ihd flag is set, in the same way as
                            // the futures favorite query.
                            removeIf { it.coin.ihd }
                        }

                    if (!selectFuturesRecommendListIsAdd) {
                        selectFuturesRecommendList.clear()
                        selectFuturesRecommendList.addAll(futuresList)
                        // The flag is set only once the futures list is non-empty, so while it is
                        // empty each call clears and seeds the list again.
                        if (FuturesCoinManager.getInstance()
                                .queryFuturesList().isNotEmpty()
                        ) selectFuturesRecommendListIsAdd = true
                    }
                    futuresList.toMutableList()
                }
            }
            null -> {
                if (newAllRecommendList == null) {
                    mutableListOf()
                } else {
                    val array = mutableListOf<AllCoinManager.CoinData>()
                    newAllRecommendList!!.forEach {
                        // A null market_type is looked up as -1. An entry is skipped when its
                        // symbol is empty or when the type lookup returns null.
                        val coinType = CoinType.getTypeByValue(it.market_type ?: -1)
                        val data = if (it.symbol.isNotEmpty() && coinType != null) {
                            AllCoinManager.CoinData(it.symbol, coinType)
                        } else null
                        data?.let { d -> array.add(d) }
                    }
                    val allList = AllCoinManager.getInstance()
                        .queryCoinListByNames(*array.toTypedArray().copyOf())
                    if (!selectAllRecommendListIsAdd) {
                        selectAllRecommendList.clear()
                        selectAllRecommendList.addAll(allList)
                        // The All list is also marked as seeded only once futures data exists, as
                        // in the Futures branch.
                        if (FuturesCoinManager.getInstance()
                                .queryFuturesList().isNotEmpty()
                        ) selectAllRecommendListIsAdd = true
                    }
                    allList
                }
            }
        }

        // isAdded is checked when the task is posted, not when it runs on the UI thread.
        if (isAdded) requireActivity().runOnUiThread {
            recommendAdapter?.addAllList(addList)
        }
    }

    override fun executeQuery() {
        baseHomeExecutorService.execute {
            val queryList = when (coinType) {
                CoinType.Spot -> SpotCoinManager.getInstance()
                    .querySpotFavoriteList("", null).toMutableList()
                CoinType.Futures -> FuturesCoinManager.getInstance()
                    .queryFuturesFavoriteList("", null).apply {
                        removeIf { it.coin.ihd }
                    }.toMutableList()
                null -> AllCoinManager.getInstance()
                    .queryAllCoinList()
            }

            // An empty result clears the main list and shows the recommend panel first. It then
            // builds the recommendations on this background thread, then hides the top name and
            // sets the top padding to 0.
            if (queryList.isEmpty()) {
                if (isAdded) requireActivity().runOnUiThread {
                    resetData(mutableListOf())
                    vRecommendParent?.visibility = View.VISIBLE
                }
                resetRecommendList()
                if (isAdded) requireActivity().runOnUiThread {
                    showTopName(false)
                    resetTopPadding(0F)
                }
            } else {
                // A non-empty result hides the panel and empties the recommend grid before it
                // shows the favorites with 4 of top padding.
                if (isAdded) requireActivity().runOnUiThread {
                    showTopName(true)
                    vRecommendParent?.visibility = View.GONE
                    recommendAdapter?.addAllList(mutableListOf())
                    resetTopPadding(4F)
                    resetData(queryList)
                }
            }
        }

    }

    override fun getContentHeight(size: Int): Int {
        // An empty list gets a fixed 352dp so the recommend panel has room; otherwise the base
        // height gets (48 - selfPaddingTop) dp added, so a selfPaddingTop of 4 adds 44dp in
        // pixels.
        return if (size == 0) {
            ScreenUtil.dpToPx(requireContext(), 352F)
        } else {
            super.getContentHeight(size) + ScreenUtil.dpToPx(
                requireContext(),
                48 - selfPaddingTop
            )
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // post waits until layout has run, so the logged height of the add button is its
            // measured value in dp.
            tvRecommendAdd?.post {
                XLog.d("setUserVisibleHint,pxToDp:${ScreenUtil.pxToDp(requireContext(), tvRecommendAdd?.height ?: 0)}")
            }
        }
    }

    override fun getFragmentPosition(): Int {
        return 0
    }

    /**
     * The listener is kept here for batchAddFavorite and also passed to the base class for its
     * shared callbacks.
     */
    fun setHomeFavoritesListener(listener: HomeFavoritesListener) {
        selfHomeFavoritesListener = listener
        setHomeListener(listener)
    }

    /**
     * The indices match the order in which the radio items are added: All 0, Spot 1, Futures 2.
     */
    fun getPageIndex(): Int {
        return when (coinType) {
            CoinType.Spot -> {
                1
            }
            CoinType.Futures -> {
                2
            }
            null -> {
                0
            }
        }
    }

    fun resetFavoriteRecommendStatus(type: CoinType?) {
        // The All flag is always cleared, because changing favorites of any type affects the All
        // list; a null type also clears the Spot and Futures flags.
        selectAllRecommendListIsAdd = false
        when (type) {
            CoinType.Spot -> {
                selectSpotRecommendListIsAdd = false
            }
            CoinType.Futures -> {
                selectFuturesRecommendListIsAdd = false
            }
            null -> {
                selectSpotRecommendListIsAdd = false
                selectFuturesRecommendListIsAdd = false
            }
            else -> {}
        }
    }

    /**
     * Adds batch adding of selected recommendations to the base home callbacks; coinType is null
     * when the All tab is active.
     */
    interface HomeFavoritesListener : BaseHomeFragment.BaseHomeFragmentListener {
        fun batchAddFavorite(data: List<IMarketData>, coinType: CoinType?)
    }
}
