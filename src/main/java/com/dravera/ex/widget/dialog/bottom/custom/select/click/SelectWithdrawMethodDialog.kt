/*
 * A bottom dialog for choosing between on-chain withdrawal (item true) and internal transfer (item
 * false). show(NewAssetData) stores the asset, which decides whether the internal row is marked
 * suspended and which tip it gets. Tapping a row does not pass the choice straight on: onSelected
 * starts a user-limit request. withdrawListener.onSelected is called only if checkKycLimit returns
 * null; otherwise a KycCompleteTipDialog is shown. The listener given to the base class ignores
 * selections and only forwards toasts.
 */
package com.dravera.ex.widget.dialog.bottom.custom.select.click

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.dravera.ex.R
import com.dravera.ex.base.recycler.BaseViewHolder
import com.dravera.ex.data.limit.KycLimitState
import com.dravera.ex.data.limit.LimitType
import com.dravera.ex.data.limit.UserLimit
import com.dravera.ex.index.MainActivity
import com.dravera.ex.person_center.others.wallet.asset.NewAssetData
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.widget.dialog.bic.KycCompleteTipDialog
import com.dravera.ex.widget.dialog.bottom.custom.select.base.BaseCustomSelectBottomDialog
import com.ice.work.lib.HttpProxy
import com.ice.work.lib.listener.ApiCallback
import com.ice.work.lib.request.HttpMethod
import com.google.gson.Gson
import com.valdanix.meet.util.ScreenUtil
import com.valdanix.meet.util.ShapeUtil

import io.reactivex.disposables.Disposable

class SelectWithdrawMethodDialog constructor(
    internal val selfContext: Context,
    private val isLightTheme: Boolean,
    val withdrawListener: SelectWithdrawalListener
): ClickSelectBottomDialog<Boolean, SelectWithdrawMethodDialog.WithdrawMethodHolder>(selfContext,
    object : BaseCustomSelectBottomDialog.SelectListener<Boolean> {
        // Selection is handled by the dialog's own onSelected after the KYC check
        override fun onSelected(data: Boolean) {
        }

        /**
         * Toasts raised by the base dialog still reach the caller through withdrawListener.
         */
        override fun showToast(msg: String) {
            withdrawListener.showToast(msg)
        }
    })
{

    override fun baseSelectItemLayout(): Int {
        return R.layout.item_withdraw_method
    }

    override fun baseSelectItemData(
        viewHolder: WithdrawMethodHolder,
        data: Boolean,
        checkData: Boolean,
        position: Int
    ) {
        // Reset to GONE first so that a holder which earlier showed the suspended badge does not
        // keep it.
        viewHolder.tvSuspended?.visibility = View.GONE
        // The icon is chosen by the route first, then by the theme.
        viewHolder.ivIcon?.setImageResource(if (data) {if (isLightTheme) R.mipmap.icon_withdraw_method_chain_light else R.mipmap.icon_withdraw_method_chain_dark } else {if (isLightTheme) R.mipmap.icon_withdraw_method_internal_light else R.mipmap.icon_withdraw_method_internal_dark})

          viewHolder.tvTitle?.setTextColor(ContextCompat.getColor(selfContext,if (isLightTheme) R.color.bic_text_color_light else R.color.bic_text_color_dark))
          viewHolder.tvDes?.setTextColor(ContextCompat.getColor(selfContext,if (isLightTheme) R.color.bic_light_grey_color else R.color.bic_deep_grey_color))

        // Only the internal row can be suspended. It is marked suspended unless an asset is set
        // and isInternalWidthDraw returns true, so before show(NewAssetData) the internal row
        // always shows the badge.
        if (!data && !(localAssetData?.isInternalWidthDraw() == true)) {
            viewHolder.tvSuspended?.apply {
                visibility = View.VISIBLE
                // The badge gets a red fill with a 6dp radius.
                ShapeUtil.getInstance().setFillViewRadio(selfContext,this,com.ice.work.lib.R.color.c_red_l,ScreenUtil.dip2px(selfContext,6f))
            }
        }
        viewHolder.tvTitle?.text = selfContext.getString(if (data) R.string.key_assets_on_chain else R.string.key_assets_internal_free)
        viewHolder.tvDes?.text = selfContext.getString(if (data) R.string.key_assets_transfer_crypto_via_network_to_a_wallet_or_exchange else R.string.key_assets_zero_fees_Transfer_crypto_to_dravera)

        // Each row card gets the theme's input background with a 4dp radius.
        ShapeUtil.getInstance().setFillViewRadio(selfContext,viewHolder.clParent,if (isLightTheme) R.color.bic_input_bg_color_light else R.color.bic_input_bg_color_dark ,ScreenUtil.dip2px(selfContext, 4f))
    }

    override fun baseSelectViewHolder(view: View): WithdrawMethodHolder {
        return WithdrawMethodHolder(view)
    }

    override fun getTitleStr(): String {
       return selfContext.getString(R.string.key_assets_select_withdrawal_method)
    }

    // Uses the same condition as the badge, so only a suspended internal row gets a tip; any other
    // item gets no tip text.
    override fun itemCannotSelectTipStr(data: Boolean): String {
        return if (!data && !(localAssetData?.isInternalWidthDraw() == true)) selfContext.getString(
            R.string.key_assets_toast_internal_transfer_suspended
        ) else "" }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // true comes first, so the on-chain row is listed above the internal row.
        addAllList(arrayListOf(true,false))
    }

    // isInternal is the inverse of the item Boolean. For example, tapping on-chain (true) gives
    // isInternal false, so LimitType.Withdrawal is checked.
    private fun checkKyc(isInternal: Boolean) {
        requestUserLimit = sendUserLimitRequest(object: MainActivity.KycLimitStateListener {
            override fun onUserLimitCallback(limit: UserLimit) {
                val limitState = limit.checkKycLimit(if (isInternal) LimitType.InternalWithdrawal else LimitType.Withdrawal)
                // A null limit state means no restriction. !isInternal turns it back into the
                // original item, so on-chain passes true.
                if(limitState == null) withdrawListener.onSelected(!isInternal)
                else {
                    // The tip dialog is created once and reused; its callback sends the user on
                    // through toKycCheck.
                    if(kycVerificationDialog == null)
                        kycVerificationDialog = KycCompleteTipDialog(selfContext) { withdrawListener.toKycCheck() }
                    // The argument is true only when the limit state is UnderReview.
                    kycVerificationDialog?.show(limitState == KycLimitState.UnderReview)
                }
            }
        })
    }

    private var requestUserLimit: Disposable? = null
    private fun sendUserLimitRequest(listener: MainActivity.KycLimitStateListener): Disposable {
        // Loading is switched on before the request and switched off in onComplete.
        withdrawListener.showLoading(true)
        return HttpProxy.createBuilder().setUrl(Constants.URL_USER_LIMIT).setMthod(HttpMethod.GET)
            .setCallback(object : ApiCallback {
                override fun onNext(t: String) {
                    // The whole response body is parsed into UserLimit and handed to the checkKyc
                    // callback.
                    listener.onUserLimitCallback(Gson().fromJson(t, UserLimit::class.java))
                }

                override fun onFailed(msg: String) {
                    // On failure only the message is shown; the selection is not forwarded.
                    withdrawListener.showToast(msg)
                }

                override fun onComplete() {
                    withdrawListener.showLoading(false)
                }

            }).build().executeIt()
    }

    private var localAssetData : NewAssetData?=null
    private var kycVerificationDialog: KycCompleteTipDialog?=null

    // Use this instead of plain show so the asset is set. notifyDataSetChanged rebinds the rows so
    // the suspended badge matches this asset before the dialog appears.
    fun show(internalIsSuspended:NewAssetData){
        localAssetData = internalIsSuspended
        notifyDataSetChanged()
        super.show()
    }

     // Returns the asset last passed to show, or null if show(NewAssetData) has not been called.
     fun getCurrentAsset():NewAssetData?{
        return localAssetData
    }

    override fun onSelected(data: Boolean): Boolean {
        // The choice reaches withdrawListener only through the asynchronous check in checkKyc,
        // never directly from here.
        checkKyc(!data)
        return true
    }

    // Adds two callbacks: toKycCheck, called from the tip dialog, and showLoading, called around
    // the limit request.
    interface SelectWithdrawalListener: BaseCustomSelectBottomDialog.SelectListener<Boolean>{
        fun toKycCheck()
        fun showLoading(loading: Boolean)
    }

    class WithdrawMethodHolder(view: View) : BaseViewHolder(view){
        val ivIcon : ImageView? = view.findViewById(R.id.iv_logo)
        val tvTitle: TextView? = view.findViewById(R.id.tv_type_name)
        val tvDes: TextView? = view.findViewById(R.id.tv_type_des)
        val tvSuspended: TextView? = view.findViewById(R.id.tv_suspended)
        val clParent : ConstraintLayout? = view.findViewById(R.id.cl_select_address_parent)
    }

    // Plain Boolean equality: the two routes only ever match themselves.
    override fun isSameOne(data: Boolean, preViewData: Boolean): Boolean {
        return data == preViewData
    }

}
