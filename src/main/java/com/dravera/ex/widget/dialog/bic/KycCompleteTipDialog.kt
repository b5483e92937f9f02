/*
 * Prompts the user about identity verification using the shared dialog. Cancel only dismisses,
 * while confirm calls the KycCompleteListener and then dismisses.
 */
package com.dravera.ex.widget.dialog.bic

import android.content.Context
import android.view.Gravity
import android.view.View

import androidx.core.content.ContextCompat

import com.dravera.ex.App
import com.dravera.ex.R
import com.valdanix.meet.MeetTextType

class KycCompleteTipDialog(kycContext: Context, val kycListener: KycCompleteListener) : BicDialog(kycContext) {

    init {
        // The fixed light-theme color set below is replaced when show calls setDialogContent,
        // because with no title set that call recolors the content by theme.
        setDialogContentGravity(Gravity.CENTER_HORIZONTAL)
        getDialogContentTextView()?.let {
            it.setFontTypeface(MeetTextType.Medium)
            it.visibility = View.VISIBLE
            it.setTextColor(ContextCompat.getColor(kycContext, R.color.bic_text_color_light))
        }
        setListener(object:BaseBicDialog.BicDialogListener{
            override fun onDialogCancel() {
                disMiss()
            }

            override fun onDialogConfirm(extra: Any?) {
                kycListener.onCheck()
                disMiss()
            }
        })
    }

    /**
     * When isUnderView is true, it picks the reviewing icon, a check-now label and an under-review
     * message. When false, it picks the undo icon, a complete-now label and a
     * complete-verification message. The theme is read on every call, so the icon follows a theme
     * change between shows.
     */
    fun show(isUnderView:Boolean){
        val light = App.getApp().isLight
        setDialogIconRes(
            if (light){
                if (isUnderView) R.mipmap.icon_dialog_kyc_reviewing_light else R.mipmap.icon_dialog_kyc_undo_light
            }else{
                if (isUnderView) R.mipmap.icon_dialog_kyc_reviewing_dark else R.mipmap.icon_dialog_kyc_undo_dark
            }
        )
        setOperationStr(getString(R.string.key_common_cancel), getString(if (isUnderView) R.string.key_person_check_now else R.string.key_common_complete_now))
        setDialogContent(getString(if (isUnderView) R.string.key_person_kyc_verification_under_review else R.string.key_personal_complete_kyc))
        // This is the argument-less show, so no extra is stored, and the confirm handler above
        // ignores extra anyway.
        super.show()
    }

    fun interface KycCompleteListener{
        fun onCheck()
    }

}
