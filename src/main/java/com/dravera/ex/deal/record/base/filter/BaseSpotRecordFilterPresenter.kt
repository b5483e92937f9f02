/*
 * Adds the "start", "end" and "hide" keys on top of the "side" and "market" keys from
 * BaseSpotTradeRecordPresenter. It reads the date bounds from the view and passes them through
 * getTimeStamp and getEndTimeStamp with true, where the fragment passed false when it stored them.
 * Each key is added only when its result is present: the time stamps must be non-null, and the end
 * stamp must also be non-empty. The hide flag is sent as "1" or "0" only when the view returns a
 * non-null value.
 */
package com.dravera.ex.deal.record.base.filter

import android.text.TextUtils
import com.dravera.ex.deal.record.base.BaseSpotTradeRecordPresenter
import com.dravera.ex.widget.dialog.bottom.custom.OrderRecordFilterBottomDialog

abstract class BaseSpotRecordFilterPresenter<T, V : IBaseSpotRecordFilterView<T>> :
    BaseSpotTradeRecordPresenter<T, V>() {
    override fun getOtherParams(): MutableMap<String, String> {
        // The parent already returns a fresh mutable copy, so keys are written into it directly.
        val otherParams = super.getOtherParams()

        // A missing view or a null start bound is passed on as null, and the key is added only
        // when getTimeStamp gives back a non-null value.
        val startTime: Long?  =
            OrderRecordFilterBottomDialog.getTimeStamp(
                if (getView() == null) null else getView()!!.getFilterStartTime(),
                true
            )

        if (startTime != null) {
            otherParams["start"] = startTime.toString()
        }
        val endTime = OrderRecordFilterBottomDialog.getEndTimeStamp(
            if(view == null) null else view!!.getFilterEndTime(),
            true
        )
        // The end stamp is a String, so both null and "" leave out the "end" key.
        if (endTime!=null && !TextUtils.isEmpty(endTime)) {
            otherParams["end"] = endTime
        }

        // Despite the name showCancelOrder, this holds the hide flag, so true is sent as "1",
        // meaning canceled orders are hidden.
        val showCancelOrder = if(view == null) null else view!!.getFilterHideCanceledOrder()
        if(showCancelOrder!=null) {
            otherParams["hide"] = if (showCancelOrder) "1" else "0"
        }
        return otherParams
    }
}
