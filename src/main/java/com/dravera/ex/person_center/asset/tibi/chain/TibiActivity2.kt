/*
 * Runs a withdrawal form for one asset, named by the launching intent. It loads the asset detail,
 * lets the user pick a network, then an address (typed, scanned, entered as a domain, or picked
 * from a saved list when the white list is on), an optional memo and an amount, and shows the fee,
 * receive amount and limit tips. Presenter requests such as requestDetail, requestWhiteListConfig,
 * checkAddressInternal and requestVerifyWithdrawalNew pair with the ITibiView2 overrides, which
 * update the shared state: currentAsset, whiteListConfigIsOpen, selectAddress, noMemoFlag and
 * realUserInformation. updateAllUI rebuilds the address and memo views from that state after each
 * change. A withdrawal goes through onWithdraw's checks and an optional internal-account lookup,
 * then sendToInternal or sendToChain, and onWithdrawalLimitVerifySuccessNew opens the internal or
 * on-chain confirm dialog according to the stored lookup result.
 */
package com.dravera.ex.person_center.asset.tibi.chain

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.base.BaseFragment
import com.dravera.ex.data.message.BicMessage
import com.dravera.ex.data.message.MessageType
import com.dravera.ex.deal.history.SpotHistoryRecordActivity
import com.dravera.ex.index.QrCodeActivity
import com.dravera.ex.index.transfer.TransferActivity
import com.dravera.ex.person.security.white.TibiWhiteListActivity
import com.dravera.ex.person_center.asset.address.add.AddAddressActivity
import com.dravera.ex.person_center.asset.address.manager.ManagerAddressActivity
import com.dravera.ex.person_center.asset.tibi.DomainCheck
import com.dravera.ex.person_center.asset.tibi.internal.UserAccountType
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.bean.AddressBean
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.tools.utils.IntroMap
import com.dravera.ex.tools.utils.PermissionUtil
import com.dravera.ex.tools.utils.ScreenUtil
import com.dravera.ex.view.bic.AmountInputView
import com.dravera.ex.view.bic.BicTitle
import com.dravera.ex.view.bic.FunInputView2
import com.dravera.ex.view.bic.TipView
import com.dravera.ex.view.bic.input.WithdrawAddress
import com.dravera.ex.widget.NewRadioGroupSelectView
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.SelectAddressDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.SelectNetworkDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.dravera.ex.widget.dialog.bottom.custom.widthdraw.InternalWithdrawConfirmDialog
import com.dravera.ex.widget.dialog.bottom.custom.widthdraw.WithdrawConfirmDialog
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.utils.ValidateUtils
import com.king.zxing.CameraScan
import com.valdanix.meet.edittext.MeetBaseInputView
import com.valdanix.meet.textview.MeetTextView
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The annotation names TibiPersenter2, the same presenter type given to BaseActivity, as the
 * object that mvpPresenter calls go to throughout this screen.
 */
@CreatePresenter(value = TibiPersenter2::class)
class TibiActivity2 : BaseActivity<ITibiView2, TibiPersenter2>(), ITibiView2 {
    /**
     * Both open overloads build the same explicit intent with the asset name under
     * extra_key_asset_name, the key onCreate reads back; the request code is handed to
     * goToActivity so the caller can match the result.
     */
    companion object INSTANCE {
        fun open(fragment: BaseFragment<*, *>, name: String, requestCode: Int) {
            val intent = Intent().apply {
                setClass(fragment.requireContext(), TibiActivity2::class.java)
                putExtra("extra_key_asset_name", name)
            }
            fragment.goToActivity(intent, requestCode)
        }

        fun open(activity: BaseActivity<*, *>, name: String, requestCode: Int) {
            val intent = Intent().apply {
                setClass(activity, TibiActivity2::class.java)
                putExtra("extra_key_asset_name", name)
            }
            activity.goToActivity(intent, requestCode)
        }

        val TIBI_STATUS = "tibi_status"
        val TIBI_ID = "tibi_id"
    }

    private var bicTitle: BicTitle? = null
    private var tvAvailableWithdraw: TextView? = null
    private var etAmount: AmountInputView? = null
    private var etAddress: WithdrawAddress? = null
    private var etMemo: MeetBaseInputView? = null
    private var tvTips01: TextView? = null
    private var tvFees: TextView? = null
    private var tvSendFrom: TextView? = null
    private var tvWithDraw: TextView? = null
    private var llTibiParent: LinearLayout? = null
    private var tvNetwork: TextView? = null
    private var tvNetworkFlag: TextView? = null
    private var llNetwork: LinearLayout? = null
    private var llSendFrom: LinearLayout? = null
    private var vBottomLine: View? = null
    private var tvAmountFlag: TextView? = null
    private var tvReceiveAmount: MeetTextView? = null
    private var tvFeesUnit: TextView? = null
    private var tvReceiveUnit: TextView? = null
    private var tvSendFromFlag: TextView? = null
    private var tvTip01Flag: TextView? = null
    private var llNoMemo: LinearLayout? = null
    private var llMemoFlag: LinearLayout? = null
    private var llMemoTip: TipView? = null
    /**
     * True when the user ticked the no-memo box, or picked a saved entry without memo on a memo
     * network. It makes updateAllUI show the memo placeholder instead of the input, skips memo
     * validation in onWithdraw and sends an empty memo; choosing a network resets it to false.
     */
    private var noMemoFlag: Boolean = false
    private var etDomain: FunInputView2? = null
    private var ivTransfer: ImageView? = null

    private var tvAddressFlag: TextView? = null

    private var rgAddressType: NewRadioGroupSelectView? = null

    private var rlAddressParent: RelativeLayout? = null
    private var tvAddressWhiteOpenSelect: TextView? = null
    private var llAddressWhiteOpen: LinearLayout? = null

    private var rlMemoParent: RelativeLayout? = null
    private var tvMemoWhiteOpen: TextView? = null
    private var tvInternalAddressTip: TextView? = null


    private var rlAddressTip: RelativeLayout? = null
    private var vAddressTip: View? = null
    private var tvAddressTip: TextView? = null

    private var ivNoMemo: ImageView? = null
    /**
     * Matched in onActivityResult: 113 marks the QR scanner result and 114 marks the return from
     * the white-list settings screen.
     */
    private val REQUEST_CODE_SCAN_ADDRESS = 113
    private val REQUEST_CODE_WIDTHDRAW_SETTING = 114
    private var selectNetworkDialog: SelectNetworkDialog? = null
    private var withdrawConfirmDialog: WithdrawConfirmDialog? = null
    private var withdrawalInternalConfirmDialog: InternalWithdrawConfirmDialog? = null
    /**
     * Address (first) and memo (second) chosen from the saved list while the white list is on; in
     * that mode it replaces the typed fields in onWithdraw, requestAddressCheck and both confirm
     * paths, and cleanAddress sets it back to null.
     */
    private var selectAddress: Pair<String, String>? = null

    /**
     * Set by whiteIsOpen; when true the address can only come from the saved list, so the typed,
     * scanned and domain inputs are hidden and the memo is taken from selectAddress.
     */
    private var whiteListConfigIsOpen = false


    private var selectAddressDialog: SelectAddressDialog? = null

    /**
     * Asset detail set by onDetail; it stays null while loading, and most actions toast and stop
     * while it is null; onReceiveEventMessage refreshes only its available field.
     */
    private var currentAsset: NewAssetData? = null

    private var tipDialog: BicDialog? = null

    private var domainCheckDialog: BicDialog? = null

    override fun getContentLayout() = R.layout.activity_tibi


    /**
     * The title's right image opens the withdraw history list.
     */
    override fun rightImageClick() {
        SpotHistoryRecordActivity.open(this, SpotHistoryRecordActivity.HistoryType.Withdraw)
    }


    /**
     * Views are bound and every listener and the network dialog are created before any request is
     * sent, so that onDetail, which calls showSelectNetworkDialog, finds selectNetworkDialog
     * already built.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        tvAvailableWithdraw = findViewById(R.id.tv_withdraw_available)
        vBottomLine = findViewById(R.id.v_bottom_line)
        tvAmountFlag = findViewById(R.id.tv_amount_flag)
        tvNetworkFlag = findViewById(R.id.tv_network_flag)
        bicTitle = findViewById(R.id.bic_title)
        llTibiParent = findViewById(R.id.ll_tibi_parent)
        tvNetwork = findViewById(R.id.tv_network)
        llNetwork = findViewById(R.id.ll_network)
        llSendFrom = findViewById(R.id.ll_send_from)
        tvSendFrom = findViewById(R.id.tv_send_from)
        tvWithDraw = findViewById(R.id.tv_withdraw)
        llMemoTip = findViewById(R.id.tip_info)
        llNoMemo = findViewById(R.id.ll_no_memo)
        ivNoMemo = findViewById(R.id.iv_no_memo)
        llMemoFlag = findViewById(R.id.ll_memo_flag)
        etMemo = findViewById(R.id.et_memo)
        rgAddressType = findViewById(R.id.nr_address_type)
        tvAddressFlag = findViewById(R.id.tv_address_flag)
        rlAddressParent = findViewById(R.id.rl_address)
        tvAddressWhiteOpenSelect = findViewById(R.id.tv_address_white_open)
        llAddressWhiteOpen = findViewById(R.id.ll_address_white_open)
        rlMemoParent = findViewById(R.id.rl_memo_parent)
        tvMemoWhiteOpen = findViewById(R.id.tv_memo_white_open)
        tvInternalAddressTip = findViewById(R.id.tv_internal_address)
        rlAddressTip = findViewById(R.id.rl_address_tip)
        vAddressTip = findViewById(R.id.v_address_tip)
        tvAddressTip = findViewById(R.id.tv_address_tip)
        etAddress = findViewById(R.id.et_address)
        etDomain = findViewById(R.id.et_domain)
        ivTransfer = findViewById(R.id.iv_transfer)
        etAmount = findViewById(R.id.et_amount)
        tvSendFromFlag = findViewById(R.id.tv_send_from_flag)
        tvReceiveUnit = findViewById(R.id.tv_receive_unit)
        tvTip01Flag = findViewById(R.id.tv_tip01_flag)
        tvTips01 = findViewById(R.id.tv_tips01)
        tvReceiveAmount = findViewById(R.id.tv_receive_amount)
        tvFees = findViewById(R.id.tv_fees)
        tvFeesUnit = findViewById(R.id.tv_fees_unit)



        resetStatusViewHeight()

        val name = intent.getStringExtra("extra_key_asset_name")

        // Without an asset name there is nothing to load, so the screen closes before any
        // listener, request or EventBus registration is set up.
        if (TextUtils.isEmpty(name)) {
            showToastMsg(getString(R.string.error))
            finishIt()
            return
        }

        // Switching between the address tab and the domain tab re-renders the inputs and empties
        // address, memo and domain, so text typed in one mode cannot be submitted in the other.
        rgAddressType?.apply {
            setListener(object : NewRadioGroupSelectView.OnNewRadioGroupSelectListener {
                override fun onSelected(item: NewRadioGroupSelectView.NewRadioItem) {
                    updateAllUI()
                    etAddress?.setEditTextContent("")
                    etMemo?.setEditTextContent("")
                    etDomain?.setEditTextContent("")
                }
            })
        }

        // The picker holds the current network that getCurrentNetwork reads. Picking one clears
        // the no-memo choice, resets the saved-address dialog, and updateNetwork clears address
        // and amount and rebuilds hint and tips from the new network's limits.
        selectNetworkDialog = SelectNetworkDialog(
            this,
            SelectNetworkDialog.SelectType.WithDraw,
            object : BaseCustomSelectBottomDialog.SelectListener<NewAssetData.NewNetWorkData> {
                override fun onSelected(data: NewAssetData.NewNetWorkData) {
                    noMemoFlag = false
                    updateAllUI()
                    selectAddressDialog?.clean()
                    selectAddressDialog?.initialization()
                    updateNetwork()
                }

                override fun showToast(msg: String) {
                    showFailToastMsg(msg)
                }
            },
            App.getApp().isLight
        )

        // The domain field's button resolves the typed domain through doMainCheck and shows the
        // reply in onDomainDetail; an empty field only toasts.
        etDomain?.setFunClickListener {
            if (TextUtils.isEmpty(getEtDomainContent())) {
                showToastMsg(getString(R.string.key_assets_withdraw_enter_withdraw_domain))
                return@setFunClickListener
            }
            mvpPresenter.doMainCheck(getEtDomainContent())
        }

        // Any edit to the memo or address invalidates the earlier internal-account lookup, so
        // resetInternal drops realUserInformation and restores the on-chain fee, limits and tips.
        etMemo?.setOnInputChangeListener(object : MeetBaseInputView.OnInputChange {
            override fun onChange(content: String) {
                resetInternal()
            }
        })

        etAddress?.setOnInputChangeListener(object : MeetBaseInputView.OnInputChange {
            override fun onChange(content: String) {
                resetInternal()
            }
        })

        // Leaving the memo or address field starts a lookup; requestAddressCheck clears
        // fromWithdraw first, so onCheckInternal only records the result here and does not submit.
        etMemo?.setOnInputFocusChangeListener(object : MeetBaseInputView.OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                if (!hasFocus) {
                    requestAddressCheck()
                }
            }

        })

        etAddress?.setOnInputFocusChangeListener(object : MeetBaseInputView.OnInputFocusChange {
            override fun onChange(hasFocus: Boolean) {
                if (!hasFocus) {
                    requestAddressCheck()
                }
            }

        })

        etAddress?.showSelectBtn()

        etAddress?.setListener(object : WithdrawAddress.OnClickFunListener {
            override fun clickSelect() {
                if (whiteListConfigIsOpen) {
                    getString(R.string.error)
                } else {
                    openAddressSelect()
                }
            }

            // With the white list on, scanning opens the saved list for the current network
            // instead of the camera; otherwise it asks for camera permission and opens the QR
            // scanner, whose text returns under REQUEST_CODE_SCAN_ADDRESS.
            override fun clickScan() {
                if (whiteListConfigIsOpen) {
                    getCurrentNetwork()?.let {
                        mvpPresenter.requestAddress(it)
                    } ?: showToastMsg(getString(R.string.key_assets_withdraw_tips_select_network))
                } else {
                    PermissionUtil.startRequest(
                        this@TibiActivity2,
                        arrayOf(Manifest.permission.CAMERA)
                    ) {
                        val hint = getString(R.string.key_assets_withdraw_scan_withdrawal_address)
                        QrCodeActivity.open(this@TibiActivity2, hint, true, REQUEST_CODE_SCAN_ADDRESS)
                    }
                }
            }
        })

        // Receive amount is the amount minus calculateFee, floored at zero and formatted to the
        // asset precision, or 2 without an asset. Example: amount 100, fixed fee 1 and percent
        // 0.001 give fee 1.1 and show 98.9; amount 0.5 with that fee shows 0.
        etAmount?.setOnInputChangeListener(object : MeetBaseInputView.OnInputChange {
            override fun onChange(content: String) {
                val residual = getEtAmount() - calculateFee()
                updateFeeUI()
                tvReceiveAmount?.text = StringUtil.getInstance().formatDecimalToString(
                    if (residual < 0) {
                        0.0
                    } else {
                        residual
                    },
                    currentAsset?.precision ?: 2
                )
            }
        })

        // Starts a USDT transfer from the future account to the spot account; updateMemoUI makes
        // this icon visible only when the loaded asset code is USDT.
        ivTransfer?.setOnClickListener {
            TransferActivity.OPEN.startTransfer(
                this@TibiActivity2,
                "USDT",
                TransferActivity.TransferAccountType.future,
                TransferActivity.TransferAccountType.spot
            )
        }

        // Reopens the network picker for the loaded asset, or only toasts when the detail has not
        // arrived yet.
        llNetwork?.setOnClickListener {
            (currentAsset ?: let {
                showToastMsg(getString(R.string.key_assets_withdraw_tips_pls_select_crypto))
                return@setOnClickListener
            })?.let {
                showSelectNetworkDialog(it)
            }
        }

        tvWithDraw?.setOnClickListener {
            onWithdraw()
        }

        llAddressWhiteOpen?.setOnClickListener {
            openAddressSelect()
        }

        // The no-memo box acts only on memo networks: it flips noMemoFlag, empties the memo and
        // re-renders so the memo input and the placeholder swap places. With no network chosen it
        // only toasts.
        llNoMemo?.setOnClickListener {
            getCurrentNetwork()?.let {
                if (it.isMemo) {
                    noMemoFlag = !noMemoFlag
                    etMemo?.setEditTextContent("")
                    updateAllUI()
                }
            } ?: showToastMsg(getString(R.string.key_assets_withdraw_tips_select_network))
        }

        // The name is non-empty here because of the check above. Loading the detail first resets
        // the screen to its empty state; the limit and white-list requests go out alongside it,
        // and their callbacks later rebuild the tip and the address mode.
        sendDetailRequest(name!!, true)

        //reload theme
        reloadTheme()

        mvpPresenter.requestWithdrawLimit()
        mvpPresenter.requestWhiteListConfig()

        updateAllUI()

        // Registered after the early return, so a screen that closed for a missing name never
        // receives events; onDestroy unregisters.
        EventBus.getDefault().register(this)

    }

    /**
     * Checks run in a fixed order: asset, network, memo, positive amount, address or domain, then
     * balance, and each failure toasts and stops. Passing input is routed by realUserInformation:
     * a stored internal result goes to sendToInternal, no result starts a lookup first, and a
     * stored non-internal result goes to sendToChain.
     */
    private fun onWithdraw() {
        if (currentAsset == null) {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_pls_select_crypto))
            return
        }

        val mCurrentNetwork = (getCurrentNetwork() ?: let {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_select_network))
            return
        })

        // The memo is checked only when it is typed (white list off), the network uses memos and
        // no-memo is not ticked; it must be non-empty and pass ValidateUtils.isMemo.
        if (!whiteListConfigIsOpen && mCurrentNetwork.isMemo && !noMemoFlag) {
            val memo = getEtMemoContent()
            if (TextUtils.isEmpty(memo)) {
                showToastMsg(getString(R.string.key_assets_withdraw_error_memo))
                return
            }
            if (!ValidateUtils.isMemo(memo)) {
                showFailToastMsg(getString(R.string.key_home_incorrect_memo_format))
                return
            }
        }

        if (getEtAmount() <= 0) {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_enter_amount_1))
            return
        }

        // In white-list mode the saved address must exist and match the network regex. In typed
        // mode a BEP network on the domain tab only needs a non-empty domain; otherwise the typed
        // address must be non-empty and match the regex.
        if (whiteListConfigIsOpen) {
            if (this@TibiActivity2.selectAddress == null) {
                showFailToastMsg(getString(R.string.key_personal_select_address))
                return
            }

            if (TextUtils.isEmpty(selectAddress!!.first)) {
                showFailToastMsg(getString(R.string.key_personal_select_address))
                return
            }

            if (!ValidateUtils.regex(selectAddress!!.first, mCurrentNetwork.regex)) {
                showFailToastMsg(getString(R.string.key_assets_withdraw_error_memo))
                return
            }
        } else {
            if (checkIsDoMain()) {
                if (TextUtils.isEmpty(getEtDomainContent())) {
                    showToastMsg(getString(R.string.key_assets_withdraw_enter_withdraw_domain))
                    return
                }
            } else {
                val address = getEtAddressContent()
                if (TextUtils.isEmpty(address)) {
                    showToastMsg(getString(R.string.key_assets_withdraw_tips_enter_address))
                    return
                }
                if (!ValidateUtils.regex(address, mCurrentNetwork.regex)) {
                    showFailToastMsg(getString(R.string.key_assets_withdraw_error_memo))
                    return
                }
            }
        }
        // An amount above the available balance is refused here; the network or internal minimum
        // and maximum are checked later in sendToChain or sendToInternal.
        if (getEtAmount() > currentAsset!!.available.toDouble()) {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_insufficient_balance_1))
            return
        }
        //检测地址是否平台内地址
        if (currentIsInternalWithdrawal()) {
            sendToInternal()
        } else {
            // With no stored result, requestAddressCheck may start a lookup. If it returns true,
            // fromWithdraw stays true and onCheckInternal finishes the withdrawal when the answer
            // comes. If no lookup started, for example because the asset does not allow internal
            // withdrawal or the domain tab is active, the withdrawal goes on chain at once.
            if (realUserInformation == null) {
                fromWithdraw = requestAddressCheck()
                if (!fromWithdraw) {
                    sendToChain()
                }
            } else if (!realUserInformation!!.first) {
                sendToChain()
            }
        }
    }


    /**
     * Returns to the unchecked state: the internal-address hint is hidden, and the fee, amount
     * hint and tips fall back to the on-chain values because currentIsInternalWithdrawal is now
     * false.
     */
    private fun resetInternal() {
        realUserInformation = null
        tvInternalAddressTip?.visibility = View.GONE
        updateFeeUI()
        updateAmountHint()
        updateFeeTip()
    }

    /**
     * True only while a lookup started by onWithdraw is pending; onCheckInternal reads it to
     * decide whether to submit after recording the result.
     */
    private var fromWithdraw = false
    /**
     * Returns what checkAddressInternal returns, or false without calling it when there is no
     * asset or network, the asset does not allow internal withdrawal, the domain tab is active,
     * the address is empty, or a result is already stored. The memo sent is the saved memo in
     * white-list mode, the trimmed typed memo on memo networks, and empty on other networks.
     */
    private fun requestAddressCheck(): Boolean {
        // Cleared on every call so a lookup started by a focus change or a list pick never
        // submits; onWithdraw overwrites it with the return value.
        fromWithdraw = false
        if (currentAsset == null) {
            return false
        }
        val mCurrentNetwork = getCurrentNetwork() ?: return false
        if (!currentAsset!!.isInternalWidthDraw()) {
            return false
        }

        if (checkIsDoMain()) {
            return false
        }

        val address = if (whiteListConfigIsOpen) {
            if (selectAddress != null) {
                selectAddress!!.first
            } else {
                ""
            }
        } else {
            if (etAddress != null) {
                etAddress?.getContent().orEmpty()
            } else {
                ""
            }
        }
        if (TextUtils.isEmpty(address)) {
            return false
        }

        // A stored result still matches the current input, because every edit of address or memo
        // passes through resetInternal, which clears it.
        if (realUserInformation != null) {
            return false
        }

        if (mCurrentNetwork.isMemo) {
            if(whiteListConfigIsOpen){
                return mvpPresenter.checkAddressInternal(
                    currentAsset!!.asset_code,
                    mCurrentNetwork,
                    address,
                    selectAddress?.second.orEmpty()
                )

            }else{
                val memo = getEtMemoContent().trim()
                // With no-memo ticked the lookup goes ahead with the typed memo text. Without it,
                // a blank memo stops the lookup until a memo is entered, since address plus memo
                // identify the account.
                if (noMemoFlag) {
                    return mvpPresenter.checkAddressInternal(
                        currentAsset!!.asset_code,
                        mCurrentNetwork,
                        address,
                        memo
                    )
                }

                if (TextUtils.isEmpty(memo)) {
                    return false
                }
                return mvpPresenter.checkAddressInternal(
                    currentAsset!!.asset_code,
                    mCurrentNetwork,
                    address,
                    memo
                )
            }
        } else {
            return mvpPresenter.checkAddressInternal(
                currentAsset!!.asset_code,
                mCurrentNetwork,
                address,
                ""
            )
        }
    }

    /**
     * True only when a lookup found an internal account; null (not checked) and false (not
     * internal) both mean on-chain rules apply.
     */
    private fun currentIsInternalWithdrawal() =
        realUserInformation?.first ?: false

    /**
     * Internal transfers cost nothing here. On chain the fee is the percentage times the typed
     * amount, added only when the percent is above zero, plus the fixed withdraw_fee. Example:
     * percent 0.002, amount 500 and withdraw_fee "1" give 1.0 + 1 = 2.0; without an asset or
     * network the fee is 0.
     */
    private fun calculateFee(): Double {
        var fee = 0.0
        if (currentAsset != null && !currentIsInternalWithdrawal()) {
            val item = getCurrentNetwork() ?: return 0.0
            val netAmount = etAmount?.getContent()?.toDoubleOrNull() ?: 0.0

            if (item.withdraw_fee_percent > 0.0) {
                fee = (item.withdraw_fee_percent * netAmount)
            }
            fee += item.withdraw_fee.toDouble()
        }
        return fee
    }

    /**
     * The fee is shown in the asset code and precision; without an asset the unit is empty and 2
     * decimals are used.
     */
    private fun updateFeeUI() {
        val fee = calculateFee()
        val (unit, decimal) = currentAsset?.run {
            asset_code to precision
        } ?: ("" to 2)
        tvFeesUnit?.text = unit
        tvFees?.text = StringUtil.getInstance().formatDecimalToString(fee, decimal)
    }

    /**
     * Posted to the UI thread so callbacks can call it from anywhere. Without an asset the value
     * is "0", and an available value that does not parse as a number is shown as 0.
     */
    private fun updateAvailableUI() {
        runOnUiThread {
            tvAvailableWithdraw?.text = StringUtil.getInstance().plus(
                getString(R.string.key_common_available),
                ": ",
                currentAsset?.run {
                    StringUtil.getInstance().plus(
                        "${StringUtil.getInstance().formatDecimalToString(available.toDoubleOrNull() ?: 0.0, precision)} $asset_code"
                    )
                } ?: "0",
            )
        }
    }

    /**
     * Resets everything tied to the previous asset: clears the amount, drops the network selection
     * and, through updateNetwork, the address. It then refills fee, available and receive unit
     * from currentAsset and shows the transfer icon only for USDT.
     */
    private fun updateMemoUI() {
        runOnUiThread {
            updateAllUI()
            ivTransfer?.visibility = View.GONE
            etAmount?.setEditTextContent("")
            tvReceiveUnit?.text = ""
            selectNetworkDialog?.clean()
            selectNetworkDialog?.initialization()
            updateNetwork()
            updateFeeUI()
            updateAvailableUI()
            currentAsset?.let {
                tvReceiveUnit?.text = it.asset_code
                if (it.asset_code == "USDT") {
                    ivTransfer?.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Clears both input modes together, the typed fields and the white-list selection with its
     * placeholder texts, so a change of network or white-list mode never keeps an address from the
     * old state.
     */
    private fun cleanAddress() {
        etAddress?.setEditTextContent("")
        etDomain?.setEditTextContent("")
        etMemo?.setEditTextContent("")
        selectAddress = null
        cleanAddressStr()
        cleanAddressMemoStr()

    }

    /**
     * Internal transfers use the asset's internal minimum and maximum with no extra line. On chain
     * it uses the network's withdraw_min and withdraw_max, 0 when they do not parse, and adds the
     * network's withdraw_tips as a third numbered line; for example, a tip "Check tag" becomes
     * "\n3.Check tag".
     */
    private fun updateFeeTip() {
        // (asset code, precision) to (min, max, extra network tip)
        val (coin, limit) = currentAsset?.run {
            (asset_code to precision) to if (currentIsInternalWithdrawal()) {
                Triple(internalWidthDrawMin, internalWidthDrawMax, "")
            } else {
                getCurrentNetwork()?.run {
                    val netWorkTip = if (withdraw_tips.isNotEmpty()) {
                        withdraw_tips
                    } else {
                        ""
                    }
                    Triple(
                        withdraw_min.toDoubleOrNull() ?: 0.0,
                        withdraw_max.toDoubleOrNull() ?: 0.0,
                        if (netWorkTip.isNotEmpty()) {
                            "\n3.${netWorkTip}"
                        } else {
                            ""
                        }
                    )
                } ?: Triple(0.0, 0.0, "")
            }
        } ?: (("" to 2) to Triple(0.0, 0.0, ""))
        val (min, max, tip) = limit


        setTipsText(
            "${StringUtil.getInstance().formatDecimalToString(min, coin.second)} ${coin.first}",
            "${StringUtil.getInstance().formatDecimalToString(max, coin.second)} ${coin.first}",
            tip
        )
    }

    /**
     * This runs on the main thread, so the asset's available value and the views are updated
     * on the same thread that reads them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReceiveEventMessage(message: BicMessage) {
        // Only spot balance changes are handled. The new available value is copied into the
        // existing asset object so the network selection and other fields stay as they are, then
        // the balance text and the amount input's maximum are refreshed.
        when (message.messageType) {
            MessageType.SpotAssetChange -> {
                currentAsset?.let { asset ->
                    IntroMap.getSpotAssetByCode(asset.asset_code)?.let { newAsset ->
                        asset.available = newAsset.available
                        updateAvailableUI()
                        updateAmountHint()

                    }
                }
            }
            else -> {}
        }

    }

    /**
     * Gives the amount input its unit, a minimum-amount hint and, through setValue, a maximum. The
     * maximum is the smaller of the balance and the applicable limit: balance 50 with network max
     * "100" gives 50, and balance 50 with internal max 20 gives 20. An unparseable network max
     * falls back to the balance. Without an asset it shows a zero minimum and a maximum of 0.
     */
    private fun updateAmountHint() {
        if (currentAsset == null) {
            etAmount?.setValue(
                "",
                getString(R.string.key_assets_withdraw_minimum_amount) + " " + StringUtil.getInstance().formatDecimalToString(
                    0.0,
                    2
                ),
                0.0
            )
        } else {

            val available = currentAsset!!.available.toDouble()

            //最大可用提币金额
            var max = available
            if (currentIsInternalWithdrawal()) {
                max = currentAsset!!.internalWidthDrawMax
            } else {
                max = getCurrentNetwork()?.withdraw_max?.toDoubleOrNull() ?: available
            }
            val maxAmount = available.coerceAtMost(max)

            //最小提币金额
            var minAmount = 0.0
            if (currentIsInternalWithdrawal()) {
                minAmount = currentAsset!!.internalWidthDrawMin
            } else {
                minAmount = getCurrentNetwork()?.withdraw_min?.toDoubleOrNull() ?: 0.0
            }

            etAmount?.apply {
                setValue(
                    currentAsset!!.asset_code,
                    getString(R.string.key_assets_withdraw_minimum_amount)
                            + " "
                            + StringUtil.getInstance().formatDecimalToString(
                        minAmount,
                        currentAsset!!.precision
                    ),
                    StringUtil.getInstance().formatDecimal(maxAmount, currentAsset!!.precision)
                )
            }
        }
    }

    /**
     * Clears address and amount and shows the grey placeholder before re-rendering. If a network
     * is chosen, its name replaces the placeholder in the normal text colour; in both cases the
     * hint and tip are rebuilt from the new state.
     */
    private fun updateNetwork() {
        cleanAddress()

        tvNetwork?.text = getString(R.string.key_assets_withdraw_select_network)

        tvNetwork?.setTextColor(
            ContextCompat.getColor(
                this, if (App.getApp().isLight) {
                    R.color.bic_light_grey_color
                } else {
                    R.color.bic_deep_grey_color
                }
            )
        )
        tvFees?.text = "0"
        etAmount?.setEditTextContent("")


        updateAllUI()

        getCurrentNetwork()?.let {
            updateAmountHint()
            tvNetwork?.text = it.name
            tvNetwork?.setTextColor(
                ContextCompat.getColor(
                    this,
                    if (App.getApp().isLight) {
                        R.color.bic_text_color_light
                    } else {
                        R.color.bic_text_color_dark
                    }
                )
            )
        } ?: let {
            updateAmountHint()
        }
        updateFeeTip()
        calculateFee()
    }

    /**
     * Sets currentAsset to null and refreshes before requesting, so the form stays empty until
     * onDetail delivers the asset; onDetail uses showWithdrawTip to decide whether to show the
     * asset's withdraw tip.
     */
    private fun sendDetailRequest(name: String, showWithdrawTip: Boolean) {
        currentAsset = null
        updateMemoUI()
        updateAllUI()
        mvpPresenter.requestDetail(name, showWithdrawTip)
    }

    /**
     * Unregisters from EventBus and closes every dialog the screen may have built; each is
     * nullable because the dialogs are created only when first needed.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        tipDialog?.disMiss()
        domainCheckDialog?.disMiss()
        withdrawConfirmDialog?.release()
        withdrawalInternalConfirmDialog?.release()
        selectNetworkDialog?.release()
        selectAddressDialog?.release()
        super.onDestroy()
    }


    /**
     * The dialog is built once and reused; each call replaces only the content text, and the
     * confirm button dismisses it.
     */
    private fun showTipDialog(tipStr: String) {
        if (tipDialog == null) {
            tipDialog = BicDialog(this).apply {
                setDialogIconRes(R.mipmap.icon_dialog_important)
                setDialogTitle(getString(R.string.key_common_tips))
                setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
                setListener(object : BaseBicDialog.BicDialogListener {
                    override fun onDialogConfirm(extra: Any?) {
                        tipDialog?.disMiss()
                    }
                })
                setOperationStr("", getString(R.string.key_common_ok))
            }
        }

        tipDialog?.setDialogContent(tipStr)
        tipDialog?.show()
    }

    /**
     * Stores the new asset, shows its withdraw tip only when the text is non-empty and the request
     * asked for it, limits amount input to the asset precision, resets the form through
     * updateMemoUI and opens the network picker for the asset's networks.
     */
    override fun onDetail(assetDetail: NewAssetData, showWithdrawTip: Boolean) {
        currentAsset = assetDetail
        if (!TextUtils.isEmpty(assetDetail.withdraw_tip) && showWithdrawTip) {
            showTipDialog(assetDetail.withdraw_tip!!)
        }
        etAmount?.setPrecisionLimit(assetDetail.precision)
        bicTitle?.setTitleImg(currentAsset!!.asset_icon)
        updateMemoUI()
        showSelectNetworkDialog(assetDetail)
    }

    /**
     * An asset with null networks opens the picker with an empty list.
     */
    private fun showSelectNetworkDialog(assetDetail: NewAssetData) {
        selectNetworkDialog?.show(assetDetail.networks ?: ArrayList())
    }

    /**
     * The dialog is created once; each reply sets the platform icon and shows the resolved address
     * as the content.
     */
    override fun onDomainDetail(domainCheck: DomainCheck) {

        if (domainCheckDialog == null) {
            domainCheckDialog = BicDialog(this).apply {
                setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
                setOperationStr("", getString(R.string.key_common_ok))
                setDialogTitle(getString(R.string.key_assets_withdraw_withdraw_address))
                setListener(object : BaseBicDialog.BicDialogListener {
                    override fun onDialogConfirm(extra: Any?) {
                        domainCheckDialog?.disMiss()
                    }
                })
            }
        }
        domainCheckDialog?.setDialogIconRes(domainCheck.platform?.domainIcon)
        domainCheckDialog?.setDialogContent(domainCheck.address)
        domainCheckDialog?.show()
    }

    /**
     * The picker dialog holds the selection, so null means no network is chosen or the dialog was
     * never built.
     */
    private fun getCurrentNetwork() =
        selectNetworkDialog?.getCurrentSelectNetwork()

    /**
     * Builds the saved-address dialog on first use and shows the given records each time. Picking
     * an entry fills the address through setAddressContent, drops any earlier lookup and starts a
     * new one; the other callbacks open the add, white-list settings or address manager screens.
     */
    override fun onAddressList(records: MutableList<AddressBean.AddressDetail>) {
        if (selectAddressDialog == null) {
            selectAddressDialog = SelectAddressDialog(
                this@TibiActivity2,
                object : SelectAddressDialog.SelectAddressListener {
                    override fun onSelected(data: AddressBean.AddressDetail) {
                        currentAsset ?: return showFailToastMsg(getString(R.string.error))
                        val currentNetwork = getCurrentNetwork() ?: let {
                            showFailToastMsg(getString(R.string.error))
                            return
                        }

                        // Only typed mode on a memo network takes the no-memo choice from the
                        // entry: an entry without memo ticks no-memo so the memo input is replaced
                        // by the placeholder.
                        if (currentNetwork.isMemo && !whiteListConfigIsOpen) {
                            noMemoFlag = TextUtils.isEmpty(data.memo)
                        }
                        updateAllUI()

                        setAddressContent(
                            whiteListConfigIsOpen,
                            data.n_address.orEmpty(),
                            data.memo.orEmpty()
                        )
                        // The address just changed, so the old result is dropped and a lookup
                        // starts; fromWithdraw is false, so it only records the result.
                        resetInternal()
                        requestAddressCheck()
                    }

                    override fun toAdd() {
                        (getCurrentNetwork() ?: let {
                            showFailToastMsg(getString(R.string.error))
                            return
                        }).apply {
                            AddAddressActivity.open(this@TibiActivity2, asset_code)
                            selectAddressDialog?.dismiss()
                        }
                    }

                    // The settings screen returns under REQUEST_CODE_WIDTHDRAW_SETTING, after
                    // which onActivityResult asks for the white-list config again.
                    override fun toWidthSetting() {
                        val intent = Intent(this@TibiActivity2, TibiWhiteListActivity::class.java)
                        goToActivity(intent, REQUEST_CODE_WIDTHDRAW_SETTING)
                        selectAddressDialog?.dismiss()
                    }

                    override fun toManager() {
                        (getCurrentNetwork() ?: let {
                            showFailToastMsg(getString(R.string.error))
                            return
                        }).apply {
                            ManagerAddressActivity.open(this@TibiActivity2, this)
                            selectAddressDialog?.dismiss()
                        }
                    }

                    override fun showToast(msg: String) {
                        showFailToastMsg(msg)
                    }

                },
                App.getApp().isLight
            )
        }
        selectAddressDialog?.show(records)
    }

    /**
     * White-list mode fills the display texts and keeps the pair in selectAddress for submission;
     * typed mode writes the values into the address and memo inputs.
     */
    private fun setAddressContent(
        openWhiteList: Boolean,
        address: String,
        memo: String
    ) {
        if (openWhiteList) {
            setAddressStr(address)
            setAddressMemoStr(memo)
            selectAddress = address to memo
        } else {
            etAddress?.setEditTextContent(address)
            etMemo?.setEditTextContent(memo)
        }
    }

    /**
     * Uses the normal text colour so a chosen address stands apart from the grey placeholder set
     * by cleanAddressStr.
     */
    private fun setAddressStr(str: String) {
        val color = ContextCompat.getColor(
            App.getContext(),
            if (App.getApp().isLight) {
                R.color.bic_text_color_light
            } else {
                R.color.bic_text_color_dark
            }
        )
        tvAddressWhiteOpenSelect?.setTextColor(
            color
        )
        tvAddressWhiteOpenSelect?.text = str
    }

    private fun cleanAddressStr() {
        tvAddressWhiteOpenSelect?.setTextColor(
            ContextCompat.getColor(
                this,
                if (App.getApp().isLight) {
                    R.color.bic_light_grey_color
                } else {
                    R.color.bic_deep_grey_color
                }
            )
        )
        tvAddressWhiteOpenSelect?.text =
            getString(R.string.key_personal_select_address)
    }


    /**
     * An empty memo shows the memo-tag placeholder in grey; a non-empty memo is shown in the
     * normal text colour.
     */
    private fun setAddressMemoStr(str: String) {
        tvMemoWhiteOpen?.setTextColor(
            ContextCompat.getColor(
                App.getContext(), if (TextUtils.isEmpty(str)) {
                    if (App.getApp().isLight) {
                        R.color.bic_light_grey_color
                    } else {
                        R.color.bic_deep_grey_color
                    }
                } else {
                    if (App.getApp().isLight) {
                        R.color.bic_text_color_light
                    } else {
                        R.color.bic_text_color_dark
                    }
                }
            )
        )
        tvMemoWhiteOpen?.text =
            if (TextUtils.isEmpty(str)) {
                getString(R.string.key_assets_memo_tag)
            } else {
                str
            }

    }

    private fun cleanAddressMemoStr() {
        tvMemoWhiteOpen?.setTextColor(
            ContextCompat.getColor(
                this,
                if (App.getApp().isLight) {
                    R.color.bic_light_grey_color
                } else {
                    R.color.bic_deep_grey_color
                }
            )
        )
        tvMemoWhiteOpen?.text =
            getString(R.string.key_personal_select_address)
    }

    /**
     * Shows the address tip row and gives its marker view a half-rounded grey shape for the
     * current theme.
     */
    private fun setAddressSelectTip() {
        rlAddressTip?.visibility = View.VISIBLE
        ShapeUtil.getInstance()
            .setViewHalfRadioDrawable(
                this,
                vAddressTip,
                if (App.getApp().isLight) {
                    R.color.bic_light_grey_color
                } else {
                    R.color.bic_deep_grey_color
                }, null
            )

    }

    /**
     * Shown and highlighted in the reminder tips by setTipsText. onKYCWithLimit stores it and
     * calls updateNetwork, which also clears the address and amount before rebuilding the tip.
     */
    private var kycLimitStr = ""
    override fun onKYCWithLimit(limitStr: String) {
        kycLimitStr = limitStr
        updateNetwork()
    }


    /**
     * Opens the confirm dialog on the UI thread, choosing the internal or the on-chain dialog from
     * the stored lookup result; each dialog and its listener are created once.
     */
    override fun onWithdrawalLimitVerifySuccessNew() {
        runOnUiThread {
            if (currentAsset == null) {
                showFailToastMsg(getString(R.string.error))
                return@runOnUiThread
            }
            //检测地址
            if (currentIsInternalWithdrawal()) {
                if (withdrawalInternalConfirmDialog == null) {
                    withdrawalInternalConfirmDialog =
                        InternalWithdrawConfirmDialog(this, TibiConfirmListenerB(this))
                }
                getCurrentNetwork()?.let {
                    val amount = StringUtil.getInstance()
                        .formatDecimal(getEtAmount(), currentAsset!!.precision)
                    // Internal account type follows the network: memo networks identify the
                    // account by address plus memo, the others by address only.
                    val accountType =
                        if (it.isMemo) UserAccountType.AddressMemo else UserAccountType.Address
                    val addressOrId = if (whiteListConfigIsOpen) {
                        selectAddress!!.first
                    } else {
                        getEtAddressContent().trim()
                    }
                    // Null for networks without memo. Otherwise the first value says no memo is
                    // sent: (true, "") when the saved entry has no memo or no-memo is ticked, and
                    // (false, memo) otherwise.
                    val memoData = if (it.isMemo) {
                        if (whiteListConfigIsOpen) {
                            if (TextUtils.isEmpty(selectAddress!!.second)) {
                                true to ""
                            } else {
                                false to selectAddress!!.second
                            }
                        } else {
                            if (noMemoFlag) {
                                true to ""
                            } else {

                                val m = getEtMemoContent().trim()
                                false to m
                            }
                        }
                    } else {
                        null
                    }
                    val realUserInformationMut = realUserInformation
                    if (realUserInformationMut == null) {
                        showFailToastMsg(getString(R.string.error))
                        return@runOnUiThread
                    } else {
                        // The internal dialog needs the account id found by the lookup, so a
                        // result without id, or a non-internal one, only shows an error.
                        if (realUserInformationMut.first && !TextUtils.isEmpty(realUserInformationMut.second)) {
                            withdrawalInternalConfirmDialog?.show(
                                currentAsset!!.asset_code,
                                amount,
                                accountType,
                                addressOrId,
                                currentAsset!!.precision,
                                null,
                                memoData,
                                realUserInformationMut.second,
                                it
                            )
                        } else {
                            showFailToastMsg(getString(R.string.error))
                        }
                        return@runOnUiThread
                    }
                } ?: showFailToastMsg(getString(R.string.error))
            } else {
                if (withdrawConfirmDialog == null) {
                    withdrawConfirmDialog =
                        WithdrawConfirmDialog(this, TibiConfirmListenerA(this))
                }
                val network = (getCurrentNetwork() ?: let {
                    showFailToastMsg(getString(R.string.error))
                    return@runOnUiThread
                })

                // On chain the address is the saved one in white-list mode; otherwise the domain
                // text on the domain tab, with showDo telling the dialog a domain is being shown,
                // or the typed address.
                var showDo = false

                val address = if (whiteListConfigIsOpen) {
                    selectAddress!!.first
                } else {
                    showDo = checkIsDoMain()
                    if (showDo) {
                        getEtDomainContent()
                    } else {
                        getEtAddressContent()
                    }
                }
                // The memo is the saved one in white-list mode, and in typed mode only for memo
                // networks without no-memo; every other case sends an empty string.
                val memo = if (whiteListConfigIsOpen) {
                    selectAddress!!.second
                } else {
                    if (network.isMemo && !noMemoFlag) {
                        getEtMemoContent()
                    } else {
                        ""
                    }
                }

                withdrawConfirmDialog?.show(
                    showDo,
                    network.isMemo,
                    address,
                    memo,
                    StringUtil.getInstance().formatDecimal(getEtAmount(), currentAsset!!.precision),
                    currentAsset!!,
                    network
                )
                return@runOnUiThread
            }
        }
    }

    /**
     * Entering or leaving white-list mode changes where the address comes from, so the current
     * address is cleared before re-rendering.
     */
    override fun whiteIsOpen(whiteStatusIsOpen: Boolean) {
        whiteListConfigIsOpen = whiteStatusIsOpen
        cleanAddress()
        updateAllUI()
    }

    /**
     * Checks the amount against the asset's internal maximum first, then the minimum. For example,
     * with min 1 and max 1000, an amount of 0.5 gets the below-minimum toast. A passing amount is
     * formatted to the asset precision and sent for verification with no address pair.
     */
    private fun sendToInternal() {
        val code = currentAsset ?: let {
            showFailToastMsg(getString(R.string.error))
            return
        }

        if (getEtAmount() > code.internalWidthDrawMax) {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_amount_more_than_max_1))
            return
        }
        if (getEtAmount() < code.internalWidthDrawMin) {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_amount_less_than_min_1))
            return
        }

        val amount =
            StringUtil.getInstance().formatDecimal(getEtAmount(), code.precision)

        val coinId = code.asset_code
        mvpPresenter.requestVerifyWithdrawalNew(
            null,
            coinId,
            amount,
            code.precision
        )

    }

    /**
     * Checks the amount against the network limits, where an unparseable maximum means no cap and
     * an unparseable minimum means 0. The amount must then exceed the fee: fixed 1 and percent
     * 0.01 give 1.0101 for amount 1.01, which is refused, and 1.1 for amount 10, which passes.
     */
    private fun sendToChain() {
        val code = currentAsset ?: let {
            showFailToastMsg(getString(R.string.error))
            return
        }

        //判断提币数量大小
        val network = (getCurrentNetwork() ?: let {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_select_network))
            return
        })

        if (getEtAmount() > (network.withdraw_max.toDoubleOrNull() ?: Double.MAX_VALUE)) {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_amount_more_than_max_1))
            return
        }
        if (getEtAmount() < (network.withdraw_min.toDoubleOrNull() ?: 0.0)) {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_amount_less_than_min_1))
            return
        }

        val fee =
            network.withdraw_fee.toDouble() + (getEtAmount() * network.withdraw_fee_percent)

        if (getEtAmount() <= fee) {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_amount_1))
            return
        }

        val amount =
            StringUtil.getInstance().formatDecimal(getEtAmount(), code.precision)

        // The address pair, network name to address, is sent only for networks without memo and
        // outside domain mode; memo networks and domains send null.
        val withdraw_address = if (network.isMemo || checkIsDoMain()) {
            null
        } else {
            network.name to if (whiteListConfigIsOpen) {
                selectAddress!!.first
            } else {
                getEtAddressContent()
            }
        }

        val coinId = code.asset_code
        mvpPresenter.requestVerifyWithdrawalNew(
            withdraw_address,
            coinId,
            amount,
            code.precision
        )
    }

    /**
     * An empty id records (false, "") and, if onWithdraw is waiting, continues on chain. A
     * non-empty id records (true, id), shows the internal-address hint, switches fee, amount hint
     * and tips to internal values, and continues through sendToInternal if onWithdraw is waiting.
     */
    override fun onCheckInternal(internalId: String?) {
        if (TextUtils.isEmpty(internalId)) {
            realUserInformation = false to ""
            if (fromWithdraw) {
                sendToChain()
            }
        } else {
            tvInternalAddressTip?.visibility = View.VISIBLE
            realUserInformation = true to internalId!!
            updateFeeUI()
            updateAmountHint()
            updateFeeTip()
            if (fromWithdraw) {
                sendToInternal()
            }
        }
    }


    /**
     * Reads currentAsset!!, so it must only run with an asset loaded; updateAllUI calls it only
     * inside its currentAsset != null branch.
     */
    private fun showMemoTip() {
        llMemoTip?.visibility = View.VISIBLE
        llMemoTip?.setTipText(
            getString(
                R.string.key_assets_withdrawl_notice,
                currentAsset!!.asset_code
            )
        )
    }

    /**
     * Lookup result for the current address: null means not checked yet, (false, "") means not
     * internal, and (true, id) means an internal account with that id. resetInternal clears it on
     * every address or memo edit.
     */
    private var realUserInformation: Pair<Boolean, String>? = null


    /**
     * Hides every address and memo view first, then shows only the ones for the current asset,
     * network, white-list mode, tab and no-memo choice, so repeated calls never leave views from
     * an earlier mode visible.
     */
    private fun updateAllUI() {
        tvAddressFlag?.visibility = View.GONE
        rgAddressType?.visibility = View.GONE
        rlAddressParent?.visibility = View.GONE
        etAddress?.visibility = View.GONE
        llAddressWhiteOpen?.visibility = View.GONE
        etDomain?.visibility = View.GONE

        llMemoFlag?.visibility = View.GONE
        rlMemoParent?.visibility = View.GONE
        etMemo?.visibility = View.GONE
        tvMemoWhiteOpen?.visibility = View.GONE

        llMemoTip?.visibility = View.GONE
        rlAddressTip?.visibility = View.GONE
        llNoMemo?.visibility = View.GONE

        // Nothing in the address area is shown until the asset detail has loaded.
        if (currentAsset != null) {
            val network = getCurrentNetwork()
            if (network != null) {
                if (network.isBEP) {
                    if (whiteListConfigIsOpen) {
                        tvAddressFlag?.visibility = View.VISIBLE
                        rlAddressParent?.visibility = View.VISIBLE
                        showAddressWhiteOpen()
                        setAddressSelectTip()

                    } else {
                        rgAddressType?.visibility = View.VISIBLE
                        // The two tabs, address (checked) and domain, are added only when the
                        // group is empty; later calls keep the existing tabs and the user's
                        // checked index.
                        if ((rgAddressType?.currentTabSize() ?: 0) <= 0) {
                            val typeList = ArrayList<NewRadioGroupSelectView.NewRadioItem>()
                            typeList.add(
                                NewRadioGroupSelectView.NewRadioItem(
                                    getString(R.string.key_assets_withdraw_withdraw_address),
                                    true,
                                    null
                                )
                            )
                            typeList.add(
                                NewRadioGroupSelectView.NewRadioItem(
                                    getString(R.string.key_assets_withdraw_domain)
                                )
                            )
                            rgAddressType?.addData(typeList)
                        }
                        llNoMemo?.visibility = View.VISIBLE
                        // Index 0 shows the typed address input and index 1 the domain input;
                        // checkIsDoMain reads the same index.
                        when (rgAddressType?.getCheckItemIndex()) {
                            0 -> {
                                rlAddressParent?.visibility = View.VISIBLE
                                etAddress?.visibility = View.VISIBLE
                            }
                            1 -> {
                                etDomain?.visibility = View.VISIBLE
                            }
                        }
                    }
                } else {
                    if (whiteListConfigIsOpen) {
                        tvAddressFlag?.visibility = View.VISIBLE
                        rlAddressParent?.visibility = View.VISIBLE
                        setAddressSelectTip()
                        val addressBgColor = if (App.getApp().isLight) {
                            R.color.bic_input_bg_color_light
                        } else {
                            R.color.bic_input_bg_color_dark
                        }
                        showAddressWhiteOpen()
                        if (network.isMemo) {
                            llMemoFlag?.visibility = View.VISIBLE
                            rlMemoParent?.visibility = View.VISIBLE
                            tvMemoWhiteOpen?.visibility = View.VISIBLE
                            ShapeUtil.getInstance().setFillViewRadio(
                                this@TibiActivity2,
                                tvMemoWhiteOpen,
                                addressBgColor,
                                ScreenUtil.dpToPx(this@TibiActivity2, 8f)
                            )
                            showMemoTip()
                        }
                    } else {
                        tvAddressFlag?.visibility = View.VISIBLE
                        rlAddressParent?.visibility = View.VISIBLE
                        etAddress?.visibility = View.VISIBLE
                        llNoMemo?.visibility = View.VISIBLE
                        if (network.isMemo) {
                            llMemoFlag?.visibility = View.VISIBLE
                            rlMemoParent?.visibility = View.VISIBLE
                            showMemoTip()

                            // With no-memo ticked, the input gives way to a rounded placeholder
                            // view, and the checkbox icon shows the selected state; otherwise the
                            // memo input shows with the theme's unchecked icon.
                            if (noMemoFlag) {
                                tvMemoWhiteOpen?.visibility = View.VISIBLE
                                val addressBgColor = if (App.getApp().isLight) {
                                    R.color.bic_input_bg_color_light
                                } else {
                                    R.color.bic_input_bg_color_dark
                                }
                                ShapeUtil.getInstance().setFillViewRadio(
                                    this@TibiActivity2,
                                    tvMemoWhiteOpen,
                                    addressBgColor,
                                    ScreenUtil.dpToPx(this@TibiActivity2, 8f)
                                )
                            } else {
                                etMemo?.visibility = View.VISIBLE
                            }

                            ivNoMemo?.setImageResource(
                                if (noMemoFlag) {
                                    R.mipmap.icon_checkbox_square_select
                                } else {
                                    if (App.getApp().isLight) {
                                        R.mipmap.icon_checkbox_square_normal_light
                                    } else {
                                        R.mipmap.icon_checkbox_square_normal_dark
                                    }
                                }
                            )
                        }
                    }
                }
            } else if (whiteListConfigIsOpen) {
                // Before a network is chosen the address row still shows: the saved-list selector
                // in white-list mode, or the plain address input otherwise.
                tvAddressFlag?.visibility = View.VISIBLE
                rlAddressParent?.visibility = View.VISIBLE
                showAddressWhiteOpen()
                setAddressSelectTip()
            } else {
                tvAddressFlag?.visibility = View.VISIBLE
                rlAddressParent?.visibility = View.VISIBLE
                etAddress?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows the saved-address selector with a rounded background in the theme's input colour; the
     * background is kept as it was if no shape is returned.
     */
    private fun showAddressWhiteOpen() {
        llAddressWhiteOpen?.visibility = View.VISIBLE
        val addressBgColor = if (App.getApp().isLight) {
            R.color.bic_input_bg_color_light
        } else {
            R.color.bic_input_bg_color_dark
        }
        val addressShape =
            ShapeUtil.getInstance()
                .getFillViewRadio(
                    App.getContext(),
                    addressBgColor,
                    ScreenUtil.dpToPx(App.getContext(), 8f)
                )
        if (addressShape != null) {
            llAddressWhiteOpen?.background = addressShape
        }
    }

    /**
     * True only when the chosen network is BEP and the domain tab (index 1) is checked; with no
     * network or a non-BEP network it is false.
     */
    private fun checkIsDoMain() =
        false || (getCurrentNetwork()?.run {
            if (isBEP) {
                (rgAddressType?.getCheckItemIndex() ?: 0) == 1
            } else {
                false
            }
        } ?: false)

    private fun getEtMemoContent() =
        etMemo?.getContent() ?: ""

    private fun getEtDomainContent() =
        etDomain?.getContent() ?: ""

    private fun getEtAddressContent() =
        etAddress?.getContent() ?: ""

    /**
     * An empty or non-numeric amount counts as 0.0, which onWithdraw refuses as "enter an amount".
     */
    private fun getEtAmount(): Double {
        val content = etAmount?.getContent()
        var amount = 0.0
        if (!TextUtils.isEmpty(content) && content != null) {
            try {
                amount = content.toDoubleOrNull() ?: 0.0
            } catch (e: Exception) {
            }
        }
        return amount
    }


    /**
     * The settings return reloads the white-list config whatever the result code. A successful
     * scan puts the text into the address field (null becomes empty) and starts a lookup; a
     * cancelled scan leaves the field unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_WIDTHDRAW_SETTING) {
            mvpPresenter.requestWhiteListConfig()
        } else if (requestCode == REQUEST_CODE_SCAN_ADDRESS) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                val resultString = data.getStringExtra(CameraScan.SCAN_RESULT)
                etAddress?.setEditTextContent(if (resultString == null) "" else resultString)

                requestAddressCheck()
            }
        }
    }

    /**
     * Needs a chosen network because the saved-address request is made per network; onAddressList
     * shows the list it receives.
     */
    private fun openAddressSelect() {
        val network = getCurrentNetwork() ?: let {
            showToastMsg(getString(R.string.key_assets_withdraw_tips_select_network))
            return
        }
        mvpPresenter.requestAddress(network)
    }


    /**
     * Builds the reminder from the min, max and KYC limit strings plus the general reminder and
     * the optional network line, then colours the min, max and kycLimitStr substrings with the bic
     * colour.
     */
    private fun setTipsText(minStr: String, max: String, otherStr: String) {
        val text = StringUtil.getInstance().plus(
            getString(R.string.key_assets_withdraw_reminder_tips_1, minStr),
            getString(R.string.key_assets_withdraw_reminder_tips_1_1, max),
            getString(R.string.key_assets_withdraw_reminder_tips_1_2, kycLimitStr),
            "\n",
            getString(R.string.key_assets_withdraw_reminder_tips_2),
            otherStr
        )

        val blueTextColor = ContextCompat.getColor(this@TibiActivity2, R.color.bic_color)

        val blueTextFlags = mutableListOf<BlueTextFlag>().apply {
            add(BlueTextFlag(minStr, blueTextColor, null))
            add(BlueTextFlag(max, blueTextColor, null))
            add(BlueTextFlag(kycLimitStr, blueTextColor, null))
        }

        BlueTextUtil.getInstance()
            .setTextViewColors(tvTips01, blueTextFlags, text)
    }

    /**
     * Applies the light or dark palette held by App to backgrounds, the submit button, the rounded
     * send-from and network rows, the input views and the text colours; it reads
     * App.getApp().isLight each time it runs.
     */
    fun reloadTheme() {
        val light = App.getApp().isLight
        //设置背景颜色
        BgColorUtil.setViewBgColor(App.getContext(), llTibiParent, light)

        val normalTextColor = ContextCompat.getColor(
            App.getContext(),
            if (light) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        val normalTextColor_6 = ContextCompat.getColor(
            this,
            if (light) R.color.bic_deep_grey_color else R.color.bic_light_grey_color
        )

        //设置提币按钮颜色
        BgColorUtil.updateEnableSubmitUI2(
            App.getApp(),
            tvWithDraw,
            light
        )

        val addressBgColor = if (light) {
            R.color.bic_input_bg_color_light
        } else {
            R.color.bic_input_bg_color_dark
        }

        val addressShape =
            ShapeUtil.getInstance()
                .getFillViewRadio(
                    App.getContext(),
                    addressBgColor,
                    ScreenUtil.dpToPx(App.getContext(), 8f)
                )
        if (addressShape != null) {
            llSendFrom?.background = addressShape
            llNetwork?.background = addressShape
        }
        etAmount?.setTheme(light)
        etMemo?.setTheme(light)
        etAddress?.setTheme(light)
        etDomain?.setTheme(light)

        //一般文字颜色
        TextViewUtil.getInstance()
            .setTextColor2(
                normalTextColor,
                tvSendFrom,
                tvReceiveAmount,
                tvReceiveUnit,
                tvFees,
                tvFeesUnit
            )

        TextViewUtil.getInstance()
            .setTextColor2(
                normalTextColor_6,
                tvNetworkFlag,
                tvAmountFlag,
                tvAvailableWithdraw,
                tvSendFromFlag,
                tvTips01,
                tvTip01Flag
            )
        vBottomLine?.setBackgroundColor(
            ContextCompat.getColor(
                App.getContext(),
                addressBgColor
            )
        )


        tvAddressTip?.setTextColor(
            ContextCompat.getColor(
                this,
                if (light) {
                    R.color.bic_light_grey_color
                } else {
                    R.color.bic_deep_grey_color
                }
            )
        )
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }
}
