/*
 * Shows the confirmation step for an internal withdrawal and submits it by one of two paths.
 * show() stores the withdrawal parameters, fills the recipient, fee, receive and memo rows, and
 * for Address or AddressMemo accounts posts an address query whose reply can set currentNoVerify.
 * The confirm click then either posts the withdrawal directly (currentNoVerify true) or validates
 * and hands off to the base class's requestSecurity. onSecurity opens a reused verification dialog
 * with the same stored parameters. Dismissal resets all of this state and cancels the pending
 * query, so every showing starts from defaults.
 */
package com.dravera.ex.widget.dialog.bottom.custom.widthdraw

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.base.BaseActivity
import com.dravera.ex.deal.history.asset_record.deposit_withdrawal.withdrawal.VerifyAddressData
import com.dravera.ex.index.safevalidate.dialog.withdraw.BaseWithdrawVerificationDialog
import com.dravera.ex.index.safevalidate.dialog.withdraw.WithdrawInternalVerificationDialog
import com.dravera.ex.person_center.asset.tibi.internal.UserAccountType
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.bean.CountryBean
import com.dravera.ex.tools.utils.Constants
import com.google.gson.Gson
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.R
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.StringUtil
import com.valdanix.meet.util.TextViewUtil

import io.reactivex.disposables.Disposable

import org.json.JSONObject

/**
 * @Description:      内部提现确认弹窗
 */
class InternalWithdrawConfirmDialog(
    private val withdrawConfirmContext: Context,
    private val internalWithDrawConfirmListener: WithDrawConfirmListener
) :
    BaseWithdrawConfirmDialog(withdrawConfirmContext,internalWithDrawConfirmListener) {

    /**
     * Each internal* field is written in show() and reset in onDialogDismiss; checkParams reads
     * them to decide whether a submission may go ahead.
     */
    private var internalWithDrawAssetCode = ""
    private var internalWithDrawAmount = 0.0
    private var internalWithDrawUserAccountType: UserAccountType? = null
    private var internalUserAccountStr = ""
    private var internalCountry: CountryBean? = null
    private var internalUserUid: String? = null
    /**
     * first == true is rendered as "--" and no memo is sent; first == false needs a non-empty
     * second, or checkParams and updateMemoUI treat it as an error.
     */
    private var internalMemo: Pair<Boolean, String>? = null
    /**
     * Decimal places used both for the displayed amounts and for the submitted amount string; 2 is
     * the default restored on dismiss.
     */
    private var internalPrecision = 2
    /**
     * Set only from the address query's reply; it chooses which path getConfirmClick takes.
     */
    private var currentNoVerify = false
    // -----面板UI----- //
    private var tvInfoFlag: TextView? = null
    private var tvInfo: TextView? = null
    private var tvUidFlag: TextView? = null
    private var tvUid: TextView? = null
    private var tvFeeFlag: TextView? = null
    private var tvFee: TextView? = null
    private var tvReceiveFlag: TextView? = null
    private var tvReceive: TextView? = null
    private var tvNoSecret: TextView? = null
    private var tvMemoFlag: TextView? = null
    private var tvMemo: TextView? = null

    /**
     * Its value is sent as the "asset" field in both the address query and the direct withdrawal;
     * onDialogDismiss does not clear it, and show() overwrites it on every call.
     */
    private var internalNetworkInfo: NewAssetData.NewNetWorkData? = null

    /**
     * Created on the first onSecurity call and reused for every later one.
     */
    private var internalWithDrawVerificationDialog: WithdrawInternalVerificationDialog? = null

    /**
     * Holds only the address query, so dismissal can cancel it; the direct withdrawal request is
     * not kept here.
     */
    private var queryWithdrawAddressRequest: Disposable? = null

    /**
     * Restores every field to its default so a reopened dialog shows no stale recipient or amount
     * and does not keep a stale no-verify state.
     */
    override fun onDialogDismiss() {
        super.onDialogDismiss()
        tvNoSecret?.visibility = View.GONE
        internalWithDrawAmount = 0.0
        internalWithDrawAssetCode = ""
        internalWithDrawUserAccountType = null
        internalUserAccountStr = ""
        internalCountry = null
        internalUserUid = null
        internalMemo = null
        internalPrecision = 2
        currentNoVerify = false
        // Disposing stops a late reply from setting currentNoVerify or revealing tvNoSecret after
        // the dialog has closed.
        queryWithdrawAddressRequest?.dispose()
        // With the account type now null, the info row is hidden and the fee and receive rows are
        // re-rendered from the reset amount and empty asset code.
        updateInfoUI()
        updateMemoUI()
    }

    fun show(
        assetCode: String,
        amount: Double,
        accountType: UserAccountType,
        userAccountStr: String,
        precision: Int,
        countryInfo: CountryBean?,
        addressMemo: Pair<Boolean, String>?,
        userId: String?,
        networkInfo: NewAssetData.NewNetWorkData?
    ) {
        // The base show() runs before the fields are stored; the rows are rendered afterwards from
        // the new values.
        super.show()
        internalWithDrawAmount = amount
        internalWithDrawAssetCode = assetCode
        internalWithDrawUserAccountType = accountType
        internalUserAccountStr = userAccountStr
        internalCountry = countryInfo
        internalUserUid = userId
        internalMemo = addressMemo
        internalPrecision = precision
        internalNetworkInfo = networkInfo
        updateInfoUI()
        updateMemoUI()

        // 查询免验证
        var requestMap:HashMap<String,String>? = null
        when (accountType) {
            UserAccountType.AddressMemo -> {
                requestMap = linkedMapOf()
                requestMap["n_address"] = userAccountStr
                // The memo is added only for a real memo, e.g. Pair(false, "123") adds memo=123
                // while Pair(true, "") adds nothing.
                if(addressMemo != null && !addressMemo.first && !TextUtils.isEmpty(addressMemo.second)){
                    requestMap["memo"] = addressMemo.second
                }
            }
            UserAccountType.Address -> {
                requestMap = linkedMapOf()
                requestMap["n_address"] = userAccountStr
            }
            else -> {}
        }
        // These early returns come before showLoading(true), so no loading indicator is left open
        // when no query is sent.
        if(requestMap == null)return
        if(networkInfo == null)return
        requestMap["asset"] = networkInfo.value
        // Loading is turned off in onComplete, not in onNext or onFailed.
        internalWithDrawConfirmListener.showLoading(true)
        queryWithdrawAddressRequest = HttpProxy.createBuilder()
            .setUrl(Constants.URL_WITHDRAWAL_CONFIG)
            .setMthod(HttpMethod.POST)
            .setMap(requestMap)
            .setCallback(object : ApiCallback {
                override fun onNext(result: String) {
                   val verifyFreeStr = Gson().fromJson(result, VerifyAddressData::class.java)
                       .is_secret_free_address
                       .freeSecret(withdrawConfirmContext)
                    // A non-empty string from freeSecret marks the address as exempt from second
                    // verification and also becomes the badge text.
                    currentNoVerify = !TextUtils.isEmpty(verifyFreeStr)
                    if(currentNoVerify){
                        tvNoSecret?.visibility = View.VISIBLE
                        ShapeUtil.getInstance().setFillViewRadio(
                            withdrawConfirmContext, tvNoSecret, null,
                            R.color.ups_main, ScreenUtil.dip2px(withdrawConfirmContext, 4f)
                        )
                        tvNoSecret?.text = verifyFreeStr
                    }
                }

                // On failure currentNoVerify stays false, so confirmation falls back to the
                // verification path.
                override fun onFailed(errorText: String) {
                    internalWithDrawConfirmListener.showToast(errorText)
                }

                override fun onComplete() {
                    super.onComplete()
                    internalWithDrawConfirmListener.showLoading(false)
                }
            })
            .build()
            .executeIt()

    }

    /**
     * The no-verify path runs its own checkParams; the other path validates here before
     * requestSecurity.
     */
    override fun getConfirmClick() {
        if(currentNoVerify){
            // 免二次验证的提现提交
            sendNoVerifyWithdrawal()
            return
        }
        //校验参数
        var checkStr = checkParams()
        if (!TextUtils.isEmpty(checkStr)) {
            internalWithDrawConfirmListener.showToast(checkStr)
            return
        }
        requestSecurity()
    }

    // region 免二次验证的提现提交
    private fun sendNoVerifyWithdrawal(){
        //校验参数
        val checkStr = checkParams()
        if (!TextUtils.isEmpty(checkStr)) {
            internalWithDrawConfirmListener.showToast(checkStr)
            return
        }
        // currentNoVerify is only ever set for these two account types; any other type is refused
        // before a request is built.
        if ((internalWithDrawUserAccountType != UserAccountType.Address)
            && (internalWithDrawUserAccountType != UserAccountType.AddressMemo)) {
            internalWithDrawConfirmListener.showToast(withdrawConfirmContext.getString(com.dravera.ex.R.string.error))
            return
        }
        val map = hashMapOf<String,String>()
        // Both branches set the same field. checkParams has already returned an error if
        // internalNetworkInfo is null for either type, so the !! holds here.
        when (internalWithDrawUserAccountType) {
            UserAccountType.AddressMemo -> {
                map["asset"] = internalNetworkInfo!!.value
            }
            UserAccountType.Address -> {
                map["asset"] = internalNetworkInfo!!.value
            }
            else->{}
        }
        map["address_to"] = internalUserAccountStr
        map["address_type"] = internalWithDrawUserAccountType!!.requestType.toString()
        // checkParams rejects a null internalMemo for AddressMemo, so the !! calls below rely on
        // that earlier check.
        if(internalWithDrawUserAccountType == UserAccountType.AddressMemo){
            if(!internalMemo!!.first && !TextUtils.isEmpty(internalMemo!!.second)){
                map["memo"] = internalMemo!!.second
            }
        }
        // The amount goes through StringUtil with internalPrecision rather than Double.toString,
        // which in Kotlin would render 0.00001 as "1.0E-5".
        map["amount"] = StringUtil.getInstance().formatDecimalToStringRemoveScientific(
            internalWithDrawAmount,
            internalPrecision
        )
        internalWithDrawConfirmListener.showLoading(true)
        // This request is not stored, so dismissing the dialog does not cancel it.
        HttpProxy.createBuilder()
            .setUrl(Constants.URL_INTERNAL_TIXIAN)
            .setMthod(HttpMethod.POST)
            .setMap(map)
            .setCallback(object :ApiCallback{
                override fun onNext(result: String) {
                    // withdrawNo stays null if the body is not a JSON object; org.json's optLong
                    // gives 0 when "id" is absent.
                    var withdrawNo:Long? = null
                    try {
                        withdrawNo = JSONObject(result).optLong("id")
                    }catch (e:Exception){
                    }
                    // The dialog closes before the listener is told of success, so the listener's
                    // handling runs with this dialog already closed.
                    dismiss()
                    internalWithDrawConfirmListener.onWithdrawSuccess(withdrawNo)
                }

                override fun onFailed(errorText: String) {
                    internalWithDrawConfirmListener.showToast(errorText)
                }

                override fun onComplete() {
                    internalWithDrawConfirmListener.showLoading(false)
                }

            }).build().executeIt()
    }

    // endregion 免二次验证的提现提交

    private fun updateMemoUI() {
        // Both memo views are hidden first and shown again only for AddressMemo, so switching to
        // another account type clears the row.
        tvMemo?.visibility = View.GONE
        tvMemoFlag?.visibility = View.GONE
        if(internalWithDrawUserAccountType == UserAccountType.AddressMemo){
            tvMemo?.visibility = View.VISIBLE
            tvMemoFlag?.visibility = View.VISIBLE
            // The cases are checked in order: a null pair shows the error string, first == true
            // shows "--", an empty memo shows the error string, and otherwise the memo text is
            // shown.
            tvMemo?.text = when {
                internalMemo == null -> {
                    withdrawConfirmContext.getString(com.dravera.ex.R.string.error)
                }
                internalMemo!!.first -> {
                    "--"
                }
                TextUtils.isEmpty(internalMemo!!.second) -> {
                    withdrawConfirmContext.getString(com.dravera.ex.R.string.error)
                }
                else -> {
                    internalMemo!!.second
                }
            }
        }
    }

    /**
     * The info row is hidden first; showInfo reveals it for every type except Uid and a null type.
     */
    private fun updateInfoUI() {
        tvInfo?.visibility = View.GONE
        tvInfoFlag?.visibility = View.GONE
        val userAccountType = internalWithDrawUserAccountType
        if (userAccountType != null) {
            when (userAccountType) {
                UserAccountType.Address -> {
                    // For the Uid type below, the account string itself is shown as the UID; every
                    // other type shows internalUserUid.
                    tvUid?.text = internalUserUid
                    showInfo(userAccountType,internalUserAccountStr)
                }
                UserAccountType.Uid -> {
                    tvUid?.text = internalUserAccountStr
                }
                UserAccountType.Phone -> {
                    tvUid?.text = internalUserUid
                    // The area code and account are joined by a space, e.g. area code "44" and
                    // account "7700" show as "44 7700"; a null country contributes an empty area
                    // code.
                    showInfo(userAccountType,StringUtil.getInstance().plus(internalCountry?.area_code ?: ""," ",internalUserAccountStr))
                }
                UserAccountType.Email -> {
                    tvUid?.text = internalUserUid
                    showInfo(userAccountType,internalUserAccountStr)
                }
                UserAccountType.AddressMemo -> {
                    tvUid?.text = internalUserUid
                    showInfo(userAccountType,internalUserAccountStr)
                }
                else -> {}
            }
        }
        // The receive row shows the full amount and the fee row always shows zero, both suffixed
        // with the asset code.
        tvReceive?.text = showAmount(internalWithDrawAmount)
        tvFee?.text = showAmount(0.0)
    }

    /**
     * Sets the label from the account type's own text resource, then shows the recipient value
     * beside it.
     */
    private fun showInfo(type:UserAccountType,infoStr:String?){
        tvInfoFlag?.visibility = View.VISIBLE
        tvInfo?.visibility = View.VISIBLE
        tvInfoFlag?.text = type.getShowTextRes(withdrawConfirmContext)
        tvInfo?.text = infoStr
    }

    private fun showAmount(amount: Double): String {
        return StringUtil.getInstance().plus(
            StringUtil.getInstance().formatDecimalToString(
                amount, internalPrecision
            ), " ", internalWithDrawAssetCode
        )
    }

    /**
     * Returns an empty string when valid, otherwise the generic error text that callers show as a
     * toast. The amount must be above zero, and the asset code, account string and type must all
     * be present. Every type except Uid also needs a non-empty internalUserUid.
     */
    private fun checkParams(): String {
        if (internalWithDrawAmount <= 0 || TextUtils.isEmpty(internalWithDrawAssetCode)
            || TextUtils.isEmpty(internalUserAccountStr)
            || internalWithDrawUserAccountType == null
        ) return withdrawConfirmContext.getString(com.dravera.ex.R.string.error)
        if (internalWithDrawUserAccountType != UserAccountType.Uid
            && TextUtils.isEmpty(internalUserUid)
        ) return withdrawConfirmContext.getString(com.dravera.ex.R.string.error)
        // Phone needs a country, and both address types need network info. AddressMemo also needs
        // a memo pair whose text is non-empty unless first marks it as having no memo.
        when (internalWithDrawUserAccountType) {
            UserAccountType.Phone -> {
                if (internalCountry == null) return withdrawConfirmContext.getString(com.dravera.ex.R.string.error)
            }
            UserAccountType.Address -> {
                if(internalNetworkInfo == null) return withdrawConfirmContext.getString(com.dravera.ex.R.string.error)
            }
            UserAccountType.AddressMemo -> {
                if(internalNetworkInfo == null) return withdrawConfirmContext.getString(com.dravera.ex.R.string.error)
                if(internalMemo == null) return withdrawConfirmContext.getString(com.dravera.ex.R.string.error)
                if(!internalMemo!!.first && TextUtils.isEmpty(internalMemo!!.second)) return withdrawConfirmContext.getString(com.dravera.ex.R.string.error)
            }
            else -> {}
        }
        return ""
    }

    /**
     * Validates again before opening verification, because the stored state may have changed since
     * the confirm click.
     */
    override fun onSecurity(phone: String, email: String, twoStep: Boolean) {
        //校验参数
        var checkStr = checkParams()
        if (!TextUtils.isEmpty(checkStr)) {
            internalWithDrawConfirmListener.showToast(checkStr)
            return
        }
        // The listener forwards loading, toasts, success and the activity lookup to this dialog's
        // listener; on success this dialog itself is not dismissed here.
        if (internalWithDrawVerificationDialog == null) {
            internalWithDrawVerificationDialog = WithdrawInternalVerificationDialog(
                withdrawConfirmContext,
                object : BaseWithdrawVerificationDialog.BaseNormalWithdrawalListener {
                    override fun withdrawSuccess(withdrawId:Long?) {
                        internalWithDrawConfirmListener.onWithdrawSuccess(withdrawId)
                    }

                    override fun showLoading(isShowLoading: Boolean) {
                        this@InternalWithdrawConfirmDialog.internalWithDrawConfirmListener.showLoading(
                            isShowLoading
                        )
                    }

                    override fun showToast(toastStr: String) {
                        this@InternalWithdrawConfirmDialog.internalWithDrawConfirmListener.showToast(
                            toastStr
                        )
                    }

                    override fun getSlideDialogActivity(): BaseActivity<*, *> {
                        return this@InternalWithdrawConfirmDialog.internalWithDrawConfirmListener.getSelfActivity()
                    }
                })
        }
        // The non-null assertion on the account type holds because checkParams just rejected a
        // null type.
        internalWithDrawVerificationDialog?.show(
            phone,
            email,
            twoStep,
            internalWithDrawAmount,
            internalPrecision,
            internalWithDrawUserAccountType!!,
            internalWithDrawAssetCode,
            internalNetworkInfo,
            internalUserAccountStr,
            internalMemo,
            internalCountry
        )
    }

    override fun getTitleStr(): String {
        return withdrawConfirmContext.getString(com.dravera.ex.R.string.key_assets_withdraw_confirm_confirmation)
    }

    /**
     * The views are bound here; until then they are null, and the ?. updates in updateInfoUI and
     * updateMemoUI do nothing.
     */
    override fun getConfirmCustomLayout(): View {
        val view = LayoutInflater.from(withdrawConfirmContext)
            .inflate(com.dravera.ex.R.layout.dialog_internal_withdraw_confirm, null)
        tvInfoFlag = view.findViewById(com.dravera.ex.R.id.tv_info_show_flag)
        tvNoSecret = view.findViewById(com.dravera.ex.R.id.tv_no_verified)
        tvUidFlag = view.findViewById(com.dravera.ex.R.id.tv_uid_flag)
        tvFeeFlag = view.findViewById(com.dravera.ex.R.id.tv_fee_flag)
        tvReceiveFlag = view.findViewById(com.dravera.ex.R.id.tv_received_flag)
        tvInfo = view.findViewById(com.dravera.ex.R.id.tv_info_show)
        tvUid = view.findViewById(com.dravera.ex.R.id.tv_uid)
        tvFee = view.findViewById(com.dravera.ex.R.id.tv_fee)
        tvReceive = view.findViewById(com.dravera.ex.R.id.tv_received)
        tvMemoFlag = view.findViewById(com.dravera.ex.R.id.tv_memo_flag)
        tvMemo = view.findViewById(com.dravera.ex.R.id.tv_memo)
        return view
    }

    /**
     * Label views get the grey colour for the current theme and value views get the main text
     * colour, each switched by isLight.
     */
    override fun reloadTheme(isLight: Boolean) {
        super.reloadTheme(isLight)
        val flagTextColor = ContextCompat.getColor(
            withdrawConfirmContext,
            if (isLight) com.dravera.ex.R.color.bic_light_grey_color else com.dravera.ex.R.color.bic_deep_grey_color
        )
        val textColor = ContextCompat.getColor(
            withdrawConfirmContext,
            if (isLight) com.dravera.ex.R.color.bic_text_color_light else com.dravera.ex.R.color.bic_text_color_dark
        )

        TextViewUtil.getInstance().setTextColor2(
            flagTextColor, tvInfoFlag, tvUidFlag, tvFeeFlag, tvReceiveFlag,tvMemoFlag
        )
        TextViewUtil.getInstance().setTextColor2(
            textColor, tvInfo,
            tvUid, tvReceive, tvFee,tvMemo
        )
    }

}
