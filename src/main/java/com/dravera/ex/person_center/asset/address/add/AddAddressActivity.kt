/*
 * Screen for adding a withdrawal address for one asset. It collects a network, an address, a memo
 * when the network uses one, a label and a verification-period choice. It asks AddressPresenter
 * for the asset detail, the security settings and whether the address already exists, and gets the
 * answers back through onDetail, onSecurityLoaded and currentAddressExists. currentExists holds
 * the last existence answer and is cleared on every address or memo edit. checkFromAdd records
 * whether a pending check came from the Go button, so that only such a check opens
 * AddAddressVerificationDialog. That dialog finishes the add and returns RESULT_OK.
 */
package com.dravera.ex.person_center.asset.address.add

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.index.QrCodeActivity
import com.dravera.ex.index.safevalidate.dialog.AddAddressVerificationDialog
import com.dravera.ex.index.safevalidate.dialog.AddAddressVerificationDialog.AddAddressListener
import com.dravera.ex.person_center.asset.address.VerifyType
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.bean.ValidateBean
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.PermissionUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.view.bic.TipView
import com.dravera.ex.view.bic.input.WithdrawAddress
import com.dravera.ex.widget.dialog.bottom.custom.select.SelectNetworkDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.SelectNetworkDialog.SelectType
import com.dravera.ex.widget.dialog.bottom.custom.select.SelectVerificationPeriodDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog.SelectListener
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.ValidateUtils
import com.king.zxing.CameraScan
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.edittext.MeetBaseInputView.OnInputChange
import com.valdanix.meet.edittext.MeetBaseInputView.OnInputFocusChange
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

/**
 * The annotation names AddressPresenter, which is the presenter reached through getMvpPresenter()
 * everywhere below.
 */
@CreatePresenter(AddressPresenter::class)
class AddAddressActivity : BaseActivity<IAddAddressView, AddressPresenter>(), IAddAddressView {

    companion object {
        /**
         * Delegates to the three-argument overload, passing -1 as the code given to goToActivity.
         */
        fun open(activity: BaseActivity<*, *>, defaultName: String) {
            open(activity, defaultName, -1)
        }

        /**
         * The asset name goes in under the assetName key. onCreate reads it back and stops with an
         * error toast if it is empty.
         */
        fun open(activity: BaseActivity<*, *>, defaultName: String, resultCode: Int) {
            activity.goToActivity(
                Intent(activity, AddAddressActivity::class.java)
                    .putExtra(assetName, defaultName),
                resultCode
            )
        }

        /**
         * Intent extra key for the asset code that onCreate passes to getAssetDetail.
         */
        val assetName = "asset_name"

        /**
         * Result extra key. It is set to true together with RESULT_OK only when verification
         * succeeds.
         */
        val addStatus = "add_status"
    }

    private var bicTitle: BicTitle? = null
    private var tvGo: TextView? = null

    private var llNetwork: LinearLayout? = null
    private var tvNetWork: TextView? = null

    private var etAddress: WithdrawAddress? = null

    private var etLabel: MeetBaseInputView? = null

    private var llMemoFlag: LinearLayout? = null
    private var tvMemoFlag: TextView? = null
    private var ivNoMemo: ImageView? = null
    private var tvNoMemoTip: TextView? = null
    private var ivVerifyAddressCheck: ImageView? = null
    private var rlMemoParent: RelativeLayout? = null
    private var etMemo: MeetBaseInputView? = null
    private var llAddParent: LinearLayout? = null

    private var ic30DayTip: TipView? = null

    private var tvNetworkFlag: TextView? = null
    private var tvAddressFlag: TextView? = null
    private var tvAddressLabelFlag: TextView? = null
    private var tvAddressExists: TextView? = null
    private var tvVerifyContent: TextView? = null

    private var tvChangeVerificationPeriod: TextView? = null

    private var addAddressVerificationDialog: AddAddressVerificationDialog? = null

    /**
     * Stays null until onDetail arrives. While it is null, readyRequestExists and onGoClick bail
     * out and the network row does nothing.
     */
    private var currentAsset: NewAssetData? = null
    /**
     * Tri-state: null means no answer since the last address or memo edit, and true or false is
     * the presenter's answer via currentAddressExists.
     */
    private var currentExists: Boolean? = null
    /**
     * Matched in onActivityResult to pick out the scanner's result from other results.
     */
    private val REQUEST_CODE_SCAN_ADDRESS = 113
    /**
     * Security settings from onSecurityLoaded. They decide which contacts and whether two-step go
     * to the dialog, and Go refuses to proceed while this is null.
     */
    private var mBean: ValidateBean? = null

    //无需备注
    private var noMemoFlag: Boolean = false

    //点击确认时，是否是添加操作
    private var checkFromAdd = false

    /**
     * Created on the first tap of the change-period text and reused after that.
     */
    private var selectVerificationPeriodDialog: SelectVerificationPeriodDialog? = null

    // false -- 显示 30天 true -- 显示 永久有效
    internal var selectForever = false

    //30天实时验证
    private var checkVerify = false

    override fun getContentLayout(): Int {
        return R.layout.activity_add_address
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A scanned address replaces the field and starts an existence check at once, as losing
        // focus would for typed input.
        if (requestCode == REQUEST_CODE_SCAN_ADDRESS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val result = data.getStringExtra(CameraScan.SCAN_RESULT)
                etAddress?.setEditTextContent(result ?: "")
                readyRequestExists()
            }
        }
    }

    /**
     * Returns the widget's content, or an empty string when the view is absent.
     */
    private fun addressInput(): String {
        return etAddress?.content ?: "".trim()
    }

    private fun labelInput(): String {
        return etLabel?.content ?: "".trim()
    }

    private fun memoInput(): String {
        return etMemo?.content ?: "".trim()
    }

    /**
     * 校验当前地址是否已存在
     *
     * @return 是否已发起请求
     */
    private fun readyRequestExists(): Boolean {
        // Clearing the flag means a check started by focus loss or a scan only marks the field.
        // onGoClick sets the flag back to this method's return value, so only a check it started
        // opens the dialog.
        checkFromAdd = false
        if (currentAsset == null) {
            return false
        }
        // No selected network means there is nothing to check against, so no request is sent.
        val selectNetworkData = selectNetworkDialog?.currentSelectNetwork ?: return false
        val address = addressInput()
        if (TextUtils.isEmpty(address)) {
            return false
        }
        // Memo networks send the memo flag as true. With the no-memo box ticked the memo is sent
        // empty. Otherwise the check waits for a memo: a memo network with an empty memo and the
        // box unticked returns false and sends nothing.
        if (selectNetworkData.isMemo) {
            if (noMemoFlag) {
                getMvpPresenter().requestExists(address, true, "", selectNetworkData)
                return true
            }
            val memo = memoInput()
            if (TextUtils.isEmpty(memo)) {
                return false
            }
            getMvpPresenter().requestExists(address, true, memo, selectNetworkData)
            return true
        }
        // Networks without a memo always send false and an empty memo.
        getMvpPresenter().requestExists(address, false, "", selectNetworkData)
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tvNetworkFlag = findViewById(R.id.tv_network_flag)
        tvAddressFlag = findViewById(R.id.tv_address_flag)
        tvAddressLabelFlag = findViewById(R.id.tv_address_label_flag)
        tvVerifyContent = findViewById(R.id.tv_address_verify_message)
        tvAddressExists = findViewById(R.id.tv_address_exists)
        tvChangeVerificationPeriod = findViewById(R.id.tv_address_verify_change)
        llAddParent = findViewById(R.id.ll_add_parent)

        bicTitle = findViewById(R.id.bic_title)

        tvGo = findViewById(R.id.tv_go)

        llNetwork = findViewById(R.id.ll_network)
        tvNetWork = findViewById(R.id.tv_network)

        etAddress = findViewById(R.id.et_address)

        etLabel = findViewById(R.id.et_label)

        tvMemoFlag = findViewById(R.id.tv_memo_label_flag)
        llMemoFlag = findViewById(R.id.ll_memo_flag)
        ivNoMemo = findViewById(R.id.iv_no_memo)
        tvNoMemoTip = findViewById(R.id.tv_no_memo)

        etMemo = findViewById(R.id.et_memo)

        ic30DayTip = findViewById(R.id.tp_view)

        ivVerifyAddressCheck = findViewById(R.id.iv_verify_address)

        rlMemoParent = findViewById(R.id.rl_memo_parent)
        resetStatusViewHeight()
        val assetName = intent.getStringExtra(AddAddressActivity.assetName)
        // Without an asset name the method returns before any listener or dialog is set up, so the
        // buttons stay inert.
        if (TextUtils.isEmpty(assetName)) {
            showFailToastMsg(getString(R.string.error))
            return
        }
        // Runs while selectNetworkDialog is still null, so only the placeholder network text and
        // the cleared fields take effect here. The detail itself arrives later in onDetail.
        getAssetDetail(assetName!!)

        // Any address edit throws away the previous existence answer and its warning.
        etAddress?.setOnInputChangeListener(object : OnInputChange {
            override fun onChange(content: String) {
                resetAddressCheck()
            }
        })
        // Memo edits only invalidate the answer when the selected network uses a memo.
        etMemo?.setOnInputChangeListener(object : OnInputChange {
            override fun onChange(content: String) {
                selectNetworkDialog?.let {
                    it.currentSelectNetwork?.let { data ->
                        if (data.isMemo) {
                            resetAddressCheck()
                        }
                    }
                }

            }

        })

        etAddress?.setListener(object : WithdrawAddress.OnClickFunListener {
            override fun clickScan() {
                // The camera permission is requested first. The scanner's result comes back with
                // REQUEST_CODE_SCAN_ADDRESS to onActivityResult.
                PermissionUtil.startRequest(this@AddAddressActivity, arrayOf(
                    Manifest.permission.CAMERA
                )) {
                    QrCodeActivity.open(
                        this@AddAddressActivity, getString(R.string.key_assets_withdraw_scan_withdrawal_address),
                        true, REQUEST_CODE_SCAN_ADDRESS
                    )
                }
            }
        })

        // Leaving the address field is the usual trigger for the existence check.
        etAddress?.setOnInputFocusChangeListener(object : OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                if (!hasFocus) {
                    readyRequestExists()
                }
            }
        })

        etMemo?.setOnInputFocusChangeListener(object : OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                if (!hasFocus) {
                    readyRequestExists()
                }
            }
        })
        // Picking a network shows or hides the memo rows and refreshes the network label.
        // upDateNetworkUI also empties the address and label fields.
        selectNetworkDialog = SelectNetworkDialog(
            this, SelectType.AddAddress, object : SelectListener<NewAssetData.NewNetWorkData> {
                override fun onSelected(data: NewAssetData.NewNetWorkData) {
                    updateMemoUI()
                    upDateNetworkUI()
                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }
            }, App.getApp().getIsLight()
        )
        // The dialog reads the inputs through getters, so it sees their values at the moment it
        // asks, not at construction time.
        addAddressVerificationDialog = AddAddressVerificationDialog(
            this,
            object : AddAddressListener {
                override val addressEt: String
                    get() = addressInput()

                override val markEt: String
                    get() = labelInput()

                override val memoEt: String
                    get() = memoInput()

                override fun networkValue(): String {
                    // The dialog is shown only after onGoClick or readyRequestExists has required
                    // a selected network.
                    return selectNetworkDialog!!.currentSelectNetwork!!.value
                }

                // The result is NONE when the checkbox is off. Otherwise it follows selectForever:
                // for example, checkVerify true with selectForever false gives Day30.
                override val secretType: VerifyType
                    get() = if (checkVerify) if (selectForever) VerifyType.Forever else VerifyType.Day30 else VerifyType.NONE

                // On success the dialog is closed and released, RESULT_OK with addStatus true is
                // returned, and the screen finishes.
                override fun onVerificationSuccess(messageData: Any?) {
                    dismissDialog(addAddressVerificationDialog)
                    addAddressVerificationDialog?.release()
                    showSuccessToastMsg(getString(R.string.key_common_success))
                    setResult(Activity.RESULT_OK, Intent().putExtra(addStatus, true))
                    finishIt()
                }


                override fun showLoading(isShow: Boolean) {
                    this@AddAddressActivity.showLoading(isShow)
                }

                override fun showToast(msg: String) {
                    showToastMsg(msg)
                }

                override fun getSlideDialogActivity(): AddAddressActivity {
                    return this@AddAddressActivity
                }
            })

        // Until onSecurityLoaded fills mBean, Go only shows the error toast.
        getMvpPresenter().loadSecuritySet()
        // Resets the network dialog and fields before the asset detail arrives.
        upDateUI()
        reloadTheme()

        // Toggles real-time verification. The 30-day tip shows only when this is on and the period
        // is not forever.
        ivVerifyAddressCheck?.setOnClickListener {
            checkVerify = !checkVerify
            update30DayTipUI()
            updateCheckVerifyUI()
        }

        // The dialog is seeded with selectForever only when it is created. Later choices update
        // selectForever through onSelected.
        tvChangeVerificationPeriod?.setOnClickListener {
            if (selectVerificationPeriodDialog == null) {
                selectVerificationPeriodDialog =
                    SelectVerificationPeriodDialog(this, object : SelectListener<Boolean> {
                        override fun onSelected(data: Boolean) {
                            selectForever = data
                            updateVerifyTextUI()
                            update30DayTipUI()
                        }

                        override fun showToast(msg: String) {
                            showFailToastMsg(msg)
                        }
                    })
                selectVerificationPeriodDialog!!.changeCurrentSelect(selectForever)
            }
            selectVerificationPeriodDialog!!.show()
        }
        tvGo?.setOnClickListener {
            onGoClick()
        }
        // The current asset's networks are added to the dialog on every tap. Nothing happens
        // before the asset detail has loaded.
        llNetwork?.setOnClickListener {
            currentAsset?.let {
                val networks = it.networks
                networks?.let { list ->
                    selectNetworkDialog?.addAllList(list)
                }

                selectNetworkDialog?.show()
            }
        }

        // Ticking no-memo empties the memo text. Unticking it leaves the memo empty for the user
        // to fill in.
        findViewById<View>(R.id.ll_no_memo2)?.setOnClickListener {
            noMemoFlag = !noMemoFlag
            if (noMemoFlag) {
                etMemo?.setEditTextContent("")
            }
            updateNoMemoUI()
        }

        // Brings the checkbox, period wording and tip in line with the initial false flags.
        updateCheckVerifyUI()
        updateVerifyTextUI()
        update30DayTipUI()
    }

    private fun onGoClick() {
        val userInfo = (application as App).userInfo
        val selectNetWorkData = selectNetworkDialog?.currentSelectNetwork
        // User info, asset detail and security settings must all be present before anything else
        // is validated.
        if (userInfo == null || currentAsset == null || mBean == null) {
            showFailToastMsg(getString(R.string.error))
            return
        }
        if (null == selectNetWorkData) {
            showFailToastMsg(getString(R.string.key_assets_withdraw_tips_select_network))
            return
        }
        // The address must be non-empty and match the selected network's regex.
        if (TextUtils.isEmpty(addressInput()) || !ValidateUtils.regex(
                addressInput(),
                selectNetWorkData.regex
            )
        ) {
            showFailToastMsg(getString(R.string.key_assets_withdraw_error_memo))
            return
        }
        // A memo is required and must pass isMemo, unless the network has no memo or the no-memo
        // box is ticked.
        if (selectNetWorkData.isMemo) {
            if (!noMemoFlag) {
                val memo = memoInput()
                if (TextUtils.isEmpty(memo)) {
                    showFailToastMsg(getString(R.string.key_assets_withdraw_enter_memo_tag))
                    return
                }
                if (!ValidateUtils.isMemo(memo)) {
                    showFailToastMsg(getString(R.string.key_home_incorrect_memo_format))
                    return
                }
            }
        }
        if (TextUtils.isEmpty(labelInput())) {
            showFailToastMsg(getString(R.string.key_assets_add_withdraw_address_enter_address_label_1))
            return
        }
        // With no answer yet, Go starts a check with checkFromAdd set, and currentAddressExists
        // then decides. If the check could not be sent, an error toast shows. With a known answer,
        // true gives the duplicate toast and false opens the dialog directly.
        if (currentExists == null) {
            checkFromAdd = readyRequestExists()
            if (!checkFromAdd) {
                showFailToastMsg(getString(R.string.error))
            }
        } else {
            if (currentExists!!) {
                showFailToastMsg(getString(R.string.key_assets_withdrawal_address_resave))
            } else {
                // Phone and email are passed only when the security settings enable them.
                // Otherwise empty strings are passed.
                addAddressVerificationDialog?.show(
                    if (mBean!!.isPhone) userInfo.phone else "",
                    if (mBean!!.isEmail) userInfo.email else "",
                    mBean!!.isTwoStep
                )
            }
        }
    }

    /**
     * Visible only for checkVerify true with selectForever false.
     */
    internal fun update30DayTipUI() {
        ic30DayTip?.visibility = if (checkVerify && !selectForever) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    /**
     * The sentence always names the chosen period, even with the checkbox off, and colours that
     * period word with bic_color.
     */
    internal fun updateVerifyTextUI() {
        val verifyType = if (selectForever) VerifyType.Forever else VerifyType.Day30
        val word = getString(verifyType.titleRes)
        val verifyContent = getString(R.string.key_assets_withdrawal_address_verify, word)
        val flagList: MutableList<BlueTextFlag> = ArrayList()
        flagList.add(BlueTextFlag(word, ContextCompat.getColor(this, R.color.bic_color), null))
        BlueTextUtil.getInstance().setTextViewColors(tvVerifyContent, flagList, verifyContent)
    }

    /**
     * With no-memo ticked, the memo input is hidden and replaced by the tip, drawn with an 8dp
     * rounded background in the theme's input colour.
     */
    private fun updateNoMemoUI() {
        val isLight = App.getApp().getIsLight()
        ivNoMemo?.setImageResource(
            if (noMemoFlag) R.mipmap.icon_checkbox_square_select else if (isLight) R.mipmap.icon_checkbox_square_normal_light
            else R.mipmap.icon_checkbox_square_normal_dark
        )
        if (noMemoFlag) {
            etMemo?.visibility = View.GONE
            tvNoMemoTip?.visibility = View.VISIBLE
            ShapeUtil.getInstance().setFillViewRadio(
                this,
                tvNoMemoTip,
                if (App.getApp().getIsLight()) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark,
                ScreenUtil.dpToPx(this, 8f)
            )
        } else {
            etMemo?.visibility = View.VISIBLE
            tvNoMemoTip?.visibility = View.GONE
        }
    }

    private fun updateCheckVerifyUI() {
        ivVerifyAddressCheck?.setImageResource(
            if (checkVerify) R.mipmap.icon_checkbox_square_select else
                if (App.getApp().getIsLight()) R.mipmap.icon_checkbox_square_normal_light
                else R.mipmap.icon_checkbox_square_normal_dark
        )
    }

    /**
     * Applies light or dark colours to the container, texts, inputs and network row. It is called
     * once from onCreate.
     */
    private fun reloadTheme() {
        val isLight = App.getApp().getIsLight()
        BgColorUtil.setViewBgColor(App.getContext(), llAddParent, isLight)
        val color = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        tvVerifyContent?.setTextColor(color)
        etLabel?.setTheme(isLight)
        etAddress?.setTheme(isLight)
        etMemo?.setTheme(isLight)
        BgColorUtil.updateSubmitUI(App.getContext(), tvGo, true)
        val flagColor = ContextCompat.getColor(
            App.getContext(),
            if (isLight) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        )
        tvNetworkFlag?.setTextColor(flagColor)
        tvMemoFlag?.setTextColor(flagColor)
        tvAddressFlag?.setTextColor(flagColor)
        tvAddressLabelFlag?.setTextColor(flagColor)
        val drawable = ShapeUtil.getInstance().getFillViewRadio(
            App.getContext(),
            if (isLight) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark,
            ScreenUtil.dpToPx(App.getContext(), 8f)
        )
        // If no drawable is produced, the network row keeps its existing background.
        if (drawable != null) {
            llNetwork?.background = drawable
        }
        tvNoMemoTip?.setTextColor(color)
    }

    override fun onSecurityLoaded(validateBean: ValidateBean) {
        mBean = validateBean
    }

    /**
     * Storing the asset and calling upDateUI resets the network selection and clears the address
     * and label.
     */
    override fun onDetail(assetDetail: NewAssetData) {
        currentAsset = assetDetail
        upDateUI()
    }

    /**
     * Clears the stored answer together with the border colour and the "exists" message it caused.
     */
    private fun resetAddressCheck() {
        currentExists = null
        etAddress?.setTempBorderColor(null)
        tvAddressExists?.visibility = View.GONE
    }

    /**
     * A true answer marks the address border with downs_main and shows the message, adding a toast
     * only for a Go-started check. A false answer opens the dialog only for a Go-started check,
     * after re-checking the same prerequisites as onGoClick.
     */
    override fun currentAddressExists(exists: Boolean) {
        currentExists = exists
        if (exists) {
            etAddress?.setTempBorderColor(com.ice.work.lib.R.color.downs_main)
            tvAddressExists?.visibility = View.VISIBLE
            if (checkFromAdd) {
                showFailToastMsg(getString(R.string.key_assets_withdrawal_address_resave))
            }
        } else {
            if (checkFromAdd) {
                val userInfo = (application as App).userInfo
                if (userInfo == null || currentAsset == null || mBean == null) {
                    showFailToastMsg(getString(R.string.error))
                    return
                }
                addAddressVerificationDialog?.show(
                    if (mBean!!.isPhone) userInfo.phone else "",
                    if (mBean!!.isEmail) userInfo.email else "",
                    mBean!!.isTwoStep
                )
            }
        }

    }

    /**
     * Clears the asset and the no-memo choice so the old asset's state is not reused while the new
     * detail loads.
     */
    private fun getAssetDetail(assetCode: String) {
        currentAsset = null
        noMemoFlag = false
        updateNoMemoUI()
        upDateUI()
        getMvpPresenter().sendDetailRequest(assetCode)
    }

    /**
     * Holds the chosen network as currentSelectNetwork, which every check and the verification
     * dialog read.
     */
    private var selectNetworkDialog: SelectNetworkDialog? = null

    private fun updateMemoUI() {
        // Both memo rows are hidden first and shown again only for a selected memo network. With
        // no selection they stay hidden.
        llMemoFlag?.visibility = View.GONE
        rlMemoParent?.visibility = View.GONE
        selectNetworkDialog?.currentSelectNetwork?.let {
            if (it.isMemo) {
                llMemoFlag?.visibility = View.VISIBLE
                rlMemoParent?.visibility = View.VISIBLE
            }
        }
    }

    private fun upDateUI() {
        // Clears and re-initialises the dialog before the network label is refreshed.
        selectNetworkDialog?.clean()
        selectNetworkDialog?.initialization()

        upDateNetworkUI()
    }

    private fun upDateNetworkUI() {
        val isLight = App.getApp().getIsLight()
        // Sets the grey placeholder first and replaces it with the network name when one is
        // selected.
        tvNetWork?.text = getString(R.string.key_assets_withdraw_select_network)
        tvNetWork?.setTextColor(ContextCompat.getColor(this, R.color.bic_light_grey_color))
        selectNetworkDialog?.currentSelectNetwork?.let {
            tvNetWork?.text = it.name
            tvNetWork?.setTextColor(
                ContextCompat.getColor(
                    this, if (isLight) R.color.bic_text_color_light else
                        R.color.bic_text_color_dark
                )
            )
        }
        // A new network or asset starts with an empty address and label.
        etAddress?.setEditTextContent("")
        etLabel?.setEditTextContent("")
    }

    override fun onDestroy() {
        // Both dialogs are dismissed and released before super.onDestroy. Only the verification
        // dialog's reference is cleared.
        addAddressVerificationDialog?.let {
            dismissDialog(it)
            it.release()
            addAddressVerificationDialog = null
        }
        selectNetworkDialog?.let {
            dismissDialog(it)
            it.release()
        }
        super.onDestroy()
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }
}
