/*
 * Verifies a standard on-chain withdrawal described by a WithdrawConfirmData object. The extended
 * show passes the amount and coin precision on to the base class and keeps the data.
 * otherVerificationParams builds the asset, address or domain and optional memo fields from that
 * data before the base class adds its own.
 */
package com.dravera.ex.index.safevalidate.dialog.withdraw

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.tools.utils.Constants
import com.dravera.ex.widget.dialog.bottom.custom.widthdraw.WithdrawConfirmDialog

class WithdrawVerificationDialog(
    private val withdrawVerificationContext: Context,
    withDrawVerificationListener: BaseNormalWithdrawalListener
) : BaseWithdrawVerificationDialog(withdrawVerificationContext, withDrawVerificationListener) {

    /**
     * 接收确认订单需要的参数
     */
    private var currentWithDrawData: WithdrawConfirmDialog.WithdrawConfirmData? = null

    override fun requestUrl(): String {
        return Constants.URL_TIXIAN
    }

    override fun otherVerificationParams(map: MutableMap<String, String>): String {
        // The data is null when this class's show was never called, and the request is then
        // refused.
        if (currentWithDrawData == null) {
            return withdrawVerificationContext.getString(R.string.error)
        }
        map["asset"] = currentWithDrawData!!.currentNetworkData.value
        // For example, data marked as a domain with the content abc sends domain=abc; otherwise
        // the same content goes under "address".
        val addressKey = if (currentWithDrawData!!.currentIsDomain) {
            "domain"
        } else {
            "address"
        }
        map[addressKey] = currentWithDrawData!!.currentAddressContent
        // An empty memo leaves the "memo" key out entirely.
        if (!TextUtils.isEmpty(currentWithDrawData!!.currentMemoContent)) {
            map["memo"] = currentWithDrawData!!.currentMemoContent
        }
        return super.otherVerificationParams(map)
    }

    /**
     * 接收确认订单需要的参数
     */
    fun show(
        phone: String,
        email: String,
        hasTwo: Boolean,
        withdrawData: WithdrawConfirmDialog.WithdrawConfirmData,
    ) {
        // The precision comes from the asset data, not the network data.
        super.show(phone, email, hasTwo, withdrawData.currentAmount, withdrawData.currentAssetData.precision)
        this.currentWithDrawData = withdrawData
    }

}
