/*
 * Base screen for the delete or disable verification. In onCreate it reads the reason from the
 * intent and adds an extra top view. On success it returns RESULT_OK with the operation-result
 * flag set to true, then finishes.
 */
package com.dravera.ex.index.safevalidate.account_delete_disable

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import com.dravera.ex.R
import com.dravera.ex.index.safevalidate.base.multiple.SafeValidateNewActivity
import com.dravera.ex.person.security.manage.confirm.base.ManageAccountConfirmActivity

abstract class DisableDeleteAccountSafeActivity: SafeValidateNewActivity<IBaseAccountDeleteDisableSafeView, DeleteDisableAccountSafePresenter>(), IBaseAccountDeleteDisableSafeView {

    /**
     * Starts empty so getReason never returns null, even before onCreate runs.
     */
    private var disableReason = ""

    override fun onVerifySuccess(userName: String) {
        setResult(Activity.RESULT_OK, Intent().putExtra(ManageAccountConfirmActivity.OPREATION_RESULT, true))
        finishIt()
    }

    override fun getReason(): String = disableReason

    override fun getSafeValidateTitle(): String = getString(R.string.key_personal_additional_validation)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        disableReason = intent.getStringExtra(ManageAccountConfirmActivity.EXTRA_REASON)?: ""
        val view = LayoutInflater.from(this).inflate(R.layout.activity_manage_account_disable_validation, null)
        addTopView(view)

        // A missing reason only shows a toast: the screen stays open, and verification would still
        // send an empty reason.
        if(TextUtils.isEmpty(disableReason)) {
            showToastMsg(getString(R.string.error))
        }
    }

    override fun validateIsFullScreen(): Boolean = true

    override fun visContactUs(): Boolean = false
}
