/*
 * Abstract coin-picker list with a sortable header and searchable, periodically refreshed
 * contents. Searches, header taps, setCurrentCheck(true) and a once-per-second timer all funnel
 * into executeQueryCoin, which hands work to a five-thread pool. There the subclass's executeSelf
 * runs, reading inputSearchContent and orderByRule, but only while this page is checked and the
 * listener reports its dialog shown. The listener and the favorite-icon flag come from create,
 * which must be applied before the fragment is shown. The pool is built in onCreate and is shut
 * down together with the timer in onDestroyView.
 */
package com.dravera.ex.deal.select.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dravera.ex.R
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.deal.select.OrderByType
import com.dravera.ex.deal.select.SelectOrderByData
import com.dravera.ex.deal.select.SelectOrderByFrom
import com.dravera.ex.index.DealLeftAdapter
import com.ice.work.lib.base.IViewBase
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

abstract class SelectCoinFragment<T : IMarketData, V : IViewBase, P : SelectCoinPresenter<V>> :
    NewBaseListFragment<V, P, T, DealLeftAdapter.ViewHolder, DealLeftAdapter<T>, NewBaseListFragment.FragmentListener>(),
    DealLeftAdapter.OnDealSelectListener<T> {
    /**
     * 当前选中的订单排序
     */
    var orderByRule: SelectOrderByData? = null

    /**
     * Written on the UI thread by onSearchChange and read by executeSelf on a pool thread.
     */
    var inputSearchContent = ""

    //点击后跳转回调
    private var selfBaseListener: SelectCoinBaseListener<T>? = null

    //搜索是否选中当前搜索
    private var selfSelectIsCheck = false

    //默认是否展示收藏按钮
    private var showFavoriteIcon = false
    /**
     * False until onCreateView reads SHOW_FAVORITE_ICON from the arguments.
     */
    override fun isShowFavorite(): Boolean {
        return showFavoriteIcon
    }

    /**
     * currentIsFavorite is not used; the listener decides what toggling means.
     */
    override fun onFavoriteClick(currentIsFavorite: Boolean, data: T) {
        //点击收藏事件
        //处理收藏事件
        selfBaseListener?.onChangeFavorite(data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        arguments?.let {
            showFavoriteIcon = it.getBoolean(SHOW_FAVORITE_ICON, false)

        }
        return view
    }

    fun setBaseSelectListener(listener: SelectCoinBaseListener<T>) {
        selfBaseListener = listener
    }

    fun removeBaseSelectListener() {
        selfBaseListener = null
    }

    /**
     * 是当前的主题是否是高亮展示
     */
    private var localThemeIsLight = false

    fun changeTheme(isLight: Boolean) {
        localThemeIsLight = isLight
        // The adapter may not exist yet; in that case the stored flag is passed to it when
        // getListAdapter builds it.
        dealLeftAdapter?.changeAdapterTheme(isLight)
    }

    private var dealLeftAdapter: DealLeftAdapter<T>? = null

    override fun getListAdapter(): DealLeftAdapter<T> {
        // Kept in a field so changeTheme can restyle the adapter built here.
        dealLeftAdapter = DealLeftAdapter(
            requireContext(),
            getListBaseData(), localThemeIsLight, this
        )
        return dealLeftAdapter!!
    }

    private var fixedThreadPool: ExecutorService? = null
    /**
     * Created with the instance, not in onCreate; onDestroyView shuts it down and clears it.
     */
    private var scheduledExecutorService: ScheduledExecutorService? =
        Executors.newSingleThreadScheduledExecutor()

    fun setCurrentCheck(isCheck: Boolean) {
        // Until this is true, every pool task, including the timer's, exits without querying;
        // passing false stops refreshes without cancelling the timer.
        selfSelectIsCheck = isCheck
        if (isCheck) {
            executeQueryCoin()
        }
    }

    override fun onDestroyView() {
        // shutdownNow cancels the once-per-second task, while the pool only gets shutdown, so
        // queries already queued may still run.
        scheduledExecutorService?.shutdownNow()
        scheduledExecutorService = null
        fixedThreadPool?.shutdown()
        fixedThreadPool = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        fixedThreadPool = null
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fixedThreadPool = Executors.newFixedThreadPool(5)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentIsShow = true
        addTopView(getOrderTopView())
        updateOrderByUI()
        executeQueryCoin()
        // A zero initial delay means the first tick fires right away, alongside the direct call
        // above.
        scheduledExecutorService?.scheduleAtFixedRate({
            executeQueryCoin()
        }, 0, 1, TimeUnit.SECONDS)
    }

    /**
     * 构建头部view
     */
    private fun getOrderTopView(): View {
        // Each header icon is cached for updateOrderByUI, and all four header cells share one
        // click listener that maps the cell's id to a sort column.
        val leftTopView = LayoutInflater.from(requireContext()).inflate(R.layout.layout_left_deal_header, null)
        ivOrderPair = leftTopView.findViewById(R.id.iv_pair)
        ivOrderVol = leftTopView.findViewById(R.id.iv_vol)
        ivOrderLastPrice = leftTopView.findViewById(R.id.iv_last_price)
        ivOrderChange = leftTopView.findViewById(R.id.iv_change)
        leftTopView.findViewById<View>(R.id.ll_pair)?.setOnClickListener(listOrderClickListener)
        leftTopView.findViewById<View>(R.id.ll_vol)?.setOnClickListener(listOrderClickListener)
        leftTopView.findViewById<View>(R.id.ll_last_price)?.setOnClickListener(listOrderClickListener)
        leftTopView.findViewById<View>(R.id.ll_change)?.setOnClickListener(listOrderClickListener)
        return leftTopView
    }


    /**
     * 异步队列进行查询币种
     */
    fun executeQueryCoin() {
        fixedThreadPool?.let {
            // Skips submission once the pool is shut down, since execute on a shut-down pool
            // throws RejectedExecutionException.
            if (!it.isShutdown) {
                it.execute {
                    // Both gates are checked inside the task, so the values at run time count, not
                    // the ones at submission.
                    if (selfSelectIsCheck) {
                        selfBaseListener?.let { baseListener ->
                            if (baseListener.dialogIsShow()) {
                                executeSelf()
                            }
                        }
                    }
                }
            }
        }
    }

    abstract fun executeSelf()

    private var ivOrderPair: ImageView? = null
    private var ivOrderVol: ImageView? = null
    private var ivOrderLastPrice: ImageView? = null
    private var ivOrderChange: ImageView? = null

    private val listOrderClickListener = View.OnClickListener {
        it?.let {
            // Ids other than the four header cells are ignored.
            when (it.id) {
                R.id.ll_pair -> {
                    changeOrder(SelectOrderByFrom.Pair)
                }
                R.id.ll_vol -> {
                    changeOrder(SelectOrderByFrom.Vol)
                }
                R.id.ll_last_price -> {
                    changeOrder(SelectOrderByFrom.Price)
                }
                R.id.ll_change -> {
                    changeOrder(SelectOrderByFrom.Change)
                }
            }
        }
    }

    /**
     * 改变排序规则
     */
    private fun changeOrder(toType: SelectOrderByFrom) {
        // Taps cycle a column through DESC, then ASC, then no sort; tapping another column
        // restarts at DESC on that column. For example, with Vol DESC active, tapping Vol gives
        // Vol ASC, tapping again clears the rule, and tapping Price then gives Price DESC.
        val currentOrderRule = orderByRule
        if (currentOrderRule == null) {
            orderByRule = SelectOrderByData(toType, OrderByType.DESC)
        } else {
            if (currentOrderRule.orderByFrom != toType) {
                // Switching columns always resets the direction to DESC, whatever the previous
                // direction was.
                currentOrderRule.orderByFrom = toType
                currentOrderRule.orderByType = OrderByType.DESC
            } else {
                if (currentOrderRule.orderByType == OrderByType.DESC) {
                    currentOrderRule.orderByType = OrderByType.ASC
                } else {
                    orderByRule = null
                }
            }
        }
        updateOrderByUI()
        // Icons refresh first, so the header shows the tap before the asynchronous query returns.
        executeQueryCoin()

    }

    /**
     * 清空所有排序ui
     *
     */
    private fun cleanAllOrderBy() {
        setOrderByUI(ivOrderPair, OrderByType.Normal)
        setOrderByUI(ivOrderVol, OrderByType.Normal)
        setOrderByUI(ivOrderLastPrice, OrderByType.Normal)
        setOrderByUI(ivOrderChange, OrderByType.Normal)
    }

    /**
     * 根据当前排序规则刷新排序图标
     */
    private fun updateOrderByUI() {
        // All four icons are reset to Normal first, so at most one column shows a direction.
        cleanAllOrderBy()
        orderByRule?.let {
            val imageV = when (it.orderByFrom) {
                SelectOrderByFrom.Pair -> ivOrderPair
                SelectOrderByFrom.Vol -> ivOrderVol
                SelectOrderByFrom.Price -> ivOrderLastPrice
                SelectOrderByFrom.Change -> ivOrderChange
            }
            setOrderByUI(imageV, it.orderByType)
        }
    }

    /**
     * 按主题设置排序图标
     */
    private fun setOrderByUI(ivOrderByImageView: ImageView?, orderByType: OrderByType) {
        // Normal uses the same icon in both themes, while ASC and DESC have separate light and
        // dark images.
        ivOrderByImageView?.setImageResource(
            if (localThemeIsLight) orderByType.lightIcon else orderByType.darkIcon
        )
    }

    fun onSearchChange(input: String) {
        // Stored before queueing, so the pool task reads the new text.
        inputSearchContent = input
        executeQueryCoin()
    }

    fun childClassOnItemClick(selectCoin: T) {
        selfBaseListener?.onItemClick(selectCoin)
    }

    /**
     * dialogIsShow is polled on pool threads by executeQueryCoin before each query.
     */
    interface SelectCoinBaseListener<B : IMarketData> {
        fun dialogIsShow(): Boolean
        fun onItemClick(selectCoin: B)
        fun onChangeFavorite(selectCoin: B)
    }

    companion object {
        val QUERY_TYPE_ARGUMENT = "query_type_argument"

        val SHOW_FAVORITE_ICON = "show_favorite_icon"

        /**
         * Query type and favorite flag go into the arguments, while the listener is set directly
         * on the instance.
         */
        fun <T : IMarketData, V : IViewBase, P : SelectCoinPresenter<V>> create(
            fragment: SelectCoinFragment<T, V, P>, queryType: Int, showFavoriteIcon: Boolean,
            listener: SelectCoinBaseListener<T>
        ) {
            val bundle = Bundle()
            bundle.putInt(QUERY_TYPE_ARGUMENT, queryType)
            bundle.putBoolean(SHOW_FAVORITE_ICON, showFavoriteIcon)
            fragment.arguments = bundle
            fragment.setBaseSelectListener(listener)
        }

    }

    override fun isMvpEnabled(): Boolean {
        return true
    }
}
