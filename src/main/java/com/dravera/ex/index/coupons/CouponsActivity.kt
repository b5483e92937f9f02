/*
 * Shows a paged coupon list with two filter pickers, one for coupon type and one for status, each
 * starting with an all entry. Picking an entry stores it, asks the presenter to refresh and
 * relabels the header texts. The option lists arrive through bonusTypeBack, and getTypeAndStatus
 * exposes the current picks through the view interface. Tapping an item opens a detail dialog, and
 * tapping rules opens a rules dialog whose links go through OpenAppUtil. A trade tap either
 * requests a claim, after which onClaimSuccessful refreshes the list, or returns the serialized
 * jump data to the caller and closes.
 */
package com.dravera.ex.index.coupons

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.list.activity.BaseNewListActivity
import com.dravera.ex.data.OpenAppData
import com.dravera.ex.tools.utils.OpenAppUtil
import com.dravera.ex.widget.dialog.bic.container.CouponDetailsDialog
import com.dravera.ex.widget.dialog.bic.container.CouponRulesDialog
import com.dravera.ex.widget.dialog.bottom.unify.select.ChangeTypeSelectBottomDialog
import com.google.gson.Gson
import com.ice.work.lib.base.CreatePresenter

import org.json.JSONObject

/*
 * @Desc: 优惠券界面
 */
@CreatePresenter(CouponsPresenter::class)
class CouponsActivity : BaseNewListActivity<ICouponsView, CouponsPresenter, CouponData, CouponsAdapter.ViewHolder, CouponsAdapter>(), ICouponsView {

    /**
     * COUPONS_DATA is the result extra key under which onTradeClick returns the jump data as JSON.
     */
    companion object INSTANCE {
        val COUPONS_DATA = "coupon_data"

        /**
         * Starts this screen through goToActivity with requestCode; onTradeClick later sets a
         * RESULT_OK result carrying COUPONS_DATA.
         */
        fun open(activity: BaseActivity<*, *>, requestCode: Int) {
            activity.goToActivity(Intent(activity, CouponsActivity::class.java), requestCode)
        }
    }

    /**
     * Both selections start as the all entry and are the pair that getTypeAndStatus returns.
     */
    private var currentCouponType: CouponTypeDetailData = CouponTypeDetailData.newAll()
    private var currentCouponStatues: CouponTypeDetailData = CouponTypeDetailData.newAll()
    private var couponsTypeDialog: ChangeTypeSelectBottomDialog<CouponTypeDetailData>? = null
    private var couponsStatusDialog: ChangeTypeSelectBottomDialog<CouponTypeDetailData>? = null
    private var tvType: TextView? = null
    private var tvStatus: TextView? = null
    private var ruleDetailDialog: CouponRulesDialog? = null
    private var couponDetailDialog: CouponDetailsDialog? = null
    private var vTopLine: View? = null
    private var vBottomLine: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Both pickers are built before super.onCreate and hold only the current all entry until
        // bonusTypeBack supplies the fetched options.
        couponsTypeDialog = ChangeTypeSelectBottomDialog(this, object : ChangeTypeSelectBottomDialog.ChangeTypeSelectListener<CouponTypeDetailData> {
            override fun itemShowStr(data: CouponTypeDetailData): String = data.getShowName(this@CouponsActivity)
            // A pick replaces the stored selection, refreshes the list, then relabels both header
            // texts.
            override fun onItemSelected(data: CouponTypeDetailData, pos: Int) {
                currentCouponType = data
                mvpPresenter.refresh()
                updateTypeUI()
            }
        }).apply {
            addAllList(arrayListOf(currentCouponType))
        }
        couponsTypeDialog?.changePreviewSelect(currentCouponType)

        couponsStatusDialog = ChangeTypeSelectBottomDialog(this, object : ChangeTypeSelectBottomDialog.ChangeTypeSelectListener<CouponTypeDetailData> {
            override fun itemShowStr(data: CouponTypeDetailData): String = data.getShowName(this@CouponsActivity)
            override fun onItemSelected(data: CouponTypeDetailData, pos: Int) {
                currentCouponStatues = data
                mvpPresenter.refresh()
                updateTypeUI()
            }
        }).apply {
            addAllList(arrayListOf(currentCouponStatues))
        }
        couponsStatusDialog?.changePreviewSelect(currentCouponStatues)
        super.onCreate(savedInstanceState)
        // Option lists are requested only after super.onCreate, and the results come back through
        // bonusTypeBack.
        mvpPresenter?.requestType()
    }

    private fun updateTypeUI() {
        tvType?.text = currentCouponType.getShowName(this)
        tvStatus?.text = currentCouponStatues.getShowName(this)
    }

    override fun onLayoutCreated() {
        super.onLayoutCreated()
        // The header is inflated without a parent and passed to addTopView, and its two clickable
        // rows open the pickers.
        val topView = LayoutInflater.from(this).inflate(R.layout.activity_coupon, null)
        topView.findViewById<View>(R.id.ll_coupon_type).setOnClickListener {
            couponsTypeDialog?.show()
        }
        tvType = topView.findViewById(R.id.tv_coupon_type)
        topView.findViewById<View>(R.id.ll_coupon_status).setOnClickListener {
            couponsStatusDialog?.show()
        }
        tvStatus = topView.findViewById(R.id.tv_coupon_status)
        vTopLine = topView.findViewById(R.id.v_top_line_coupon)
        vBottomLine = topView.findViewById(R.id.v_bottom_line_coupon)
        addTopView(topView)
        updateTypeUI()
        // The divider color follows the theme, using home_rect_bg in light mode and
        // bic_input_bg_color_dark otherwise, while the list background is changed only in light
        // mode.
        val color = ContextCompat.getColor(this, if (App.getApp().isLight) R.color.home_rect_bg else R.color.bic_input_bg_color_dark)
        vTopLine?.setBackgroundColor(color)
        vBottomLine?.setBackgroundColor(color)
        if (App.getApp().isLight) {
            getRecyclerView()?.setBackgroundColor(ContextCompat.getColor(this, R.color.bic_input_bg_color_light))
        }
    }

    override fun listActivityAdapter(): CouponsAdapter = CouponsAdapter(this, App.getApp().isLight, listData, object : CouponsAdapter.CouponsListener {
        override fun onItemClick(data: CouponData, detailList: MutableList<CouponInfoData>) {
            // The detail and rule dialogs are created on first use and then reused for later taps.
            if (couponDetailDialog == null) {
                couponDetailDialog = CouponDetailsDialog(this@CouponsActivity)
            }
            couponDetailDialog?.show(data, detailList)
        }

        override fun onRuleClick(rules: MutableList<MutableList<CouponData.RuleData>>) {
            if (ruleDetailDialog == null) {
                ruleDetailDialog = CouponRulesDialog(this@CouponsActivity, object : RuleAdapter.RuleClickListener {
                    override fun ruleJump(openData: OpenAppData) {
                        OpenAppUtil.open(this@CouponsActivity, openData)
                    }
                })
            }
            ruleDetailDialog?.show(rules)
        }

        override fun onTradeClick(couponData: CouponData, jumpType: Any) {
            // jumpType is serialized with Gson so that its type field can be read, and it must
            // serialize to a JSON object, or JSONObject throws JSONException. A type of claim, as
            // in {type: claim}, triggers a claim request; any other or missing type returns the
            // JSON to the caller and closes the screen.
            val json = Gson().toJson(jumpType)
            if (JSONObject(json).optString("type") == "claim") {
                mvpPresenter.requestClaim(couponData)
            } else {
                setResult(Activity.RESULT_OK, Intent().apply {
                    putExtra(COUPONS_DATA, json)
                })
                finishIt()
            }
        }
    })

    override fun getTitleText(): String = getString(R.string.key_assets_coupon_center)

    override fun bonusTypeBack(
        typeList: MutableList<CouponTypeDetailData>,
        states: MutableList<CouponTypeDetailData>
    ) {
        // Each picker list is the current selection followed by the server entries, so on first
        // load the all entry stays on top; if a pick was made before the lists arrived, that pick
        // heads the list instead.
        couponsTypeDialog?.addAllList(arrayListOf(currentCouponType).apply {
            addAll(typeList)
        })
        couponsStatusDialog?.addAllList(arrayListOf(currentCouponStatues).apply {
            addAll(states)
        })
    }

    /**
     * Returns the current type pick and status pick, in that order.
     */
    override fun getTypeAndStatus(): Pair<CouponTypeDetailData, CouponTypeDetailData> = Pair(
        currentCouponType, currentCouponStatues
    )

    /**
     * A successful claim reloads the list with the current filters.
     */
    override fun onClaimSuccessful() {
        mvpPresenter.refresh()
    }
}
