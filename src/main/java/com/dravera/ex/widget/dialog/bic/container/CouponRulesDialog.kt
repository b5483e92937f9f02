/*
 * Shows coupon rules as groups in a fixed-height vertical list and forwards rule taps to the
 * caller's RuleAdapter.RuleClickListener. getContainerViewLayout builds a bare RecyclerView, and
 * the first show creates the adapter over ruleList and attaches it. Every show refills ruleList in
 * place and notifies the adapter, and dismissing empties it again.
 */
package com.dravera.ex.widget.dialog.bic.container

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.R
import com.dravera.ex.data.OpenAppData
import com.dravera.ex.index.coupons.CouponData
import com.dravera.ex.index.coupons.RuleAdapter
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.widget.dialog.bic.BaseBicDialog

class CouponRulesDialog(
    private val couponContext: Context,
    val rulesListener: RuleAdapter.RuleClickListener
) : ContainerBicDialog(couponContext) {
    private var ruleRecyclerView: RecyclerView? =
        null
    private var ruleAdapter: RuleAdapter? = null
    /**
     * Shared by reference with ruleAdapter, so it is only cleared and refilled, never replaced.
     */
    private val ruleList: MutableList<List<CouponData.RuleData>> =
        ArrayList()

    override fun getContainerViewLayout(context: Context): View {
        ruleRecyclerView = RecyclerView(context)
        // Full parent width and a fixed height of 235dp converted to pixels.
        ruleRecyclerView?.layoutParams =
            FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(context,
                    235f
                ).toInt()
            )
        ruleRecyclerView?.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        setDialogTitle(context.getString(R.string.key_assets_coupon_regulation))
        setOperationStr("", context.getString(R.string.key_common_confirm))
        setListener(object : BaseBicDialog.BicDialogListener {
            override fun onDialogConfirm(any: Any?) {
                super.onDialogConfirm(any)
                disMiss()
            }

            override fun onDialogCancel() {
                super.onDialogCancel()
            }
        })

        return ruleRecyclerView!!
    }

    fun show(localList: List<List<CouponData.RuleData>>) {
        super.show()
        // The adapter is built once, so the theme it receives is currentDialogTheme as it stood at
        // the first show.
        if (ruleAdapter == null) {
            ruleAdapter = RuleAdapter(
                couponContext,
                ruleList,
                currentDialogTheme,
                object : RuleAdapter.RuleClickListener {
                    override fun ruleJump(openData: OpenAppData) {
                        // The dialog closes before the tap is handed on to rulesListener.
                        disMiss()
                        rulesListener.ruleJump(openData)
                    }
                })
            ruleRecyclerView?.adapter = ruleAdapter

        }
        ruleList.clear()
        ruleList.addAll(localList)
        ruleAdapter?.notifyDataSetChanged()
    }

    override fun onDialogDismiss() {
        super.onDialogDismiss()
        // Emptying the list on dismiss means the next show displays only the groups it is given.
        ruleList.clear()
        ruleAdapter?.notifyDataSetChanged()
    }
}
