/*
 * Shows earn history as a tabbed pager with subscription, redemption and interest lists. The base
 * pager activity reads the title and the tab list from the two overrides. No presenter is used, so
 * the generic types are only the plain base view and presenter.
 */
package com.dravera.ex.index.earn.history

import com.dravera.ex.R
import com.dravera.ex.base.BaseViewPagerActivity
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.index.earn.history.interest.InterestFragment
import com.dravera.ex.index.earn.history.redemption.RedemptionFragment
import com.dravera.ex.index.earn.history.subscription.SubscriptionFragment
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

class EarnHistoryActivity : BaseViewPagerActivity<IViewBase, BasePresenter<IViewBase>>() {
    override fun getPageTitle(): String {
        return getString(R.string.key_earn_history)
    }

    /**
     * Tabs appear in insertion order, and each call creates fresh fragment instances paired with
     * their titles.
     */
    override fun getContentInfoList(): MutableList<FragmentTabData> {
        val data = mutableListOf<FragmentTabData>()
        data.add(FragmentTabData(SubscriptionFragment(), getString(R.string.key_earn_history_subscription_title)))
        data.add(FragmentTabData(RedemptionFragment(), getString(R.string.key_earn_history_redemption_title)))
        data.add(FragmentTabData(InterestFragment(), getString(R.string.key_earn_history_interest_title)))
        return data
    }

    /**
     * Tells the base activity not to run MVP setup for this screen.
     */
    override fun isMvpEnabled(): Boolean {
        return false
    }
}
