/*
 * Verification dialog for adding a withdrawal address. It fixes the scene, URL and use type, and
 * adds the listener's address form fields to the request map before the base dialog builds the
 * rest.
 */
package com.dravera.ex.index.safevalidate.dialog

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog
import com.dravera.ex.index.safevalidate.dialog.withdraw.setting.BaseWithdrawalSettingVerificationDialog
import com.dravera.ex.person_center.asset.address.VerifyType
import com.dravera.ex.tools.utils.Constants

class AddAddressVerificationDialog(context: Context, private val addressListener: AddAddressListener) : BaseWithdrawalSettingVerificationDialog(context, addressListener) {

    override fun sceneType() = SMSSceneType.AddAddress

    override fun requestUrl(): String = Constants.URL_WITHDRAW_ADDRESS

    override fun codeType() = SafeValidateDialog.UseType.addressAdd

    /**
     * The memo is added only when non-empty, and the mark text is sent as both name and remark.
     * secret_free_type is the string form of the VerifyType's requestParams. The map is filled
     * before super runs, so the base class sees these fields.
     */
    override fun otherVerificationParams(map: MutableMap<String, String>): String {
        addressListener.memoEt.let {
            if (!TextUtils.isEmpty(it)) {
                map["memo"] = it
            }
        }
        addressListener.markEt.let {
            map["name"] = it
            map["remark"] = it
        }
        map["address"] = addressListener.addressEt
        map["asset"] = addressListener.networkValue()
        map["secret_free_type"] = addressListener.secretType.requestParams.toString()

        return super.otherVerificationParams(map)
    }


    interface AddAddressListener : BaseVerificationListener {
        val addressEt: String
        val markEt: String
        val memoEt: String
        fun networkValue(): String
        val secretType: VerifyType
    }
}
