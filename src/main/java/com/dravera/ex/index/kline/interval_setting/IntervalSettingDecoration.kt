/*
 * Sets RecyclerView item insets for an interval-picker list made of title rows and date rows,
 * giving each date a left and right gap based on where it falls among the dates of its own
 * category. getItemOffsets gets the view type from the adapter, looks up the entry in
 * intervalDataList at the same layout position, and for dates calls getCateIndex to pick one of
 * three column patterns. The four margin fields are rewritten on every call before being copied
 * into outRect, so no value carries over between items. intervalDataList must hold the adapter's
 * items in the adapter's order, because it is indexed by layout position.
 */
package com.dravera.ex.index.kline.interval_setting

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.klinelib.DateType
import com.dravera.klinelib.IIntervalData

class IntervalSettingDecoration(
    val context: Context,
    private val intervalDataList: MutableList<IIntervalData>
) : RecyclerView.ItemDecoration() {

    private var marginT = 0
    private var marginB = 0
    private var marginL = 0
    private var marginR = 0


    // Position of the date among the dates of its own category, or -1 if absent
    private fun getCateIndex(dateType: DateType): Int {
        // Dates are grouped by dateCategoryType, so the index restarts at 0 for each category
        // rather than counting across the whole list.
        val datePacks = intervalDataList.filter {
            it is DatePack && it.data.dateCategoryType == dateType.dateCategoryType
        }
        var position = -1
        datePacks.withIndex().forEach { indexData ->
            with(indexData.value) {
                if (this is DatePack && this.data == dateType) {
                    position = indexData.index
                    return position
                }
            }
        }
        return position
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val itemPosition = parent.getChildLayoutPosition(view)
        var adapterType = parent.adapter?.getItemViewType(itemPosition)
        if (adapterType == IntervalSettingType.Date.adapterType) {
            marginB = ScreenUtil.dpToPx(context, 0f)
            marginT = ScreenUtil.dpToPx(context, 8f)
            // Indexed by layout position, so the list and the adapter must stay in step or the
            // wrong entry is read.
            val intervalData = intervalDataList[itemPosition]
            if (intervalData is DatePack) {
                // The index modulo 3 picks the column pattern, with 16dp on the outer side of the
                // first and third columns and 4dp elsewhere. For example, index 4 gives 4 % 3 = 1,
                // the middle pattern with 4dp on each side. A -1 from getCateIndex gives -1 % 3 =
                // -1 in Kotlin, which falls to else with no side gap.
                when (getCateIndex(intervalData.data) % 3) {
                    0 -> {
                        marginL = ScreenUtil.dpToPx(context, 16f)
                        marginR = ScreenUtil.dpToPx(context, 4f)
                    }
                    1 -> {
                        marginL = ScreenUtil.dpToPx(context, 4f)
                        marginR = ScreenUtil.dpToPx(context, 4f)
                    }
                    2 -> {
                        marginL = ScreenUtil.dpToPx(context, 4f)
                        marginR = ScreenUtil.dpToPx(context, 16f)
                    }
                    else -> {
                        marginL = 0
                        marginR = 0
                    }
                }
            } else {
                marginL = 0
                marginR = 0
            }

        } else { //标题
            // Covers titles and any other view type, including a null type when the RecyclerView
            // has no adapter.
            marginB = ScreenUtil.dpToPx(context, 0f)
            marginT = ScreenUtil.dpToPx(context, 16f)
            marginL = ScreenUtil.dpToPx(context, 16f)
            marginR = ScreenUtil.dpToPx(context, 0f)
        }
        outRect.top = marginT
        outRect.bottom = marginB
        outRect.left = marginL
        outRect.right = marginR
    }
}
