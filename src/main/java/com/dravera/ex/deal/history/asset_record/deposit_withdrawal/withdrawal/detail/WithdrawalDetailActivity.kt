/*
 * Shows the details of one withdrawal and lets the user cancel it while cancelling is still
 * allowed. The id comes in as an intent extra and is sent to the presenter through
 * readyRequestDetail; the presenter answers with onWithdrawalDetailCallBack, which fills the info
 * card and then calls updateAllStatusUI to draw a three-step progress track and the bottom tips
 * for the current status. A confirmed cancel goes to the presenter's requestCancel, and
 * onCancelSuccessful fetches the detail again. During the Submit status a countdown drives the
 * cancel button, and when it ends the detail is fetched again. The cancel dialog and the countdown
 * are the shared state that each new fetch and onDestroy clear.
 */
package com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.detail

import android.content.Context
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
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.DepositWithdrawalStatus
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.WithdrawData
import com.dravera.ex.person_center.asset.tibi.internal.UserAccountType
import com.dravera.ex.person_center.others.WebActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.tools.utils.ZendeskUtil
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.bumptech.glide.Glide
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.biz.ICountCallback
import com.ice.work.lib.biz.RxCountDownUtil
import com.ice.work.lib.utils.DateUtil
import com.ice.work.lib.utils.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

import io.reactivex.observers.DisposableObserver

import java.util.Date

/**
 * 提现详情
 */
@CreatePresenter(WithdrawalDetailPresenter::class)
class WithdrawalDetailActivity : BaseActivity<IWithdrawalView,WithdrawalDetailPresenter>(),IWithdrawalView {


    /**
     * Entry points for callers. Both put the withdrawal id under WITHDRAWAL_ID_EXTRA as a Long,
     * which is the type onCreate reads back.
     */
    companion object{
        const val WITHDRAWAL_ID_EXTRA = "withdrawal_id"

        /**
         * Starts the screen from an activity, using that activity as the Intent context.
         */
        fun open(activity: BaseActivity<*, *>, withdrawalID:Long){
            activity.goToActivity(
                Intent(activity,WithdrawalDetailActivity::class.java).apply {
                    putExtra(WITHDRAWAL_ID_EXTRA,withdrawalID)
                }
            )
        }

        /**
         * Starts the screen from a fragment. The Intent uses requireContext(), which throws if the
         * fragment is not attached.
         */
        fun open(fragment: BaseFragment<*, *>, withdrawalID:Long){
            fragment.goToActivity(
                Intent(fragment.requireContext(),WithdrawalDetailActivity::class.java).apply {
                    putExtra(WITHDRAWAL_ID_EXTRA,withdrawalID)
                }
            )
        }
    }

    /**
     * View references are nullable and bound in onCreate. Every later access uses safe calls, so a
     * view missing from the layout is skipped, except the logo, which is force-unwrapped.
     */
    private var clWithdrawalInfo: ConstraintLayout? = null
    private var tvWithdrawalAmount: TextView? = null
    private var tvWithdrawalCancel: TextView? = null
    private var llWithdrawalParent: LinearLayout? = null
    private var tvWithdrawalAmountFlag: TextView? = null
    private var tvWithdrawalTypeFlag: TextView? = null
    private var tvWithdrawalAddressFlag: TextView? = null
    private var tvWithdrawalMemoFlag: TextView? = null
    private var tvWithdrawalTimeFlag: TextView? = null
    private var tvWithdrawalIdFlag: TextView? = null
    private var tvWithdrawalFeeFlag: TextView? = null
    private var tvWithdrawalNetworkFlag: TextView? = null
    private var tvWithdrawalType: TextView? = null
    private var tvWithdrawalAddress: TextView? = null
    private var tvWithdrawalId: TextView? = null
    private var tvWithdrawalTime: TextView? = null
    private var tvWithdrawalFee: TextView? = null
    private var tvWithdrawalNetwork: TextView? = null
    private var tvWithdrawalMemo: TextView? = null
    private var ivWithdrawalLogo: ImageView? = null
    private var ivWithdrawalIdCopy: ImageView? = null
    private var ivWithdrawalMemoCopy: ImageView? = null
    private var ivWithdrawalAddressCopy: ImageView? = null
    private var ivWithdrawalStatusFirst: ImageView? = null
    private var ivWithdrawalStatusSecond: ImageView? = null
    private var ivWithdrawalStatusThird: ImageView? = null
    private var tvWithdrawalStatusFirst: TextView? = null
    private var tvWithdrawalStatusSecond: TextView? = null
    private var tvWithdrawalStatusThird: TextView? = null
    private var tvWithdrawalStatusDesFirst: TextView? = null
    private var tvWithdrawalStatusDesSecond: TextView? = null
    private var tvWithdrawalStatusDesThird: TextView? = null
    private var tvWithdrawalTip1: TextView? = null
    private var tvWithdrawalTip2: TextView? = null
    private var vWithdrawalStatusFirst: View? = null
    private var vWithdrawalStatusSecond: View? = null
    /**
     * Created on the first tap on the cancel button and reused after that. It is dismissed by
     * readyRequestDetail, onCancelSuccessful and onDestroy.
     */
    private var cancelWithDialog: BicDialog? = null
    /**
     * Set only by onWithdrawalDetailCallBack, so it stays null until the first detail arrives. The
     * cancel handler, onCancelSuccessful and the countdown's completion all read it.
     */
    private var currentDetailId:Long? = null
    /**
     * Countdown that runs only for a Submit withdrawal that still has cancel time left. It is
     * disposed before each new detail request and in onDestroy, so an old timer cannot keep
     * updating the button.
     */
    private var countDownObserver:DisposableObserver<Long>? = null

    override fun getContentLayout(): Int = R.layout.activity_withdrawal_detail

    /**
     * Releases the dialog and the countdown before super.onDestroy(), so no timer tick or
     * completion reaches the views or the presenter after the screen is gone.
     */
    override fun onDestroy() {
        cancelWithDialog?.disMiss()
        countDownObserver?.dispose()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // -1 is the default when the extra is missing. It is treated as "no id", so a caller must
        // pass a real id through open().
        val preDetailId = intent.getLongExtra(WITHDRAWAL_ID_EXTRA,-1)
        // On a missing id, only a toast is shown and onCreate returns early: no views are bound,
        // no request is made and no listeners are set.
        if(preDetailId == -1L){
            showFailToastMsg(getString(R.string.error))
            return
        }
        ivWithdrawalStatusFirst = findViewById(R.id.iv_withdraw_status_first)
        tvWithdrawalStatusFirst = findViewById(R.id.tv_withdraw_status_first)
        tvWithdrawalStatusDesFirst = findViewById(R.id.tv_withdraw_tip_status_first)
        vWithdrawalStatusFirst = findViewById(R.id.v_withdraw_status_first)
        ivWithdrawalStatusSecond = findViewById(R.id.iv_withdraw_status_second)
        tvWithdrawalStatusSecond = findViewById(R.id.tv_withdraw_status_second)
        tvWithdrawalStatusDesSecond = findViewById(R.id.tv_withdraw_tip_status_second)
        vWithdrawalStatusSecond = findViewById(R.id.v_withdraw_status_second)
        ivWithdrawalStatusThird = findViewById(R.id.iv_withdraw_status_third)
        tvWithdrawalStatusThird = findViewById(R.id.tv_withdraw_status_third)
        tvWithdrawalStatusDesThird = findViewById(R.id.tv_withdraw_tip_status_third)
        ivWithdrawalLogo = findViewById(R.id.iv_withdrawal_logo)
        tvWithdrawalAmountFlag = findViewById(R.id.tv_withdrawal_amount_flag)
        tvWithdrawalAmount = findViewById(R.id.tv_withdrawal_amount)
        clWithdrawalInfo = findViewById(R.id.cl_withdrawal_info)
        llWithdrawalParent = findViewById(R.id.ll_withdrawal_parent)
        tvWithdrawalTypeFlag = findViewById(R.id.tv_withdrawal_type_flag)
        tvWithdrawalType = findViewById(R.id.tv_withdrawal_type)
        tvWithdrawalAddressFlag = findViewById(R.id.tv_withdrawal_address_flag)
        tvWithdrawalAddress = findViewById(R.id.tv_withdrawal_address)
        ivWithdrawalAddressCopy = findViewById(R.id.iv_withdrawal_address_copy)
        tvWithdrawalMemoFlag = findViewById(R.id.tv_withdrawal_memo_flag)
        tvWithdrawalMemo = findViewById(R.id.tv_withdrawal_memo)
        ivWithdrawalMemoCopy = findViewById(R.id.iv_withdrawal_memo_copy)
        tvWithdrawalNetworkFlag = findViewById(R.id.tv_withdrawal_network_flag)
        tvWithdrawalNetwork = findViewById(R.id.tv_withdrawal_network)
        tvWithdrawalIdFlag = findViewById(R.id.tv_withdrawal_id_flag)
        tvWithdrawalId = findViewById(R.id.tv_withdrawal_id)
        ivWithdrawalIdCopy = findViewById(R.id.iv_withdrawal_id_copy)
        tvWithdrawalFeeFlag = findViewById(R.id.tv_withdrawal_fee_flag)
        tvWithdrawalFee = findViewById(R.id.tv_withdrawal_fee)
        tvWithdrawalTip1 = findViewById(R.id.tv_withdrawal_tip1)
        tvWithdrawalTip2 = findViewById(R.id.tv_withdrawal_tip2)
        tvWithdrawalTimeFlag = findViewById(R.id.tv_withdrawal_time_flag)
        tvWithdrawalTime = findViewById(R.id.tv_withdrawal_time)
        tvWithdrawalCancel = findViewById(R.id.tv_withdrawal_cancel)

        // The step views are bound above this call, so it runs after them.
        resetStatusViewHeight()

        // 数据请求
        readyRequestDetail(preDetailId)

        // Runs after the request starts, but the request answers asynchronously, so the theme
        // colours are normally applied before any data arrives.
        reloadTheme()
        // 事件监听
        tvWithdrawalCancel?.setOnClickListener {
            // Cancelling needs the id from a loaded detail. Before the first callback, or with an
            // id below 1, only an error toast is shown.
            if(currentDetailId == null || currentDetailId!! < 1L){
                showFailToastMsg(getString(R.string.error))
                return@setOnClickListener
            }
            // The dialog is built once. Its listener reads the id from the dialog's extra, not
            // from the field, so reusing the dialog for a refreshed detail still sends the id it
            // was shown with.
            if(cancelWithDialog == null){
                cancelWithDialog = BicDialog(this).apply {
                    this.setDialogIconRes(R.mipmap.icon_dialog_cancel)
                    this.setDialogTitle(getString(R.string.key_assets_withdrawal_cancel))
                    this.setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
                    this.setDialogContent(getString(R.string.key_assets_withdrawal_cancel_notice))
                    this.setListener(object:BaseBicDialog.BicDialogListener{
                        override fun onDialogConfirm(extra: Any?) {
                            // The extra is whatever was passed to show() below. Only a Long id
                            // triggers the cancel request; anything else is ignored and the dialog
                            // stays open.
                            if(extra != null && extra is Long){
                                // 取消提现
                                mvpPresenter?.requestCancel(extra)
                            }
                        }

                        // Pressing the negative button only closes the dialog. No request is sent.
                        override fun onDialogCancel() {
                            disMiss()
                        }

                    })
                    this.setOperationStr(getString(R.string.key_common_cancel),getString(R.string.key_common_confirm))
                }
            }
            // Passes the current id as the dialog's extra, and onDialogConfirm hands that id to
            // requestCancel.
            cancelWithDialog?.show(currentDetailId)
        }

    }

    /**
     * Applies theme colours to the info card, the label and value texts and the page background.
     * When isDarkTheme is true, the *_light resource variants are chosen; otherwise the *_dark
     * ones are.
     */
    private fun reloadTheme() {
        // The !! throws if the app has no theme value yet. The variable keeps the name isDarkTheme
        // although it holds getIsLight().
        val isDarkTheme = App.getApp().getIsLight()!!

        val mainColor = ContextCompat.getColor(this,if (isDarkTheme) R.color.bic_text_color_light else R.color.bic_text_color_dark)

        val bg02Color = ContextCompat.getColor(this,if (isDarkTheme) R.color.bic_light_grey_color else R.color.bic_deep_grey_color)

        // Gives the info card a filled background with 10dp corners, converted to pixels for the
        // current screen density.
        clWithdrawalInfo?.let {
            ShapeUtil.getInstance().setFillViewRadio(context,
                it,
                if(isDarkTheme) R.color.bic_new_input_bg_color_light_02 else R.color.bic_new_input_bg_color_dark_02,
                ScreenUtil.dip2px(context,10f)
            )
        }
        // Labels get the grey secondary colour and values get the main text colour. Views that are
        // later hidden still get their colour here, so showing them again needs no recolouring.
        TextViewUtil.getInstance().setTextColor2(bg02Color,
            tvWithdrawalNetworkFlag,tvWithdrawalNetworkFlag,tvWithdrawalTypeFlag,tvWithdrawalAddressFlag,tvWithdrawalMemoFlag,tvWithdrawalFeeFlag,tvWithdrawalIdFlag,tvWithdrawalTimeFlag)
        TextViewUtil.getInstance().setTextColor2(mainColor,
            tvWithdrawalAmount,tvWithdrawalNetwork,tvWithdrawalNetwork,tvWithdrawalType,tvWithdrawalAddress,tvWithdrawalMemo,tvWithdrawalFee,tvWithdrawalId,tvWithdrawalTime)
        BgColorUtil.getInstance().setViewBgColor(
            this,
            llWithdrawalParent,
            isDarkTheme
        )
    }

    /**
     * Fills the whole detail from one WithdrawData. It can run several times: after the first
     * load, after a cancel succeeds and after the cancel countdown ends. So every optional row is
     * first reset to hidden with no click listener, then shown again only if the new data needs
     * it.
     */
    override fun onWithdrawalDetailCallBack(data: WithdrawData) {
        // 更新基本信息
        currentDetailId = data.id
        // The !! throws if the logo view was not found. The other views are used with safe calls.
        Glide.with(this)
            .load(data.asset_icon)
            .into(ivWithdrawalLogo!!)

        // currentIsInternal() separates internal transfers from on-chain withdrawals. The same
        // choice also decides the network row, the memo source, the meaning of the ID row and the
        // address source.
        tvWithdrawalType?.setText(
            if (data.currentIsInternal()) R.string.key_assets_internal_withdrawal
            else R.string.key_assets_onchain_withdrawal
        )

        // Builds "<formatted amount> <asset>": the amount string is turned into a Double and
        // formatted with the record's precision, then a space and the asset code are added.
        tvWithdrawalAmount?.setText(StringUtil.getInstance().plus(StringUtil.getInstance().preStatisc(data.amount.toDouble(),data.precision)," ",data.asset))

        // Internal transfers have no chain network, so the row and its label are hidden. On-chain
        // records show the network, or "--" when it is empty.
        if(data.currentIsInternal()){
            tvWithdrawalNetwork?.visibility = View.GONE
            tvWithdrawalNetworkFlag?.visibility = View.GONE
        } else {
            tvWithdrawalNetwork?.visibility = View.VISIBLE
            tvWithdrawalNetworkFlag?.visibility = View.VISIBLE
            tvWithdrawalNetwork?.text = if(TextUtils.isEmpty(data.network)) "--" else data.network
        }

        // Resets the address row before it is filled. Without this, a row shown for earlier data,
        // and its copy listener, would stay when withdrawalAddressInfo now returns null.
        tvWithdrawalAddress?.visibility = View.GONE
        tvWithdrawalAddressFlag?.visibility = View.GONE
        ivWithdrawalAddressCopy?.visibility = View.GONE
        ivWithdrawalAddressCopy?.setOnClickListener(null)
        // 转账类型 转账地址 复制
        withdrawalAddressInfo(data)?.let {
            tvWithdrawalAddress?.visibility = View.VISIBLE
            tvWithdrawalAddressFlag?.visibility = View.VISIBLE
            tvWithdrawalAddressFlag?.text = it.first
            tvWithdrawalAddress?.text = it.second
            // The copy icon appears only when the Triple marks the value as copyable, so the "--"
            // placeholder is never offered for copying.
            if(it.third){
                ivWithdrawalAddressCopy?.visibility = View.VISIBLE
                ivWithdrawalAddressCopy?.setOnClickListener {_->
                    StringUtil.getInstance().copy(this, it.second)
                    showSuccessToastMsg(getString(R.string.key_personal_copied))
                }
            }
        }

        // 备注信息 复制
        tvWithdrawalMemo?.visibility = View.GONE
        // The memo row is reset the same way as the address row. It is shown only when
        // currentMemo() is true.
        tvWithdrawalMemoFlag?.visibility = View.GONE
        ivWithdrawalMemoCopy?.visibility = View.GONE
        ivWithdrawalMemoCopy?.setOnClickListener(null)
        if(data.currentMemo()){ // 备注
            tvWithdrawalMemo?.visibility = View.VISIBLE
            tvWithdrawalMemoFlag?.visibility = View.VISIBLE
            // Internal transfers keep the memo in to_memo, on-chain withdrawals in
            // withdraw_address_memo. An empty memo shows "--" without a copy icon.
            val memo = if(data.currentIsInternal()) data.to_memo else data.withdraw_address_memo
            if(!TextUtils.isEmpty(memo)){
                tvWithdrawalMemo?.text = memo
                ivWithdrawalMemoCopy?.visibility = View.VISIBLE
                ivWithdrawalMemoCopy?.setOnClickListener{
                    if(TextUtils.isEmpty(memo)){
                        showFailToastMsg(getString(R.string.error))
                    } else {
                        StringUtil.getInstance().copy(this, memo!!)
                        showSuccessToastMsg(getString(R.string.key_personal_copied))
                    }
                }
            }else{
                tvWithdrawalMemo?.text = "--"
            }
        }
        // 收款人ID
        ivWithdrawalIdCopy?.visibility = View.GONE
        // The ID row is always visible; only its copy icon is reset here.
        ivWithdrawalIdCopy?.setOnClickListener(null)
        // For an internal transfer, the row shows the recipient's UID with no copy icon. If the
        // address type is unknown, the error string is shown instead.
        if(data.currentIsInternal()){
            tvWithdrawalIdFlag?.text = getString(R.string.key_assets_recipient_uid)
            if(data.currentAddressType == null){
                tvWithdrawalId?.text = getString(R.string.error)
            }else{
                tvWithdrawalId?.text = if (TextUtils.isEmpty(data.to_user_string)) "--" else data.to_user_string
            }
        } else {
            // For an on-chain withdrawal, the row shows the transaction id. Copying is offered
            // only when tx_id is not empty.
            tvWithdrawalIdFlag?.text = getString(R.string.key_assets_txid)
            // 提币订单号
            if(TextUtils.isEmpty(data.tx_id)){
                tvWithdrawalId?.text = "--"
            }else{
                tvWithdrawalId?.text = data.tx_id
                // 复制功能
                ivWithdrawalIdCopy?.visibility = View.VISIBLE
                ivWithdrawalIdCopy?.setOnClickListener {
                    StringUtil.getInstance().copy(this, data.tx_id?:"")
                    showSuccessToastMsg(getString(R.string.key_personal_copied))
                }
            }
        }

        // The fee uses the same "<formatted amount> <asset>" format and the same precision as the
        // amount.
        tvWithdrawalFee?.text = StringUtil.getInstance().plus(StringUtil.getInstance().preStatisc(data.fee.toDouble(),data.precision)," ",data.asset)

        // The record's date is multiplied by 1000 before it becomes a Date, so it is treated as
        // seconds and passed on as milliseconds. For example, 60 becomes 60000 ms, one minute
        // after the epoch.
        tvWithdrawalTime?.text = DateUtil
            .getSimpleDateFormatByPattern(DateUtil.dateFormat_pattern_ymdhms02)
            .format(Date(data.date * 1000))
        // 刷新当前状态
        updateAllStatusUI(data)
    }

    /**
     * Called after the presenter confirms the cancel. It closes the dialog and reloads the record,
     * so the screen redraws with the new status.
     */
    override fun onCancelSuccessful() {
        cancelWithDialog?.disMiss()
        readyRequestDetail(currentDetailId)
    }

    /**
     * Draws the three-step track (submitted, processing, finished) and the bottom tips for the
     * record's status. Every part is first reset to a neutral state, then the branch for the
     * status overwrites what it needs. A status without a branch keeps the reset state: grey icons
     * with the error title.
     */
    private fun updateAllStatusUI(data: WithdrawData){
        val isDarkTheme = App.getApp().getIsLight()!!
        val mainColor = ContextCompat.getColor(this,if (isDarkTheme) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        val unFinishColor = ContextCompat.getColor(this,if (isDarkTheme) R.color.bic_input_dis_able_text_color_light else R.color.bic_input_dis_able_text_color_dark)
        // Red-family colour marks a failed or rejected connector line and green-family colour
        // marks a passed one. These come from the shared library's resources, not the app's.
        val downColor = ContextCompat.getColor(this, com.ice.work.lib.R.color.downs_main)
        val upColor = ContextCompat.getColor(this, com.ice.work.lib.R.color.ups_main)
        val grayIcon = if (isDarkTheme) R.mipmap.icon_status_empty_light else R.mipmap.icon_status_empty_dark

        val withdrawStatus = data.currentWithDrawStatus

        // 初始化状态
        tvWithdrawalCancel?.visibility = View.GONE
        BgColorUtil.getInstance().updateSubmitUI2(
            this,
            tvWithdrawalCancel,
            false,
            isDarkTheme
        )
        // Neutral state: steps one and two show a grey icon with the error title, and step three
        // is fully hidden.
        setFirstStep(grayIcon,R.string.error,mainColor,null,unFinishColor)
        setSecondStep(grayIcon,R.string.error,mainColor,null,null)

        setThirdStep(null,null,null,null)
        // Hides tip 1 and shows the "not received" link. Branches that call setBottomTip again
        // replace this.
        setBottomTip(null,true)

        when(withdrawStatus){
            DepositWithdrawalStatus.Submit -> {
                // submit状态
               val tipMsg =  if((data.left_withdraw_time ?: 0L) > 0L){
                   // The countdown length is left_withdraw_time turned into an Int.
                   // RxCountDownUtil then drives the three callbacks below.
                   countDownObserver =
                       RxCountDownUtil.coundDown(
                           (data.left_withdraw_time ?: 0L).toInt(),
                           object : ICountCallback {
                               // Shows and enables the cancel button only once the timer has
                               // really started.
                               override fun onStart() {
                                   tvWithdrawalCancel?.visibility = View.VISIBLE
                                   BgColorUtil.getInstance().updateSubmitUI2(
                                       this@WithdrawalDetailActivity,
                                       tvWithdrawalCancel,
                                       true,
                                       App.getApp().getIsLight()
                                   )
                               }

                               // When the time runs out, the detail is fetched again. That fetch
                               // first disposes this observer and closes any open dialog, and the
                               // new data no longer gives the user time to cancel.
                               override fun onCompleted() {
                                   // 取消提现的权限过期，请求刷新数据。
                                   readyRequestDetail(currentDetailId)
                               }

                               // Each tick writes the remaining count into the cancel button's
                               // label.
                               override fun onNext(restTime: Long) {
                                   tvWithdrawalCancel?.text = getString(R.string.key_assets_withdrawal_cancel60, restTime.toString())
                               }

                           })
                   R.string.key_assets_withdrawal_one_minute_to_cancel
               }else null
                setFirstStep(R.mipmap.icon_status_successful,R.string.key_assets_history_trade_history_submitted,mainColor,if(tipMsg == null) null else getString(tipMsg),unFinishColor)
                setSecondStep(grayIcon,R.string.key_assets_withdrawal_details_processing,unFinishColor,null,unFinishColor)

                setThirdStep(grayIcon,R.string.key_assets_completed,unFinishColor,null)
                setBottomTip(R.string.key_assets_withdrawal_details_tip_5,true)
            }
            // Both review-passed statuses show the same state: the submission is done with a green
            // connector, processing is active, and completion is still grey.
            DepositWithdrawalStatus.FirstReviewPassed,
            DepositWithdrawalStatus.FinalReviewPassed -> {
                setFirstStep(R.mipmap.icon_status_successful,R.string.key_assets_history_trade_history_submitted,mainColor,null,upColor)
                setSecondStep(R.mipmap.icon_status_successful,R.string.key_assets_withdrawal_details_processing,mainColor,null,unFinishColor)
                setThirdStep(grayIcon,R.string.key_assets_completed,unFinishColor,null)
                setBottomTip(R.string.key_assets_withdrawal_details_tip_5,true)
            }
            // Failed: the first two steps are done, with a red connector before the failed third
            // step, which shows the update time. Tip 1 is set by setBottomTip(null, true) first
            // and only then made visible with the help-centre text. In the reverse order,
            // setBottomTip would hide it again.
            DepositWithdrawalStatus.Failed -> {
                setFirstStep(R.mipmap.icon_status_successful,R.string.key_assets_history_trade_history_submitted,mainColor,null,upColor)
                setSecondStep(R.mipmap.icon_status_successful,R.string.key_assets_withdrawal_details_processing,mainColor,null,downColor)

                setThirdStep(R.mipmap.icon_status_failed,R.string.key_common_failed,mainColor,data.getShowTime(data.update_date))
                setBottomTip(null,true)
                tvWithdrawalTip1?.visibility = View.VISIBLE
                // The help-centre phrase inside the failure message is coloured and clickable, and
                // opens the Zendesk help page.
                BlueTextUtil.getInstance().setTextViewColors(
                    tvWithdrawalTip1, mutableListOf(
                        BlueTextFlag(getString(R.string.key_assets_withdrawal_details_tip_3), ContextCompat.getColor(context,R.color.bic_color),object :
                            BlueTextUtil.OnBlueTextClickListener {
                            override fun onClick() {
                                // 此处跳转到帮助中心。
                                ZendeskUtil.openZendeskPage(this@WithdrawalDetailActivity)
                            }
                        })
                    ),getString(R.string.key_assets_withdrawal_request_failed)
                )
            }
            // Completed: all three steps show success, and the third shows the update time.
            DepositWithdrawalStatus.Completed -> {
                setFirstStep(R.mipmap.icon_status_successful,R.string.key_assets_history_trade_history_submitted,mainColor,null,upColor)
                setSecondStep(R.mipmap.icon_status_successful,R.string.key_assets_withdrawal_details_processing,mainColor,null,unFinishColor)

                setThirdStep(R.mipmap.icon_status_successful,R.string.key_assets_completed,mainColor,data.getShowTime(data.update_date))
                setBottomTip(R.string.key_assets_withdrawal_details_tip_1,true)
            }
            // Rejected: the track ends at step two, which shows the failed icon, the rejected
            // title and the update time with no connector. Step three is hidden, and tip 1 is
            // filled the same way as for Failed.
            DepositWithdrawalStatus.Rejected -> {
                setFirstStep(R.mipmap.icon_status_successful,R.string.key_assets_history_trade_history_submitted,mainColor,null,downColor)
                setSecondStep(R.mipmap.icon_status_failed,R.string.key_earn_rejected,mainColor,data.getShowTime(data.update_date),null)

                setThirdStep(null,null,null,null)
                setBottomTip(null,true)
                tvWithdrawalTip1?.visibility = View.VISIBLE
                BlueTextUtil.getInstance().setTextViewColors(
                    tvWithdrawalTip1, mutableListOf(
                        BlueTextFlag(getString(R.string.key_assets_withdrawal_details_tip_3), ContextCompat.getColor(context,R.color.bic_color),object :
                            BlueTextUtil.OnBlueTextClickListener {
                            override fun onClick() {
                                // 此处跳转到帮助中心。
                                ZendeskUtil.openZendeskPage(this@WithdrawalDetailActivity)
                            }
                        })
                    ),getString(R.string.key_withdrawal_rejected)
                )
            }
            // Canceled2: step two shows "canceled" with the update time, step three is hidden, and
            // the "not received" link is hidden, since setBottomTip is called with false.
            DepositWithdrawalStatus.Canceled2 -> {
                setFirstStep(R.mipmap.icon_status_successful,R.string.key_assets_history_trade_history_submitted,mainColor,null,upColor)
                setSecondStep(R.mipmap.icon_status_successful,R.string.key_common_canceled,mainColor,data.getShowTime(data.update_date),null)

                setThirdStep(null,null,null,null)
                setBottomTip(R.string.key_assets_withdrawal_cancel_confirm,false)
            }
            else -> {

            }
        }

    }

    /**
     * Controls the two bottom tips. A null tip1Str hides tip 1. tvTip2Show toggles tip 2 together
     * with its click handler, which opens the web page for a withdrawal that was not received.
     */
    private fun setBottomTip(tip1Str:Int?, tvTip2Show:Boolean){
        if(tip1Str == null){
            tvWithdrawalTip1?.visibility = View.GONE
        }else{
            tvWithdrawalTip1?.visibility = View.VISIBLE
            tvWithdrawalTip1?.setText(tip1Str)
        }

        if(tvTip2Show){
            tvWithdrawalTip2?.visibility = View.VISIBLE
            tvWithdrawalTip2?.setOnClickListener {
                WebActivity.startOpen(this@WithdrawalDetailActivity,Constants.H5_WITHDRAWAL_NOT_RECEIVED)
            }
        }else{
            tvWithdrawalTip2?.visibility = View.GONE
            tvWithdrawalTip2?.setOnClickListener(null)
        }
    }

    /**
     * Step one always has an icon, a title and a connector line, so only its description can be
     * hidden.
     */
    private fun setFirstStep(showRes:Int, titleTextStrRes:Int, titleTextColor:Int, descStr:String?, lineColor:Int){
        updateStep(
            Pair(ivWithdrawalStatusFirst,showRes),
            Pair(tvWithdrawalStatusFirst,titleTextStrRes to titleTextColor),
            Pair(tvWithdrawalStatusDesFirst,descStr),
            Pair(vWithdrawalStatusFirst,lineColor)
        )
    }

    /**
     * Step two can end the track: a null lineColor hides its connector, as in the Rejected and
     * Canceled2 states.
     */
    private fun setSecondStep(showRes:Int, titleTextStrRes:Int, titleTextColor:Int, descStr:String?, lineColor:Int?){
        updateStep(
            Pair(ivWithdrawalStatusSecond,showRes),
            Pair(tvWithdrawalStatusSecond,titleTextStrRes to titleTextColor),
            Pair(tvWithdrawalStatusDesSecond,descStr),
            Pair(vWithdrawalStatusSecond,lineColor)
        )
    }

    /**
     * Step three has no connector, so Pair(null, null) is passed. Its title is shown only when
     * both the text and the colour are given; if either is null, the title is hidden.
     */
    private fun setThirdStep(showRes:Int?, titleTextStrRes:Int?, titleTextColor:Int?, descStr:String?){
        updateStep(
            Pair(ivWithdrawalStatusThird,showRes),
            Pair(tvWithdrawalStatusThird,if(titleTextStrRes == null || titleTextColor == null) null else (titleTextStrRes to titleTextColor)),
            Pair(tvWithdrawalStatusDesThird,descStr),
            Pair(null,null)
        )
    }

    /**
     * Applies one step. Each Pair holds a view and the value for it: a null value hides the view,
     * and a non-null value shows it and applies the value. A null view makes the whole branch a
     * no-op through the safe calls.
     */
    private fun updateStep(
        iconInfo:Pair<ImageView?,Int?>,
        titleInfo:Pair<TextView?,Pair<Int,Int>?>,
        descriptionInfo:Pair<TextView?,String?>,
        vLineInfo:Pair<View?,Int?>){
        iconInfo.first.run {
            if(iconInfo.second == null){
                this?.visibility = View.GONE
            }else{
                this?.visibility = View.VISIBLE
                this?.setImageResource(iconInfo.second!!)
            }
        }

        titleInfo.first.run {
            if(titleInfo.second == null){
                this?.visibility = View.GONE
            }else{
                this?.visibility = View.VISIBLE
                this?.setText(titleInfo.second!!.first)
                this?.setTextColor(titleInfo.second!!.second)
            }
        }

        descriptionInfo.first.run {
            if(descriptionInfo.second == null){
                this?.visibility = View.GONE
            }else{
                this?.visibility = View.VISIBLE
                this?.text = descriptionInfo.second
            }
        }

        vLineInfo.first.run {
            if(vLineInfo.second == null){
                this?.visibility = View.GONE
            }else{
                this?.visibility = View.VISIBLE
                this?.setBackgroundColor(vLineInfo.second!!)
            }
        }
    }

    /**
     * Builds the address row as (label, shown value, copyable); null means the row stays hidden.
     * Empty fields become the "--" placeholder with copyable set to false.
     */
    private fun withdrawalAddressInfo(data:WithdrawData): Triple<String,String,Boolean>?{
        return if(data.currentIsInternal()){
            // For an internal transfer, the recipient kind decides the row. With no kind, the row
            // shows the error label with "--". For a UID, null is returned because the UID already
            // shows in the ID row.
            when(val currentAddressType = data.currentAddressType){
                null -> Triple(getString(R.string.error),"--",false)
                UserAccountType.Uid -> null
                UserAccountType.Address,
                UserAccountType.AddressMemo -> {
                    val content = if(TextUtils.isEmpty(data.to_address)) "-- " else data.to_address
                    Triple(currentAddressType.getShowTextRes(this),content!!,!TextUtils.isEmpty(data.to_address))
                }
                UserAccountType.Email -> {
                    val content = if(TextUtils.isEmpty(data.to_user_email)) "--" else data.to_user_email!!
                    Triple(currentAddressType.getShowTextRes(this),content,!TextUtils.isEmpty(data.to_user_email))
                }
                // The phone is shown as "<country code> <number>", and an empty part becomes "--".
                // For example, an empty country code with a number of 5551234 shows "-- 5551234".
                // It is copyable only when both parts are present.
                UserAccountType.Phone -> {
                    val countryCode = if(TextUtils.isEmpty(data.country_code)) "--" else data.country_code
                    val phone = if(TextUtils.isEmpty(data.to_user_phone)) "--" else data.to_user_phone
                    val badge = StringUtil.getInstance().plus(countryCode!!," ",phone!!)
                    Triple(currentAddressType.getShowTextRes(this),badge,!TextUtils.isEmpty(data.country_code) && !TextUtils.isEmpty(data.to_user_phone))
                }
            }
        } else {
            // For an on-chain withdrawal, records with a memo keep the target in withdraw_address,
            // and the others in address.
            val address = if(data.currentMemo()) data.withdraw_address else data.address
            Triple(getString(R.string.key_assets_withdraw_withdraw_address),if(TextUtils.isEmpty(address)) "--" else address!!,!TextUtils.isEmpty(address))
        }
    }

    /**
     * 开始订单详情请求，如果参数为空，或者id不大于0，则不请求。
     * @param detailId Long
     */
    private fun readyRequestDetail(detailId:Long?){
        // Any dialog and countdown are cleared before the new request. The new detail decides
        // again whether cancelling is possible, and the old timer must not fire onCompleted or
        // update the button after the refresh.
        if(detailId != null && detailId > 0L){
            // 移除弹窗，如果存在
            cancelWithDialog?.disMiss()
            // 移除倒计时，如果存在
            countDownObserver?.dispose()
            // 数据请求
            mvpPresenter?.requestWithdrawalDetail(detailId)
        }
    }

    override fun isMvpEnabled(): Boolean = true

}
