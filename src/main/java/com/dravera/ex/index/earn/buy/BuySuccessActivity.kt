/*
 * Shows the confirmation screen after an earn-product subscription succeeds, filled from a
 * BuySuccessData passed in the launching intent. The open() method packs the data under
 * "buySuccessData" and starts the screen for a result. onCreate binds the views, applies theme
 * colours, then fills the text and a milestone list drawn by BuySuccessSubscriptionInfoAdapter.
 * The wallet button, the toolbar left click and back all go through closePage. closePage returns
 * RESULT_OK with a boolean under successGoToWallet, so the caller can decide whether to open the
 * wallet.
 */
package com.dravera.ex.index.earn.buy

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.index.earn.EarnType
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.IViewBase
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

import kotlin.text.toDoubleOrNull

class BuySuccessActivity : BaseActivity<IViewBase, BasePresenter<IViewBase>>() {

    companion object {

        /**
         * true前往钱包，false关闭页面
         */
        const val successGoToWallet = "goWallet"

        /**
         * The caller reads successGoToWallet from the result matched to requestCode. The data
         * travels as a Serializable extra, so BuySuccessData must stay Serializable.
         */
        fun open(activity: BaseActivity<*, *>, data: BuySuccessData, requestCode: Int) {
            val intent = Intent()
            intent.putExtra("buySuccessData", data)
            intent.setClass(activity, BuySuccessActivity::class.java)
            activity.goToActivity(intent, requestCode)
        }
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_buy_earn_success
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    private var tvTip: TextView? = null

    private var tvProductTypeFlag: TextView? = null
    private var tvAprVoucherFlag: TextView? = null
    private var tvInterestCoinFlag: TextView? = null

    private var rvSSubscriptionInfo: RecyclerView? = null
    private var tvDurationFlag: TextView? = null
    private var tvDuration: TextView? = null
    private var tvAprFlag: TextView? = null
    private var tvApr: TextView? = null

    private var tvProductType: TextView? = null
    private var tvAprVoucher: TextView? = null
    private var tvInterestCoin: TextView? = null
    private var clSuccessInfo: ConstraintLayout? = null
    private var llSuccessParent: LinearLayout? = null

    private var tvSuccessTip: TextView? = null
    private var tvGoWallet: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvTip = findViewById(R.id.tv_tip)
        tvProductTypeFlag = findViewById(R.id.tv_product_type_flag)
        tvAprVoucherFlag = findViewById(R.id.tv_apr_voucher_flag)
        tvInterestCoinFlag = findViewById(R.id.tv_interest_coin_flag)

        rvSSubscriptionInfo = findViewById(R.id.rv_subscription_info)
        tvDurationFlag = findViewById(R.id.tv_duration_flag)
        tvDuration = findViewById(R.id.tv_duration)
        tvAprFlag = findViewById(R.id.tv_apr_flag)
        tvApr = findViewById(R.id.tv_apr)

        tvProductType = findViewById(R.id.tv_product_type)
        tvAprVoucher = findViewById(R.id.tv_apr_voucher)
        tvInterestCoin = findViewById(R.id.tv_interest_coin)
        clSuccessInfo = findViewById(R.id.cl_success_info)
        llSuccessParent = findViewById(R.id.ll_success_parent)

        tvSuccessTip = findViewById(R.id.tv_success_tip)
        tvGoWallet = findViewById(R.id.tv_go_wallet)
        tvGoWallet?.setOnClickListener {
            closePage(true)
        }
        // Status bar height, button style and theme colours are applied before the data is read,
        // so they are in place even when the screen closes early for missing data.
        resetStatusViewHeight()
        BgColorUtil.updateEnableSubmitUI2(App.getContext(), tvGoWallet, App.getApp().getIsLight())
        reloadTheme()
        // If the extra is missing or is not a BuySuccessData, an error toast is shown and the
        // method returns before any content is filled. No result intent is set on this path.
        val data = intent.getSerializableExtra("buySuccessData") as? BuySuccessData ?: run {
            showFailToastMsg(getString(R.string.error))
            finishIt()
            return
        }
        // The tip joins amount and coin with a space, for example "100" and "USDT" give "100
        // USDT".
        tvSuccessTip?.text = StringUtil.getInstance().plus(data.subscription_amount, " ", data.interest_coin)
        tvProductType?.text = data.earn_type.getWalletProductName(this)
        rvSSubscriptionInfo?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // Each row pairs a string resource id with a timestamp in seconds, which the adapter
        // converts to milliseconds. The first three rows are always added; Fixed products add
        // maturity and completion, giving five rows.
        val subscriptionList = mutableListOf<Pair<Int, Long>>()
        subscriptionList.add(Pair(R.string.key_earn_subscription_time, data.subscription_date))
        subscriptionList.add(Pair(R.string.key_earn_Interest_accrual_start_time, data.value_date))
        subscriptionList.add(Pair(R.string.key_earn_interest_distribution_time, data.interest_distribution))
        // Duration and APR views are made visible only for Fixed products; other types keep
        // whatever visibility the layout gives them.
        if (data.earn_type == EarnType.Fixed) {
            subscriptionList.add(Pair(R.string.key_earn_maturity_time, data.interest_end_date))
            subscriptionList.add(Pair(R.string.key_earn_completion_time, data.redemption_date))
            tvDurationFlag?.visibility = View.VISIBLE
            tvDuration?.visibility = View.VISIBLE
            tvAprFlag?.visibility = View.VISIBLE
            tvApr?.visibility = View.VISIBLE
            tvDuration?.text =
                StringUtil.getInstance().plus(data.duration.toString(), getString(R.string.key_earn_days2))
            // APR holds a fraction, so it is multiplied by 100 before formatting, for example
            // "0.1" becomes 10.0 before "%" is appended. A value that does not parse as a number
            // falls back to 0.0.
            tvApr?.text =
                StringUtil.getInstance().plus(StringUtil.getInstance().preStatics((data.APR.toDoubleOrNull() ?: 0.0) * 100, 2, true),"%")
        }

        // The adapter is created only after the list is complete, because it keeps this list and
        // uses its size to find the last row.
        rvSSubscriptionInfo?.adapter = BuySuccessSubscriptionInfoAdapter(
            this, App.getApp().getIsLight(), subscriptionList
        )

        tvInterestCoin?.text = data.interest_coin
        tvAprVoucher?.text = data.APR_voucher
    }

    /**
     * Colours are chosen by the light/dark flag: color1 for value texts, color2 for labels, and
     * color3, the reverse grey pairing, for the top tip. The info card gets a rounded fill with an
     * 8dp radius.
     */
    private fun reloadTheme() {
        val isLight = App.getApp().getIsLight()
        val color1 = ContextCompat.getColor(
            App.getContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        val color2 = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color
        )
        val color3 = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        )

        TextViewUtil.getInstance().setTextColor2(
            color1, tvProductType, tvAprVoucher, tvInterestCoin, tvSuccessTip, tvDuration, tvApr
        )

        TextViewUtil.getInstance()
            .setTextColor2(color2, tvProductTypeFlag, tvAprVoucherFlag, tvInterestCoinFlag, tvAprFlag, tvDurationFlag)

        TextViewUtil.getInstance().setTextColor2(color3, tvTip)

        BgColorUtil.setViewBgColor(App.getContext(), llSuccessParent, isLight)

        ShapeUtil.getInstance().setFillViewRadio(
            App.getContext(),
            clSuccessInfo,
            if (isLight) R.color.bic_new_input_bg_color_light else R.color.bic_new_input_bg_color_dark,
            ScreenUtil.dpToPx(App.getContext(), 8f)
        )
    }

    /**
     * Every exit sends RESULT_OK; only the boolean extra tells the caller whether the wallet was
     * requested.
     */
    private fun closePage(goWallet: Boolean) {
        setResult(RESULT_OK, Intent().apply {
            putExtra(successGoToWallet, goWallet)
        })
        finishIt()
    }

    override fun leftClick() {
        closePage(false)
    }

    /**
     * super is not called, so the default cancel result is never sent; closePage sets the result
     * and finishes instead.
     */
    override fun onBackPressed() {
        closePage(false)
    }
}
