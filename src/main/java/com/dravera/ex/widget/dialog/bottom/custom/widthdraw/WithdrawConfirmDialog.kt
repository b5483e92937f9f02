/*
 * Shows a bottom confirmation dialog for a withdrawal and then submits it. show() stores the
 * inputs in a WithdrawConfirmData snapshot and renders them with updateUI(). For a plain address
 * (not a domain), it also posts the address to the withdrawal-config endpoint. That reply can add
 * a top warning and a no-verification tip, and it sets currentNoVerify. The confirm click reads
 * that flag: it either posts the withdrawal directly or calls requestSecurity(), and the
 * verification step continues in onSecurity(). Dismissing clears the snapshot, the flag and the
 * views, and disposes the stored request handles.
 */
package com.dravera.ex.widget.dialog.bottom.custom.widthdraw

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.VerifyAddressData
import com.dravera.ex.index.safevalidate.dialog.withdraw.BaseWithdrawVerificationDialog
import com.dravera.ex.index.safevalidate.dialog.withdraw.WithdrawVerificationDialog
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.utils.BigDecimalUtl.createBigDecimal
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

import io.reactivex.disposables.Disposable

import java.util.HashMap
import java.util.LinkedHashMap

import org.json.JSONObject

/**
 * The same chainWithdrawListener instance is passed to the base class and kept here, so loading,
 * toast, success and activity lookups all go through it.
 */
class WithdrawConfirmDialog(
    private val withdrawConfirmContext: Context,
    private val chainWithdrawListener: WithDrawConfirmListener
) : BaseWithdrawConfirmDialog(withdrawConfirmContext, chainWithdrawListener) {

    /**
     * These view fields stay null until getConfirmCustomLayout() binds them, which is why every
     * access to them uses a safe call.
     */
    private var llTopTip: LinearLayout? = null
    private var tvNoVerified: TextView? = null
    private var tvAddressFlag: TextView? = null
    private var tvAddress: TextView? = null
    private var tvMemoFlag: TextView? = null
    private var tvMemo: TextView? = null
    private var tvNetworkFlag: TextView? = null
    private var tvNetwork: TextView? = null
    private var tvSourceFlag: TextView? = null
    private var tvSource: TextView? = null
    private var tvAmountFlag: TextView? = null
    private var tvAmount: TextView? = null
    private var tvNetworkFeeFlag: TextView? = null
    private var tvNetworkFee: TextView? = null
    private var tvAmountReceivedFlag: TextView? = null
    private var tvAmountReceived: TextView? = null
    private var TVTip1: TextView? = null

    /**
     * Set by show() and cleared by onDialogDismiss(). While it is null, the confirm actions show
     * an error toast instead of submitting.
     */
    private var currentWithdrawData: WithdrawConfirmData? = null
    /**
     * Set only from the address-config reply. When true, getConfirmClick() skips requestSecurity()
     * and posts the withdrawal directly.
     */
    private var currentNoVerify = false

    /**
     * The layout is inflated with a null parent and each view is cached in its field. TVTip1 gets
     * a "*" prefix in front of the first reminder string.
     */
    override fun getConfirmCustomLayout(): View {
        val customLayout =
            LayoutInflater.from(withdrawConfirmContext).inflate(R.layout.dialog_withdraw_confirm, null)
        llTopTip = customLayout.findViewById(R.id.ll_top_tip)
        tvNoVerified = customLayout.findViewById(R.id.tv_no_verified)
        tvAddressFlag = customLayout.findViewById(R.id.tv_address_flag)
        tvAddress = customLayout.findViewById(R.id.tv_address)
        tvMemoFlag = customLayout.findViewById(R.id.tv_memo_flag)
        tvMemo = customLayout.findViewById(R.id.tv_memo)
        tvNetworkFlag = customLayout.findViewById(R.id.tv_network_flag)
        tvNetwork = customLayout.findViewById(R.id.tv_network)
        tvSourceFlag = customLayout.findViewById(R.id.tv_source_flag)
        tvSource = customLayout.findViewById(R.id.tv_source)
        tvAmountFlag = customLayout.findViewById(R.id.tv_amount_flag)
        tvAmount = customLayout.findViewById(R.id.tv_amount)
        tvNetworkFeeFlag = customLayout.findViewById(R.id.tv_network_fee_flag)
        tvNetworkFee = customLayout.findViewById(R.id.tv_network_fee)
        tvAmountReceivedFlag = customLayout.findViewById(R.id.tv_amount_received_flag)
        tvAmountReceived = customLayout.findViewById(R.id.tv_amount_received)
        TVTip1 = customLayout.findViewById(R.id.tv_tip01)
        TVTip1?.let {
            it.text = StringUtil.getInstance()
                .plus("*", withdrawConfirmContext.getString(R.string.key_assets_withdraw_confirm_reminder_1))
        }
        return customLayout
    }

    /**
     * Label views (the "Flag" fields) take the grey colour and value views take the content
     * colour, with light and dark variants chosen by isLight.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        val lineColor = ContextCompat.getColor(
            withdrawConfirmContext,
            if (isLight) R.color.bic_light_grey_color else R.color.bic_deep_grey_color
        )
        val mContentColor = ContextCompat.getColor(
            withdrawConfirmContext,
            if (isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        TextViewUtil.getInstance()
            .setTextColor2(
                lineColor,
                tvAddressFlag,
                tvMemoFlag,
                tvNetworkFlag,
                tvSourceFlag,
                tvAmountFlag,
                tvNetworkFeeFlag,
                tvAmountReceivedFlag
            )
        TextViewUtil.getInstance()
            .setTextColor2(
                mContentColor,
                tvAddress,
                tvMemo,
                tvNetwork,
                tvSource,
                tvAmount,
                tvNetworkFee,
                tvAmountReceived
            )
    }

    override fun getTitleStr(): String {
        return withdrawConfirmContext.getString(R.string.key_assets_withdraw_confirm_confirmation)
    }

    /**
     * The snapshot and the flag are cleared before updateUI(), so that call leaves every field
     * blank. Both stored request handles are disposed so that a reply arriving after dismissal
     * does not reach the cleared state.
     */
    override fun onDialogDismiss() {
        super.onDialogDismiss()
        currentWithdrawData = null
        tvNoVerified?.visibility = View.GONE
        currentNoVerify = false
        updateUI()
        queryWithdrawAddressRequest?.dispose()
        securityRequest?.dispose()
    }

    /**
     * Every field is reset first, so a reused dialog instance never keeps values from an earlier
     * show(). The memo row becomes visible again only when the new memo is non-empty.
     */
    private fun updateUI() {
        tvMemo?.visibility = View.GONE
        tvMemoFlag?.visibility = View.GONE
        tvAddress?.text = ""
        tvMemo?.text = ""
        tvNetwork?.text = ""
        tvAmount?.text = ""
        tvAmountReceived?.text = ""
        tvNetworkFee?.text = ""
        llTopTip?.visibility = View.GONE
        currentWithdrawData?.let {
            tvAddress?.text = it.currentAddressContent
            if (!TextUtils.isEmpty(it.currentMemoContent)) {
                tvMemo?.text = it.currentMemoContent
                tvMemoFlag?.visibility = View.VISIBLE
                tvMemo?.visibility = View.VISIBLE
            }
            tvNetwork?.text = it.currentNetworkData.name
            tvAmount?.text = StringUtil.getInstance().plus(
                StringUtil.getInstance()
                    .formatDecimalToString(
                        it.currentAmount,
                        it.currentAssetData.precision
                    ), " ", it.currentAssetData.asset_code
            )
            // Total fee = fixed network fee + amount * percentage fee
            val fixedWithdrawFee =
                it.currentNetworkData.withdraw_fee.createBigDecimal()
            val withdrawAmount =
                it.currentAmount.createBigDecimal()
            val percentWithdrawFee =
                withdrawAmount.multiply(it.currentNetworkData.withdraw_fee_percent.createBigDecimal())
            val toltalWithdrawFee =
                fixedWithdrawFee.add(percentWithdrawFee)
            // For example, withdraw_fee 1, withdraw_fee_percent 0.001 and an amount of 500 give a
            // percentage fee of 0.5, a total fee of 1.5 and 498.5 received. All of this is
            // computed in BigDecimal before being converted to Double for display.
            val amountReceived = withdrawAmount.subtract(toltalWithdrawFee)
            // Both the received amount and the total fee are formatted at the asset's precision
            // and followed by its asset_code.
            tvAmountReceived?.text = StringUtil.getInstance().plus(
                StringUtil.getInstance()
                    .formatDecimalToString(
                        amountReceived.toDouble(),
                        it.currentAssetData.precision
                    ), " ", it.currentAssetData.asset_code
            )
            tvNetworkFee?.text = StringUtil.getInstance().plus(
                StringUtil.getInstance()
                    .formatDecimalToString(toltalWithdrawFee.toDouble(), it.currentAssetData.precision),
                " ", it.currentAssetData.asset_code
            )

        }
    }

    /**
     * The base show() runs before the snapshot is stored, and updateUI() then fills the views. The
     * memo flag only decides whether the memo is included in the address query; it is not kept in
     * the snapshot.
     */
    fun show(
        selectDomain: Boolean,
        memo: Boolean,
        addressContent: String,
        memoContent: String,
        amount: Double,
        currentAsset: NewAssetData,
        currentNetwork: NewAssetData.NewNetWorkData
    ) {
        super.show()
        currentWithdrawData = WithdrawConfirmData(
            selectDomain,
            addressContent,
            memoContent,
            amount,
            currentAsset,
            currentNetwork
        )
        updateUI()
        // A domain withdrawal skips the address query. In that case currentNoVerify stays false,
        // so confirming always goes through requestSecurity().
        if (!selectDomain) {
            requestAddressList(
                addressContent,
                memoContent,
                currentNetwork,
                memo
            )
        }
    }

    /**
     * Handle for the address-config request. It is disposed in onDialogDismiss().
     */
    private var queryWithdrawAddressRequest: Disposable? = null

    /**
     * Loading is switched on before the request is built and switched off in onComplete(). The
     * address and the network's value are always sent.
     */
    private fun requestAddressList(
        addressStr: String,
        memoAddressStr: String,
        netWorkData: NewAssetData.NewNetWorkData,
        isMemoAsset: Boolean
    ) {
        val params: MutableMap<String, String?> = LinkedHashMap()
        chainWithdrawListener.showLoading(true)
        params["n_address"] = addressStr
        // The memo is added only for a memo asset with a non-empty memo, so an empty memo is never
        // posted.
        if (isMemoAsset && !TextUtils.isEmpty(memoAddressStr)) {
            params["memo"] = memoAddressStr
        }
        params["asset"] = netWorkData.value

        queryWithdrawAddressRequest = HttpProxy.createBuilder()
            .setUrl(Constants.URL_WITHDRAWAL_CONFIG)
            .setMthod(HttpMethod.POST)
            .setMap(params)
            .setCallback(object : ApiCallback {
                override fun onNext(data: String) {
                    // Warn when the address is not in the address book; show the tip when it may skip verification
                    val gson = Gson()
                    val requestData = gson.fromJson(data, VerifyAddressData::class.java)
                    if (!requestData.is_withdraw_address) {
                        onAddressNotLieInAddressList()
                    }
                    // The freeSecret extension turns the reply flag into tip text. Any non-empty
                    // text both shows the tip and enables the no-verification path.
                    val freeSecretTip = requestData.is_secret_free_address.freeSecret(withdrawConfirmContext)
                    currentNoVerify = !TextUtils.isEmpty(freeSecretTip)
                    if (currentNoVerify) {
                        tvNoVerified?.visibility = View.VISIBLE
                        ShapeUtil.getInstance().setFillViewRadio(
                            withdrawConfirmContext, tvNoVerified, null,
                            com.ice.work.lib.R.color.ups_main,
                            ScreenUtil.dip2px(withdrawConfirmContext, 4f)
                        )
                        tvNoVerified?.text = freeSecretTip
                    }
                }

                override fun onFailed(msg: String) {
                    chainWithdrawListener.showToast(msg)
                }

                override fun onComplete() {
                    super.onComplete()
                    chainWithdrawListener.showLoading(false)
                }
            }).build().executeIt()
    }

    /**
     * The isShowing check stops a reply that arrives after the dialog has closed from revealing
     * the hidden top tip.
     */
    private fun onAddressNotLieInAddressList() {
        if (isShowing) {
            llTopTip?.visibility = View.VISIBLE
            ShapeUtil.getInstance().setFillViewRadio(
                withdrawConfirmContext,
                llTopTip,
                R.color.downs_main_02,
                com.dravera.ex.tools.utils.ScreenUtil.dpToPx(withdrawConfirmContext, 6f)
            )
        }
    }

    /**
     * The no-verification flag is checked before the snapshot. In that branch,
     * sendNoVerifyWithdrawal() repeats the null check itself.
     */
    override fun getConfirmClick() {
        if (currentNoVerify) {
            sendNoVerifyWithdrawal()
            return
        }
        if (currentWithdrawData == null) {
            chainWithdrawListener.showToast(withdrawConfirmContext.getString(R.string.error))
            return
        }
        requestSecurity()
    }

    private var securityRequest: Disposable? = null
    /**
     * Created on the first onSecurity() call and reused for every later one.
     */
    private var withdrawVerificationDialog: WithdrawVerificationDialog? = null

    /**
     * Builds the withdrawal form from the snapshot. The address goes under the key "domain" or
     * "address" according to currentIsDomain, and the memo is sent only when it is non-empty.
     */
    private fun sendNoVerifyWithdrawal() {
        if (currentWithdrawData == null) {
            chainWithdrawListener.showToast(withdrawConfirmContext.getString(R.string.error))
            return
        }
        val map: MutableMap<String, String> = HashMap()
        currentWithdrawData?.let {
            map["asset"] = it.currentNetworkData.value
            // The amount is formatted at the asset's precision without scientific notation, so a
            // small value such as 0.00001 is sent as plain digits.
            map["amount"] =
                StringUtil.getInstance().formatDecimalToStringRemoveScientific(
                    it.currentAmount, it.currentAssetData.precision
                )
            val type = if (it.currentIsDomain) "domain" else "address"
            map[type] = it.currentAddressContent
            if (!TextUtils.isEmpty(it.currentMemoContent)) {
                map["memo"] = it.currentMemoContent
            }
        }
        chainWithdrawListener.showLoading(true)
        // This request is not stored in a Disposable, so onDialogDismiss() has no handle for it.
        HttpProxy.createBuilder().setUrl(Constants.URL_TIXIAN).setMthod(HttpMethod.POST)
            .setMap(map).setCallback(object : ApiCallback {
                override fun onNext(data: String) {
                    // optLong yields 0 when "id" is absent. Malformed JSON is swallowed and leaves
                    // the id null. Either way the dialog closes and success is reported.
                    var withdrawId: Long? = null
                    try {
                        withdrawId = JSONObject(data).optLong("id")
                    } catch (ignore: Exception) {
                    }
                    dismiss()
                    chainWithdrawListener.onWithdrawSuccess(withdrawId)
                }

                override fun onFailed(msg: String) {
                    chainWithdrawListener.showToast(msg)
                }

                override fun onComplete() {
                    chainWithdrawListener.showLoading(false)
                }
            }).build().executeIt()
    }

    /**
     * The verification dialog's listener forwards loading, toast and activity lookups to
     * chainWithdrawListener. On success it closes both dialogs before reporting the id. The !!
     * throws if the snapshot was cleared before this call.
     */
    override fun onSecurity(phone: String, email: String, twoStep: Boolean) {
        if (withdrawVerificationDialog == null) {
            withdrawVerificationDialog = WithdrawVerificationDialog(
                withdrawConfirmContext,
                object : BaseWithdrawVerificationDialog.BaseNormalWithdrawalListener {
                    override fun withdrawSuccess(withdrawId: Long?) {
                        withdrawVerificationDialog?.dismiss()
                        dismiss()
                        chainWithdrawListener.onWithdrawSuccess(withdrawId)
                    }

                    override fun showLoading(isShow: Boolean) {
                        chainWithdrawListener.showLoading(isShow)
                    }

                    override fun showToast(msg: String) {
                        chainWithdrawListener.showToast(msg)
                    }

                    override fun getSlideDialogActivity(): BaseActivity<*, *> {
                        return chainWithdrawListener.getSelfActivity()
                    }

                })
        }
        withdrawVerificationDialog?.show(
            phone,
            email,
            twoStep,
            currentWithdrawData!!
        )
    }

    /**
     * The child verification dialog is released before the base release().
     */
    override fun release() {
        withdrawVerificationDialog?.release()
        super.release()
    }


    /**
     * An immutable snapshot of the arguments to show(). It is shared by the display, the direct
     * submission and the verification dialog.
     */
    data class WithdrawConfirmData(
        val currentIsDomain: Boolean,
        val currentAddressContent: String,
        val currentMemoContent: String,
        val currentAmount: Double,
        val currentAssetData: NewAssetData,
        val currentNetworkData: NewAssetData.NewNetWorkData
    )
}
