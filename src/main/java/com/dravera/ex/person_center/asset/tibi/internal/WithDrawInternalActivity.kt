/*
 * Runs an in-app withdrawal of one asset to another user, who is picked by UID, email or phone
 * number. onCreate reads the asset name from the intent, wires the inputs and asks the presenter
 * for the withdraw limit and the asset detail; the presenter answers through onDetail,
 * onKYCWithLimit, onUserDetail, onAccountError and onWithDrawLimitVerifySuccess. The account
 * lookup result is cached in realUserInformation and cleared on every edit, so a stale answer
 * cannot approve a withdrawal. A tap on withdraw runs check(), then the account lookup if none is
 * cached, then requestVerifyWithdraw. A successful verify opens the confirm dialog, which returns
 * RESULT_OK with the withdraw id and closes the page.
 */
package com.dravera.ex.person_center.asset.tibi.internal

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.base.select_country.SelectCountryActivity
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.deal.history.SpotHistoryRecordActivity
import com.dravera.ex.index.transfer.TransferActivity
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.bean.CountryBean
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.IntroMap
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.view.bic.AmountInputView
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.view.bic.OtherNormalInputView
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.click.SelectUserAccountTypeDialog
import com.dravera.ex.widget.dialog.bottom.custom.widthdraw.InternalWithdrawConfirmDialog
import com.dravera.ex.widget.dialog.bottom.custom.widthdraw.WithDrawConfirmListener
import com.ice.work.lib.base.CreatePresenter
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 站内提币页面
 * */
@CreatePresenter(WithDrawInternalPresenter::class)
class WithDrawInternalActivity : SelectCountryActivity<IWithDrawInternalView, WithDrawInternalPresenter>(), IWithDrawInternalView {
    /**
     * Stays null until onDetail delivers it, and sendDetailRequest sets it back to null; check()
     * refuses to go on while it is null, and the later `!!` uses rely on that.
     */
    private var currentAsset: NewAssetData? = null
    private var ivTransfer: ImageView? = null
    private var etAmount: AmountInputView? = null
    private var tvAvailable: TextView? = null

    /**
     * Set only in onCurrentCountryChange; when the account type is Phone, check() rejects the form
     * while this is null.
     */
    private var currentCountryInfo: CountryBean? = null
    private var llTibiParent: LinearLayout? = null
    private var bicTitle: BicTitle? = null
    private var tvErrorTip: TextView? = null
    private var tvNetworkFlag: TextView? = null
    private var vBottomLine: View? = null
    private var llUserAccount: LinearLayout? = null
    private var llSendFrom: LinearLayout? = null
    private var tvSendFrom: TextView? = null
    private var tvWithDraw: TextView? = null
    private var tvAccountTypeFlag: TextView? = null

    //接收数量
    private var tvReceiveAmount: TextView? = null
    private var tvReceiveUnit: TextView? = null
    private var tvFees: TextView? = null
    private var tvFeesUnit: TextView? = null

    // 两个提示文案
    private var tvTip01Flag: TextView? = null
    private var tvTips01: TextView? = null


    /**
     * Created on the first successful limit check and reused for later withdrawals.
     */
    private var withdrawConfirmDialog: InternalWithdrawConfirmDialog? = null
    private var selectAccountTypeDialog: SelectUserAccountTypeDialog? = null
    /**
     * Starts as Uid and decides which input is shown, which one check() validates and what is sent
     * to requestUserAccount.
     */
    private var currentUserAccountType = UserAccountType.Uid

    private var tvSendFromFlag: TextView? = null

    // 账号类型是UID、邮箱、电话时，需要先请求后台判断是否允许继续，然后再验证限额；这里存储是否允许提币以及错误信息
    // 空就作为不能提币，需要重新请求
    private var realUserInformation: Pair<Boolean, String>? = null

    //记录限额字符串
    private var kycLimitStr: String = ""


    private var etPhoneInput: OtherNormalInputView? = null
    private var etAccount: MeetBaseInputView? = null

    /**
     * True only when the account lookup was started by the withdraw button. onUserDetail then goes
     * on to requestVerifyWithdraw and onAccountError shows a toast. Lookups started by focus loss
     * or a country change set it false, so their result is only cached.
     */
    private var fromWithdraw = false

    override fun getContentLayout(): Int {
        return R.layout.activity_tibi_internal
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        vBottomLine = findViewById<View>(R.id.v_bottom_line)
        tvNetworkFlag = findViewById<TextView>(R.id.tv_user_account)
        bicTitle = findViewById<BicTitle>(R.id.bic_title)
        llTibiParent = findViewById<LinearLayout>(R.id.ll_tibi_parent)
        tvErrorTip = findViewById<TextView>(R.id.tv_error_tip)
        llUserAccount = findViewById<LinearLayout>(R.id.ll_user_account)
        llSendFrom = findViewById<LinearLayout>(R.id.ll_send_from)
        tvSendFrom = findViewById<TextView>(R.id.tv_send_from)
        tvWithDraw = findViewById<TextView>(R.id.tv_withdraw)
        ivTransfer = findViewById<ImageView>(R.id.iv_transfer)
        tvAccountTypeFlag = findViewById<TextView>(R.id.tv_account_type_flag)
        etAccount = findViewById<MeetBaseInputView>(R.id.et_account_id)
        etPhoneInput = findViewById<OtherNormalInputView>(R.id.et_phone)
        etAmount = findViewById<AmountInputView>(R.id.et_amount)
        tvSendFromFlag = findViewById<TextView>(R.id.tv_send_from_flag)
        tvAvailable = findViewById<TextView>(R.id.tv_available)
        tvReceiveUnit = findViewById<TextView>(R.id.tv_receive_unit)
        tvTip01Flag = findViewById<TextView>(R.id.tv_tip01_flag)
        tvTips01 = findViewById<TextView>(R.id.tv_tips01)

        tvReceiveAmount = findViewById<TextView>(R.id.tv_receive_amount)
        tvFees = findViewById<TextView>(R.id.tv_fees)
        tvFeesUnit = findViewById<TextView>(R.id.tv_fees_unit)



        resetStatusViewHeight()

        // The name arrives under the key that both companion open methods use; if it is missing or
        // empty, the page closes before any listener or request is set up.
        val assetName = intent.getStringExtra("extra_key_asset_name")
        if (TextUtils.isEmpty(assetName)) {
            showToastMsg(getString(R.string.error))
            finishIt()
            return
        }

        // An amount change only refreshes the receive figure; it does not clear the cached account
        // lookup, which depends only on the account fields.
        etAmount?.setOnInputChangeListener(object: MeetBaseInputView.OnInputChange {
            override fun onChange(content: String) {
                updateReceiveAmountUI()
            }
        })

        // Any edit of the phone number clears the cached lookup and the error tip, so a fresh
        // lookup is needed before withdrawing.
        etPhoneInput?.setOnInputChangeListener(object : MeetBaseInputView.OnInputChange {
            override fun onChange(content: String) {
                resetRealUser()
            }
        })

        etAccount?.setOnInputChangeListener(object : MeetBaseInputView.OnInputChange {
            override fun onChange(content: String) {
                resetRealUser()
            }
        })

        // 账号输入框失去焦点时校验账号
        etAccount?.setOnInputFocusChangeListener(object : MeetBaseInputView.OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                // Looks up the account when the field loses focus, but only if nothing is cached,
                // the text is not empty and the type is Email or Uid; phone lookups go through the
                // phone input's own listener.
                if (!hasFocus && realUserInformation == null) {
                    val content = etAccount?.content ?: ""
                    if (!TextUtils.isEmpty(content) && (currentUserAccountType == UserAccountType.Email || currentUserAccountType == UserAccountType.Uid)) {
                        fromWithdraw = false
                        mvpPresenter.requestUserAccount(content, null, currentUserAccountType)
                    }
                }
            }
        })

        // 监听电话号码输入框输入完成
        etPhoneInput?.setOnInputFocusChangeListener(object: MeetBaseInputView.OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                // A phone lookup needs both a number and a chosen country, and runs only while the
                // account type is Phone.
                if (!hasFocus && realUserInformation == null) {
                    val content = etPhoneInput?.content ?: ""
                    if (!TextUtils.isEmpty(content) && currentCountryInfo != null) {
                        if (currentUserAccountType == UserAccountType.Phone) {
                            fromWithdraw = false
                            mvpPresenter.requestUserAccount(content, currentCountryInfo, currentUserAccountType)
                        }
                    }
                }
            }
        })

        // 点击转账，进行划转
        ivTransfer?.setOnClickListener {
            // Moves USDT from the futures account to spot; the icon is shown only for USDT (see
            // updateAssetUI), and onActivityResult reloads the asset detail when the transfer page
            // returns.
            TransferActivity.OPEN.startTransfer(this, "USDT",
                TransferActivity.TransferAccountType.future,
                TransferActivity.TransferAccountType.spot,
                REQUEST_CODE_TRANSFER
            )
        }


        // 点击切换账号类型
        llUserAccount?.setOnClickListener {
            // The dialog is built on the first tap and preselected with the current type; later
            // taps reuse the same instance.
            if (selectAccountTypeDialog == null) {
                selectAccountTypeDialog = SelectUserAccountTypeDialog(
                    this,
                    App.getApp().isLight, object : BaseCustomSelectBottomDialog.SelectListener<UserAccountType> {
                    override fun onSelected(data: UserAccountType) {
                        // The cache is cleared even when the same type is picked again; in that
                        // case the early return keeps the typed text.
                        resetRealUser()
                        if (currentUserAccountType == data) return

                        // On a real change both inputs are emptied, so text typed for one account
                        // type is not carried over to another, and the visible input and labels
                        // are switched.
                        currentUserAccountType = data
                        etPhoneInput?.setEditTextContent("")
                        etAccount?.setEditTextContent("")
                        etPhoneInput?.setEditTextContent("")
                        updateUserAccountType()
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }
                })
                    .apply {
                    changePreviewSelect(currentUserAccountType)
                }

            }
            selectAccountTypeDialog?.show()
        }

        // 点击提币
        tvWithDraw?.setOnClickListener {
            // check() returns the validated amount or null after showing its own toast.
            val etI = check()
            if (etI != null) {
                if (realUserInformation == null) {
                    // Uid and Email read etAccount and Phone reads etPhoneInput; the country is
                    // sent only for Phone.
                    val content = when (currentUserAccountType) {
                        UserAccountType.Uid, UserAccountType.Email -> {
                            etAccount
                        }
                        UserAccountType.Phone -> {
                            etPhoneInput
                        }
                        else -> null
                    }?.content?.trim()
                    // 第一次其实是验证账号有效性
                    fromWithdraw = true
                    mvpPresenter?.requestUserAccount(content ?: "", if (currentUserAccountType == UserAccountType.Phone)currentCountryInfo else null, currentUserAccountType)
                } else {
                    // A cached pair means a lookup has already answered: first tells whether the
                    // account is valid, and second holds the user name or the error text to show.
                    if (realUserInformation!!.first) {
                        mvpPresenter.requestVerifyWithdraw(currentAsset!!, etI)
                    } else {
                        showFailToastMsg(realUserInformation!!.second)
                    }
                }
            }
        }

        etPhoneInput?.setCountryClickListener {
            // 打开选择国家地区
            toSelectActivity()
        }


        // The order is: theme, then the withdraw limit request, then the account type UI, then the
        // detail request. sendDetailRequest shows zero placeholders until onDetail fills in the
        // real figures.
        reloadTheme()
        requestAll()

        mvpPresenter.requestWithdrawLimit()

        updateUserAccountType()
        sendDetailRequest(assetName!!)

        // Registered so that spot balance changes refresh the available amount; unregistered in
        // onDestroy.
        EventBus.getDefault().register(this)
    }

    // 国家地区变更，记录新的，然后重新请求
    override fun onCurrentCountryChange(currentCountry: CountryBean) {
        // The new country replaces the shown area code and clears the cached lookup. A non-empty
        // phone number is then checked again straight away, but only while the type is Phone.
        currentCountryInfo = currentCountry
        etPhoneInput?.setCountryText(currentCountry.area_code)

        resetRealUser()
        val content = etPhoneInput?.content ?: ""
        if (!TextUtils.isEmpty(content)) {
            if (currentUserAccountType == UserAccountType.Phone) {
                fromWithdraw = false
                mvpPresenter.requestUserAccount(content, currentCountryInfo, currentUserAccountType)
            }
        }
    }

    /**
     * Shows only the input that matches the type: the phone field for Phone, and the plain account
     * field for the other types with a hint for that type. Both labels show the type name.
     */
    fun updateUserAccountType() {
        tvNetworkFlag?.text = currentUserAccountType.getShowTextRes(this)
        etPhoneInput?.visibility = View.GONE
        etAccount?.visibility = View.GONE
        if (currentUserAccountType == UserAccountType.Phone) {
            etPhoneInput?.visibility = View.VISIBLE
        } else {
            etAccount?.visibility = View.VISIBLE
            etAccount?.setHint(currentUserAccountType.geHintTextRes(this))
        }

        tvAccountTypeFlag?.text = currentUserAccountType.getShowTextRes(this)
    }


    /**
     * Matched in onActivityResult to tell when the transfer page has returned.
     */
    private val REQUEST_CODE_TRANSFER = 105

    /**
     * Clears the current asset and redraws the placeholders before the request, so old figures are
     * not shown while the new detail loads.
     */
    private fun sendDetailRequest(assetName: String) {
        currentAsset = null
        updateAssetUI()
        mvpPresenter.requestDetail(assetName)
    }

    private fun updateAssetUI() {
        // Wrapped in runOnUiThread because it is also called from the background EventBus handler.
        // Placeholders are written first and then replaced with the asset's values when an asset
        // is loaded.
        runOnUiThread {
            setTipsText("0.00", "0.00", "")
            var precision = 2
            tvFeesUnit?.text = ""
            ivTransfer?.visibility = View.GONE
            tvAvailable?.text = StringUtil.getInstance().plus(getString(R.string.key_common_available), ": 0")

            // Placeholder state: no unit, a minimum of 0 at two decimals, and 0.0 as the third
            // setValue argument.
            etAmount?.setValue("", getString(R.string.key_assets_withdraw_minimum_amount) + ' ' + StringUtil.getInstance().formatDecimalToString(0.0, 2), 0.0)
            currentAsset?.apply {
                precision = this.precision
                if (asset_code == "USDT") ivTransfer?.visibility = View.VISIBLE

                tvFeesUnit?.text = asset_code
                // 现货可用余额
                val availableNumber = available.toDoubleOrNull() ?: 0.0
                tvAvailable?.text =
                    StringUtil.getInstance().plus(getString(R.string.key_common_available), ": ",
                        StringUtil.getInstance().formatDecimalToString(availableNumber, precision) + ' ' + asset_code)

                // The reminder tips show the internal minimum and maximum, each at the asset
                // precision and followed by the asset code.
                setTipsText(StringUtil.getInstance().formatDecimalToString(internalWidthDrawMin, precision).plus(' ').plus(asset_code),
                    StringUtil.getInstance().formatDecimalToString(internalWidthDrawMax, precision).plus(' ').plus(asset_code),
                    "")

                // The third argument is the smaller of the balance and internalWidthDrawMax at the
                // asset precision. For example, a balance of 120.5 with a maximum of 100 gives
                // 100.
                etAmount?.setValue(
                    asset_code,
                    getString(R.string.key_assets_withdraw_minimum_amount).plus(' ').plus(StringUtil.getInstance().formatDecimalToString(internalWidthDrawMin, precision)),
                    StringUtil.getInstance().formatDecimal(available.toDouble().coerceAtMost(internalWidthDrawMax), precision)
                )
            }
            // Recomputed after the precision may have changed.
            updateReceiveAmountUI()

            // The fee is always shown as zero, at the asset precision or 2 when no asset is
            // loaded.
            tvFees?.text = StringUtil.getInstance().formatDecimalToString(0.0, precision)
        }
    }

    /**
     * The receive figure is the typed amount with negatives clamped to 0, at the asset precision
     * (2 when no asset is loaded). For example, "-3" shows as zero and "12.5" stays 12.5.
     */
    private fun updateReceiveAmountUI() {
        val number = getEtAmount()
        tvReceiveAmount?.text = StringUtil.getInstance().formatDecimalToString(number.coerceAtLeast(0.0), currentAsset?.precision ?: 2)
    }

    /**
     * Runs on a background thread, writes the new spot balance into currentAsset and then relies
     * on updateAssetUI to move to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onReceiveEventMessage(message: BicMessage) {
        message.apply {
            when(messageType) {
                MessageType.SpotAssetChange -> {
                    currentAsset?.apply {
                        // Acts only when an asset is loaded and the spot lookup has an entry for
                        // its code.
                        IntroMap.getSpotAssetByCode(asset_code)?.let {
                            //更新现货可用
                            available = it.available
                            updateAssetUI()
                        }
                    }
                }

                else -> {}
            }
        }
    }
    //标题栏右侧的交易记录点击事件
    override fun rightImageClick() {
        // Opens the spot history page filtered to withdrawals.
        SpotHistoryRecordActivity.open(this, SpotHistoryRecordActivity.HistoryType.Withdraw)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so that no event reaches a destroyed page.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * Stores the asset, limits the amount input to the asset's decimals, sets the title icon and
     * redraws all asset figures.
     */
    override fun onDetail(assetDetail: NewAssetData) {
        currentAsset = assetDetail
        etAmount?.apply {
            setPrecisionLimit(assetDetail.precision)
        }
        bicTitle?.setTitleImg(currentAsset!!.asset_icon)
        updateAssetUI()
    }

    override fun onKYCWithLimit(limitStr: String) {
        // Stored for the third reminder line in setTipsText; the redraw rebuilds the tips with the
        // new string.
        kycLimitStr = limitStr
        updateAssetUI()
    }

    /**
     * The form is checked again because the input may have changed while the verify request was
     * running; a missing or negative account lookup also stops here with a generic error.
     */
    override fun onWithDrawLimitVerifySuccess() {
        runOnUiThread {
            val etI = check()
            if (etI == null) {
                showFailToastMsg(getString(R.string.error))
                return@runOnUiThread
            }

            if (realUserInformation == null || !realUserInformation!!.first) {
                showFailToastMsg(getString(R.string.error))
                return@runOnUiThread
            }

            if (withdrawConfirmDialog == null) {
                withdrawConfirmDialog = InternalWithdrawConfirmDialog(this, object: WithDrawConfirmListener {
                    // On success the caller gets RESULT_OK with a status flag of true and the
                    // withdraw id under the companion keys, and the page closes.
                    override fun onWithdrawSuccess(withdrawId: Long?) {
                        val intent = Intent()
                        intent.putExtra(RESULT_INTERNAL_WITHDRAW_STATUS, true)
                        intent.putExtra(RESULT_INTERNAL_WITHDRAW_ID, withdrawId)
                        setResult(RESULT_OK, intent)
                        showToastMsg(getString(R.string.key_common_success))
                        finishIt()
                    }

                    override fun getSelfActivity(): BaseActivity<*, *> {
                        return this@WithDrawInternalActivity
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }

                    override fun showLoading(isShow: Boolean) {
                        this@WithDrawInternalActivity.showLoading(isShow)
                    }


                })
            }

            // The looked-up name is passed only for Phone and Email, and is null for Uid. The
            // account text comes from whichever input the type uses.
            val realUserName = if (currentUserAccountType == UserAccountType.Phone || currentUserAccountType == UserAccountType.Email) realUserInformation!!.second else null
            val userAccountText = (if (currentUserAccountType == UserAccountType.Phone) etPhoneInput else etAccount)?.content ?: ""

            withdrawConfirmDialog?.show(currentAsset!!.asset_code,
                etI,
                currentUserAccountType,
                userAccountText,
                currentAsset!!.precision,
                currentCountryInfo,
                null,
                realUserName,
                null)
        }
    }

    override fun onAccountError(msg: String?) {
        // A null message falls back to the generic error string.
        val text = msg ?: getString(R.string.error)

        when(currentUserAccountType) {
            // The input that was looked up gets a temporary red border, and the error text is
            // shown under it.
            UserAccountType.Uid, UserAccountType.Email -> {etAccount}
            UserAccountType.Phone -> {etPhoneInput}

            else -> null
        }?.also {
            it.setTempBorderColor(com.ice.work.lib.R.color.downs_main)
        }
        tvErrorTip?.text = text
        tvErrorTip?.visibility = View.VISIBLE

        // The failure is cached, so later withdraw taps show this text without a new request until
        // an edit clears it. The toast appears only when the lookup came from the withdraw button.
        realUserInformation = Pair(false, text)
        if (fromWithdraw) showFailToastMsg(text)
    }

    /**
     * The valid account and its name are cached. Only a lookup started by the withdraw button goes
     * on to verify the withdrawal, after the form is checked again.
     */
    override fun onUserDetail(name: String) {
        realUserInformation = Pair(true, name)
        if (fromWithdraw) {
            val etI = check()
            if (etI == null) {
                showFailToastMsg(getString(R.string.error))
                return
            }
            mvpPresenter.requestVerifyWithdraw(currentAsset!!, etI)
        }
    }

    /**
     * Clears the error border on both inputs, hides the tip and drops the cached lookup. Every
     * account edit, type change and country change calls it.
     */
    fun resetRealUser() {
        etAccount?.setTempBorderColor(null)
        etPhoneInput?.setTempBorderColor(null)
        tvErrorTip?.text = ""
        tvErrorTip?.visibility = View.GONE
        realUserInformation = null
    }

    /**
     * Empty or unparsable text counts as 0.0, which check() then rejects as a missing amount.
     */
    private fun getEtAmount(): Double {
        val etAmountStr = etAmount?.content ?: ""
        return if (TextUtils.isEmpty(etAmountStr)) {
            0.0
        } else {
            try {
                etAmountStr.toDoubleOrNull() ?: 0.0
            } catch (e: Exception) {
                0.0
            }
        }
    }

    /**
     * Checks in this order: asset loaded, account field for the current type, then the amount.
     * Each failure shows its own toast and returns null. Address and AddressMemo are always
     * rejected.
     */
    private fun check(): Double? {
        if (currentAsset == null) {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_pls_select_crypto))
            return null
        }

        // Read once before the when; it is used for both Uid and Email, and Phone reads
        // etPhoneInput instead.
        val content = etAccount?.content ?: ""
        when (currentUserAccountType) {
            UserAccountType.Uid -> {
                if (TextUtils.isEmpty(content)) {
                    showToastMsg(currentUserAccountType.geHintTextRes(this))
                    return null
                }
            }
            UserAccountType.Email -> {
                if (TextUtils.isEmpty(content)) {
                    showToastMsg(currentUserAccountType.geHintTextRes(this))
                    return null
                }
            }
            UserAccountType.Phone -> {
                if (currentCountryInfo == null) {
                    showToastMsg(getString(R.string.error))
                    return null
                }
                val content2 = etPhoneInput?.content ?: ""
                if (TextUtils.isEmpty(content2)) {
                    showToastMsg(currentUserAccountType.geHintTextRes(this))
                    return null
                }
            }
            UserAccountType.AddressMemo -> {
                showToastMsg(getString(R.string.error))
                return null
            }
            UserAccountType.Address -> {
                showToastMsg(getString(R.string.error))
                return null
            }
            else -> {}
        }

        // 检验数量
        val etI = StringUtil.getInstance().formatDecimal(getEtAmount(), currentAsset!!.precision)

        if (etI <= 0) {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_enter_amount_1))
            return null
        } else if (etI > currentAsset!!.internalWidthDrawMax) {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_amount_more_than_max_1))
            return null
        } else if (etI < currentAsset!!.internalWidthDrawMin) {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_amount_less_than_min_1))
            return null
        } else if (etI > currentAsset!!.available.toDouble()) {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_insufficient_balance_1))
            return null
        }

        return etI
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The asset detail is reloaded whenever the transfer page returns, whatever its result
        // code, because the transfer may have changed the spot balance.
        if (requestCode == REQUEST_CODE_TRANSFER) {
            currentAsset?.apply {
                sendDetailRequest(asset_code)
            }
        }
    }

    /**
     * Builds the tip text from the minimum, the maximum, the KYC limit, a newline, the second tip
     * and str3, and colors each occurrence of the first three values in bic_color. Callers always
     * pass str3 as empty.
     */
    private fun setTipsText(str1: String, str2: String, str3: String) {
        val strTemp = StringUtil.getInstance().plus(getString(R.string.key_assets_withdraw_reminder_tips_1,str1),
            getString(R.string.key_assets_withdraw_reminder_tips_1_1,str2),
            getString(R.string.key_assets_withdraw_reminder_tips_1_2,kycLimitStr),
            "\n",
            getString(R.string.key_assets_withdraw_reminder_tips_2),
            str3)
        BlueTextUtil.getInstance().setTextViewColors(tvTips01, mutableListOf<BlueTextFlag>(
            BlueTextFlag(str1, ContextCompat.getColor(this, R.color.bic_color), null),
            BlueTextFlag(str2, ContextCompat.getColor(this, R.color.bic_color), null),
            BlueTextFlag(kycLimitStr, ContextCompat.getColor(this, R.color.bic_color), null)
        ), strTemp)
    }

    fun reloadTheme() {
        // Colors are picked from the app-wide light or dark flag and applied to the background,
        // the submit button, the inputs and two groups of text views.
        val isLightTheme = App.getApp().isLight
        BgColorUtil.setViewBgColor(App.getContext(), llTibiParent, isLightTheme)
        val normalTextColor = ContextCompat.getColor(App.getContext(), if (isLightTheme) R.color.bic_text_color_light else R.color.bic_text_color_dark)
        val grayTextColor = ContextCompat.getColor(App.getContext(), if (isLightTheme) R.color.bic_deep_grey_color else R.color.bic_light_grey_color)

        BgColorUtil.updateEnableSubmitUI2(App.getApp(), tvWithDraw, isLightTheme)

        val inputColor = if (isLightTheme) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark
        // One rounded background with an 8dp radius is shared by the account type row and the
        // send-from row, and is applied only when it could be created.
        val mainBg = ShapeUtil.getInstance().getFillViewRadio(App.getContext(), inputColor, ScreenUtil.dpToPx(App.getContext(), 8f))
        if (mainBg != null) {
            llUserAccount?.background = mainBg
            llSendFrom?.background = mainBg
        }

        etAmount?.setTheme(isLightTheme)
        etAccount?.setTheme(isLightTheme)
        etPhoneInput?.setTheme(isLightTheme)

        TextViewUtil.getInstance().setTextColor2(normalTextColor, tvSendFrom, tvReceiveAmount, tvNetworkFlag, tvReceiveUnit, tvFees, tvFeesUnit)
        TextViewUtil.getInstance()
            .setTextColor2(grayTextColor, tvAvailable, tvSendFromFlag, tvTips01, tvTip01Flag, tvAccountTypeFlag)
        vBottomLine?.setBackgroundColor(ContextCompat.getColor(App.getContext(), inputColor))
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }

    companion object {
        /**
         * Both open variants put the asset name under the key that onCreate reads, and start the
         * page for a result so the caller receives the withdraw status and id.
         */
        fun open(fragment: BaseFragment<*, *>, assetName: String, requestCode: Int) {
            val intent = Intent()
            intent.setClass(fragment.requireContext(), WithDrawInternalActivity::class.java)
            intent.putExtra("extra_key_asset_name", assetName)
            fragment.goToActivity(intent, requestCode)
        }

        fun open(activity: BaseActivity<*, *>, assetName: String, requestCode: Int) {
            val intent = Intent()
            intent.setClass(activity, WithDrawInternalActivity::class.java)
            intent.putExtra("extra_key_asset_name", assetName)
            activity.goToActivity(intent, requestCode)
        }

        /**
         * 返回结果的 key
         * */
        val RESULT_INTERNAL_WITHDRAW_STATUS = "result_internal_withdraw_status"
        val RESULT_INTERNAL_WITHDRAW_ID = "result_internal_withdraw_id"
    }
}
