/*
 * Shows the market screen as three tabs (favorites, spot and futures), each a child fragment, with
 * a search bar above them. getPageInfo creates the children and gives each a listener. Those
 * listeners send alert and favorite actions through private helpers to one outer MarketListener,
 * which is set by setMarketListener. The host calls reLoadTheme, setUserVisibleHint,
 * onCurrencyChange and onLoginChange, and this class passes those calls on to the children.
 * checkToPosition selects a tab and then a row inside that tab.
 */
package com.dravera.ex.coin.bitcoin.market

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseViewPagerFragment2
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.coin.bitcoin.editfavorite.EditFavoriteActivity
import com.dravera.ex.coin.bitcoin.market.base_child.MarketChildFragment
import com.dravera.ex.coin.bitcoin.market.base_child.favorites.FavoriteMarketFragment
import com.dravera.ex.coin.bitcoin.market.base_child.futures.FuturesMarketFragment
import com.dravera.ex.coin.bitcoin.market.base_child.spot.SpotMarketFragment
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.data.CoinType
import com.dravera.ex.data.message.LoginStateChangeData
import com.dravera.ex.search.HomeSearchActivity
import com.dravera.ex.tools.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

class MarketFragemt2 : BaseViewPagerFragment2<IMarketView2,MarketPresenter2>(){

    /**
     * The child fragment fields stay null until getPageInfo runs. Every method that passes calls
     * on uses ?., so those calls do nothing before then.
     */
    private var spotMarketFragment: SpotMarketFragment? = null
    private var futuresMarketFragment: FuturesMarketFragment? = null
    /**
     * While this is null, the alert and favorite events from the children are dropped without
     * notice.
     */
    private var marketListener: MarketListener? = null
    private var favoriteMarketFragment: FavoriteMarketFragment? = null
    /**
     * This is assigned only in getTopView. Until that runs, the search click handler and the
     * search bar background are not applied.
     */
    var vSearch: View? = null

    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun getTopView(): View? {
        val topView = LayoutInflater.from(requireContext()).inflate(R.layout.fragment_market2, null)
        vSearch = topView.findViewById<View?>(R.id.v_click)
        return topView
    }

    /**
     * All three child listeners share this check, so each child's onFront reports the front state
     * of this container.
     */
    private fun checkOnFront(): Boolean {
        return isOnFront
    }

    private fun onAlertClick(data: IMarketData) {
        if (marketListener != null) {
            marketListener!!.addAlert(data)
        }
    }


    private fun onFavoriteChangeClick(data: IMarketData) {
        if (marketListener != null) {
            marketListener!!.addFavorite(data)
        }
    }

    private fun onGotoFavoriteEditPage(data: CoinType?) {
        EditFavoriteActivity.open(this, data)
    }

    private fun batchAddFavorite(list: List<IMarketData?>, type: CoinType?) {
        if (marketListener != null) {
            marketListener!!.addFavorites(list,type)
        }
    }

    /**
     * Each call makes new child instances and overwrites the fields. The order in which tabs are
     * added here fixes the indices that checkToPosition depends on.
     */
    override fun getPageInfo(): List<FragmentTabData> {
        val list = ArrayList<FragmentTabData>()
        favoriteMarketFragment = FavoriteMarketFragment()
        spotMarketFragment = SpotMarketFragment()
        futuresMarketFragment = FuturesMarketFragment()

        favoriteMarketFragment?.setMarketListener(object :
            FavoriteMarketFragment.FavoriteMarketListener {
            // The data argument is ignored. The returned click listener opens the edit page only
            // for pageType.
            override fun onFavoriteEdit(data: IMarketData, pageType: CoinType?): View.OnClickListener {
                return View.OnClickListener { onGotoFavoriteEditPage(pageType) }
            }

            override fun onFront(): Boolean {
                return checkOnFront()
            }

            override fun goToFavoritePage(type: CoinType?) {
                onGotoFavoriteEditPage(type)
            }

            override fun onBatchAdd(list: List<IMarketData>, type: CoinType?) {
                batchAddFavorite(list,type)
            }

            // This goes straight to marketListener and skips the helpers, so it is also dropped
            // while marketListener is null.
            override fun onMarketFavoriteRefresh(type:CoinType?) {
                marketListener?.onMarketFavoritePageRefresh(type)
            }

            override fun onCoinAlert(data: IMarketData) {
                onAlertClick(data)
            }

            override fun onFavoriteChange(data: IMarketData) {
                onFavoriteChangeClick(data)
            }

        })


        // Spot and futures take the plain child listener, so they only report front state, alerts
        // and favorite toggles.
        spotMarketFragment?.setMarketListener(object : MarketChildFragment.MarketChildListener {
            override fun onFront(): Boolean {
                return checkOnFront()
            }

            override fun onCoinAlert(data: IMarketData) {
                onAlertClick(data)
            }

            override fun onFavoriteChange(data: IMarketData) {
                onFavoriteChangeClick(data)
            }

        })
        futuresMarketFragment?.setMarketListener(object : MarketChildFragment.MarketChildListener {
            override fun onFront(): Boolean {
                return checkOnFront()
            }

            override fun onCoinAlert(data: IMarketData) {
                onAlertClick(data)
            }

            override fun onFavoriteChange(data: IMarketData) {
                onFavoriteChangeClick(data)
            }

        })

        // The !! here depends on the assignments at the top of this method.
        list.add(FragmentTabData(favoriteMarketFragment!!, getString(com.dravera.ex.R.string.key_market_favorites)))
        list.add(FragmentTabData(spotMarketFragment!!, getString(com.dravera.ex.R.string.key_market_spot)))
        list.add(FragmentTabData(futuresMarketFragment!!, getString(com.dravera.ex.R.string.key_futures_futures)))
        return list
    }

    //重置自选推荐状态
    fun resetFavoriteRecommendStatus(type: CoinType?) {
        // Only the favorites tab keeps this status. Nothing happens before getPageInfo has created
        // it.
        favoriteMarketFragment?.resetFavoriteRecommendStatus(type)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If getTopView has not set vSearch by this point, no click handler is attached.
        vSearch?.setOnClickListener { goToActivity(Intent(requireContext(), HomeSearchActivity::class.java)) }
    }

    override fun reLoadTheme() {
        super.reLoadTheme()
        favoriteMarketFragment?.reLoadTheme()
        spotMarketFragment?.reLoadTheme()
        futuresMarketFragment?.reLoadTheme()

        // The fill colour follows the App light/dark flag, and the corner radius is 6dp converted
        // to pixels.
        ShapeUtil.getInstance().setFillViewRadio(
            requireContext(),
            vSearch,
            if (App.getApp().isLight) R.color.home_search_bg_color_light else R.color.home_search_bg_color_dark,
            ScreenUtil.dpToPx(requireContext(), 6f)
        )
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Children are told only when the page becomes visible. Becoming hidden is not passed on.
        if (!isVisibleToUser) return
        favoriteMarketFragment?.onMarketVisible()
        spotMarketFragment?.onMarketVisible()
        futuresMarketFragment?.onMarketVisible()
    }

    fun onCurrencyChange() {
        favoriteMarketFragment?.onCurrencyChange()
        spotMarketFragment?.onCurrencyChange()
        futuresMarketFragment?.onCurrencyChange()
    }

    fun checkToPosition(parentIndex: Int, childIndex: Int) {
        select(parentIndex)
        // The indices match the tab order in getPageInfo. For example, (1, 3) selects the spot tab
        // and then calls its checkToPosition(3). An index such as 5 still goes to select but
        // scrolls no child.
        val currentFragment: MarketChildFragment<*, *>? = when (parentIndex) {
            0 -> favoriteMarketFragment
            1 -> spotMarketFragment
            2 -> futuresMarketFragment
            else -> null
        }
        currentFragment?.checkToPosition(childIndex)
    }

    fun setMarketListener(listener: MarketListener) {
        marketListener = listener
    }


    /**
     * The host implements this to act on events collected from all three tabs.
     */
    interface MarketListener {
        fun addAlert(data: IMarketData?)
        fun addFavorite(data: IMarketData?)
        fun addFavorites(data: @JvmSuppressWildcards List<IMarketData?>?, type: CoinType?)
        fun onMarketFavoritePageRefresh(type: CoinType?)
    }


    fun onLoginChange(data: LoginStateChangeData) {
        // Only the favorites tab receives login state changes.
        favoriteMarketFragment?.onLoginChange(data)
    }
}
