/*
 * Verifies the user and then turns off the lock on new withdrawal addresses. It does this by
 * sending "open" as "0" to the new-address-lock URL, together with the base withdrawal-setting
 * parameters, under its own code type and SMS scene.
 */
package com.dravera.ex.index.safevalidate.dialog

import android.content.Context
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog
import com.dravera.ex.index.safevalidate.dialog.withdraw.setting.BaseWithdrawalSettingVerificationDialog
import com.dravera.ex.tools.utils.Constants

class CloseNewAddressLockVerificationDialog(context: Context, closeNewAddressLockListener: BaseWithdrawalSettingVerificationDialog.BaseVerificationListener) : BaseWithdrawalSettingVerificationDialog(context, closeNewAddressLockListener) {

    /**
     * The flag is added before the base class adds its own entries. Because this method returns
     * the base result unchanged, it adds no validation of its own.
     */
    override fun otherVerificationParams(map: MutableMap<String, String>): String {
        map["open"] = "0"
        return super.otherVerificationParams(map)
    }

    override fun codeType(): SafeValidateDialog.UseType {
        return SafeValidateDialog.UseType.CloseNewAddressLock
    }

    override fun sceneType(): SMSSceneType {
        return SMSSceneType.CloseNewAddressLock
    }

    override fun requestUrl(): String {
        return Constants.URL_WITHDRAW_NEW_ADDRESS_LOCK
    }
}
