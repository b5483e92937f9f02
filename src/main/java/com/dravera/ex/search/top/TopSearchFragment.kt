/*
 * Ranked list fragment that keeps showing current market data for a set of symbol names handed in
 * by the host. setLocalData stores the names and asks the presenter to query. The presenter reads
 * them back through getShowListNames, runs the lookup on a worker pool and returns the coins
 * through queryResult, which resets the list on the UI thread. A single-thread scheduler asks for
 * the same query every second while the view exists. Becoming visible also asks for it at once.
 * Row taps and star taps go to the host listener.
 */
package com.dravera.ex.search.top

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.App
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.search.HomeSearchAdapter
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.ScreenUtil
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

@CreatePresenter(TopSearchPresenter::class)
abstract class TopSearchFragment <D:IMarketData, V: ITopSearchView<D>, P:TopSearchPresenter<D, V>>:
        NewBaseListFragment<V, P, D, HomeSearchAdapter.ViewHolder, TopSearchAdapter<D>, TopSearchFragment.TopSearchFragmentListener<D>>()
        , ITopSearchView<D> {

    interface TopSearchFragmentListener<T:IMarketData> : NewBaseListFragment.FragmentListener{
        fun onTopSearchClick(data:T)
        fun onTopSearchStarClick(favorites:Boolean, data:T)
    }

    /**
     * Kept so setTheme can restyle the list later; it stays null until getListAdapter builds it,
     * so setTheme does nothing before then.
     */
    private var topSearchAdapter:TopSearchAdapter<D>? = null

    /**
     * Created with the fragment, shut down and nulled in onDestroyView, and created again in
     * onViewCreated when the view is recreated.
     */
    private var scheduledExecutorService: ScheduledExecutorService? = Executors.newSingleThreadScheduledExecutor()

    /**
     * Returned by reference from getShowListNames, so setLocalData updates this same instance in
     * place and never replaces it.
     */
    private val localSymbolNames:MutableList<String> = mutableListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val inflate = super.onCreateView(inflater, container, savedInstanceState)
        setTheme(App.getApp().isLight)
        return inflate
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A shut-down executor rejects new tasks, so one is created again when the view comes back
        // after onDestroyView.
        if (scheduledExecutorService == null) scheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
        // After a 1-second delay, reloadCoinList runs on the scheduler thread, with 1 second
        // between the end of one run and the start of the next.
        scheduledExecutorService?.scheduleWithFixedDelay({
            reloadCoinList()
        }, 1, 1, TimeUnit.SECONDS)
    }

    override fun getListAdapter(): TopSearchAdapter<D> {
        // The star listener forwards to the host listener only if one is attached; row clicks
        // arrive separately through onItemClick.
        topSearchAdapter = TopSearchAdapter(requireContext(), getListBaseData(), App.getApp().isLight)
        topSearchAdapter!!.setHomeListener(object :HomeSearchAdapter.HomeSearchListener<D>{
            override fun onStarClick(favorites: Boolean, data: D) {
                getListener()?.onTopSearchStarClick(favorites, data)
            }
        })
        return topSearchAdapter!!
    }

    override fun itemDecoration(): RecyclerView.ItemDecoration {
        return object:RecyclerView.ItemDecoration(){
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                val itemPosition = parent.getChildLayoutPosition(view)
                // First row gets 12dp of top space and every later row gets 8dp, converted to
                // pixels for this device.
                val top = ScreenUtil.dip2px(requireContext(), if(itemPosition == 0) 12f else 8f)
                outRect.top = top
            }
        }
    }

    override fun canRefreshAndLoadMore(isRefresh: Boolean): Boolean = false

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Reloads at once on becoming visible instead of waiting for the next scheduled tick.
        if(isVisibleToUser) reloadCoinList()
    }

    fun reloadCoinList(){
        // Both the timer and the UI thread call this; whether a query runs depends only on
        // isOnFront.
        if(isOnFront()){
            mvpPresenter?.queryList()
        }
    }

    override fun onItemClick(data: D, pos: Int) {
        getListener()?.onTopSearchClick(data)
    }

    override fun isMvpEnabled(): Boolean = true

    fun setTheme(light: Boolean){
        topSearchAdapter?.changeAdapterTheme(light)
    }

    fun setLocalData(list: MutableList<String>){
        localSymbolNames.clear()
        localSymbolNames.addAll(list)
        // An empty list makes the presenter skip the query, so the rows already shown stay until
        // names are given again.
        reloadCoinList()
    }

    override fun getShowListNames(): MutableList<String> = localSymbolNames

    override fun queryResult(coins: MutableList<D>) {
        // Called from a presenter worker thread; if the fragment has no activity, the result is
        // dropped.
        activity?.runOnUiThread { resetData(coins) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // shutdownNow also interrupts a reload that is in progress, and nulling the field lets
        // onViewCreated build a fresh scheduler.
        scheduledExecutorService?.shutdownNow()
        scheduledExecutorService = null
    }
}
