/*
 * Fills the shared account-confirmation screen with the delete-account variant. It supplies titles
 * and string resources, inflates the detail layout and caches its views, adds two notices, and
 * colors text and plain views by theme. Continuing shows a risk dialog, and confirming it opens
 * the safety-verification activity with the given reason. A successful result with data from there
 * is reported back to the caller as an operation-result flag, and this screen then closes.
 * onCreate and reloadTheme read the cached views, which are null until confirmInfoView has run.
 */
package com.dravera.ex.person.security.manage.confirm.delete

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.dravera.ex.index.safevalidate.delete_account.DeleteAccountSafeActivity
import com.dravera.ex.person.security.manage.confirm.base.IManageAccountConfirmView
import com.dravera.ex.person.security.manage.confirm.base.ManageAccountConfirmActivity
import com.dravera.ex.widget.dialog.bic.BaseBicDialog
import com.dravera.ex.widget.dialog.bic.BicDialog
import com.ice.work.lib.base.CreatePresenter
import com.orhanobut.hawk.Hawk
import com.valdanix.meet.util.ShapeUtil
import com.valdanix.meet.util.TextViewUtil
import com.valdanix.meet.util.blueutil.BlueTextFlag
import com.valdanix.meet.util.blueutil.BlueTextUtil

@CreatePresenter(value = DeleteConfirmPresenter::class)
class DeleteConfirmActivity : ManageAccountConfirmActivity<IManageAccountConfirmView,DeleteConfirmPresenter>(),IManageAccountConfirmView {


    /**
     * Views from the inflated detail layout, assigned only in confirmInfoView and null before it
     * runs.
     */
    private var tvTitle01: TextView? = null
    private var vContent201: View? = null
    private var tvContent202: TextView? = null
    private var vContent202: View? = null
    private var tvTitle02: TextView? = null
    private var tvContent201: TextView? = null
    private var vContent101: View? = null
    private var vContent301: View? = null
    private var tvContent301: TextView? = null
    private var tvContent104: TextView? = null
    private var vContent103: View? = null
    private var tvContent103: TextView? = null
    private var vContent104: View? = null
    private var vContent102: View? = null
    private var vContent302: View? = null
    private var vContent105: View? = null
    private var tvContent105: TextView? = null
    private var tvContent102: TextView? = null
    private var tvContent101: TextView? = null
    private var tvTitle03: TextView? = null
    private var tvContent302: TextView? = null

    override fun getTitleStr(): String {
        return getString(R.string.key_personal_delete_account)
    }

    override fun getSubTitleStr(): String {
        return getString(R.string.key_personal_before_you_delete)
    }

    /**
     * Unlike the two title getters, this returns a string resource ID rather than resolved text.
     */
    override fun getCheckBalance(): Int {
        return R.string.key_personal_that_after_deleting
    }

    override fun getCheckConsequences(): Int {
        return R.string.key_personal_the_consequences
    }

    /**
     * Built on the first continue and reused afterwards, so its listener keeps the reason passed
     * on that first call.
     */
    var confirmDialog: BicDialog? = null
    override fun onContinue(reason: String) {
        //show bic dialog
        if (null == confirmDialog) {
            confirmDialog = BicDialog(this)
            confirmDialog?.setDialogIconRes(R.mipmap.icon_dialog_important)
            confirmDialog?.setDialogTitle(getString(R.string.key_personal_risk_warning))
            confirmDialog?.setOperationStr(
                getString(R.string.key_common_cancel),
                getString(R.string.key_common_continue)
            )
            confirmDialog?.setListener(object : BaseBicDialog.BicDialogListener {
                override fun onDialogCancel() {
                    // Cancel only closes the dialog, and the screen stays open.
                    confirmDialog?.disMiss()
                }

                override fun onDialogConfirm(extra: Any?) {
                    // Passes the reason and the safety-verification activity class to the base
                    // helper, then closes the dialog.
                    gotoSafePage(
                        reason,
                        DeleteAccountSafeActivity::class.java
                    )
                    confirmDialog?.disMiss()
                }
            })
        }

        // Gravity and content are set before every show, not only at creation, so each call shows
        // the same centered warning.
        confirmDialog?.setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
        confirmDialog?.setDialogContent(getString(R.string.key_personal_after_deleting_account))
        confirmDialog?.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // All three checks must hold: matching request_code, RESULT_OK and non-null data. For
        // example, RESULT_OK with null data is ignored and the screen stays open.
        if (requestCode == request_code && resultCode == RESULT_OK && data != null) {
            // Reports success to the caller by putting true under OPREATION_RESULT, then finishes.
            setResult(
                RESULT_OK,
                Intent().putExtra(ManageAccountConfirmActivity.OPREATION_RESULT, true)
            )
            finishIt()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reads the remembered login account from Hawk storage and falls back to "User" when none
        // is stored.
        val username = Hawk.get("remember_login_account", "User")

        // A single highlight flag: the username drawn in bic_color, with null as the third
        // argument.
        val list = ArrayList<BlueTextFlag>()
        list.add(
            BlueTextFlag(
                username,
                ContextCompat.getColor(this,R.color.bic_color), null
            )
        )
        // Formats the permanent-deletion sentence with the username inserted, then colors that
        // username inside it. This needs tvContent101 to have been set by confirmInfoView.
        BlueTextUtil.getInstance().setTextViewColors(
            tvContent101,
            list,
            getString(R.string.key_personal_account_permanently_deleted_never_be_retrieved,username)
        )

    }
    override fun confirmInfoView(): View {
        // Inflated with a null parent, so the view returned here is attached by the caller rather
        // than by this method.
        val inflate: View =
            LayoutInflater.from(this).inflate(R.layout.activity_delete_account, null)
        // Each text and plain view is cached for later use by onCreate and reloadTheme.
        tvContent101 = inflate.findViewById(R.id.tv_content01_01)
        tvContent102 = inflate.findViewById(R.id.tv_content01_02)
        tvContent103 = inflate.findViewById(R.id.tv_content01_03)
        tvContent104 = inflate.findViewById(R.id.tv_content01_04)
        tvContent105 = inflate.findViewById(R.id.tv_content01_05)
        tvContent201 = inflate.findViewById(R.id.tv_content02_01)
        tvContent202 = inflate.findViewById(R.id.tv_content02_02)
        tvContent301 = inflate.findViewById(R.id.tv_content03_01)
        tvContent302 = inflate.findViewById(R.id.tv_content03_02)
        vContent101 = inflate.findViewById(R.id.v_content01_01)
        vContent102 = inflate.findViewById(R.id.v_content01_02)
        vContent103 = inflate.findViewById(R.id.v_content01_03)
        vContent104 = inflate.findViewById(R.id.v_content01_04)
        vContent105 = inflate.findViewById(R.id.v_content01_05)
        vContent201 = inflate.findViewById(R.id.v_content02_01)
        vContent202 = inflate.findViewById(R.id.v_content02_02)
        vContent301 = inflate.findViewById(R.id.v_content03_01)
        vContent302 = inflate.findViewById(R.id.v_content03_02)
        tvTitle01 = inflate.findViewById(R.id.tv_title_01)
        tvTitle02 = inflate.findViewById(R.id.tv_title_02)
        tvTitle03 = inflate.findViewById(R.id.tv_title_03)
        return inflate
    }

    /**
     * Appends two notices to the list the base class passes in, in this order.
     */
    override fun addNoticeList(noticeList: MutableList<String>) {
        noticeList.add(getString(R.string.key_personal_to_ensure_your))
        noticeList.add(getString(R.string.key_personal_to_initiate))
    }

    /**
     * Runs the base theme reload first, then picks the light or dark text color from the app's
     * current theme.
     */
    override fun reloadTheme() {
        super.reloadTheme()
        val bicColor = ContextCompat.getColor(
            App.getContext(),
            if (App.getApp().isLight) R.color.bic_text_color_light else R.color.bic_text_color_dark
        )
        // One color covers all nine content texts and the three titles.
        TextViewUtil.getInstance().setTextColor2(
            bicColor,
            tvContent101, tvContent102, tvContent103, tvContent104, tvContent105,
            tvContent201, tvContent202, tvContent301, tvContent302,tvTitle01,tvTitle02,tvTitle03
        )
        // Each of the nine plain views gets a filled shape in the same color, so markers match the
        // recolored text.
        ShapeUtil.getInstance().setFillViewHalfRadio2(this, vContent101, bicColor)
        ShapeUtil.getInstance().setFillViewHalfRadio2(this, vContent102, bicColor)
        ShapeUtil.getInstance().setFillViewHalfRadio2(this, vContent103, bicColor)
        ShapeUtil.getInstance().setFillViewHalfRadio2(this, vContent104, bicColor)
        ShapeUtil.getInstance().setFillViewHalfRadio2(this, vContent105, bicColor)
        ShapeUtil.getInstance().setFillViewHalfRadio2(this, vContent201, bicColor)
        ShapeUtil.getInstance().setFillViewHalfRadio2(this, vContent202, bicColor)
        ShapeUtil.getInstance().setFillViewHalfRadio2(this, vContent301, bicColor)
        ShapeUtil.getInstance().setFillViewHalfRadio2(this, vContent302, bicColor)

    }
}
