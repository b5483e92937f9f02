/*
 * Hosts three spot record tabs: open orders, order history and trade history. A launch index, a
 * time range and a hide-cancelled flag are read from the Intent extras, and the order history tab
 * picks them up when its initComplete callback fires. The companion helpers start this screen only
 * when App holds user info, and otherwise send the user to login.
 */
package com.dravera.ex.deal.record

import android.content.Intent
import android.os.Bundle

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.BaseViewPagerActivity
import com.dravera.ex.base.FragmentTabData
import com.dravera.ex.base.NewBaseListFragment
import com.dravera.ex.deal.record.open_orders.SpotRecordOpenOrdersFragment
import com.dravera.ex.deal.record.order_history.SpotRecordOrderHistoryFragment
import com.dravera.ex.deal.record.trade_history.SpotRecordTradeHistoryFragment
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase

class SpotTradeHistoryActivity : BaseViewPagerActivity<IViewBase, BasePresenter<IViewBase>>() {
    /**
     * The value comes from EXTRA_IS_HIDE_CANCEL and is false when that extra is absent.
     */
    var hideCanceledOrder: Boolean = false

    /**
     * -1 means no start time was passed, so the order history tab keeps its own default range.
     */
    var defaultStartTime: Long = -1L

    var defaultEndTime: Long = -1L

    override fun onCreate(savedInstanceState: Bundle?) {
        // This value is read before super.onCreate runs, while the remaining extras are read after
        // it.
        hideCanceledOrder = intent.getBooleanExtra(EXTRA_IS_HIDE_CANCEL, false)
        super.onCreate(savedInstanceState)
        // This is -1 when the extra is missing, and that value is still handed to select.
        val intExtra: Int = intent.getIntExtra(EXTRA_OPEN_INDEX, -1)
        defaultStartTime = intent.getLongExtra(QUERY_TIME_START, -1)
        defaultEndTime = intent.getLongExtra(QUERY_TIME_END, -1)
        select(intExtra)
    }

    override fun getContentInfoList(): MutableList<FragmentTabData> {
        // The fragment is held in a local so the listener below can call back into this same
        // instance.
        var spotRecordOrderHistoryFragment = SpotRecordOrderHistoryFragment()


        return mutableListOf<FragmentTabData>(
            FragmentTabData(
                SpotRecordOpenOrdersFragment(),
                getString(R.string.key_spot_open_orders)
            ),
            FragmentTabData(
                spotRecordOrderHistoryFragment.apply {
                    // The filters are applied only once the fragment reports it has finished
                    // initialising. Times equal to -1 are skipped, but the hide flag is always
                    // pushed.
                    this.setListener(object : NewBaseListFragment.FragmentListener {
                        override fun initComplete() {
                            if(defaultStartTime != -1L) {
                                spotRecordOrderHistoryFragment.setStartTime(defaultStartTime)
                            }
                            if (defaultEndTime != -1L) {
                                spotRecordOrderHistoryFragment.setEndTime(defaultEndTime)
                            }
                            spotRecordOrderHistoryFragment.setHideCancelOrder(hideCanceledOrder)
                        }
                    })
                },
                getString(R.string.key_spot_order_history)
            ),
            FragmentTabData(
                SpotRecordTradeHistoryFragment(),
                getString(R.string.key_futures_history_trade_history)
            )
        )
    }

    override fun getPageTitle(): String {
        return getString(R.string.key_market_spot)
    }

    override fun isMvpEnabled(): Boolean {
        return false
    }

    override fun setTopVisible(): Boolean {
        return true
    }

    /**
     * These keys are shared by the launch helpers and onCreate, so renaming one side breaks the
     * other.
     */
    companion object {
        const val QUERY_TIME_START = "query_time_start"
        const val QUERY_TIME_END = "query_time_end"
        const val EXTRA_OPEN_INDEX = "open_index"
        const val EXTRA_IS_HIDE_CANCEL: String = "extra_is_hide_cancel"

        //open_index = 1 默认显示订单历史，并按传入的时间段查询
        fun openOrderHistoryByDate(activity: BaseFragment<*, *>, startTime: Long, endTime: Long) {
            // A null userInfo is treated as logged out, and the login screen opens instead.
            if (App.getApp().userInfo != null) {
                val intent = Intent(activity.requireContext(), SpotTradeHistoryActivity::class.java)
                // Index 1 is the second entry in getContentInfoList, which is the order history
                // tab.
                intent.putExtra(EXTRA_OPEN_INDEX, 1)
                intent.putExtra(QUERY_TIME_START, startTime)
                intent.putExtra(QUERY_TIME_END, endTime)
                // Cancelled orders are always hidden when the screen is opened by date.
                intent.putExtra(EXTRA_IS_HIDE_CANCEL,true)
                activity.goToActivity(intent)
            } else {
                activity.goLoginActivity()
            }
        }

        /**
         * No extras are set, so onCreate reads -1 for the index and both times and false for the
         * hide flag.
         */
        fun open(fragment: BaseFragment<*, *>) {
            if (App.getApp().userInfo != null) {
                fragment.goToActivity(Intent(fragment.requireContext(), SpotTradeHistoryActivity::class.java))
            } else {
               fragment.goLoginActivity()
            }
        }
    }
}
