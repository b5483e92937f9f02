/*
 * Shows the details of a single earn holding and lets the user redeem it or subscribe to it again.
 * The holding id arrives in the "earnId" intent extra. onCreate asks the presenter for the detail,
 * and the presenter answers through onDetailSuccess, which stores currentEarnDetail, fills the
 * views and only then attaches the click listeners. Redeem clicks open a shared confirmation
 * dialog that receives a Triple of (fixed flag, amount, id) and sends the matching redeem request.
 * onRedeemSuccess closes everything after broadcasting a RequestEarn event. Subscribing opens
 * BuyEarnActivity, and its result either finishes this screen or reloads the detail.
 */
package com.dravera.ex.index.earn.redeem

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.index.earn.EarnType
import com.dravera.ex.index.earn.buy.BuyEarnActivity
import com.dravera.ex.index.earn.myearnings.EarnDetailData
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.IntroMap
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.view.bic.AmountInputView
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.DateUtil
import com.ice.work.lib.utils.ViewUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil
import java.util.Date
import org.greenrobot.eventbus.EventBus

/**
 * The presenter is bound through the annotation, and this class is both the click listener for its
 * two action buttons and the view interface the presenter calls back into.
 */
@CreatePresenter(RedeemPresenter::class)
class RedeemActivity : BaseActivity<IRedeemView, RedeemPresenter>(), View.OnClickListener,IRedeemView {
    private var bicTitle: BicTitle? = null
    private var ivLogo: ImageView? = null
    private var tvName: TextView? = null
    private var tvShortName: TextView? = null
    private var vFixedFlag: View? = null
    private var tvFixedDate: TextView? = null
    private var tvTermFlag: TextView? = null
    private var amountInputView: AmountInputView? = null
    private var tvAvailable: TextView? = null
    private var clEarnInfo: ConstraintLayout? = null
    private var tvTotal: TextView? = null
    private var tvAPR: TextView? = null
    private var tvInterestPaidFlag: TextView? = null
    private var tvInterestPaid: TextView? = null
    private var tvSubscriptionDate: TextView? = null
    private var tvLockedPeriodFlag: TextView? = null
    private var tvLockedPeriod: TextView? = null
    private var tvInterestEndDateFlag: TextView? = null
    private var tvInterestEndDate: TextView? = null
    private var tvAccrueDaysFlag: TextView? = null
    private var tvAccrueDays: TextView? = null
    private var tvCumulativeInterestFlag: TextView? = null
    private var tvCumulativeInterest: TextView? = null
    private var tvRedemptionDate: TextView? = null
    private var tvSubscribe: TextView? = null
    private var tvRedeemSubmit: TextView? = null
    private var llRedeemParent: LinearLayout? = null

    /**
     * Holds the id read from the intent in onCreate. It is reused for every detail reload and sent
     * with every redeem request.
     */
    private var earnDetailId: String = ""
    /**
     * Used to match the BuyEarnActivity result in onActivityResult. Any other request code is
     * ignored there.
     */
    private val REQUEST_CODE_BUY_EARN = 23423
    /**
     * Stays null until the first onDetailSuccess. Both click branches check it first, so taps
     * before the detail loads only show an error toast.
     */
    private var currentEarnDetail: EarnDetailData? = null
    companion object {
        /**
         * The id is passed under the "earnId" key, which is the key onCreate reads back.
         */
        fun open(fragment: BaseFragment<*,*>, earnSavingId: String) {
            val newIntent = Intent(fragment.requireContext(), RedeemActivity::class.java)
            newIntent.putExtra("earnId", earnSavingId)
            fragment.goToActivity(newIntent)
        }
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    override fun getContentLayout(): Int {
        return R.layout.activity_redeem_earn
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All views are looked up right after super.onCreate. reloadTheme and the presenter
        // callbacks rely on these fields already being set, although each use is null-safe.
        llRedeemParent=findViewById(R.id.ll_redeem_parent)
        bicTitle=findViewById(R.id.bic_title)
        ivLogo=findViewById(R.id.iv_logo)
        tvName=findViewById(R.id.tv_name)
        tvShortName=findViewById(R.id.tv_name_short)
        vFixedFlag=findViewById(R.id.v_fixed_flag)
        tvFixedDate=findViewById(R.id.tv_fixed_date)
        tvTermFlag=findViewById(R.id.tv_term_flag)
        amountInputView=findViewById(R.id.redeem_input)
        tvAvailable=findViewById(R.id.tv_available)
        clEarnInfo=findViewById(R.id.cl_earn_info)
        tvTotal=findViewById(R.id.tv_total)
        tvAPR=findViewById(R.id.tv_apr)
        tvInterestPaidFlag=findViewById(R.id.tv_interest_paid_flag)
        tvInterestPaid=findViewById(R.id.tv_interest_paid)
        tvSubscriptionDate=findViewById(R.id.tv_subscription_date)
        tvLockedPeriodFlag=findViewById(R.id.tv_locked_period_flag)
        tvLockedPeriod=findViewById(R.id.tv_locked_period)
        tvInterestEndDateFlag=findViewById(R.id.tv_interest_end_date_flag)
        tvInterestEndDate=findViewById(R.id.tv_interest_end_date)
        tvAccrueDaysFlag=findViewById(R.id.tv_accrue_days_flag)
        tvAccrueDays=findViewById(R.id.tv_accrue_days)
        tvCumulativeInterestFlag=findViewById(R.id.tv_cumulative_interest_flag)
        tvCumulativeInterest=findViewById(R.id.tv_cumulative_interest)
        tvRedemptionDate=findViewById(R.id.tv_redemption_date)
        tvSubscribe=findViewById(R.id.tv_subscribe)
        tvRedeemSubmit=findViewById(R.id.tv_redeem)

        resetStatusViewHeight()


        // A missing extra becomes an empty string, so the single emptiness check below covers both
        // a null and an empty id. In that case the screen toasts and closes before any request is
        // sent.
        this.earnDetailId = intent.getStringExtra("earnId") ?: ""
        if (TextUtils.isEmpty(this.earnDetailId)) {
            showToastMsg(getString(R.string.error))
            finishIt()
            return
        }

        // The detail request is sent before the theme is applied. The screen's data only appears
        // once the presenter calls onDetailSuccess.
        getMvpPresenter().sendRedeemDetail(this.earnDetailId)
        reloadTheme()
    }

    /**
     * Returns the typed amount as a Double. Empty input and any value of zero or below both
     * collapse to 0.0, so callers only need to test for a value greater than zero.
     */
    private fun getInputNum(): Double {
        val amountStr = amountInputView?.getContent() ?: ""
        if (TextUtils.isEmpty(amountStr)) {
            return 0.0
        }

        val amountD= amountStr.toDouble()
        if (amountD <= 0) {
            return 0.0
        }

        return amountD
    }

    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.tv_subscribe -> {
                    if (currentEarnDetail == null) {
                        showFailToastMsg(getString(R.string.error))
                        return
                    }

                    // The asset and saving id come from the loaded detail. The result comes back
                    // to onActivityResult under REQUEST_CODE_BUY_EARN.
                    BuyEarnActivity.open(this, currentEarnDetail!!.asset, currentEarnDetail!!.earn_saving_id, REQUEST_CODE_BUY_EARN)
                }

                R.id.tv_redeem -> {
                    if (currentEarnDetail == null) {
                        showFailToastMsg(getString(R.string.error))
                        return
                    }

                    // Fixed holdings are redeemed in full, so only flexible holdings need a
                    // positive typed amount.
                    val isFixed = currentEarnDetail!!.type == EarnType.Fixed
                    if (!isFixed) {
                        val inputNum = getInputNum()
                        if (inputNum <= 0) {
                            showToastMsg(getString(R.string.key_earn_enter_amount))
                            return
                        }
                    }

                    if (TextUtils.isEmpty(this@RedeemActivity.earnDetailId)) {
                        showFailToastMsg(getString(R.string.error))
                        return
                    }

                    // The dialog and its listener are built only on the first tap and reused
                    // afterwards. Values that change between taps are therefore passed through
                    // show() and read back in onDialogConfirm, rather than being captured by the
                    // listener.
                    if (bicDialog == null) {
                        bicDialog = BicDialog(this, false)

                        bicDialog?.apply {
                            setDialogIconRes(R.mipmap.icon_dialog_important)
                            setDialogContentGravity(Gravity.CENTER_HORIZONTAL)

                            setListener(object : BaseBicDialog.BicDialogListener {
                                override fun onDialogConfirm(extra: Any?) {
                                    // The extra must be the Triple passed to show(). Anything else
                                    // aborts with an error toast and sends no request.
                                    if ((extra == null) || (!(extra is Triple<*, *, *>))) {
                                        showFailToastMsg(getString(R.string.error))
                                        return
                                    }

                                    val isFixed = extra.first
                                    val amountStr = extra.second
                                    val earnDetailId = extra.third
                                    // After these checks, each element is smart-cast to Boolean or
                                    // String, so the branch below can pass them straight to the
                                    // presenter.
                                    if (!(isFixed is Boolean) || !(amountStr is String) || !(earnDetailId is String)) {
                                        showFailToastMsg(getString(R.string.error))
                                        return
                                    }

                                    // This local isFixed, read from the Triple, shadows the one in
                                    // the click handler. Confirm does not dismiss the dialog here;
                                    // onRedeemSuccess does that.
                                    if (isFixed) {
                                        getMvpPresenter().sendFixedRedeemRequest(earnDetailId)
                                    } else {
                                        getMvpPresenter().sendFlexibleRedeemRequest(earnDetailId, amountStr)
                                    }
                                }

                                // Cancel only hides the dialog. The instance is kept in bicDialog
                                // for the next tap.
                                override fun onDialogCancel() {
                                    bicDialog?.disMiss()
                                }
                            })

                            setOperationStr(getString(R.string.key_common_cancel), getString(R.string.key_earn_redeem))
                        }
                    }

                    // The title and body are rebuilt on every tap, because the holding type and
                    // the typed amount can differ between taps.
                    bicDialog?.setDialogTitle(if (isFixed) getString(R.string.key_earn_early_redemption) else getString(R.string.key_earn_redeem_confirm))

                    bicDialog?.getDialogContentTextView()?.apply {
                        visibility = View.VISIBLE

                        val asset = currentEarnDetail!!.asset
                        if (isFixed) {
                            // The early-redemption penalty defaults to 0.0 when absent and is
                            // formatted to the asset's precision. The same "profit asset" string
                            // is then highlighted inside the sentence, so it must match the text
                            // inserted into the format string exactly.
                            val profit = StringUtil.getInstance().preStatics(currentEarnDetail!!.early_redeem_sub_profit ?: 0.0,
                                IntroMap.queryAssetPrecision(asset))
                            val surfix = StringUtil.getInstance().plus(profit, " ", asset)
                            val amountStr = getString(R.string.key_earn_make_early_redemption_spot_account_penalty_interest, surfix)
                            val hilightColor = ContextCompat.getColor(this@RedeemActivity, com.ice.work.lib.R.color.downs_main)

                            val flags = mutableListOf<BlueTextFlag>()
                            flags.add(BlueTextFlag(surfix, hilightColor, null))
                            BlueTextUtil.getInstance().setTextViewColors(this, flags, amountStr)
                        } else {
                            // For a flexible holding the raw input text is shown, not the parsed
                            // number, so the highlighted amount matches what the user typed.
                            val amountStr = amountInputView?.getContent() ?: ""
                            val content = getString(R.string.key_earn_redeem_confirm_notice, amountStr, asset, currentEarnDetail!!.type.getEarnTypeName(this@RedeemActivity))
                            val hilightColor = ContextCompat.getColor(this@RedeemActivity, R.color.bic_color)

                            val flags = mutableListOf<BlueTextFlag>()
                            flags.add(BlueTextFlag(amountStr, hilightColor, null))
                            flags.add(BlueTextFlag(asset, hilightColor, null))
                            BlueTextUtil.getInstance().setTextViewColors(this, flags, content)
                        }
                    }


                    // (isFixed, amount to redeem, earn detail id) handed back in onDialogConfirm
                    bicDialog?.show(Triple(isFixed, if (isFixed) "" else (amountInputView?.getContent()
                            ?: ""), this@RedeemActivity.earnDetailId))
                }
            }
        }
    }

    /**
     * The RequestEarn event is posted before finishing, which lets other listeners refresh their
     * earn data.
     */
    override fun onRedeemSuccess() {
        bicDialog?.disMiss()
        EventBus.getDefault().post(BicMessage(MessageType.RequestEarn))
        finishIt()
    }

    /**
     * Turns a day count string into "N <days label>". An empty or non-numeric string becomes 0, so
     * "abc" gives "0" followed by the days label.
     */
    private fun getDayUnit(dayNum: String): String {
        var daynumInt = 0

        try {
            if (!TextUtils.isEmpty(dayNum)) {
                daynumInt = dayNum.toIntOrNull() ?: 0
            }
        } catch (e: Exception) {
        }

        return "$daynumInt ${getString(R.string.key_earn_days2)}"
    }

    /**
     * Like getDayUnit, but the label depends on the count. For example, "1" gives daynumInt 1,
     * which is below 2, so key_common_day_day is used. "30" uses key_earn_days, and an unparseable
     * value falls back to 0 and so also uses key_common_day_day.
     */
    private fun getDayUnit2(dayNum: String): String {
        var daynumInt = 0

        try {
            if (!TextUtils.isEmpty(dayNum)) {
                daynumInt = dayNum.toIntOrNull() ?: 0
            }
        } catch (e: Exception) {
        }

        val unit = if (daynumInt < 2) {
            R.string.key_common_day_day
        } else {
            R.string.key_earn_days
        }

        return "$daynumInt ${getString(unit)}"
    }

    @SuppressLint("SetTextI18n")
    override fun onDetailSuccess(earnDetailData: EarnDetailData) {
        // Stored before the UI work so that clicks and the dialog can read the loaded detail.
        currentEarnDetail = earnDetailData

        // The view updates are posted with runOnUiThread, so this callback can be invoked from a
        // thread other than the main one.
        runOnUiThread {
            ivLogo?.let {
                Glide.with(this)
                        .load(earnDetailData.icon)
                        .apply(RequestOptions.bitmapTransform(CircleCrop()))
                        .into(it)
            }

            tvName?.text = earnDetailData.asset
            tvShortName?.text = earnDetailData.type.getEarnTypeName(this@RedeemActivity)

            // The two branches are mirror images: the fixed-only rows shown in one are hidden in
            // the other, and the flexible-only rows are handled the opposite way.
            if (earnDetailData.type == EarnType.Fixed) {
                // fixed earn
                ViewUtil.setViewVisibility(View.VISIBLE, tvFixedDate, vFixedFlag, tvLockedPeriod, tvLockedPeriodFlag,
                        tvInterestEndDate, tvInterestEndDateFlag, tvAccrueDays, tvAccrueDaysFlag,
                        tvCumulativeInterest, tvCumulativeInterestFlag)
                ViewUtil.setViewVisibility(View.GONE, tvAvailable, tvInterestPaid, tvInterestPaidFlag)


                // term_amount is turned into a string only to reuse the same parsing and unit
                // choice as the other day fields.
                tvFixedDate?.text = getDayUnit2(earnDetailData.term_amount.toString())
                tvLockedPeriod?.text = getDayUnit(earnDetailData.lock_period)
                tvInterestEndDate?.text = uniformDate(earnDetailData.interest_end_day)
                tvAccrueDays?.text = getDayUnit(earnDetailData.accrue_days)
                tvCumulativeInterest?.text = earnDetailData.cumulative_interest

                // For a fixed holding the input gets an empty hint and the full amount. No
                // precision limit is set, unlike the flexible branch.
                amountInputView?.setValue(earnDetailData.asset, "", earnDetailData.amount.toDouble())
                tvRedemptionDate?.text = uniformDate(earnDetailData.redemption_date)
                tvRedeemSubmit?.text = getString(R.string.key_earn_early_redemption)
            } else {
                // flexible earn
                amountInputView?.setPrecisionLimit(IntroMap.queryAssetPrecision(earnDetailData.asset))

                ViewUtil.setViewVisibility(View.GONE, tvFixedDate, vFixedFlag, tvLockedPeriod, tvLockedPeriodFlag,
                        tvInterestEndDate, tvInterestEndDateFlag, tvAccrueDays, tvAccrueDaysFlag,
                        tvCumulativeInterest, tvCumulativeInterestFlag)
                ViewUtil.setViewVisibility(View.VISIBLE, tvAvailable, tvInterestPaid, tvInterestPaidFlag)

                // The "amount asset" part is highlighted inside the full "redeemable amount asset"
                // sentence in the theme's text color. It is built once so both strings contain
                // identical text.
                val availableStr = StringUtil.getInstance().plus(earnDetailData.amount, " ", earnDetailData.asset)
                val fullAvailableStr = StringUtil.getInstance().plus(getString(R.string.key_earn_redeem_redeemable), " ", availableStr)

                val flags = mutableListOf<BlueTextFlag>()
                val textColor = ContextCompat.getColor(this@RedeemActivity, if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)
                flags.add(BlueTextFlag(availableStr, textColor, null))
                BlueTextUtil.getInstance().setTextViewColors(tvAvailable, flags, fullAvailableStr)

                amountInputView?.setValue(earnDetailData.asset, getString(R.string.key_earn_enter_amount), earnDetailData.amount.toDouble())
                // Flexible redemption is labelled "T+0", while the fixed branch shows a formatted
                // redemption date.
                tvRedemptionDate?.text = "T+0"
                tvInterestPaid?.text = earnDetailData.interest_paid
                tvRedeemSubmit?.text = getString(R.string.key_earn_redeem)
            }


            tvSubscribe?.setOnClickListener(this)
            tvRedeemSubmit?.setOnClickListener(this)
            // The subscribe button appears only when is_selling equals 1. updateSubmitUI2 gets
            // true or false to match that visibility.
            if (earnDetailData.is_selling == 1) {
                tvSubscribe?.visibility = View.VISIBLE
                BgColorUtil.getInstance().updateSubmitUI2(this, tvSubscribe, true, App.getApp().isLight)
            } else {
                tvSubscribe?.visibility = View.GONE
                BgColorUtil.getInstance().updateSubmitUI2(this, tvSubscribe, false, App.getApp().isLight)
            }

            tvTotal?.text = StringUtil.getInstance().plus(earnDetailData.amount, " ", earnDetailData.asset)
            // The rate is a fraction scaled to percent before formatting, so 0.0525 becomes 5.25,
            // is formatted with a precision argument of 2, and gets a "%" appended.
            tvAPR?.text = StringUtil.getInstance().plus(StringUtil.getInstance().preStatics(earnDetailData.rate * 100, 2, true), "%")
            tvSubscriptionDate?.text = uniformDate(earnDetailData.subscribe_at_unix)
        }
    }

    /**
     * The input is in seconds and is multiplied by 1000 for Date, which expects milliseconds; for
     * example, 1000 becomes 1000000 ms. The result uses the ymdhms02 pattern from DateUtil.
     */
    private fun uniformDate(date: Long): String {
        return DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(Date(date * 1000))
    }

    /**
     * A single dialog is shared by both redeem flows. It is created lazily in onClick and
     * dismissed on success, on cancel and in onDestroy.
     */
    private var bicDialog: BicDialog? = null

    override fun onDestroy() {
        super.onDestroy()

        // A dialog that is still showing is dismissed so it does not outlive the destroyed
        // activity.
        if ((bicDialog != null) && (bicDialog!!.isShowing)) {
            bicDialog?.disMiss()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result other than RESULT_OK, including a cancelled purchase, leaves the screen
        // unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        if (REQUEST_CODE_BUY_EARN == requestCode) {
            // The "goWallet" extra defaults to true, so a missing flag, missing data or an empty
            // id all finish the screen. Only an explicit false with a known id reloads the detail.
            if ((data == null) || (data.getBooleanExtra("goWallet", true)) || (TextUtils.isEmpty(this.earnDetailId))) {
                finishIt()
            } else {
                getMvpPresenter().sendRedeemDetail(this.earnDetailId)
            }
        }
    }

    /**
     * Applies the light or dark palette from App.getApp().isLight to the background, the text
     * colors, the rounded 6dp info card, the amount input and the redeem button. The subscribe
     * button is styled separately in onDetailSuccess.
     */
    fun reloadTheme() {
        val isLight = App.getApp().isLight

        BgColorUtil.getInstance().setViewBgColor(App.getContext(), llRedeemParent, isLight)

        TextViewUtil.getInstance().setTextColor2(ContextCompat.getColor(App.getContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark),
                tvTermFlag, tvName, tvTotal, tvAPR, tvInterestPaid, tvSubscriptionDate, tvLockedPeriod, tvInterestEndDate,
                tvAccrueDays, tvCumulativeInterest, tvRedemptionDate)

        ShapeUtil.getInstance().setFillViewRadio(this, clEarnInfo, null, if (isLight) R.color.bic_border_color_light else R.color.bic_border_color_dark, ScreenUtil.dpToPx(this, 6F))

        amountInputView?.setTheme(isLight)

        BgColorUtil.getInstance().updateSubSubmitUI2(this, tvRedeemSubmit, isLight)
    }
}
