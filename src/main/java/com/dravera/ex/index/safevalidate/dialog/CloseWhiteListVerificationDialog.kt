/*
 * Verifies the user and then turns off the withdrawal whitelist. It does this by sending "open" as
 * "0" to the whitelist URL, together with the base withdrawal-setting parameters, under the
 * closeWithdrawWhiteList code type and its SMS scene.
 */
package com.dravera.ex.index.safevalidate.dialog

import android.content.Context
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog
import com.dravera.ex.index.safevalidate.dialog.withdraw.setting.BaseWithdrawalSettingVerificationDialog
import com.dravera.ex.tools.utils.Constants

class CloseWhiteListVerificationDialog(context: Context, closeWhiteListener: BaseWithdrawalSettingVerificationDialog.BaseVerificationListener) : BaseWithdrawalSettingVerificationDialog(context, closeWhiteListener) {

    /**
     * The value "0" is fixed, so this dialog can only switch the whitelist off. The base result,
     * which may be an error message, is passed back unchanged.
     */
    override fun otherVerificationParams(map: MutableMap<String, String>): String {
        map["open"] = "0"

        return super.otherVerificationParams(map)
    }

    override fun codeType(): SafeValidateDialog.UseType {
        return SafeValidateDialog.UseType.closeWithdrawWhiteList
    }

    override fun sceneType(): SMSSceneType {
        return SMSSceneType.CloseWithDrawWhiteList
    }

    override fun requestUrl(): String {
        return Constants.URL_WITHDRAW_WHITE
    }
}
