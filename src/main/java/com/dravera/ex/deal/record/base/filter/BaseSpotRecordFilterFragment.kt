/*
 * Adds a date range and an optional hide-canceled-orders flag on top of the spot record fragment's
 * pair and direction filters. The three values sit in public fields that can be set through the
 * setters or through a filter bottom dialog. The dialog is built on the first filter click and
 * takes its start values from those fields. A pick stores the new bounds and flag, then reloads
 * the list. The getters pass the values to BaseSpotRecordFilterPresenter, and
 * needFilterHideCanceledOrder lets each subclass decide whether the hide flag is offered and sent.
 */
package com.dravera.ex.deal.record.base.filter

import android.view.View
import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseRecyclerViewAdapter
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.deal.record.base.BaseSpotTradeRecordFragment
import com.dravera.ex.deal.record.base.BaseSpotTradeRecordPresenter
import com.dravera.ex.widget.dialog.bottom.custom.OrderRecordFilterBottomDialog
import com.github.gzuliyujiang.wheelpicker.entity.DateEntity
import java.util.Date

abstract class BaseSpotRecordFilterFragment<T, V : IBaseSpotRecordFilterView<T>, P : BaseSpotTradeRecordPresenter<T, V>, VH : BaseViewHolder, ADAPTER : BaseRecyclerViewAdapter<T, VH>> :
    BaseSpotTradeRecordFragment<T, V, P, VH, ADAPTER>(),
    IBaseSpotRecordFilterView<T> {

    /**
     * These bounds are milliseconds since the epoch, because they are passed to Date(Long). Null
     * means no bound has been chosen.
     */
    var localStartTimestamp: Long? = null
    var localEndTimestamp: Long? = null
    var localNewHideCanceledOrders = false

    fun setHideCancelOrder(hide: Boolean) {
        localNewHideCanceledOrders = hide
    }

    fun setStartTime(defaultStartTime: Long) {
        localStartTimestamp = defaultStartTime
    }


    /**
     * The parameter is named defaultStartTime, but it sets the end bound.
     */
    fun setEndTime(defaultStartTime: Long) {
        localEndTimestamp = defaultStartTime
    }

    /**
     * The dialog reads the fields only when it is built, so calling the setters after the first
     * filter click does not change its preset dates.
     */
    private var spotOrderFilterDialog: OrderRecordFilterBottomDialog? = null
    override fun getFilterClick(): View.OnClickListener? =
        View.OnClickListener {
            if (spotOrderFilterDialog == null) {
                // A null timestamp gives the dialog a null date. The hide box starts checked only
                // when the subclass supports the flag and the field is true.
                spotOrderFilterDialog = OrderRecordFilterBottomDialog(
                    requireContext(),
                    if (localStartTimestamp == null) null else DateEntity.target(
                        Date(
                            localStartTimestamp!!
                        )
                    ),
                    if (localEndTimestamp == null) null else DateEntity.target(
                        Date(
                            localEndTimestamp!!
                        )
                    ),
                    needFilterHideCanceledOrder() && localNewHideCanceledOrders
                )
                spotOrderFilterDialog!!.setPickListener(object :
                    OrderRecordFilterBottomDialog.PickDataListener {

                    override fun onPick(
                        startDate: DateEntity,
                        endDate: DateEntity,
                        selectHideCanceledOrder: Boolean
                    ) {
                        //不需要获取一天的24点整点整秒
                        localStartTimestamp = OrderRecordFilterBottomDialog.getTimeStamp(startDate, false)
                        // getEndTimeStamp returns a String here. toLongOrNull stores null when
                        // that string is null or not a number.
                        localEndTimestamp = OrderRecordFilterBottomDialog.getEndTimeStamp(endDate, false)?.toLongOrNull()
                        localNewHideCanceledOrders = selectHideCanceledOrder
                        onRefreshLayoutRefresh()
                    }

                    override fun showToastError() {
                        showFailToastMsg(getString(R.string.error))
                    }
                })
            }
            // The flag is passed to show on every open, so the dialog learns each time whether to
            // offer the hide option.
            spotOrderFilterDialog!!.show(needFilterHideCanceledOrder())
        }

    override fun getFilterEndTime(): Long? {
        return localEndTimestamp
    }

    override fun getFilterStartTime(): Long? {
        return localStartTimestamp
    }

    override fun getFilterHideCanceledOrder(): Boolean? {
        // Returns null when the subclass does not support the flag, so the presenter leaves "hide"
        // out.
        return if (needFilterHideCanceledOrder()) localNewHideCanceledOrders else null
    }

    abstract fun needFilterHideCanceledOrder(): Boolean

}
