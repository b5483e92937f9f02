/*
 * Offers two account actions, disable and delete. Disable goes straight to DisableReasonActivity.
 * Delete first opens a confirmation dialog that can lead to either reason screen. Each screen's
 * Intent is handed to goToActivity with its own request code. onActivityResult uses that code to
 * pick the action label, reads the boolean OPREATION_RESULT extra from the returned data, and
 * either shows a success toast and calls logOutApi(false) or shows a generic error toast.
 */
package com.dravera.ex.person.security.manage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.base.BaseActivity
import com.dravera.ex.person.security.manage.confirm.base.ManageAccountConfirmActivity
import com.dravera.ex.person.security.manage.reason.DeleteReasonActivity
import com.dravera.ex.person.security.manage.reason.DisableReasonActivity
import com.dravera.ex.tools.utils.BgColorUtil
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.ice.work.lib.base.BasePresenter
import com.ice.work.lib.base.CreatePresenter
import com.ice.work.lib.base.IViewBase

@CreatePresenter(value = BasePresenter::class)
class ManageAccountActivity : BaseActivity<ManageAccountActivity, BasePresenter<ManageAccountActivity>>(), IViewBase, View.OnClickListener {

    /**
     * Built on the first delete tap and kept, so later taps reuse the same dialog and listener
     * rather than creating new ones.
     */
    private var deleteTipDialog: BicDialog? = null

    /**
     * These codes tell onActivityResult which reason screen answered, so the two values must stay
     * distinct from each other.
     */
    private val request_code_disable = 201
    private val request_code_delete = 202
    override fun getContentLayout(): Int {
        return R.layout.activity_manage_account
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        resetStatusViewHeight()

        val isLight = App.getApp().isLight
        findViewById<View>(R.id.v_disable).setOnClickListener(this)
        findViewById<View>(R.id.v_delete).setOnClickListener(this)

        BgColorUtil.setViewBgColor(
            App.getContext(),
            findViewById<View>(R.id.cl_manage_parent),
            isLight
        )
    }

    private fun gotoDeleteAccount() {
        goToActivity(Intent(this, DeleteReasonActivity::class.java), request_code_delete)
    }

    private fun gotoDisableAccount() {
        goToActivity(Intent(this, DisableReasonActivity::class.java), request_code_disable)
    }

    /**
     * Only the first call builds and configures the dialog; every later call skips to show().
     */
    private fun showDeleteTipDialog() {
        if (deleteTipDialog == null) {
            deleteTipDialog = BicDialog(this)
            deleteTipDialog!!.setDialogIconRes(R.mipmap.icon_dialog_important)

            deleteTipDialog!!.setDialogTitle(getString(R.string.key_personal_are_you_sure))
            deleteTipDialog!!.setDialogContent(getString(R.string.key_personal_delete_permanent_and_irreversible))
            deleteTipDialog?.apply {
                setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
            }

            // The cancel button deletes the account, the confirm button disables it
            deleteTipDialog!!.setListener(object : BaseBicDialog.BicDialogListener {
                override fun onDialogCancel() {
                    super.onDialogCancel()
                    gotoDeleteAccount()
                    deleteTipDialog?.disMiss()
                }

                override fun onDialogConfirm(params: Any?) {
                    super.onDialogConfirm(params)
                    gotoDisableAccount()
                    deleteTipDialog?.disMiss()
                }
            })
            deleteTipDialog?.setOperationStr(getString(R.string.key_personal_delete), getString(R.string.key_personal_disable))
        }
        deleteTipDialog?.apply {
            show()
        }
    }

    override fun onClick(v: View?) {
        v?.let {
            when (it.id) {
                R.id.v_disable -> {
                    gotoDisableAccount()
                }
                R.id.v_delete -> {
                    showDeleteTipDialog()
                }
            }
        }
    }

    /**
     * Results are handled only for RESULT_OK with non-null data. Example: code 202 with
     * OPREATION_RESULT true gives the delete label, a space, then the success string, followed by
     * logout. If the code matches neither constant, the label stays empty and the toast starts
     * with a space. A missing extra counts as false and shows the error toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            data?.let {
                var resultStr = ""
                if (requestCode == request_code_disable) {
                    resultStr = getString(R.string.key_personal_disable_account)
                } else if (requestCode == request_code_delete) {
                    resultStr = getString(R.string.key_personal_delete_account)
                }
                if (data.getBooleanExtra(
                        ManageAccountConfirmActivity.Extras.OPREATION_RESULT,
                        false
                    )
                ) {
                    showToastMsg(resultStr + " " + getString(R.string.key_common_success))
                    // Logout runs only on the success path, after the toast has been requested.
                    App.getApp().logOutApi(false)
                } else {
                    showToastMsg(getString(R.string.error))
                }
            }
        }
    }

    override fun isMvpEnabled(): Boolean {
        return true
    }
}
