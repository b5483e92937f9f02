/*
 * Hosts the history pages in a view pager and opens on the page named by the intent extra.
 * getContentInfoList fixes the page order, and getFragmentPos must map each HistoryType to the
 * index of its matching page in that list. Callers start the screen through the companion open
 * helpers, which store the chosen type under EXTRA_HISTORY.
 */
package com.dravera.ex.deal.history

import android.content.Intent
import android.os.Bundle
import android.os.Handler

import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.BaseViewPagerActivity
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.deal.history.asset_record.capitalflow_transfer.capital.CapitalFlowFragment
import com.dravera.ex.deal.history.asset_record.capitalflow_transfer.transfer.SpotTransferHistoryFragment
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.deposit.SpotDepositHistoryFragment
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.SpotWithdrawalHistoryFragment
import com.dravera.ex.deal.record.trade_history.SpotRecordTradeHistoryFragment
import com.dravera.ex.home.buycrypto.record.BuyCryptoRecordFragment
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

/**
 * Tabbed spot history pages: deposits, withdrawals, trades, capital flow,
 * transfers and fiat orders. The initial tab comes from [EXTRA_HISTORY].
 */
class SpotHistoryRecordActivity : BaseViewPagerActivity<IViewBase, BasePresenter<IViewBase>>() {

    /**
     * Constant order matches the tab order, but tab positions come from getFragmentPos, not from
     * ordinal.
     */
    enum class HistoryType {
        Deposit, Withdraw, TradeHistory, CapitalFlow, Transfer, Fiat
    }

    override fun isMvpEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra, or one that is not a HistoryType, falls back to the Deposit tab below.
        val toHistory = intent.getSerializableExtra(EXTRA_HISTORY)
        // The tab switch runs 100 ms after onCreate, posted through a Handler on the current
        // thread's looper.
        Handler().postDelayed({
            select(getFragmentPos(if (toHistory != null && toHistory is HistoryType) toHistory else HistoryType.Deposit))
        }, 100)
    }

    /**
     * Example: Transfer maps to 4, the fifth page added in getContentInfoList. A new HistoryType
     * needs a branch here, because the when must be exhaustive.
     */
    private fun getFragmentPos(toFragment: HistoryType): Int {
        return when (toFragment) {
            HistoryType.Deposit -> 0
            HistoryType.Withdraw -> 1
            HistoryType.TradeHistory -> 2
            HistoryType.CapitalFlow -> 3
            HistoryType.Transfer -> 4
            HistoryType.Fiat -> 5
        }
    }

    override fun getPageTitle(): String {
        return getString(R.string.key_earn_history)
    }

    /**
     * Insertion order defines pager positions; keep it in step with getFragmentPos.
     */
    override fun getContentInfoList(): MutableList<FragmentTabData> {
        val list = ArrayList<FragmentTabData>()

        list.add(FragmentTabData(SpotDepositHistoryFragment(),
                getString(R.string.key_assets_deposit)))

        list.add(FragmentTabData(SpotWithdrawalHistoryFragment(),
                getString(R.string.key_assets_withdrawal_title)))

        list.add(FragmentTabData(SpotRecordTradeHistoryFragment(),
                getString(R.string.key_futures_history_trade_history)))

        list.add(FragmentTabData(CapitalFlowFragment(),
                getString(R.string.key_futures_history_transaction_history_1)))

        list.add(FragmentTabData(SpotTransferHistoryFragment(),
                getString(R.string.key_common_transfer)))

        list.add(FragmentTabData(BuyCryptoRecordFragment(),
                getString(R.string.key_assets_order_history_fiat)))

        return list
    }

    companion object {

        /**
         * Key under which the HistoryType enum is stored as a Serializable extra.
         */
        const val EXTRA_HISTORY = "extra_history"

        /**
         * Both overloads default to the Deposit tab. They differ only in which object supplies the
         * context and starts the activity.
         */
        fun open(fragment: BaseFragment<*, *>, type: HistoryType = HistoryType.Deposit) {
            val targetIntent = Intent(fragment.requireContext(), SpotHistoryRecordActivity::class.java)
            targetIntent.putExtra(EXTRA_HISTORY, type)
            fragment.goToActivity(targetIntent)
        }

        fun open(activity: BaseActivity<*, *>, type: HistoryType = HistoryType.Deposit) {
            val targetIntent = Intent(activity, SpotHistoryRecordActivity::class.java)
            targetIntent.putExtra(EXTRA_HISTORY, type)
            activity.goToActivity(targetIntent)
        }
    }

}
