/*
 * Shows new coins at fragment position 3. Above the base list it adds a header with a second,
 * non-scrolling list. NewPresenter pushes coins that have not opened yet through onNewCoinList.
 * That method refills newList, which the adapter shares, then notifies the adapter and hides the
 * header when it is empty. getContentHeight adds the header's height so the page can size the
 * whole block.
 */
package com.dravera.ex.index.home.new_

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.coin.bitcoin.market.detail.IMarketData
import com.dravera.ex.index.HomeNewAdapter
import com.dravera.ex.index.home.BaseHomeSpotFragment
import com.dravera.ex.tools.bean.HomeCoin
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.util.ScreenUtil

@CreatePresenter(NewPresenter::class)
class NewFragment : BaseHomeSpotFragment<INewView, NewPresenter>(), INewView {


    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place and never
     * reassigned.
     */
    private val newList = mutableListOf<HomeCoin>()

    private var homeNewAdapter: HomeNewAdapter? = null
    /**
     * Set only in getOtherHeaderView, so both stay null until that runs, and the safe calls below
     * then skip them.
     */
    private var otherHeaderView: View? = null
    private var rvNewTitleList: RecyclerView? = null

    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        homeNewAdapter?.changeAdapterTheme(isLight)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The adapter is created with the current app theme. Later theme changes reach it through
        // reloadTheme.
        homeNewAdapter = HomeNewAdapter(requireContext(), newList,App.getApp().isLight)
        homeNewAdapter?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<HomeCoin>{
            override fun onItemClick(data: HomeCoin, pos: Int) {
                // Item clicks go to the fragment's shared onItemClick, so header rows behave like
                // rows in the main list.
                this@NewFragment.onItemClick(data as IMarketData,pos)
            }
        })
        rvNewTitleList?.adapter = homeNewAdapter
        // The header list is laid out in full, so it never scrolls on its own
        rvNewTitleList?.layoutManager = object : LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean = false
        }
        (rvNewTitleList?.itemAnimator as? SimpleItemAnimator)?.apply {
            // Turning off change animations stops rows from cross-fading on each
            // notifyDataSetChanged.
            supportsChangeAnimations = false
        }
        return view
    }

    override fun getFragmentPosition(): Int {
        return 3
    }

    override fun getOtherHeaderView(): View? {
        // Each call inflates a fresh header and replaces both fields. With a null parent, no
        // parent layout params are applied.
        otherHeaderView = LayoutInflater.from(requireContext()).inflate(
            R.layout.fragment_header_new,
            null
        )
        rvNewTitleList = otherHeaderView?.findViewById(R.id.rv_new_title_list)

        return otherHeaderView
    }

    override fun getContentHeight(size: Int): Int {
        // Adds a 34 dp header plus 44 dp per row. For example, 3 coins give 34+132 = 166 dp,
        // converted to px. An empty list adds 0.
        return super.getContentHeight(size)+ if (newList.isNotEmpty()) ScreenUtil.dip2px(requireContext(),(34+44*newList.size)) else 0
    }

    override fun onNewCoinList(list: List<HomeCoin>) {
        // The items are copied so later changes to the caller's list cannot change what is shown.
        val items = list.toList()

        // The padding is 10 when the header has rows and 16 when it is empty, matching the other
        // tabs.
        resetTopPadding(if(items.isEmpty()) 16.0f else 10.0f)

        // While attached, the list, adapter and header are touched only on the UI thread; otherwise
        // the list is refilled directly.
        if (isAdded) {
            requireActivity().runOnUiThread {
                newList.clear()
                newList.addAll(items)
                homeNewAdapter?.notifyDataSetChanged()
                // An empty list hides the whole header, title included.
                otherHeaderView?.visibility = if (newList.isNotEmpty()) View.VISIBLE else View.GONE
            }
        } else {
            newList.clear()
            newList.addAll(items)
        }
    }
}
