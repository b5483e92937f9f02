/*
 * Runs a screen where the user subscribes an amount of one asset to an earning product. onCreate
 * binds the views and wires the listeners, then reloadProduct clears all state and sends two
 * presenter requests keyed by the asset name. Results come back through the IBuyEarnView
 * callbacks: onDetail fills the term selector, onCoinDetail sets the available balance, and
 * onEarnAllRate fills the rate tiers. Choosing a term sets currentData and requests that term's
 * tiers. Each amount edit re-checks the tiers, the validation and the estimated daily interest,
 * and the submit button is enabled only when the agreement, minimum and balance checks all pass.
 */
package com.dravera.ex.index.earn.buy

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.detail.WithdrawalDetailActivity
import com.dravera.ex.index.earn.EarnType
import com.dravera.ex.index.earn.EarningsData
import com.dravera.ex.person_center.asset.recharge.RechargeActivity
import com.dravera.ex.person_center.asset.tibi.chain.TibiActivity2
import com.dravera.ex.person_center.asset.tibi.internal.WithDrawInternalActivity
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.person_center.others.wallet.detail.WalletDetailActivity
import com.dravera.ex.person_center.others.wallet.sec.WalletFragment
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.IntroMap
import com.dravera.ex.view.bic.AmountInputView
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.widget.NewRadioGroupSelectView
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.DateUtil
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.edittext.MeetInputType
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

import java.lang.ref.WeakReference
import java.util.Date

import org.greenrobot.eventbus.EventBus

/**
 * The presenter is created from the annotation. The activity also implements IBuyEarnView, so the
 * presenter reads inputNum and reports its results through the override callbacks further down.
 */
@CreatePresenter(BuyEarnPresenter::class)
class BuyEarnActivity : BaseActivity<IBuyEarnView, BuyEarnPresenter>(), IBuyEarnView {

    /**
     * Launch helpers that put the asset name and earning id into the intent under the keys below.
     * The overloads without a request code pass -1.
     */
    companion object INSTANCE {
        /**
         * These keys are read back in onCreate for the name and in onDetail for the id.
         */
        val intent_name = "name"
        val intent_id = "id"

        fun open(activity: BaseActivity<*, *>, name: String, earnId: Int, requestCode: Int) {
            val intent = Intent(activity, BuyEarnActivity::class.java)
            intent.putExtra(intent_name, name)
            // onDetail uses this id to preselect the matching term. When the extra is missing it
            // reads -1, and then the first term is selected.
            intent.putExtra(intent_id, earnId)
            activity.goToActivity(intent, requestCode)
        }

        fun open(activity: BaseActivity<*, *>, name: String, earnId: Int) {
            open(activity = activity, name = name, earnId = earnId, requestCode = -1)
        }

        fun open(fragment: BaseFragment<*, *>, name: String, earnId: Int, requestCode: Int) {
            val intent = Intent(fragment.requireContext(), BuyEarnActivity::class.java)
            intent.putExtra(intent_name, name)
            intent.putExtra(intent_id, earnId)
            fragment.goToActivity(intent, requestCode)
        }

        fun open(fragment: BaseFragment<*, *>, name: String, earnId: Int) {
            open(fragment = fragment, name = name, earnId = earnId, requestCode = -1)
        }
    }

    private var llBuyParent: LinearLayout? = null
    private var bicTitle: BicTitle? = null

    /**
     * Project
     */
    private var tvPbFlag: TextView? = null
    private var tvSummaryFlag: TextView? = null
    private var clSummaryInfo: ConstraintLayout? = null
    private var tvApy02: TextView? = null
    private var etAmount: AmountInputView? = null
    private var tvIllegalityInfo: TextView? = null
    private var tvAvailable: TextView? = null
    private var pbBar: ProgressBar? = null
    private var tvPbValue: TextView? = null
    private var tvPbPercent: TextView? = null

    private var nrTermsView: NewRadioGroupSelectView? = null

    private var tvRedemption: TextView? = null
    private var tvInterest: TextView? = null

    private var tvAgreementContent: TextView? = null

    private var ivAgreement: ImageView? = null

    private var tvSubmit: TextView? = null
    private var tvRateListFlag: TextView? = null
    private var rvRateList: RecyclerView? = null
    private var tvTimeLineFlag: TextView? = null
    private var tvTimeLineTip: TextView? = null

    private var vSubscriptionTime: View? = null
    private var vInterestAccrualStartTimeLine: View? = null
    private var vInterestAccrualStartTime: View? = null
    private var vInterestDistributionTimeLine: View? = null
    private var vInterestDistributionTime: View? = null
    private var vMaturityTimeLine: View? = null
    private var vMaturityTime: View? = null
    private var vCompletionTimeLine: View? = null
    private var vCompletionTime: View? = null

    private var tvSubscriptionTimeFlag: TextView? = null
    private var tvSubscriptionTime: TextView? = null
    private var tvInterestAccrualStartTimeFlag: TextView? = null
    private var tvInterestAccrualStartTime: TextView? = null
    private var tvInterestDistributionTimeFlag: TextView? = null
    private var tvInterestDistributionTime: TextView? = null
    private var tvMaturityTimeFlag: TextView? = null
    private var tvMaturityTime: TextView? = null
    private var tvCompletionTimeFlag: TextView? = null
    private var tvCompletionTime: TextView? = null
    private var tvDurationFlag: TextView? = null
    private var tvSubscriptionAmountFlag: TextView? = null
    private var tvRedemptionFlag: TextView? = null

    /**
     * Kept as a field so the agreement text can call back into the screen. onDestroy sets it to
     * null.
     */
    private var clickListener: BlueTextUtil.OnBlueTextClickListener? = null

    /**
     * data
     */
    private var currentData: EarningsData.EarningItem? = null
    /**
     * The product's term list as last received in onDetail.
     */
    private var earnSaveList: List<EarningsData.EarningItem>? = null
    /**
     * The balance source. While it is null, updateAssetAvailable shows no text and availableLegal
     * compares against 0.0, so only an amount of 0 passes.
     */
    private var availableAssetCoin: NewAssetData? = null
    /**
     * Starts at Double.MAX_VALUE so minLegal fails for any typed amount until a term with an
     * input_min is selected. cleanData restores this value.
     */
    private var minSubscribeAmount = Double.MAX_VALUE
    /**
     * Toggled by the checkbox. It is one of the three conditions in updateSubmitView, and
     * cleanData resets it to false.
     */
    private var agreement = false
    /**
     * Set by reloadProduct. It is used as the unit in the labels and as the lookup key for
     * precision in updateRate.
     */
    private var assetName = ""

    /**
     * request codes
     */
    private val REQUESTCODE_DETAIL = 401            //币种详情
    /**
     * onActivityResult checks these codes to tell which screen returned. An OK result from the
     * purchase-success screen finishes this activity.
     */
    private val REQUESTCODE_BUY = 601               //购买
    private val REQUESTCODE_TIBI = 501              //提币
    private val REQUESTCODE_WITHDRAWAL_INTERNAL = 502 //内部转账

    override fun getContentLayout(): Int {
        return R.layout.activity_buy_earn
    }

    /**
     * The views are bound before anything else because the listeners, reloadTheme and
     * reloadProduct all go through these nullable fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        llBuyParent = findViewById(R.id.ll_buy_parent)
        bicTitle = findViewById(R.id.bic_title)

        tvPbFlag = findViewById(R.id.tv_pb_flag)
        tvSummaryFlag = findViewById(R.id.tv_summary_flag)
        clSummaryInfo = findViewById(R.id.cl_summary_info)
        tvApy02 = findViewById(R.id.tv_apr_02)
        etAmount = findViewById(R.id.et_amount)
        tvIllegalityInfo = findViewById(R.id.tv_illegality_info)
        tvAvailable = findViewById(R.id.tv_available)
        pbBar = findViewById(R.id.pb_progressbar)
        tvPbValue = findViewById(R.id.tv_pb_value)
        tvPbPercent = findViewById(R.id.tv_pb_percent)

        nrTermsView = findViewById(R.id.rg_select)

        tvRedemption = findViewById(R.id.tv_redemption)
        tvInterest = findViewById(R.id.tv_interest)

        tvAgreementContent = findViewById(R.id.tv_agreement)
        ivAgreement = findViewById(R.id.iv_agreement)

        tvSubmit = findViewById(R.id.tv_submit)
        tvRateListFlag = findViewById(R.id.tv_rate_list)
        rvRateList = findViewById(R.id.rv_rate_list)
        tvTimeLineFlag = findViewById(R.id.tv_time_line)
        tvTimeLineTip = findViewById(R.id.tv_tip)

        tvSubscriptionTimeFlag = findViewById(R.id.tv_subscription_time_flag)
        tvSubscriptionTime = findViewById(R.id.tv_subscription_time)
        vSubscriptionTime = findViewById(R.id.v_subscription_time)

        tvInterestAccrualStartTimeFlag = findViewById(R.id.tv_interest_accrual_start_time_flag)
        tvInterestAccrualStartTime = findViewById(R.id.tv_interest_accrual_start_time)
        vInterestAccrualStartTime = findViewById(R.id.v_interest_accrual_start_time)
        vInterestAccrualStartTimeLine = findViewById(R.id.v_interest_accrual_start_time_line)

        tvInterestDistributionTimeFlag = findViewById(R.id.tv_interest_distribution_time_flag)
        tvInterestDistributionTime = findViewById(R.id.tv_interest_distribution_time)
        vInterestDistributionTime = findViewById(R.id.v_interest_distribution_time)
        vInterestDistributionTimeLine = findViewById(R.id.v_interest_distribution_time_line)

        tvMaturityTimeFlag = findViewById(R.id.tv_maturity_time_flag)
        tvMaturityTime = findViewById(R.id.tv_maturity_time)
        vMaturityTime = findViewById(R.id.v_maturity_time)
        vMaturityTimeLine = findViewById(R.id.v_maturity_time_line)

        tvCompletionTimeFlag = findViewById(R.id.tv_completion_time_flag)
        tvCompletionTime = findViewById(R.id.tv_completion_time)
        vCompletionTime = findViewById(R.id.v_completion_time)
        vCompletionTimeLine = findViewById(R.id.v_completion_time_line)

        tvDurationFlag = findViewById(R.id.tv_duration_flag)
        tvSubscriptionAmountFlag = findViewById(R.id.tv_amount_flag)

        resetStatusViewHeight()

        etAmount?.let {
            it.setInputType(MeetInputType.Number)
        }
        // If the name is empty, the method toasts and returns here. The listeners, the adapter and
        // reloadProduct are then never set up, and no request is sent.
        val name = intent.getStringExtra(intent_name)
        if (TextUtils.isEmpty(name)) {
            showFailToastMsg(getString(com.dravera.ex.R.string.error))
            return
        }

        tvRedemptionFlag = findViewById(R.id.tv_redemption_flag)
        // Opens the wallet detail for the selected term's asset with REQUESTCODE_DETAIL.
        // onActivityResult then routes on to deposit or withdrawal. With no term selected it only
        // shows an error toast.
        findViewById<View>(R.id.iv_earn_get)?.setOnClickListener {
            currentData?.let {
                WalletDetailActivity.open(this, it.asset, REQUESTCODE_DETAIL)
            } ?: showFailToastMsg(getString(com.dravera.ex.R.string.error))
        }

        tvSubmit?.let {
            it.setOnClickListener {
                currentData?.let {
                    // Passes the selected item to the presenter. The typed amount is available to
                    // it through inputNum.
                    mvpPresenter.sendSubscribeRequest(it)
                } ?: showFailToastMsg(getString(com.dravera.ex.R.string.error))
            }
        }

        ivAgreement?.let {
            it.setOnClickListener {
                // Flips the flag, then redraws the checkbox icon and re-evaluates the submit
                // state.
                agreement = !agreement
                updateAgreementFlag()
                updateSubmitView()
            }
        }

        etAmount?.let {
            it.setOnInputChangeListener(object : MeetBaseInputView.OnInputChange {
                // Runs on every edit. The submit state and the validation text read the amount
                // through inputNum, and the tiers are re-checked before updateRate so the rate and
                // interest follow the new amount.
                override fun onChange(content: String) {
                    updateSubmitView()
                    updateAmountLegal()
                    val num = inputNum

                    if (TextUtils.isEmpty(content)) {
                        allRateList.forEach {
                            it.check = false
                        }
                    } else {
                        // A tier matches when low < amount <= high. An unparsable start counts as
                        // 0 and an unparsable end as no limit. With tiers "0"–"100" and
                        // "100"–"1000", an amount of 100 checks only the first tier and 100.5
                        // checks only the second. Overlapping tiers can both be checked, and
                        // updateRate then uses the first one.
                        allRateList.forEach {
                            val low = it.start.toDoubleOrNull() ?: 0.0
                            val high = it.end.toDoubleOrNull() ?: Double.MAX_VALUE
                            it.check = num > low && num <= high
                        }
                    }

                    allRateAdapter?.notifyDataSetChanged()
                    updateRate()
                }
            })
        }

        nrTermsView?.let {
            it.setListener(object : NewRadioGroupSelectView.OnNewRadioGroupSelectListener {
                // Only flags that are EarningItem are acted on. The amount is cleared and the old
                // tiers are emptied so the previous term's tiers don't apply. The new term's tiers
                // arrive later through onEarnAllRate.
                override fun onSelected(item: NewRadioGroupSelectView.NewRadioItem) {
                    item.flag?.let {
                        if (it is EarningsData.EarningItem) {
                            currentData = it

                            upDataUI()

                            etAmount?.let {
                                it.setEditTextContent("")
                            }

                            // An empty list also hides the tier header and list until the new
                            // tiers arrive.
                            updateAllRateList(mutableListOf())
                            mvpPresenter.requestAllRate(it.earn_saving_id)
                        }
                    }
                }
            })
        }

        clickListener = TermsClickListener(this)
        reloadTheme()

        // Pairs the text of key_earn_read_rules_1 with bic_color and the terms listener, then
        // applies it to the full key_earn_read_rules text in the agreement view.
        val flags = ArrayList<BlueTextFlag>()
        val l = getString(R.string.key_earn_read_rules)
        val l2 = getString(R.string.key_earn_read_rules_1)
        val c1: Int = ContextCompat.getColor(App.getContext(), R.color.bic_color)
        flags.add(BlueTextFlag(l2, c1, clickListener))
        BlueTextUtil.getInstance().setTextViewColors(tvAgreementContent, flags, l)

        // Nested scrolling is turned off so the tier list does not take scroll gestures on its
        // own.
        rvRateList?.isNestedScrollingEnabled = false
        rvRateList?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The adapter is given allRateList itself. updateAllRateList and cleanData change that
        // same list in place and then notify the adapter.
        allRateAdapter = EarnAllRateAdapter(this, App.getApp().isLight, allRateList)
        rvRateList?.adapter = allRateAdapter

        bicTitle?.let {
            it.setTitle(name!!)
        }
        // The emptiness check above returns when name is null, so the non-null assertions here
        // hold.
        reloadProduct(name!!)
    }

    /**
     * Returns the screen to a no-product state. availableAssetCoin is cleared before
     * updateAssetAvailable so the balance text and the input's amount go blank and to 0. The
     * minimum goes back to MAX_VALUE, and the title is emptied until reloadProduct or onDetail
     * sets it again.
     */
    private fun cleanData() {
        currentData = null
        assetName = ""
        availableAssetCoin = null
        updateAssetAvailable()

        minSubscribeAmount = Double.MAX_VALUE
        etAmount?.let {
            it.setValue("", "", 0.0)
        }
        etAmount?.let {
            it.setEditTextContent("")
        }

        allRateList.clear()
        allRateAdapter?.notifyDataSetChanged()
        updateRate()

        agreement = false
        updateAgreementFlag()

        bicTitle?.let {
            it.setTitle("")
        }
    }

    /**
     * cleanData runs first so nothing from a previous product survives into the new requests. The
     * title set at the end is later replaced by onDetail with the deposit_asset.
     */
    private fun reloadProduct(name: String) {
        cleanData()

        if (TextUtils.isEmpty(name)) {
            showFailToastMsg(getString(R.string.error))
            return
        }

        assetName = name

        etAmount?.let {
            // Limits how many decimals can be typed to the asset's precision.
            it.setPrecisionLimit(IntroMap.queryAssetPrecision(name))
        }

        // Both requests are keyed by the asset name. Their results arrive through the override
        // callbacks below.
        mvpPresenter.sendDetailRequest(name)
        mvpPresenter.requestDetail(name)
        etAmount?.let {
            it.setValue(name, "", 0.0)
        }

        bicTitle?.let {
            it.setTitle(StringUtil.getInstance().plus(name, " ", getString(R.string.key_earn_subscribe)))
        }
    }

    private var allRateAdapter: EarnAllRateAdapter? = null
    private val allRateList = mutableListOf<EarnAllRate>()

    private fun updateRate() {
        // A checked tier overrides the product rate. findCheckedRate returns the first checked
        // entry, or null when none is checked.
        val allRateCheckData = findCheckedRate()

        // Shows the checked tier's rateStr, otherwise the product's rateStr, otherwise "--".
        tvApy02?.let {
            it.text = allRateCheckData?.rateStr ?: currentData?.rateStr ?: "--"
        }

        val num = inputNum

        // The same choice as for the label. A tier rate that doesn't parse becomes 0.0, and so
        // does a missing product.
        val r = if (allRateCheckData != null) {
            allRateCheckData.rate.toDoubleOrNull() ?: 0.0
        } else {
            currentData?.rate ?: 0.0
        }

        val spotAssetData = IntroMap.getSpotAssetByCode(assetName)
        // Falls back to 4 decimals when the asset is not found by code.
        val precision = spotAssetData?.precision ?: 4

        tvInterest?.let {
            // Estimated interest per day is rate × amount / 365. For example, a rate of 0.05 with
            // an amount of 730 gives 0.1, shown as that value, then the asset name, then the
            // per-day label.
            val money = r.times(num).div(365)
            it.text = StringUtil.getInstance().plus(StringUtil.getInstance().preStatics(money, precision), " ", assetName, " / ", getString(R.string.key_common_day_day))
        }
    }

    private fun findCheckedRate(): EarnAllRate? {
        allRateList.forEach {
            if (it.check) return it
        }
        return null
    }

    /**
     * The list is refilled on the calling thread, and the views are updated inside runOnUiThread.
     * When the list is empty, both the header and the list are hidden. Otherwise both are shown
     * and given a 6dp border in the current theme's color.
     */
    private fun updateAllRateList(list: MutableList<EarnAllRate>) {
        allRateList.clear()
        allRateList.addAll(list)

        runOnUiThread {
            if (allRateList.isEmpty()) {
                tvRateListFlag?.visibility = View.GONE
                rvRateList?.visibility = View.GONE
            } else {
                tvRateListFlag?.visibility = View.VISIBLE
                rvRateList?.visibility = View.VISIBLE
                ShapeUtil.getInstance().setFillViewRadio(this, rvRateList, null,
                        if (App.getApp().isLight) R.color.bic_border_color_light else R.color.bic_border_color_dark,
                        ScreenUtil.dip2px(this, 6f))
            }
            allRateAdapter?.notifyDataSetChanged()
        }
    }


    /**
     * min and legal check
     */
    private fun minLegal(): Boolean {
        // An empty or unparsable amount counts as 0.0, so this check passes only when the minimum
        // is 0 or below.
        val num = inputNum
        return num >= minSubscribeAmount
    }

    private fun availableLegal(): Boolean {
        val num = inputNum
        val available = availableAssetCoin?.getAvailableByPrecision() ?: 0.0
        // Compares against the balance trimmed to the asset's precision. With no balance loaded
        // the limit is 0.0.
        return num <= available
    }

    /**
     * The message is cleared first. An empty field leaves it hidden.
     */
    private fun updateAmountLegal() {
        tvIllegalityInfo?.visibility = View.GONE
        tvIllegalityInfo?.text = ""

        if (TextUtils.isEmpty(etAmount?.getContent())) return

        if (!minLegal()) {                              /**amount min error*/
            tvIllegalityInfo?.visibility = View.VISIBLE
            val precision = IntroMap.queryAssetPrecision(currentData?.asset)
            // The minimum is formatted with the selected asset's precision and followed by its
            // code.
            tvIllegalityInfo?.text = getString(R.string.key_earn_min_amount_cannot_lower_than_tips, (StringUtil.getInstance().preStatisc(minSubscribeAmount, precision) + " " + currentData?.asset))
        }

        // This check runs after the minimum check. When both fail, this message replaces the
        // minimum message.
        if (!availableLegal()) {                        /**amount no available error*/
            tvIllegalityInfo?.visibility = View.VISIBLE
            tvIllegalityInfo?.text = getString(R.string.key_earn_no_enough_asset)
        }
    }

    private fun updateSubmitView() {
        // Enabled only when the agreement is ticked, the amount reaches the minimum and the amount
        // is within the balance.
        BgColorUtil.updateMainColorSubmitBtnUI2(this, tvSubmit, agreement && minLegal() && availableLegal(), App.getApp().isLight)
    }


    /**
     * theme
     */
    private fun reloadTheme() {
        // Applies the current light or dark setting from App to the backgrounds, the text colors,
        // the progress drawable, the input and the summary border. It is called once, from
        // onCreate.
        ShapeUtil.getInstance().setFillViewRadio(App.getContext(), tvTimeLineTip, R.color.bic_02_color, com.dravera.ex.tools.utils.ScreenUtil.dpToPx(App.getContext(), 6f))

        val isLight = App.getApp().isLight
        val titleColor: Int = ContextCompat.getColor(App.getContext(), if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark)

        BgColorUtil.setViewBgColor(App.getContext(), llBuyParent, isLight)

        updateSubmitView()


        TextViewUtil.getInstance().setTextColor2(titleColor,
                tvPbPercent,
                tvDurationFlag,
                tvSubscriptionAmountFlag,
                tvAvailable,
                tvApy02,
                tvSummaryFlag,
                tvPbFlag,
                tvTimeLineFlag,
                tvRedemption,
                tvSubscriptionTimeFlag,
                tvInterestAccrualStartTimeFlag,
                tvInterestDistributionTimeFlag,
                tvMaturityTimeFlag,
                tvCompletionTimeFlag,
                tvSummaryFlag,
                tvRateListFlag,
                tvTimeLineFlag)


        // The progress drawable changes with the theme.
        pbBar?.progressDrawable = ContextCompat.getDrawable(App.getContext(), if (isLight) R.drawable.progress_drawable_earn_light else R.drawable.progress_drawable_earn_dark)

        etAmount?.let {
            it.setTheme(isLight)
        }

        ShapeUtil.getInstance().setFillViewRadio(this, clSummaryInfo, null,
                if (isLight) R.color.bic_border_color_light else R.color.bic_border_color_dark,
                ScreenUtil.dip2px(this, 6f))
    }


    /**
     * earn save data
     */
    private fun upDataUI() {
        // Does nothing while no term is selected. Otherwise it fills the progress, the rate and
        // interest, the redemption row, the amount hint and the timeline from the selected item.
        currentData?.let { earnItem ->
            val precision = IntroMap.queryAssetPrecision(earnItem.asset)

            // Filled percentage. For example, 250 of 1000 gives 25, shown as "25.00 %". A
            // total_input_max of 0 makes the Double division give Infinity or NaN.
            val total = (earnItem.total_current_input / earnItem.total_input_max * 100)

            // A term without input_min keeps the previous minimum, which is MAX_VALUE after
            // cleanData.
            minSubscribeAmount = earnItem.input_min ?: minSubscribeAmount

            tvPbPercent?.let {
                it.text = StringUtil.getInstance().plus(StringUtil.getInstance().preStatics(total, 2), " %")
            }

            tvPbValue?.let {
                it.text = StringUtil.getInstance().plus(
                        StringUtil.getInstance().preStatisc(earnItem.total_current_input, precision),
                        " ",
                        assetName,
                        " / ",
                        StringUtil.getInstance().preStatisc(earnItem.total_input_max, precision),
                        " ",
                        assetName)
            }

            pbBar?.let {
                // Progress is the filled fraction × 1000, so 250 of 1000 gives 250. NaN converts
                // to 0 in toInt.
                it.progress = (earnItem.total_current_input / earnItem.total_input_max * 1000).toInt()
            }

            updateRate()

            // Fixed terms show the redemption row as "T+" and the term amount, for example "T+7".
            // Other types hide both the row and its label.
            if (earnItem.type == EarnType.Fixed) {
                tvRedemption?.let {
                    it.text = StringUtil.getInstance().plus("T+", earnItem.term_amount.toString())
                }
                tvRedemption?.visibility = View.VISIBLE
                tvRedemptionFlag?.visibility = View.VISIBLE
            } else {
                tvRedemption?.let {
                    it.text = ""
                }
                tvRedemption?.visibility = View.GONE
                tvRedemptionFlag?.visibility = View.GONE
            }

            // The hint shows the formatted minimum. When input_min is missing, it formats
            // Double.MAX_VALUE.
            etAmount?.let {
                it.setHintValue(StringUtil.getInstance().plus(
                        getString(R.string.key_earn_min_amount),
                        " ",
                        StringUtil.getInstance().preStatisc(earnItem.input_min
                                ?: Double.MAX_VALUE, precision)))
            }

            updateTimeLineUI(earnItem)
        }
    }

    /**
     * time line
     */
    private fun updateTimeLineUI(data: EarningsData.EarningItem) {
        /**reset*/
        tvSubscriptionTimeFlag?.visibility = View.GONE
        // Every stage is hidden first. A product without a schedule then shows no timeline, and
        // switching away from a fixed term doesn't leave its maturity and completion rows visible.
        tvSubscriptionTime?.visibility = View.GONE
        vSubscriptionTime?.visibility = View.GONE

        tvInterestAccrualStartTimeFlag?.visibility = View.GONE
        tvInterestAccrualStartTime?.visibility = View.GONE
        vInterestAccrualStartTime?.visibility = View.GONE
        vInterestAccrualStartTimeLine?.visibility = View.GONE

        tvInterestDistributionTimeFlag?.visibility = View.GONE
        tvInterestDistributionTime?.visibility = View.GONE
        vInterestDistributionTime?.visibility = View.GONE
        vInterestDistributionTimeLine?.visibility = View.GONE

        tvMaturityTimeFlag?.visibility = View.GONE
        tvMaturityTime?.visibility = View.GONE
        vMaturityTime?.visibility = View.GONE
        vMaturityTimeLine?.visibility = View.GONE

        tvCompletionTimeFlag?.visibility = View.GONE
        tvCompletionTime?.visibility = View.GONE
        vCompletionTime?.visibility = View.GONE
        vCompletionTimeLine?.visibility = View.GONE


        // With a schedule, the subscription, accrual and distribution stages are always shown.
        // Only fixed terms add maturity and completion.
        data.schedule?.let { schedule: EarningsData.EarningSchedule ->
            tvSubscriptionTimeFlag?.visibility = View.VISIBLE
            tvSubscriptionTime?.visibility = View.VISIBLE
            vSubscriptionTime?.visibility = View.VISIBLE

            tvInterestAccrualStartTimeFlag?.visibility = View.VISIBLE
            tvInterestAccrualStartTime?.visibility = View.VISIBLE
            vInterestAccrualStartTime?.visibility = View.VISIBLE
            vInterestAccrualStartTimeLine?.visibility = View.VISIBLE

            tvInterestDistributionTimeFlag?.visibility = View.VISIBLE
            tvInterestDistributionTime?.visibility = View.VISIBLE
            vInterestDistributionTime?.visibility = View.VISIBLE
            vInterestDistributionTimeLine?.visibility = View.VISIBLE

            // A 10dp corner radius for the connecting bars. The stage markers use a half-radius
            // shape in the same bic_color.
            val r = com.dravera.ex.tools.utils.ScreenUtil.dpToPx(this, 10f)

            tvSubscriptionTime?.text = getShowDate(schedule.subscription_unix)
            tvInterestAccrualStartTime?.text = getShowDate(schedule.interest_accrual_unix)
            tvInterestDistributionTime?.text = getShowDate(schedule.interest_distribution_unix)

            val fillColor = ContextCompat.getColor(this, R.color.bic_color)
            ShapeUtil.getInstance().setFillViewRadio2(this, vInterestAccrualStartTimeLine, fillColor, r)
            ShapeUtil.getInstance().setFillViewRadio2(this, vInterestDistributionTimeLine, fillColor, r)
            ShapeUtil.getInstance().setFillViewHalfRadio2(this, vSubscriptionTime, fillColor)
            ShapeUtil.getInstance().setFillViewHalfRadio2(this, vInterestAccrualStartTime, fillColor)
            ShapeUtil.getInstance().setFillViewHalfRadio2(this, vInterestDistributionTime, fillColor)

            if (data.type == EarnType.Fixed) {
                tvMaturityTimeFlag?.visibility = View.VISIBLE
                tvMaturityTime?.visibility = View.VISIBLE
                vMaturityTime?.visibility = View.VISIBLE
                vMaturityTimeLine?.visibility = View.VISIBLE

                tvCompletionTimeFlag?.visibility = View.VISIBLE
                tvCompletionTime?.visibility = View.VISIBLE
                vCompletionTime?.visibility = View.VISIBLE
                vCompletionTimeLine?.visibility = View.VISIBLE

                // When expiration_unix is missing, 0 is used, which shows the Unix epoch date.
                tvMaturityTime?.text = getShowDate(schedule.expiration_unix ?: 0L)
                tvCompletionTime?.text = getShowDate(schedule.arrival_date_unix)

                ShapeUtil.getInstance().setFillViewHalfRadio2(this, vMaturityTime, fillColor)
                ShapeUtil.getInstance().setFillViewHalfRadio2(this, vCompletionTime, fillColor)
                ShapeUtil.getInstance().setFillViewRadio2(this, vMaturityTimeLine, fillColor, r)
                ShapeUtil.getInstance().setFillViewRadio2(this, vCompletionTimeLine, fillColor, r)
            }
        }
    }

    private fun getShowDate(date: Long): String {
        // The schedule times are Unix seconds, so they are multiplied by 1000 to get the
        // milliseconds that Date expects. For example, 1 becomes 1000 ms.
        return DateUtil.getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02).format(Date(date * 1000))
    }


    /**
     * Part of IBuyEarnView. An empty field or text that doesn't parse as a double gives 0.0, and
     * every check and the interest estimate use this value.
     */
    override val inputNum: Double
        get() {
            val content = etAmount?.getContent() ?: ""
            return if (TextUtils.isEmpty(content)) {
                0.0
            } else {
                content.toDoubleOrNull() ?: 0.0
            }
        }

    /**
     * Clears the listeners and the adapter that refer back to this activity before the base
     * teardown.
     */
    override fun onDestroy() {
        clickListener = null
        etAmount?.setOnInputChangeListener(null)
        nrTermsView?.setListener(null)
        allRateAdapter = null
        super.onDestroy()
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    /**
     * Replaces the title set by reloadProduct with the product's icon and deposit_asset. An empty
     * or null term list leaves the selector unfilled.
     */
    override fun onDetail(earningsData: EarningsData) {
        bicTitle?.let {
            it.setTitleImg(earningsData.icon)
        }
        bicTitle?.let {
            it.setTitle(earningsData.deposit_asset)
        }

        earnSaveList = earningsData.earn_save_list

        earnSaveList?.let {

            if (it.isEmpty()) return

            val saveDatas = mutableListOf<NewRadioGroupSelectView.NewRadioItem>()
            val id = intent.getIntExtra(intent_id, -1)

            // Fixed terms are labeled by their term_amount, and other types by their type name. An
            // item is preselected only when the intent carried an id that matches its
            // earn_saving_id.
            it.forEach {
                saveDatas.add(NewRadioGroupSelectView.NewRadioItem(
                        if (it.type == EarnType.Fixed) it.term_amount.toString() else it.type.getEarnTypeName(this),
                        (id != -1 && id == it.earn_saving_id),
                        it)
                )
            }

            var f = false
            saveDatas.forEach {
                if (it.defaultSelect) {
                    f = true
                }
            }

            // When no item matched the intent id (for example, id 12 with no term 12), the first
            // term becomes the default.
            if (!f && saveDatas.isNotEmpty()) {
                saveDatas[0].defaultSelect = true
            }
            nrTermsView?.addData(saveDatas)
        }
    }

    /**
     * Opens the success screen with REQUESTCODE_BUY. Its OK result is handled in onActivityResult.
     */
    override fun onSubscribeSuccess(data: BuySuccessData) {
        BuySuccessActivity.open(this, data, REQUESTCODE_BUY)
    }

    override fun onCoinDetail(assetDetail: NewAssetData) {
        availableAssetCoin = assetDetail
        updateAssetAvailable()
    }

    /**
     * With no balance, the text is blank and the input's amount is 0. Otherwise the
     * precision-trimmed balance goes to the input and is shown with the asset code.
     */
    private fun updateAssetAvailable() {
        val coin = availableAssetCoin
        if (coin == null) {
            tvAvailable?.let {
                it.text = ""
            }
            etAmount?.let {
                it.setAmountValue(0.0)
            }
        } else {
            val num = coin.getAvailableByPrecision()
            etAmount?.let {
                it.setAmountValue(num)
            }
            tvAvailable?.let {
                it.text = StringUtil.getInstance().plus(StringUtil.getInstance().formatDecimalToString(num, availableAssetCoin!!.precision), " ", availableAssetCoin!!.asset_code)
            }
        }
    }

    override fun onEarnAllRate(rateList: List<EarnAllRate>) {
        updateAllRateList(rateList.toMutableList())
    }

    private fun updateAgreementFlag() {
        ivAgreement?.setImageResource(if (agreement) R.mipmap.icon_checkbox_round_02_select else R.mipmap.icon_checkbox_round_02_normal)
    }

    /**
     * Only RESULT_OK results are handled. super.onActivityResult is called in every case.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUESTCODE_DETAIL) {
                data?.let {
                    val operationType = it.getSerializableExtra(WalletDetailActivity.EXTRA_KEY_DETAIL_TYPE) as WalletFragment.OptionType
                    // This local assetName is the one the detail screen returned, not the field of
                    // the same name.
                    val assetName = it.getStringExtra("extra_key_asset_name") ?: ""

                    when (operationType) {
                        WalletFragment.OptionType.Deposit -> {
                            jumpRechargeActivity(assetName)
                        }
                        WalletFragment.OptionType.Withdraw -> {
                            val isInternalWithdraw =
                                    it.getBooleanExtra(WalletDetailActivity.EXTRA_KEY_DETAIL_WITHDRAWAL_INTERNAL, false)
                            jumpTibiActivity(assetName, isInternalWithdraw)
                        }
                        else -> {
                        }
                    }
                }
            } else if (requestCode == REQUESTCODE_TIBI) {       /*withdraw*/
                if (data != null) {
                    // After a successful on-chain withdrawal, the selected asset is refreshed
                    // through requestDetail. The withdrawal detail opens only when an id came
                    // back, with -1 meaning none.
                    val isTibiSuccess = data.getBooleanExtra(TibiActivity2.TIBI_STATUS, false)
                    if (isTibiSuccess) {
                        currentData?.let {
                            mvpPresenter.requestDetail(it.asset)
                        } ?: showFailToastMsg(getString(R.string.error))

                        val tibiId = data.getLongExtra(TibiActivity2.TIBI_ID, -1L)
                        if (tibiId != -1L) {
                            WithdrawalDetailActivity.open(this, tibiId)
                        }
                    }
                }
            } else if (requestCode == REQUESTCODE_WITHDRAWAL_INTERNAL) {   /*withdraw internal*/
                if (data != null) {
                    // The same flow as above, for the internal transfer result and its own extra
                    // keys.
                    val isTibiSuccess = data.getBooleanExtra(WithDrawInternalActivity.RESULT_INTERNAL_WITHDRAW_STATUS, false)
                    if (isTibiSuccess) {
                        currentData?.let {
                            mvpPresenter.requestDetail(it.asset)
                        } ?: showFailToastMsg(getString(R.string.error))

                        val id = data.getLongExtra(WithDrawInternalActivity.RESULT_INTERNAL_WITHDRAW_ID, -1)
                        if (id != -1L) {
                            WithdrawalDetailActivity.open(this, id)
                        }
                    }
                }
            } else if (requestCode == REQUESTCODE_BUY) {   /*buy*/
                // Posts RequestEarn on the default EventBus for its subscribers, passes the
                // success data back to the caller and closes this screen.
                EventBus.getDefault().post(BicMessage(MessageType.RequestEarn))
                setResult(RESULT_OK, data)
                finishIt()
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The internal flag chooses both the target screen and the request code, and onActivityResult
     * routes the result on that code.
     */
    private fun jumpTibiActivity(name: String, isInternalWithdraw: Boolean) {
        if (isInternalWithdraw) {
            WithDrawInternalActivity.open(this, name, REQUESTCODE_WITHDRAWAL_INTERNAL)
        } else {
            TibiActivity2.open(this, name, REQUESTCODE_TIBI)
        }
    }

    private fun jumpRechargeActivity(name: String) {
        RechargeActivity.open(this, name)
    }


    /**
     * Holds the activity weakly, so the listener does not keep it alive. If the activity has been
     * collected, a click does nothing. Otherwise it opens the earn terms page in WebActivity.
     */
    private class TermsClickListener(activity: BuyEarnActivity) : BlueTextUtil.OnBlueTextClickListener {
        private val activityRef = WeakReference(activity)
        override fun onClick() {
            activityRef.get()?.let {
                WebActivity.startOpen(it, Constants.H5_EARN_TERMS)
            }
        }
    }
}
