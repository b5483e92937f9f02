/*
 * Shows a tabbed ranking screen whose three list fragments are built in getContentInfoList, where
 * each is also registered in childFragments and gets a 20f top padding once it reports its init is
 * complete. onCreate selects the tab index passed in the intent extra. It then starts a scheduled
 * pool that asks every registered child fragment to query its list data right away and then once
 * per second. onDestroy shuts that pool down.
 */
package com.dravera.ex.index.home.rankings

import android.content.Intent
import android.os.Bundle
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.BaseViewPagerActivity
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.index.home.base.BaseHomeFragment
import com.dravera.ex.index.home.gainers.GainersFragment
import com.dravera.ex.index.home.hot.HotFragment
import com.dravera.ex.index.home.new_.NewFragment
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * 排行榜界面：热门、涨幅榜、新币上线
 */
internal class RankingActivity : BaseViewPagerActivity<IViewBase,
        BasePresenter<IViewBase>>(), IViewBase {

    companion object {
        val PARAMS_EXTRA = "params_extra"

        /**
         * Starts this screen from a fragment; pos is the tab index onCreate selects, so 1 opens
         * the second tab in the order built by getContentInfoList.
         */
        fun open(fragment: BaseFragment<*, *>, pos:Int) {
            val intent = Intent(fragment.requireContext(), RankingActivity::class.java)
            intent.putExtra(PARAMS_EXTRA, pos)
            fragment.goToActivity(intent)
        }
    }

    private var scheduledExecutorService:ScheduledExecutorService?=null
    private val childFragments:MutableList<BaseHomeFragment<*, *>> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With no extra present this falls back to 0, the first tab.
        select(intent.getIntExtra(PARAMS_EXTRA, 0))

        scheduledExecutorService = Executors.newScheduledThreadPool(3)
        // The task runs on a pool thread rather than the main thread, with 0 initial delay and a
        // fixed period of 1 second.
        scheduledExecutorService?.scheduleAtFixedRate(
            {
                queryListData()
            },
            0,
            1,
            TimeUnit.SECONDS
        )
    }

    private fun queryListData() {
        // Only fragments already added by getContentInfoList are polled, so an empty list makes
        // each tick do nothing.
        childFragments.forEach {
            it.queryListData()
        }
    }

    override fun onDestroy() {
        // Once shut down, the pool starts no further runs of the periodic task.
        scheduledExecutorService?.shutdown()
        super.onDestroy()
    }

    /**
     * The order of the three blocks below, hot, gainers and new listing, sets the indices that the
     * pos extra refers to.
     */
    override fun getContentInfoList(): MutableList<FragmentTabData> {
        val list = mutableListOf<FragmentTabData>()

        HotFragment().run {
            setListener(object: NewBaseListFragment.FragmentListener{
                override fun initComplete() {
                    // The padding is applied only after the fragment signals through its listener
                    // that its init is complete.
                    resetTopPadding(20f)
                }
            })
            childFragments.add(this)
            list.add(
                FragmentTabData(
                    this,
                    this@RankingActivity.getString(R.string.key_home_hot)
                )
            )
        }

        GainersFragment().run {
            setListener(object: NewBaseListFragment.FragmentListener{
                override fun initComplete() {
                    resetTopPadding(20f)
                }
            })
            childFragments.add(this)
            list.add(
                FragmentTabData(
                    this,
                    this@RankingActivity.getString(R.string.key_home_gainers)
                )
            )
        }

        NewFragment().run {
            setListener(object: NewBaseListFragment.FragmentListener{
                override fun initComplete() {
                    resetTopPadding(20f)
                }
            })
            childFragments.add(this)
            list.add(
                FragmentTabData(
                    this,
                    this@RankingActivity.getString(R.string.key_home_new_listing)
                )
            )
        }

        return list
    }

    override fun getPageTitle(): String {
        return getString(R.string.key_home_ranking)
    }

    override fun isMvpEnabled(): Boolean {
        return false
    }
}
