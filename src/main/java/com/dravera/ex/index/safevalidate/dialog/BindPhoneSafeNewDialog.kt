/*
 * Collects the verification needed to bind a new phone number or replace the current one, on top
 * of the withdrawal-setting verification flow. The caller must use this class's show, which stores
 * the new phone, its code, the country id and the update flag before the base dialog opens. When
 * the base class builds its request, otherVerificationParams checks and adds those values, and the
 * flag chooses the code type, the parameter key and the URL. Dismissing the dialog clears all four
 * fields, so nothing carries over to the next show.
 */
package com.dravera.ex.index.safevalidate.dialog

import android.content.Context
import android.text.TextUtils
import com.dravera.ex.R
import com.dravera.ex.data.message.SMSSceneType
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateDialog
import com.dravera.ex.index.safevalidate.dialog.withdraw.setting.BaseWithdrawalSettingVerificationDialog
import com.dravera.ex.tools.utils.Constants
import com.ice.work.lib.utils.ValidateUtils

class BindPhoneSafeNewDialog(private val bindPhoneContext: Context, bindPhoneSafeDialog: BaseWithdrawalSettingVerificationDialog.BaseVerificationListener) : BaseWithdrawalSettingVerificationDialog(bindPhoneContext, bindPhoneSafeDialog) {

    private var update: Boolean = false
    private var currentInputPhone: String = ""
    private var currentInputPhoneCode: String = ""
    private var currentInputCountryId: String = ""

    /**
     * Checks run in order and the first failure returns its message without changing map: an empty
     * country id gives the generic error before the phone is looked at. Only when all four checks
     * pass are the values added and the base result returned.
     */
    override fun otherVerificationParams(map: MutableMap<String, String>): String {
        if (TextUtils.isEmpty(currentInputCountryId)) return bindPhoneContext.getString(R.string.error)
        if (TextUtils.isEmpty(currentInputPhone)) return bindPhoneContext.getString(R.string.phone_number_cannot_empty)
        if (!ValidateUtils.validatePhoneNum(currentInputPhone)) return bindPhoneContext.getString(R.string.incorrect_phone_format)
        if (!ValidateUtils.isCodeLengthVali(currentInputPhoneCode)) return bindPhoneContext.getString(R.string.key_common_login_verification_code)

        map["phone"] = currentInputPhone
        // The same code goes under a different key for each path: an update sends it as "code",
        // and a first bind sends it as "sms_code".
        map[if (update) "code" else "sms_code"] = currentInputPhoneCode
        map["country_id"] = currentInputCountryId

        return super.otherVerificationParams(map)
    }

    override fun codeType(): SafeValidateDialog.UseType {
        return if (update) SafeValidateDialog.UseType.updatePhone else SafeValidateDialog.UseType.bindPhone
    }

    override fun sceneType(): SMSSceneType {
        return SMSSceneType.BindPhone
    }

    override fun requestUrl(): String {
        return if (update) Constants.URL_UPDATE_PHONE else Constants.URL_BIND_PHONE
    }

    /**
     * The inputPhone, inputPhoneCode and countryId values describe the new number; phone, email
     * and hasTwo go on to the base dialog. The fields are set before super.show, so later
     * callbacks can read them.
     */
    fun show(isUpdate: Boolean, inputPhone: String, inputPhoneCode: String, countryId: String, phone: String, email: String, hasTwo: Boolean) {
        update = isUpdate
        currentInputPhone = inputPhone
        currentInputPhoneCode = inputPhoneCode
        currentInputCountryId = countryId
        super.show(phone, email, hasTwo)
    }

    /**
     * All four fields are reset after the base dismiss logic runs. If the base show is called on
     * its own afterwards, the empty country id makes validation fail.
     */
    override fun onDialogDismiss() {
        super.onDialogDismiss()
        currentInputPhone = ""
        currentInputPhoneCode = ""
        currentInputCountryId = ""
        update = false
    }
}
