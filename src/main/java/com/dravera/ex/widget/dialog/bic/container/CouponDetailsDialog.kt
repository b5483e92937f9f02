/*
 * Shows a coupon's details: the inflated layout holds a name label and a vertical list, and show
 * fills both. getContainerViewLayout takes its colors from the app's light flag, sets the title
 * and a single OK action, and creates the adapter over detailListInfo. show then replaces that
 * list's contents in place and notifies the adapter, so the adapter and the dialog work on one
 * shared list.
 */
package com.dravera.ex.widget.dialog.bic.container

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.index.coupons.CouponData
import com.dravera.ex.index.coupons.CouponDetailAdapter
import com.dravera.ex.index.coupons.CouponInfoData
import com.dravera.ex.widget.dialog.bic.BaseBicDialog

class CouponDetailsDialog(couponContext: Context) : ContainerBicDialog(couponContext) {
    private var detailAdapter: CouponDetailAdapter? = null
    /**
     * Backing list handed by reference to detailAdapter; it is refilled in place rather than
     * reassigned so the adapter keeps seeing the same object.
     */
    private var detailListInfo: MutableList<CouponInfoData>? =
        null
    private var tvName: TextView? =
        null

    @SuppressLint("InflateParams")
    override fun getContainerViewLayout(context: Context): View {
        val containerView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_coupon_detail, null)
        // The theme is fixed when the layout is built from App.isLight, and the non-null assertion
        // throws if that flag is null.
        val isLight: Boolean = App.getApp().isLight!!
        val infoTextColor =
            ContextCompat.getColor(context, if (isLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color)
        val textColor =
            ContextCompat.getColor(context, if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        tvName = containerView.findViewById(R.id.tv_coupon_name)
        val rvDetailList: RecyclerView = containerView.findViewById(R.id.rv_detail_list)
        val tvCouponSize: TextView = containerView.findViewById(R.id.tv_coupon_name_flag)
        tvCouponSize.setTextColor(infoTextColor)

        setDialogTitle(context.getString(R.string.key_assets_coupon_details))
        // An empty first label and an OK second label; confirming dismisses the dialog.
        setOperationStr("", context.getString(R.string.key_common_ok))
        setListener(object : BaseBicDialog.BicDialogListener {
            override fun onDialogConfirm(any: Any?) {
                super.onDialogConfirm(any)
                disMiss()
            }

            override fun onDialogCancel() {
                super.onDialogCancel()
            }
        })
        detailListInfo = ArrayList()
        detailAdapter = CouponDetailAdapter(
            context,
            detailListInfo!!,
            textColor,
            infoTextColor,
            isLight
        )
        rvDetailList.adapter = detailAdapter
        rvDetailList.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        return containerView
    }

    fun show(data: CouponData, detailInfo: List<CouponInfoData>) {
        super.show()

        // If getContainerViewLayout has not run yet, the list and adapter are null, so these calls
        // do nothing and no rows are set.
        detailListInfo?.clear()
        detailListInfo?.addAll(detailInfo)
        detailAdapter?.notifyDataSetChanged()

        tvName?.text = data.type
    }
}
